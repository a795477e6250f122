/*
 * Shows a full-screen dialog with one button that ends the session. On opening it cancels all of
 * the app's notifications and shows a logout or suspension message chosen by the "type" extra.
 * Pressing OK or back logs the user out.
 */
package app.post.mstoo.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;
import app.post.mstoo.views.CustomTextView;

public class AlertMessage extends Activity implements View.OnClickListener {

    public CustomTextView tv_message, btn_ok;
    public SharedPref sp;
    public int type = 0;
    public LinearLayout loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both MATCH_PARENT, so the dialog-styled window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_one_button);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();

        getData();
        initialize();
        implementListeners();
    }

    void getData() {
        Bundle b = getIntent().getExtras();
        // type stays 0, which gives the logout message, when no extras are passed; any other value
        // shows the suspension text.
        if (b != null)
            type = b.getInt("type");
    }

    void initialize() {
        sp = new SharedPref(this);
        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);
        tv_message.setText(type == 0 ? getString(R.string.account_logout) : getString(R.string.account_suspend));
    }

    void implementListeners() {
        btn_ok.setOnClickListener(this);
    }

    /**
     * Clears the stored preferences, then sets the intro flag after the clear so that it survives.
     * It then opens Login and finishes the activities of this task.
     */
    void Logout() {
        sp.ClearData();
        sp.setIntro(true);
        startActivity(new Intent(this, Login.class));
        finishAffinity();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                Logout();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back still finishes the dialog first, then logs out just as OK does.
        super.onBackPressed();
        Logout();
    }
}
