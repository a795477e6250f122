package app.post.mstoo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.post.mstoo.activities.AlertMessage;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The app's start: initializes Fresco, which every SimpleDraweeView needs, and the token store of
 * FirebaseInstanceId, and opens AlertMessage when FCMService broadcasts "userAccount" (type 0
 * logged out, 1 suspended).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FirebaseInstanceId.init(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startActivity(new Intent(context, AlertMessage.class)
                        .putExtra("type", intent.getIntExtra("type", 0))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter("userAccount"));
    }
}
