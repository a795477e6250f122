/*
 * Feeds FCM data messages into FCMService under Robolectric and checks what each kind of push
 * produces. A chat push, action 2, posts a notification, flags an unread message and broadcasts a
 * launcher badge count; if the chat with the sender is open, that chat reloads instead. Action 4
 * updates the location-sharing state, postnotifypush posts a notification that opens the post, and
 * actions 1 and 3 start AlertMessage. The tests also check that nothing is shown for a push
 * without an action or after logout, and that the Firebase token from the app's start is stored.
 * push builds the message and drains the main looper, so its effects can be checked right after
 * the call.
 */
package app.post.mstoo.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.activities.AlertMessage;
import app.post.mstoo.activities.ChatWindow;
import app.post.mstoo.activities.Login;
import app.post.mstoo.activities.MenuDrawer;
import app.post.mstoo.activities.Messages;
import app.post.mstoo.activities.PostDetails;
import app.post.mstoo.activities.SellingMessages;
import app.post.mstoo.utils.SharedPref;

public class FCMServiceTest extends AppTestCase {

    /**
     * The first test registers a fake launcher that answers to this action, and then expects
     * exactly this broadcast.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes keys and values in alternating order, so it needs an even count of arguments. Each
     * call builds and creates a new FCMService instance for that one message.
     */
    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Idling the main looper runs whatever the service posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A chat message from Ravi about Asha's post 1. */
    private static void chatPush(String text) {
        // The text is placed unescaped inside the message JSON, so it must hold no quotes or
        // backslashes. Badge 3 is the count the badge broadcast is expected to carry, and
        // postDetail's user_id 1 is the logged-in user.
        push("action", "2", "badge", "3", "fromname", "Ravi Kumar", "frompic", "",
                "message", "{\"message\":\"" + text + "\"}", "postDetail", "{\"user_id\":\"1\"}");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification n) {
        // Robolectric's shadow of the PendingIntent returns the intent it was made from, which is
        // the screen the notification opens.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** A chat message posts a notification that opens Messages and lights the menu's dot. */
    @Test
    public void chatMessageNotifiesAndMarksUnread() throws Exception {
        SharedPref sp = loginAsAsha();
        ResolveInfo launcher = new ResolveInfo(); // a launcher that takes the standard badge broadcast
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
        chatPush("Is it still available?");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Mstoo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Is it still available?", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(sp.getIsUnreadMessage());
        // The badge broadcast is the first one recorded, carrying the push's badge value and the
        // app's package name.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(BADGE, badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals("app.post.mstoo", badge.getStringExtra("badge_count_package_name"));
        // The drawer is started only after the push, so its dot reflects the unread flag the push
        // stored.
        MenuDrawer drawer = start(MenuDrawer.class, new Intent());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.view_badgeDot).getVisibility());

