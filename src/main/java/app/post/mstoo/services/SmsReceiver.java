package app.post.mstoo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * Receives the SMS that Play services retrieved for VerifyOtp and hands its text on as the local
 * broadcast "otp" with the extra "message", which VerifyOtp reads the code from.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", message));
    }
}
