/*
 * Loads and plays one rewarded video ad, credits the user on the server when the video finishes,
 * and then offers another video or the wallet screen. onCreate gets the ad instance and makes this
 * activity its listener before the first load, so the ad callbacks drive the rest. A loaded ad is
 * shown at once, a completed video calls the reward endpoint, and a closed ad may open
 * WalletBalance. isAlertShown and the visibility of the inherited loader are shared between the
 * reward request and the close callback, and together they decide which path leads to the wallet.
 */
package app.post.mstoo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.post.mstoo.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdMobVideos extends BaseActivity implements RewardedVideoAdListener, View.OnClickListener {

    private Button btn_retry;
    private TextView tv_text;
    private LinearLayout no_internet;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * True from showAlert until either alert button is pressed. While it is true, closing the ad
     * does not open the wallet, because the alert's no button does that instead.
     */
    private boolean isAlertShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_mob_videos);
        // initialize must run first: implementListeners registers the listener on
        // mRewardedVideoAd, which stays null until initialize fetches it.
        initialize();
        implementListeners();
        initializeAddMob();
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    private void initialize() {
        btn_retry = findViewById(R.id.btn_retry);
        tv_text = findViewById(R.id.tv_text);
        no_internet = findViewById(R.id.no_internet);
        loader = findViewById(R.id.loader);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.mContext);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The loader is shown before the load and stays up until onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad hides it. When offline, no load is attempted and the retry
     * panel is shown with its message instead. btn_retry and the alert's yes button both call this
     * method again.
     */
    void initializeAddMob() {
        showLoader();
        if (checkInternetConnection()) {
            loadRewardedVideoAd();
            setViews(View.GONE, "");
        }else {
            hideLoader();
            setViews(View.VISIBLE,"No internet connection.");
        }
    }

    void loadRewardedVideoAd() {
        // The ad unit id comes from the ad_rewarded_unit_ID string resource. The result arrives
        // through the listener callbacks, not as a return value.
        mRewardedVideoAd.loadAd(getString(R.string.ad_rewarded_unit_ID),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.e("AdMobVideos", reward.toString());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        hideLoader();
        Log.e("AdMobVideos", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // While the reward request runs (its loader shows), its alert is still to come and offers
        // the wallet itself.
        if (!isAlertShown && loader.getVisibility() != View.VISIBLE)
            startActivity(new Intent(mContext, WalletBalance.class).putExtra("SHOW",0));
    }

    /**
     * Hides the loader and shows the retry panel with a failure message. The toast also shows the
     * ad SDK's error code.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        hideLoader();
        Toast.makeText(this, "onRewardedVideoAdFailedToLoad " + errorCode, Toast.LENGTH_SHORT).show();

        setViews(View.VISIBLE,"Video failed to load.");
        no_internet.setVisibility(View.VISIBLE);
    }

    private void setViews(int visibility, String text) {
        no_internet.setVisibility(visibility);
        tv_text.setText(text);
    }

    /**
     * The ad plays as soon as it loads, so every successful load, whether first or retried, starts
     * a video without any further tap.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        hideLoader();
        setViews(View.GONE,"");
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e("onRewardedVideoAdOpened", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.e("onRewardedVideoStarted", "onRewardedVideoStarted");
    }

    /**
     * The reward request is sent when the video completes, not in onRewarded, which only logs the
     * reward item.
     */
    @Override
    public void onRewardedVideoCompleted() {
        checkInternet();
    }

    private void checkInternet() {
        if (checkInternetConnection())
            rewardUserAPI();
        else
            setViews(View.VISIBLE,"No internet connection.");
    }

    /**
     * Stores the request in the inherited call field before enqueueing it. The body must hold a
     * boolean ResponseCode and an object walletresponse. getJSONObject throws if walletresponse is
     * missing, even when ResponseCode is false, and the catch then shows the generic alert. For a
     * body {"ResponseCode":true,"walletresponse":{"coin_balance":"120"}}, showAlert receives
     * "120". A false ResponseCode with walletresponse present shows nothing and only hides the
     * loader.
     */
    private void rewardUserAPI() {
        showLoader();
        call = api.rewardVideoAPI(sp.getUserId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject mainObject = new JSONObject(response.body().string());
                        boolean rc = mainObject.getBoolean("ResponseCode");
                        JSONObject walletResponse = mainObject.getJSONObject("walletresponse");
                        if (rc) {
                            String balance = walletResponse.getString("coin_balance");
                            showAlert(balance);
                        }
                    } else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader();
            }

            // On network failure the loader is hidden, no alert appears and isAlertShown stays
            // false.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideLoader();
            }
        });
    }

    /**
     * Back and outside taps cannot cancel the dialog, so the user must choose a button. Yes, when
     * online, dismisses the dialog and loads another video. No opens WalletBalance with SHOW set
     * to 0. Both buttons clear isAlertShown, which this method set first.
     */
    private void showAlert(String balance) {
        isAlertShown = true;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = View.inflate(mContext, R.layout.dialog_two_buttons, null);
        TextView message = view.findViewById(R.id.tv_message);
        // balance is the coin_balance string from the reward response, inserted into the
        // coins_added resource by String.format.
        message.setText(String.format(getResources().getString(R.string.coins_added),balance));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
                    dialog.dismiss();
                    initializeAddMob();
                    isAlertShown = false;
                }else
                    showToast("No internet connection");
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isAlertShown = false;
                startActivity(new Intent(mContext, WalletBalance.class).putExtra("SHOW",0));
            }
        });
    }

    /**
     * The ad instance is told about each resume, pause and destroy of this activity, with this
     * activity passed as its context.
     */
    @Override
    public void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry)
            initializeAddMob();
    }
}
