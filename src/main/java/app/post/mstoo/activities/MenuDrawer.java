/*
 * Shows a full-screen menu whose entries depend on the login and unread-message flags read from
 * SharedPref. When the menu is opened with extras, it grows in with a circular reveal centred on
 * the coordinates passed in "RevealX" and "RevealY", and it shrinks back the same way when closed.
 * onCreate runs initialize, then getData, then implementListeners. getData needs the views bound
 * by initialize. The reveal waits for onGlobalLayout so the layout has real sizes. Menu taps go
 * through goToScreen, which launches the target with FLAG_ACTIVITY_CLEAR_TOP and finishes the
 * menu. Close and Back play the reverse animation before finishing.
 */
package app.post.mstoo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

@SuppressWarnings("ALL")
public class MenuDrawer extends Activity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private TextView tv_home, tv_post, tv_refer, tv_login, tv_about, tv_message;
    private ConstraintLayout cl_message;
    private ImageView img_close;
    private View rootLayout, view_badgeDot;
    /**
     * Centre of the reveal circle, kept so the closing animation shrinks back toward the same
     * point; both stay 0 when no reveal extras were given.
     */
    private int revealX;
    private int revealY;
    private Activity mContext;
    private SharedPref sp;
    private TextView tv_settings, tv_earn_coins, tv_wallet_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_drawer);
        initialize();
        getData(savedInstanceState);
        implementListeners();
    }

    void initialize() {
        mContext = MenuDrawer.this;
        tv_home = findViewById(R.id.tv_home);
        cl_message = findViewById(R.id.cl_message);
        tv_post = findViewById(R.id.tv_post);
        tv_refer = findViewById(R.id.tv_refer);
        tv_login = findViewById(R.id.tv_login);
        tv_about = findViewById(R.id.tv_about);
        img_close = findViewById(R.id.img_close);
        tv_message = findViewById(R.id.tv_message);
        rootLayout = findViewById(R.id.root_layout);
        tv_settings = findViewById(R.id.tv_settings);
        tv_earn_coins = findViewById(R.id.tv_earn_coins);
        view_badgeDot = findViewById(R.id.view_badgeDot);
        tv_wallet_balance = findViewById(R.id.tv_wallet_balance);

        sp = new SharedPref(mContext);

        // Logged-in users get wallet, refer, posts, messages, settings and earn-coins entries;
        // guests see only the login entry alongside home and about.
        tv_wallet_balance.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        tv_refer.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        tv_post.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        cl_message.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        tv_settings.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        tv_earn_coins.setVisibility(sp.getLogin() ? View.VISIBLE : View.GONE);
        tv_login.setVisibility(!sp.getLogin() ? View.VISIBLE : View.GONE);
        // Red dot shown while SharedPref reports an unread message; it is cleared when Messages is
        // opened from this menu.
        view_badgeDot.setVisibility(sp.getIsUnreadMessage() ? View.VISIBLE : View.GONE);
    }

    void getData(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        // The animated path needs extras, a fresh creation rather than a restore, and API 21+;
        // every other case shows the layout at once with no reveal.
        if (extras != null && savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //hiding the reveal view
            rootLayout.setVisibility(View.INVISIBLE);
            //getting the values which are passed from the previous activity.
            revealX = extras.getInt("RevealX", 0);
            // Missing extras default to 0, which starts the circle at the top-left corner.
            revealY = extras.getInt("RevealY", 0);
            //getting the view tree observer.
            ViewTreeObserver viewTreeObserver = img_close.getViewTreeObserver();
            //check if the view tree is alive or not.
            if (viewTreeObserver.isAlive())
                //adding layout listener to the view.
                viewTreeObserver.addOnGlobalLayoutListener(MenuDrawer.this);//this class is implementing ViewTreeObserver.OnGlobalLayoutListener
        } else
            rootLayout.setVisibility(View.VISIBLE);
    }

    void implementListeners() {
        tv_home.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_refer.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        img_close.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_settings.setOnClickListener(this);
        tv_earn_coins.setOnClickListener(this);
        tv_wallet_balance.setOnClickListener(this);
    }

    //this is required for ViewTreeObserver.OnGlobalLayoutListener
    @Override
    public void onGlobalLayout() {
        //reveal the activity.
        revealActivity(rootLayout, revealX, revealY);
        //remove the layout listener.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /*--------------------------------Click Events--------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_about:
                goToScreen(AboutUs.class, 0);
                break;

            case R.id.tv_home:
                goToScreen(Home.class, 1);
                break;

            case R.id.tv_message:
                // Cleared before navigating so the dot is hidden the next time the menu is built.
                sp.setIsUnreadMessage(false);
                goToScreen(Messages.class, 0);
                break;
            case R.id.tv_refer:
                goToScreen(ReferAndEarn.class, 0);
                break;
            case R.id.tv_earn_coins:
                goToScreen(AdMobVideos.class, 0);
                break;
            case R.id.tv_wallet_balance:
                goToScreen(WalletBalance.class, 0);
                break;
            case R.id.tv_settings:
                goToScreen(AccountSettings.class, 0);
                break;
            case R.id.tv_login:
                // Login is opened on top without finishing the menu, unlike the goToScreen
                // entries.
                startActivity(new Intent(mContext, Login.class));
                break;
            case R.id.tv_post:
                goToScreen(MyPosts.class, 0);
                break;
            case R.id.img_close:
                unRevealActivity(rootLayout, revealX, revealY);
                break;
        }
    }

    /**
     * from 0 finishes only the menu; any other value, used for Home, finishes every activity below
     * in the task, so Home becomes the only screen left.
     */
    void goToScreen(Class mClass, int from) {
        startActivity(new Intent(mContext, mClass)
                .putExtra("SHOW", 0)
                .putExtra("from", "menu")
                .putExtra("back", 0)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        if (from == 0)
            finish();
        else
            finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Back plays the closing animation, which finishes the activity when it ends, instead of
        // finishing at once.
        unRevealActivity(rootLayout, revealX, revealY);
    }

    boolean checkInternetConnection() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Counts as online only when an active network exists and reports both available and
        // connected.
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected();
    }

    /*--------------------------------Common Dialog method--------------------------------*/
    void alertDialog(String msg) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the rounded shape of dialog_one_button show
        // without the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_one_button);
        //set cancelable
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The message view is found after setContentView; the dialog can be dismissed with OK,
        // Back, or a touch outside it.
        dialog.show();

        TextView tv_message = dialog.findViewById(R.id.tv_message);
        tv_message.setText(msg);
        // if button is clicked, close the custom dialog
        View btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @TargetApi(21)
    protected void revealActivity(View rootLayout, int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius is 10% larger than the longer side: for a 1080x1920 layout, 1920 * 1.1 =
            // 2112 px.
            double finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1;

            Animator circularReveal = ViewAnimationUtils
                    .createCircularReveal(rootLayout, x, y, 0, (float) finalRadius);
            circularReveal.setDuration(300);
            circularReveal.setInterpolator(new AccelerateInterpolator());
            circularReveal.start();
            // Set visible right after start; getData made it INVISIBLE so nothing shows before the
            // animation begins.
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            overridePendingTransition(R.anim.enter_from_left, R.anim.stays);
            finish();
        }
    }

    //THIS IS REQUIRED FOR REVEAL ANIMATION
    @TargetApi(21)
    protected void unRevealActivity(View rootLayout, int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            double finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1; //THIS IS REQUIRED TO CALCULATE FINAL RADIUS.
            // Runs the reveal in reverse, shrinking from finalRadius to 0 over 300 ms.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, (float) finalRadius, 0);
            circularReveal.setDuration(300);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //AFTER THE REVEAL ANIMATION FINISHED, HIDE THE MAIN LAYOUT AND FINISH THIS ACTIVITY.
                    rootLayout.setVisibility(View.INVISIBLE);
                    // Finishing waits for the animation end so the shrink is seen before the
                    // activity closes.
                    finish();
                }
            });

            circularReveal.start();
        } else {
            finish();
            // Called after finish so these animations replace the default exit transition on
            // versions below API 21.
            overridePendingTransition(R.anim.stays, R.anim.exit_to_left);
        }
    }
}
