/*
 * Stand-in for firebase-iid, which no registry here serves. There is no Firebase server, so the
 * instance id and the token are random UUIDs made once per install and kept in a private
 * SharedPreferences file. The app calls FirebaseInstanceId.init(context) once, from its
 * Application: on an install that has no token yet, init makes it and starts the app's messaging
 * service (the one declared for com.google.firebase.MESSAGING_EVENT) with it, which hands it to
 * the service's onNewToken. Before init getInstanceId() answers with a failed Task.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static Context context;

    public static void init(Context context) {
        FirebaseInstanceId.context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (prefs.contains("token"))
            return;
        String token = UUID.randomUUID().toString();
        prefs.edit().putString("id", UUID.randomUUID().toString()).putString("token", token).commit();
        context.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("token", token));
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (context == null)
            return Tasks.forException(new IllegalStateException("FirebaseInstanceId.init was not called"));
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        return Tasks.forResult(new InstanceIdResult(prefs.getString("id", ""), prefs.getString("token", "")));
    }
}
