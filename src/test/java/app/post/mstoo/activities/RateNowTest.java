/*
 * Robolectric tests of when the RateNow prompt appears and what its buttons do. A successful
 * AddPost sets SharedPref's show-rate-now flag; the next Home feed load starts RateNow and clears
 * the flag; the rate button opens the store listing, or the web page when no store app answers.
 * The last test stores a last post time two days back, along with the flag, and expects Home to
 * open the prompt.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

public class RateNowTest extends AppTestCase {

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void addingAPostThenOpensRateNowOnHomeAndRateNowOpensTheStore() throws Exception {
        SharedPref sp = loginAsAsha();
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the camera and gallery paths run without permission
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = startHome();
        home.findViewById(R.id.fab_add).performClick();
        AddPost add = start(AddPost.class, nextStarted(home));
        // Takes AddPost's location permission request off the queue, so the next started intent is
        // the place picker's.
        nextStarted(add); // its location permission request
        RecyclerView cats = add.findViewById(R.id.rv_categories);
        waitUntil(() -> texts(cats, R.id.tv_cat_name).size() == 5);
        // Chooses the first category, then its second sub-category.
        row(cats, 0).findViewById(R.id.layout_item).performClick();
        row(add.findViewById(R.id.rv_sub_categories), 1).findViewById(R.id.layout_item).performClick();
        add.findViewById(R.id.edt_location).performClick();
        // Answers the place picker with a point and an address, as if the user had picked them.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 28.53)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 77.21).putExtra(PlacePicker.EXTRA_ADDRESS, "Saket, New Delhi"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8x8 PNG that the content resolver will serve for the photo URI.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://com.example.gallery/photos/7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        add.findViewById(R.id.img_gallery).performClick();
        // Returns the photo URI as the gallery result.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(photo));

        // no title yet
        type(add, R.id.edt_desc, "A light laptop for a week");
        add.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> add.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Please enter title", text(add, android.support.design.R.id.snackbar_text));
        // A failed validation must leave the flag unset.
        assertFalse(sp.getShowRateNow());

        type(add, R.id.edt_title, "HP notebook");
        type(add, R.id.edt_price_day, "150");
        add.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> "Your post has been added.".equals(ShadowToast.getTextOfLatestToast()));
        // The successful post sets the flag.
        assertTrue(sp.getShowRateNow());

        // AddPost opens Home again; its feed opens RateNow once
        Home again = startHome();
        click(again, R.id.ll_toolbar_title);
        pickPlace(again, 28.5245, 77.2066, "Saket, New Delhi");
        RecyclerView rv = again.findViewById(R.id.rv_posts);
        // Waits for a full page of 10 and for Home.loadingCount to reach 0, so no load is still
        // running when the started intents are read.
        waitUntil(() -> titles(rv).size() == 10 && Home.loadingCount == 0);
        assertEquals("HP notebook", titles(rv).get(0));
        Intent rate = nextStarted(again);
        assertEquals(RateNow.class.getName(), rate.getComponent().getClassName());
        // Starting RateNow clears the flag, so later loads do not open it again.
        assertFalse(sp.getShowRateNow());

        RateNow rateNow = start(RateNow.class, rate);
        rateNow.findViewById(R.id.btn_rate_now).performClick();
        Intent store = nextStarted(rateNow);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent names the app's own package.
        assertEquals("market://details?id=app.post.mstoo", store.getDataString());
        assertTrue(rateNow.isFinishing());
    }

    @Test
    public void rateNowOpensOnceAndFallsBackToTheBrowserWithoutAStore() throws Exception {
        new SharedPref(RuntimeEnvironment.getApplication()).setShowRateNow(true);
        Home home = homeInDelhi();
        Intent rate = nextStarted(home);
        assertEquals(RateNow.class.getName(), rate.getComponent().getClassName());
        // With the flag already cleared, a refresh starts nothing.
        home.onRefresh();
        waitUntil(() -> Home.loadingCount == 0);
        assertNull(nextStarted(home));

        RateNow later = start(RateNow.class, rate);
        later.findViewById(R.id.btn_later).performClick();
        assertTrue(later.isFinishing());
        // Later only closes the prompt and starts nothing.
        assertNull(nextStarted(later));

        // no store app: only a browser answers the https page
        Application app = RuntimeEnvironment.getApplication();
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.post.mstoo"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the https page gets a resolving activity, and checkActivities(true) makes starting
        // an unresolvable intent fail, so the market intent fails and RateNow must fall back to
        // the page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(app).checkActivities(true);
        RateNow rateNow = start(RateNow.class, rate);
        rateNow.findViewById(R.id.btn_rate_now).performClick();
        assertEquals(page.getDataString(), nextStarted(rateNow).getDataString());
        assertTrue(rateNow.isFinishing());
    }

    @Test
    public void aLastPostTwoDaysAgoOpensRateNowOnHome() throws Exception {
        // the last post time as SharedPref keeps it: UTC, "yyyy-MM-dd HH:mm:ss"
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Writes the time straight into the mstoo_pref preferences under last_post_time, 48 hours
        // before now.
        RuntimeEnvironment.getApplication().getSharedPreferences("mstoo_pref", Context.MODE_PRIVATE).edit()
                .putString("last_post_time", utc.format(new Date(System.currentTimeMillis() - 48 * 3600000L))).apply();
        new SharedPref(RuntimeEnvironment.getApplication()).setShowRateNow(true);
        homeInDelhi();
        assertTrue(startedAgain(RateNow.class));
    }
}
