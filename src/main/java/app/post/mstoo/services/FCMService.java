/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into system notifications,
 * in-app broadcasts and a launcher badge count. onMessageReceived hands each message to
 * setNotification, which branches on the "action" value and, for some actions, fills the shared
 * instance fields and notificationIntent before calling sendNotification. sendNotification builds
 * its notification from whatever intent was stored last. Pushes are acted on only while the stored
 * login flag is set. onNewToken saves each refreshed registration token through SharedPref.
 */
package app.post.mstoo.services;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.post.mstoo.R;
import app.post.mstoo.activities.AlertMessage;
import app.post.mstoo.activities.Messages;
import app.post.mstoo.activities.PostDetails;
import app.post.mstoo.utils.SharedPref;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    SharedPref sp;

    /**
     * Assigned in setNotification before each sendNotification call, which reads it, so that order
     * must be kept.
     */
    Intent notificationIntent;
    Bitmap bitmap;
    /**
     * Filled from the latest push and shared by setNotification, setBadgeCount and
     * sendNotification, so each keeps its value until a later push overwrites it.
     */
    String badge, fromName, fromPic, message, action, postUserId;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A fresh SharedPref is made here because this callback can run before any message has set
        // sp.
        sp = new SharedPref(this);
        sp.setAccessToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            setNotification(remoteMessage);
        }
    }

    private void sendNotification(String title, String messageBody, String img) {
        // The app icon is decoded again on every call and shown as the large icon.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_appicon);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already at the top
        // of the task instead of stacking another one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        // Each notification gets its own request code, so a later one does not replace the extras
        // that an earlier one opens with.
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Millisecond time cut to an int gives each notification its own id, so a new one appears
        // beside earlier ones instead of replacing them; two in the same millisecond would share
        // an id.
        int notificationId = (int) System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "channel-01";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Channels exist from Android 8.0 on; creating a channel whose id already exists changes
        // nothing, so repeating this for every notification is harmless.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            String channelName = "Channel Name";
            mChannel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setTicker(messageBody)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentIntent(pendingIntent);
        Notification notif = mBuilder.build();
        // Applied to the built notification as well, so auto-cancel, the default sound and the
        // default vibration hold whatever the builder produced.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.defaults |= Notification.DEFAULT_VIBRATE;
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notif);
        }
    }

    public void setNotification(RemoteMessage remoteMessage) {
        sp = new SharedPref(this);
        String appName = getString(R.string.app_name);
        // A push without "action" (a notification-only payload, say) is passed over below.
        action = remoteMessage.getData().get("action");
        Log.e("push Received", remoteMessage.getData().toString());
        // Carries no extras; a receiver only learns that a chat message arrived.
        Intent Chat = new Intent("notification_chat");
        if (sp.getLogin() && action != null) {
            // Action 2 is a chat message whose "message" and "postDetail" values are themselves
            // JSON strings, parsed below.
            if (action.equalsIgnoreCase("2")) {
                try {
                    JSONObject jObj = null;
                    badge = remoteMessage.getData().get("badge");
                    fromName = remoteMessage.getData().get("fromname");
                    fromPic = remoteMessage.getData().get("frompic");
                    jObj = new JSONObject(remoteMessage.getData().get("message"));
                    JSONObject postDetails = new JSONObject(remoteMessage.getData().get("postDetail"));
                    postUserId = postDetails.getString("user_id");
                    message = jObj.getString("message");
                    // Runs only when both JSON strings parsed; badge text that is not an integer
                    // stops setBadgeCount before it changes anything.
                    setBadgeCount();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                //For Chat Message
                notificationIntent = new Intent(this, Messages.class);
                notificationIntent.putExtra("back", 1);
                // listType is 1 when the signed-in user owns the post behind the chat and 2
                // otherwise; a null postUserId makes equalsIgnoreCase false, giving 2.
                notificationIntent.putExtra("listType", sp.getUserId().equalsIgnoreCase(postUserId) ? 1 : 2);
                // With the chat-screen flag set and the device locked, a notification is always
                // shown and the broadcast goes out only when the stored chat name matches the
                // sender. Unlocked, a matching chat gets only the broadcast and any other sender
                // only a notification. If myKM is null, nothing is sent.
                if (sp.getChatScreen()) {
                    KeyguardManager myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    if (myKM != null) {
                        if (myKM.inKeyguardRestrictedInputMode()) {
                            if (sp.getChatName().equalsIgnoreCase(fromName)) {
                                sendNotification(appName, message, fromPic);
                                sendBroadcast(Chat);
                            } else {
                                sendNotification(appName, message, fromPic);
                            }
                        } else {
                            if (sp.getChatName().equalsIgnoreCase(fromName)) {
                                sendBroadcast(Chat);
                            } else {
                                sendNotification(appName, message, fromPic);
                            }
                        }
                    }
                } else {
                    //Show Notification
                    sendNotification(appName, message, fromPic);
                    sendBroadcast(Chat);
                }
            } else if (action.equalsIgnoreCase("3") || action.equalsIgnoreCase("1")) {
                notificationIntent = new Intent(this, AlertMessage.class);
                // Action "3" gives type 1 and action "1" gives type 0; this branch posts no
                // notification, only the userAccount broadcast.
                int type = action.equalsIgnoreCase("3") ? 1 : 0;
                sendBroadcast(new Intent("userAccount").putExtra("type", type));

            } else if (action.equalsIgnoreCase("4")) {// Share status broadcast
                // The three values are forwarded as strings, and loc_status goes out under the
                // extra name locStatus.
                String owner = remoteMessage.getData().get("call_share_owner");
                String customer = remoteMessage.getData().get("call_share_customer");
                String loc_status = remoteMessage.getData().get("loc_status");
                sendBroadcast(new Intent("shareStatus").putExtra("call_share_owner", owner).
                        putExtra("call_share_customer", customer).putExtra("locStatus", loc_status));
            } else if (action.equalsIgnoreCase("postnotifypush")) {
                message = remoteMessage.getData().get("message");
                String post_id = remoteMessage.getData().get("post_id");
                Log.e("MessagePostIDAre", message + "," + post_id);
                // from is 2 and POST_ID is the push's post_id, which is null when the payload
                // lacks that key.
                notificationIntent = new Intent(this, PostDetails.class)
                        .putExtra("from", 2)
                        .putExtra("POST_ID", post_id);
                sendNotification(appName, message, "");
            }
        }
    }

    /**
     * Needs badge set first; parseInt throws NumberFormatException for null or non-numeric text,
     * which setNotification catches, so neither the stored count nor the unread flag is touched
     * then.
     */
    public void setBadgeCount() {
        int count = Integer.parseInt(badge);
        sp.setMessageCount(count);
        sp.setIsUnreadMessage(true);
        // Badge "3" shows 3 on the launcher icon, while "0" or a negative number clears it; the
        // stored count and unread flag are written either way.
        if (count > 0) {
            ShortcutBadger.applyCount(this, count);
        } else {
            ShortcutBadger.removeCount(this);
        }
    }
}
