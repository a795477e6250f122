/*
 * Robolectric tests of PostDetails opened from the home feed, from search, from a post alert push,
 * and with a post lacking fixed_price, checking what a visitor and the owner each see. The
 * fromPush helper sends a post alert through FCMService and starts PostDetails with the intent
 * saved in the resulting notification, so the screen must fetch the post by id itself. Other steps
 * follow the screens PostDetails starts: the image viewer, the map screen and the dialer.
 */
package app.post.mstoo.activities;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.services.FCMService;

public class PostDetailsTest extends AppTestCase {

    @Test
    public void readAPostFromTheFeed() throws Exception {
        // Asha has shared the post's place with Ravi in their chat.
        backend("updateShare", "post_id", "11", "post_creator_id", "1", "user_id", "2", "loc_status", "1");
        loginAsRavi();
        PostDetails post = open(homeAtTheTreadmill(), "Treadmill");
        assertEquals("Treadmill", text(post, R.id.tv_title));
        assertEquals("Asha Verma", text(post, R.id.tv_name));
        assertEquals("Sports / Fitness", text(post, R.id.tv_category));
        assertEquals("600", text(post, R.id.tv_price_day));
        assertEquals("2500", text(post, R.id.tv_price_week));
        assertEquals("5500", text(post, R.id.tv_sec_amt));
        // The post has daily, weekly and deposit prices but no monthly one, so the monthly row is
        // gone; the edit row is gone because the viewer is not the owner.
        assertEquals(GONE, visibility(post, R.id.layout_price_month));
        assertEquals(GONE, visibility(post, R.id.layout_edit));

        // A touch on the image pager opens the full-screen viewer, and its single page shows the
        // post has one image.
        touch(post.findViewById(R.id.viewpager), 20, 50);
        ViewImages images = follow(ViewImages.class);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.viewpager)).getAdapter().getCount());

        click(post, R.id.img_map);
        PostLocation place = follow(PostLocation.class);
        assertEquals("New Delhi, Delhi, India", text(place, R.id.tv_address));
        assertEquals("28.7139, 77.3090", text(place, R.id.tv_lat_lng));

        click(post, R.id.layout_call);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals("+919876543210", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void ownPostOffersOwnerActions() throws Exception {
        loginAsAsha();
        PostDetails post = open(homeAtTheTreadmill(), "Treadmill");
        // For the owner, the name row shows the word Location in place of the poster's name.
        assertEquals("Location", text(post, R.id.tv_name));
        assertEquals("Make post on featured list", text(post, R.id.tv_trf_money));
        assertEquals(VISIBLE, visibility(post, R.id.layout_edit));
        assertEquals(GONE, visibility(post, R.id.layout_message));
        assertEquals(GONE, visibility(post, R.id.img_report));
        // No one has written about it yet.
        assertEquals(INVISIBLE, visibility(post, R.id.tv_replies));
        // The reply count is invisible, but a click still reaches it and only shows a No replies
        // message.
        click(post, R.id.tv_replies);
        assertTrue(shows(post, "No replies"));

        click(post, R.id.img_map);
        PostLocation place = follow(PostLocation.class);
        click(place, R.id.btn_open_map);
        // The map link is a geo URI that gives the coordinates twice, with the address
        // percent-encoded as the pin label.
        assertEquals("geo:28.7139,77.3090?q=28.7139,77.3090(New%20Delhi%2C%20Delhi%2C%20India)",
                started().getData().toString());
    }

    @Test
    public void aSearchResultOpensThePost() throws Exception {
        loginAsAsha();
        Home home = home();
        // Search is opened from Home's options menu rather than by a view click.
        shadowOf(home).clickMenuItem(R.id.search);
        Search search = follow(Search.class);
        type(search, R.id.edt_search, "drill");
        click(search, R.id.img_search);
        RecyclerView found = search.findViewById(R.id.rv_search);
        waitUntil(() -> found.getAdapter() != null && hasRow(found, "Bosch drill machine"));
        click(found, "Bosch drill machine", R.id.layout_item);
        assertEquals(VISIBLE, visibility(follow(PostDetails.class), R.id.layout_edit));
    }

    @Test
    public void aPostAlertOpensTheFetchedPost() throws Exception {
        loginAsAsha();
        PostDetails post = fromPush("3");
        // The alert carries only a post id, so the details stay hidden until the fetched post
        // arrives.
        waitUntil(() -> visibility(post, R.id.layout_details) == VISIBLE);
        assertEquals("Canon DSLR camera", text(post, R.id.tv_title));
        // For a post by another user, the money button offers a transfer to its poster.
        assertEquals("Transfer money to Ravi Kumar", text(post, R.id.tv_trf_money));

        // A post deleted since the alert: nothing to show, and no error either.
        PostDetails gone = fromPush("99");
        // The loader going away shows the fetch for post 99 has ended.
        waitUntil(() -> visibility(gone, R.id.loader) == GONE);
        assertEquals(GONE, visibility(gone, R.id.layout_details));
    }

    @Test
    public void aPostWithoutAFixedPriceOpens() throws Exception {
        loginAsRavi();
        click(homeAtTheTreadmill().findViewById(R.id.rv_posts), "Treadmill", R.id.layout_item);
        Intent i = started(PostDetails.class);
        // A server that leaves out fixed_price, as PostDetails allows.
        JsonObject json = new Gson().toJsonTree(i.getSerializableExtra("postDetails")).getAsJsonObject();
        json.remove("fixed_price");
        PostDetails post = start(PostDetails.class, i.putExtra("postDetails", new Gson().fromJson(json, PostsModel.class)));
        assertEquals("600", text(post, R.id.tv_price_day));
        // Without fixed_price the other prices still show, and the fixed-price row is hidden.
        assertEquals(GONE, visibility(post, R.id.layout_price_fixed));
    }

    @Test
    public void aPostAlertShowsNoInternetWhenTheServerIsUnreachable() throws Exception {
        loginAsAsha();
        // With the server stopped the post fetch fails, and that must end on the no-internet panel
        // with the loader hidden.
        server.stop();
        PostDetails post = fromPush("3");
        waitUntil(() -> visibility(post, R.id.no_internet) == VISIBLE);
        assertEquals(GONE, visibility(post, R.id.loader));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void imageBulletsKeepTheirSizeOnADenseScreen() throws Exception {
        loginAsAsha();
        PostDetails post = fromPush("3");
        waitUntil(() -> visibility(post, R.id.layout_details) == VISIBLE);
        assertEquals(40, ((LinearLayout) post.findViewById(R.id.circles)).getChildAt(0).getLayoutParams().width); // 20dp at density 2
    }

    private PostDetails fromPush(String postId) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "postnotifypush");
        data.put("message", "A new post near you");
        data.put("post_id", postId);
        FCMService fcm = Robolectric.setupService(FCMService.class);
        NotificationManager nm = fcm.getSystemService(NotificationManager.class);
        nm.cancelAll(); // notifications are kept unordered, so only this push's may stand
        fcm.onMessageReceived(new RemoteMessage(data));
        // Unwraps the notification's PendingIntent to the Intent it would start.
        Intent i = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The saved intent must carry an int from extra of 2 before PostDetails is started with
        // it.
        assertEquals(2, i.getIntExtra("from", 0));
        return start(PostDetails.class, i);
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        Home home = homeAtTheTreadmill();
        click(home, R.id.fab_add);
        assertEquals("Please login to continue.", alert(home));
        // pending() being null means the add button started no screen for the guest.
        assertNull(pending());
        PostDetails post = open(home, "Treadmill");
        click(post, R.id.layout_message);
        assertEquals("Please login to continue.", alert(post));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, the next started screen must be Login.
        started(Login.class);
    }
}
