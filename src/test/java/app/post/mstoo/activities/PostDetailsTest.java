package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import app.post.mstoo.R;
import app.post.mstoo.services.FCMService;

public class PostDetailsTest extends FlowCase {

    @Test
    public void readAPostFromTheFeed() throws Exception {
        // Asha has shared her place with Ravi in their chat about the post (job 21).
        api("updateShare", "post_id", "11", "post_creator_id", "1", "user_id", "2", "loc_status", "1");
        loginAsRavi();
        Home home = home();
        row(home.findViewById(R.id.rv_posts), "Treadmill").findViewById(R.id.layout_item).performClick();
        PostDetails post = follow(home, PostDetails.class);

        assertEquals("Treadmill", text(post, R.id.tv_title));
        assertEquals("Asha Verma", text(post, R.id.tv_name));
        assertEquals("Sports / Fitness", text(post, R.id.tv_category));
        assertEquals("600", text(post, R.id.tv_price_day));
        assertEquals("2500", text(post, R.id.tv_price_week));
        assertEquals("5500", text(post, R.id.tv_sec_amt));
        assertEquals(View.GONE, post.findViewById(R.id.layout_price_month).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.layout_edit).getVisibility());

        tap(post.findViewById(R.id.viewpager));
        ViewImages images = follow(post, ViewImages.class);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.viewpager)).getAdapter().getCount());

        post.findViewById(R.id.img_map).performClick();
        PostLocation place = follow(post, PostLocation.class);
        assertEquals("New Delhi, Delhi, India", text(place, R.id.tv_address));
        assertEquals("28.7139, 77.3090", text(place, R.id.tv_lat_lng));

        post.findViewById(R.id.layout_call).performClick();
        Intent dial = nextStarted(post);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+919876543210", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void ownPostOffersOwnerActions() throws Exception {
        loginAsAsha();
        Home home = home();
        row(home.findViewById(R.id.rv_posts), "Treadmill").findViewById(R.id.layout_item).performClick();
        PostDetails post = follow(home, PostDetails.class);
        assertEquals("Location", text(post, R.id.tv_name));
        assertEquals("Make post on featured list", text(post, R.id.tv_trf_money));
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_edit).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.layout_message).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.img_report).getVisibility());
        // No one has written about it yet.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.tv_replies).getVisibility());
        post.findViewById(R.id.tv_replies).performClick();
        assertTrue(shows(post, "No replies"));

        post.findViewById(R.id.img_map).performClick();
        PostLocation place = follow(post, PostLocation.class);
        place.findViewById(R.id.btn_open_map).performClick();
        assertEquals("geo:28.7139,77.3090?q=28.7139,77.3090(New%20Delhi%2C%20Delhi%2C%20India)",
                nextStarted(place).getData().toString());
    }

    @Test
    public void aPostAlertOpensTheFetchedPost() throws Exception {
        loginAsAsha();
        PostDetails post = fromPush("3");
        waitUntil(() -> post.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        assertEquals("Canon DSLR camera", text(post, R.id.tv_title));
        assertEquals("Ravi Kumar", text(post, R.id.tv_name));
        assertEquals("Transfer money to Ravi Kumar", text(post, R.id.tv_trf_money));

        // A post deleted since the alert: nothing to show, and no error either.
        PostDetails gone = fromPush("99");
        waitUntil(() -> gone.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.GONE, gone.findViewById(R.id.layout_details).getVisibility());
    }

    private PostDetails fromPush(String postId) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "postnotifypush");
        data.put("message", "A new post near you");
        data.put("post_id", postId);
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1).contentIntent).getSavedIntent();
        assertEquals(PostDetails.class.getName(), open.getComponent().getClassName());
        return start(PostDetails.class, open);
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        Home home = home();
        row(home.findViewById(R.id.rv_posts), "Treadmill").findViewById(R.id.layout_item).performClick();
        PostDetails post = follow(home, PostDetails.class);
        post.findViewById(R.id.layout_message).performClick();
        android.app.AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to continue.", shadowOf(login).getMessage().toString());
        login.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        started(post, Login.class);
    }
}
