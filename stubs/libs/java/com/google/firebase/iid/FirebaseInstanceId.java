/*
 * Stand-in for firebase-iid, which no registry here serves. There is no Firebase server, so the
 * instance id and the token are random UUIDs made once per install and kept in a private
 * SharedPreferences file. The app calls FirebaseInstanceId.init(context) once, from its
 * Application; before that getInstanceId() answers with a failed Task.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static Context context;

    public static void init(Context context) {
        FirebaseInstanceId.context = context.getApplicationContext();
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (context == null)
            return Tasks.forException(new IllegalStateException("FirebaseInstanceId.init was not called"));
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (!prefs.contains("token"))
            prefs.edit().putString("id", UUID.randomUUID().toString())
                    .putString("token", UUID.randomUUID().toString()).commit();
        return Tasks.forResult(new InstanceIdResult(prefs.getString("id", ""), prefs.getString("token", "")));
    }
}
