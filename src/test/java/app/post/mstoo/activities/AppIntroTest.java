/*
 * Checks the intro pager opened from AboutUs. It has six pages, one bullet per page, the current
 * page's bullet drawn active, and a skip that finishes without going on to Home. bullet reads
 * which drawable resource an indicator ImageView was created from, so checks compare resource ids
 * rather than pixels. A second test runs at xhdpi to check the bullet width in pixels.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Intro: AppIntro's pages with bullets, and skip (from AboutUs: back there). */
public class AppIntroTest extends AppTestCase {

    static int bullet(AppIntro intro, int i) {
        LinearLayout circles = intro.findViewById(R.id.circles);
        // Indicator i is the i-th child of the circles layout, one per page.
        return shadowOf(((ImageView) circles.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesBulletsAndSkip() throws Exception {
        MenuDrawer menu = menu();
        click(menu, R.id.tv_about);
        AboutUs about = follow(AboutUs.class);
        click(about, R.id.tv_how_it_works);
        AppIntro intro = follow(AppIntro.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((LinearLayout) intro.findViewById(R.id.circles)).getChildCount());
        assertEquals(R.drawable.ic_bullet_active, bullet(intro, 0));
        assertEquals(R.drawable.ic_bullet_inactive, bullet(intro, 1));

        // Moving to page 3 must leave only bullet 3 active and the other five inactive.
        pager.setCurrentItem(3);
        waitUntil(() -> true);
        for (int i = 0; i < 6; i++)
            assertEquals("bullet " + i, i == 3 ? R.drawable.ic_bullet_active : R.drawable.ic_bullet_inactive, bullet(intro, i));
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        ImageView image = page.getView().findViewById(R.id.img_intro);
        // Page index 3 shows intro4, because pages count from 0.
        assertEquals(R.drawable.intro4, shadowOf(image.getDrawable()).getCreatedFromResId());
        click(intro, R.id.tv_skip);
        assertTrue(intro.isFinishing());
        assertFalse(startedAgain(Home.class)); // only the first intro, after sign up, goes on to Home
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bulletsKeepTheirSizeOnADenseScreen() {
        AppIntro intro = start(AppIntro.class, new Intent());
        LinearLayout circles = intro.findViewById(R.id.circles);
        assertEquals(40, circles.getChildAt(0).getLayoutParams().width); // 20dp at density 2
    }
}
