/*
 * Stand-in for firebase-messaging, which no registry here serves. The service that pushes and new
 * tokens are delivered to; no Firebase server is here, so nothing calls it but the host or a test.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
