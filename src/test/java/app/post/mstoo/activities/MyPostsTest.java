/*
 * Robolectric tests of the MyPosts screen opened from the drawer: its list of the user's own
 * posts, marking a post rented so it leaves the feed, the empty panel for a new user, and paging
 * on scroll. Posts are seeded through backend, and the list helper waits until the first load
 * settles.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

public class MyPostsTest extends AppTestCase {

    /**
     * Returns once the first load is over, with at least one row or with the empty panel shown, so
     * callers can read the count or the empty text right away.
     */
    static RecyclerView list(MyPosts screen) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv_posts);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0 || screen.findViewById(R.id.no_data).isShown());
        return rv;
    }

    @Test
    public void markAPostRentedAndOpenIt() throws Exception {
        loginAsAsha();
        Home home = homeAtTheTreadmill();
        RecyclerView feed = home.findViewById(R.id.rv_posts);
        assertTrue(hasRow(feed, "Treadmill"));
        MyPosts mine = fromMenu(home, R.id.tv_post, MyPosts.class);
        RecyclerView rv = list(mine);
        // The seeded data holds eight posts for this user, which the paging test builds on.
        assertEquals(8, rv.getAdapter().getItemCount());
        // Own posts show the title in the name's place, without the poster.
        assertNotNull(find(row(rv, 0).findViewById(R.id.tv_name), "Treadmill"));
        assertFalse(row(rv, 0).findViewById(R.id.img_profile).isShown());

        // A long press on the row asks whether it is rented.
        touch(rv, 10, 1500);
        assertEquals("Mark this post as", alert(mine));
        // Confirming with the positive button marks the post rented on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Marked as rented.".equals(toast()));
        // Rented posts leave the feed.
        click(home, R.id.ll_toolbar_title);
        pickPlace(home, 28.7139, 77.3090, "Dilshad Garden, Delhi");
        waitUntil(() -> hasRow(feed, "Bosch drill machine") && !hasRow(feed, "Treadmill"));

        click(rv, "Bosch drill machine", R.id.layout_item);
        PostDetails post = follow(PostDetails.class);
        assertEquals("Bosch drill machine", text(post, R.id.tv_title));
        // The delete action shows because the post belongs to the logged-in user.
        assertTrue(post.findViewById(R.id.layout_delete).isShown());
    }

    @Test
    public void noPostsShowsTheEmptyPanel() throws Exception {
        JsonObject user = new Gson().fromJson(backend("signup", "name", "Meera Shah", "phone", "9000000001",
                "password", "secret3", "country_code", "91"), JsonObject.class);
        String id = user.getAsJsonObject("signUpResponse").get("id").getAsString();
        backend("verifyotp", "id", id, "otp", user.get("otp").getAsString());
        // Stores the new user's session directly, so the screen opens as this user without passing
        // through the login screen.
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData(id, "Meera Shah", "", "", "9000000001", "91", true, true);
        MyPosts mine = fromMenu(home(), R.id.tv_post, MyPosts.class);
        list(mine);
        assertEquals("You haven't posted anything yet.", text(mine, R.id.tv_data));
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        for (String title : new String[]{"Folding chairs", "Projector", "Tabla set"})
            backend("addpost", "user_id", "1", "cat_id", "3", "subCat_id", "9", "title", title, "description", title,
                    "lat", "28.6", "lng", "77.2", "daily", "100", "image1", "jpg");
        loginAsAsha();
        RecyclerView rv = list(fromMenu(home(), R.id.tv_post, MyPosts.class));
        // The 8 seeded posts plus the 3 added here make 11, and the first page holds 10 of them.
        assertEquals(10, rv.getAdapter().getItemCount());
        row(rv, 9);
        rv.scrollBy(0, 10);
        // Scrolling past the tenth row, index 9, asks for the second page, which brings the
        // eleventh post.
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        assertTrue(hasRow(rv, "iPhone 11 for rent"));
    }
}