        Intent intent = opens(n);
        assertEquals(Messages.class.getName(), intent.getComponent().getClassName());
        // listType 1 is the same list that leads on to SellingMessages in the next test.
        assertEquals(1, intent.getIntExtra("listType", 0));
        final Messages messages = start(Messages.class, intent);
        waitUntil(() -> count(messages, R.id.rv_messages) == 1); // Asha's post with Ravi's chat
    }

    /** An open chat with the sender reloads instead of notifying; a share status updates its menu. */
    @Test
    public void openChatReloadsAndTakesShareStatus() throws Exception {
        loginAsAsha();
        // Walks from Messages to SellingMessages to ChatWindow, each started from the intent the
        // previous screen fired, so the chat with user 2 on post 1 is open.
        final Messages messages = start(Messages.class, new Intent().putExtra("listType", 1));
        waitUntil(() -> count(messages, R.id.rv_messages) == 1);
        click(messages.findViewById(R.id.rv_messages), "iPhone 11 for rent", R.id.layout_item);
        final SellingMessages selling = start(SellingMessages.class, nextStarted(messages));
        waitUntil(() -> count(selling, R.id.rv_messages) == 1);
        click(selling.findViewById(R.id.rv_messages), "Ravi Kumar", R.id.layout_item);
        final ChatWindow chat = start(ChatWindow.class, nextStarted(selling));
        final ListView list = chat.findViewById(R.id.lv_chat);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();

        // The message is stored on the server before the push arrives, so the chat's reload has a
        // new row to fetch.
        backend("chat", "from_id", "2", "to_id", "1", "post_id", "1", "message", "Can I pick it up today?");
        chatPush("Can I pick it up today?");
        waitUntil(() -> list.getAdapter().getCount() > before);
        assertTrue(notifications().isEmpty());

        push("action", "4", "call_share_owner", "2", "call_share_customer", "2", "loc_status", "1");
        assertEquals("Your location sharing status has been updated.", ShadowToast.getTextOfLatestToast());
        // The menu belongs to the toolbar inside the vtoolbar layout, so the lookup goes through
        // both ids.
        Toolbar toolbar = chat.findViewById(R.id.vtoolbar).findViewById(R.id.toolbar);
        assertEquals("Location Disable", toolbar.getMenu().findItem(R.id.mi_loc_enable).getTitle().toString());
    }

    /** A post alert's notification opens PostDetails, which loads the post by its id. */
    @Test
    public void postAlertOpensPostDetails() throws Exception {
        loginAsAsha();
        // post_id is sent as a string data value; the notification's intent carries it to
        // PostDetails, which fetches post 3.
        push("action", "postnotifypush", "message", "A camera was posted near you", "post_id", "3");
        Notification n = notifications().get(0);
        assertEquals("A camera was posted near you", n.extras.getString(Notification.EXTRA_TEXT));
        final PostDetails details = start(PostDetails.class, opens(n));
        waitUntil(() -> details.findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        assertEquals("Canon DSLR camera", text(details, R.id.tv_title));
    }

    /** Logout (1) and suspension (3) pushes open AlertMessage through App's receiver; OK logs out. */
    @Test
    public void accountPushesOpenAlertMessageAndLogOut() throws Exception {
        SharedPref sp = loginAsAsha();
        push("action", "3");
        // No activity is in front, so the started intent is read from the application.
        Intent suspended = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), suspended.getComponent().getClassName());
        assertEquals(app.getString(R.string.account_suspend), text(start(AlertMessage.class, suspended), R.id.tv_message));

        push("action", "1");
        AlertMessage alert = start(AlertMessage.class, shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.account_logout), text(alert, R.id.tv_message));
        // OK clears the session, leaving the login flag false and the user id empty, and starts
        // Login.
        alert.findViewById(R.id.btn_ok).performClick();
        assertEquals(Login.class.getName(), nextStarted(alert).getComponent().getClassName());
        assertFalse(sp.getLogin());
        assertEquals("", sp.getUserId());

        chatPush("Hello?"); // logged out: nothing is shown
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The install's token, made at the app's start, reaches FCMService.onNewToken, which stores it. */
    @Test
    public void theNewTokenOfTheAppsStartIsStored() {
        // Idling lets the work queued at the app's start run, so the token has reached onNewToken
        // and been stored before it is compared with Firebase's current token.
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), new SharedPref(app).getAccessToken());
    }

    /** Each post alert opens its own post; a push without an action is passed over. */
    @Test
    public void eachPostAlertOpensItsOwnPost() throws Exception {
        loginAsAsha();
        push("message", "Hello");
        assertTrue(notifications().isEmpty());
        push("action", "postnotifypush", "message", "A camera was posted near you", "post_id", "3");
        // The two alerts are pushed a second of looper time apart, and both must stay as separate
        // notifications, each with its own POST_ID.
        idleFor(1000);
        push("action", "postnotifypush", "message", "A bike was posted near you", "post_id", "5");
        assertEquals(2, notifications().size());
        // Each notification is matched by its text rather than by its position: the camera alert
        // must open post 3 and the bike alert post 5.
        for (Notification n : notifications())
            assertEquals(n.extras.getString(Notification.EXTRA_TEXT).contains("camera") ? "3" : "5",
                    opens(n).getStringExtra("POST_ID"));
    }
}
