package app.post.mstoo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.post.mstoo.R;

/**
 * Asks the user to rate the app. Rate now opens the app's store page, Later just closes.
 */
public class RateNow extends BaseActivity implements View.OnClickListener {

    private Button btn_rate_now, btn_later;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_now);
        btn_rate_now = findViewById(R.id.btn_rate_now);
        btn_later = findViewById(R.id.btn_later);
        btn_rate_now.setOnClickListener(this);
        btn_later.setOnClickListener(this);
    }

    void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on the device: open the store page in the browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_rate_now)
            rateApp();
        else if (v == btn_later)
            finish();
    }
}
