/*
 * Shows six intro images full screen in a swipeable pager, with a row of bullet indicators and a
 * skip link. setIntroData builds the item list and sets TOTAL_PAGES; the adapter count, the bullet
 * row and setIndicator all depend on that value. Changing page moves the active bullet. Skip opens
 * Home when the screen was launched with "from" set to "intro"; otherwise it just closes the
 * screen.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.models.IntroItems;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends BaseActivity implements View.OnClickListener {

    String from = "";
    ViewPager pager;
    PagerAdapter pagerAdapter;
    LinearLayout circles;
    TextView tv_skip;
    List<IntroItems> intro_items;
    /**
     * Zero until setIntroData runs; the adapter count and the indicator bounds both read it.
     */
    private int TOTAL_PAGES = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while the intro is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_intro);
        getData();
        initialize();
        implementListeners();
        setIntroData();
    }

    void getData() {
        Bundle b = getIntent().getExtras();
        if (b != null)
            from = b.getString("from");
    }

    void initialize() {
        pager = findViewById(R.id.viewpager);
        tv_skip = findViewById(R.id.tv_skip);
    }

    void implementListeners() {
        tv_skip.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void setIntroData() {
        intro_items = new ArrayList<>();
        intro_items.add(new IntroItems(R.drawable.intro1));
        intro_items.add(new IntroItems(R.drawable.intro2));
        intro_items.add(new IntroItems(R.drawable.intro3));
        intro_items.add(new IntroItems(R.drawable.intro4));
        intro_items.add(new IntroItems(R.drawable.intro5));
        intro_items.add(new IntroItems(R.drawable.intro6));
        // Set before setAdapter and buildCircles, since both read it.
        TOTAL_PAGES = intro_items.size();
        pagerAdapter = new ScreenSlideAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        buildCircles();
    }

    /**
     * Adds one bullet per page, each a bullet_size square with 5px padding on each side, all
     * inactive at first.
     */
    void buildCircles() {
        circles = findViewById(R.id.circles);
        for (int i = 0; i < TOTAL_PAGES; i++) {
            ImageView bullet = new ImageView(this);
            bullet.setImageResource(R.drawable.ic_bullet_inactive);
            int size = getResources().getDimensionPixelSize(R.dimen.bullet_size);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
            bullet.setLayoutParams(params);
            bullet.setAdjustViewBounds(true);
            bullet.setPadding(5, 0, 5, 0);
            circles.addView(bullet);
        }
        setIndicator(0); // the first page starts selected
    }

    void setIndicator(int index) {

        // Indexes past the last page are ignored; the loop repaints every bullet, so the
        // previously active one is reset.
        if (index < TOTAL_PAGES) {
            for (int i = 0; i < TOTAL_PAGES; i++) {
                ImageView bullet = (ImageView) circles.getChildAt(i);
                bullet.setImageResource(i == index ? R.drawable.ic_bullet_active : R.drawable.ic_bullet_inactive);
            }
        }
    }

    void checkFrom() {
        // Only a launch from the first-run flow goes on to Home; from anywhere else, skip just
        // closes the intro and returns to the caller.
        if (from.equalsIgnoreCase("intro"))
            startActivity(new Intent(mContext, Home.class));
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_skip)
            checkFrom();
    }


    /**
     * Because the adapter is stateful, fragments for pages out of view may be destroyed and later
     * rebuilt through getItem from intro_items.
     */
    private class ScreenSlideAdapter extends FragmentStatePagerAdapter {
        public ScreenSlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new IntroItems fragment built from the matching model entry; the
            // fragment class has the same simple name as the model, so the full package is written
            // out.
            return app.post.mstoo.fragments.IntroItems.newInstance(intro_items.get(position));
        }

        @Override
        public int getCount() {
            return TOTAL_PAGES;
        }
    }
}
