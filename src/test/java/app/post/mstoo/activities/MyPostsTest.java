package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

public class MyPostsTest extends FlowCase {

    static RecyclerView list(MyPosts screen) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv_posts);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0 || screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return rv;
    }

    /** Presses the row until the list's long press fires, and answers the rent dialog. */
    static void markRow(RecyclerView rv, String title, int button) {
        View r = row(rv, title);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, r.getTop() + 10, 0));
        idleFor(1500);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, r.getTop() + 10, 0));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mark this post as", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
    }

    @Test
    public void markAPostRentedAndOpenIt() throws Exception {
        loginAsAsha();
        Home home = home();
        assertTrue(hasRow(home.findViewById(R.id.rv_posts), "Treadmill"));
        MyPosts mine = fromMenu(home, R.id.tv_post, MyPosts.class);
        RecyclerView rv = list(mine);
        assertEquals(8, rv.getAdapter().getItemCount());
        // Own posts show the title in the name's place, without the poster.
        assertEquals("Treadmill", ((android.widget.TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.img_profile).getVisibility());

        markRow(rv, "Treadmill", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Marked as rented.".equals(ShadowToast.getTextOfLatestToast()));
        // Rented posts leave the feed.
        home.findViewById(R.id.ll_toolbar_title).performClick();
        pickPlace(home);
        RecyclerView feed = home.findViewById(R.id.rv_posts);
        waitUntil(() -> hasRow(feed, "Bosch drill machine") && !hasRow(feed, "Treadmill"));

        row(rv, "Bosch drill machine").findViewById(R.id.layout_item).performClick();
        PostDetails post = follow(mine, PostDetails.class);
        assertEquals("Bosch drill machine", text(post, R.id.tv_title));
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_delete).getVisibility());
    }

    @Test
    public void noPostsShowsTheEmptyPanel() throws Exception {
        JsonObject user = new Gson().fromJson(api("signup", "name", "Meera Shah", "phone", "9000000001",
                "password", "secret3", "country_code", "91"), JsonObject.class);
        String id = user.getAsJsonObject("signUpResponse").get("id").getAsString();
        api("verifyotp", "id", id, "otp", user.get("otp").getAsString());
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData(id, "Meera Shah", "", "", "9000000001", "91", true, true);
        MyPosts mine = fromMenu(home(), R.id.tv_post, MyPosts.class);
        list(mine);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_data).getVisibility());
        assertEquals("You haven't posted anything yet.", text(mine, R.id.tv_data));
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        for (String title : new String[]{"Folding chairs", "Projector", "Tabla set"})
            addPost(title);
        loginAsAsha();
        MyPosts mine = fromMenu(home(), R.id.tv_post, MyPosts.class);
        RecyclerView rv = list(mine);
        assertEquals(10, rv.getAdapter().getItemCount());
        row(rv, 9);
        rv.scrollBy(0, 10);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        assertTrue(hasRow(rv, "iPhone 11 for rent"));
    }

    /** Asha posts through the stand-in's addpost (multipart, one photo), as AddPost would. */
    void addPost(String title) throws Exception {
        String b = "----flowcase";
        StringBuilder s = new StringBuilder();
        String[] f = {"user_id", "1", "cat_id", "3", "subCat_id", "9", "title", title, "description", title + " to rent.",
                "loc_name", "Delhi", "lat", "28.6139", "lng", "77.2090", "daily", "100"};
        for (int i = 0; i < f.length; i += 2)
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[i])
                    .append("\"\r\n\r\n").append(f[i + 1]).append("\r\n");
        s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"image1\"; filename=\"a.jpg\"\r\n\r\njpg\r\n--")
                .append(b).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "addpost").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(s.toString().getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }
}
