/*
 * Shows a full-screen pager of images, taken from the strings in the "images" extra and opening at
 * the index in "position". One ImageItems fragment is created for each string, and the close icon
 * finishes the activity.
 */
package app.post.mstoo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.post.mstoo.R;
import app.post.mstoo.fragments.ImageItems;

import java.util.ArrayList;

public class ViewImages extends BaseActivity {

    ViewPager pager;
    PagerAdapter pagerAdapter;
    Bundle extras;
    ArrayList<String> images = new ArrayList<>();
    /**
     * TOTAL_PAGES stays 0 when no images are passed, so the pager has no pages and getItem is
     * never called.
     */
    int TOTAL_PAGES = 0, position = 0;
    ImageView img_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_images);
        getData();
        initialize();
    }

    void getData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("position", 0);
            images = extras.getStringArrayList("images");
            if (images != null && images.size() > 0)
                TOTAL_PAGES = images.size();
        }
    }

    void initialize() {
        img_close = findViewById(R.id.img_close);
        pager = findViewById(R.id.viewpager);

        pagerAdapter = new ScreenSlideAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        // The starting page is set after the adapter so that the pager has pages to select from.
        pager.setCurrentItem(position);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of the
     * rest, which keeps a long image list light.
     */
    private class ScreenSlideAdapter extends FragmentStatePagerAdapter {

        public ScreenSlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the image string at its own index, plus a fixed 1 passed to
            // ImageItems.
            return ImageItems.newInstance(images.get(position), 1);
        }

        @Override
        public int getCount() {
            return TOTAL_PAGES;
        }
    }
}
