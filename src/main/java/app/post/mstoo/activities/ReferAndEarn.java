/*
 * Shows the signed-in user's referral code and reward amounts, and lets the user share that code
 * through the system share sheet. On creation it binds the views and wires the click listeners,
 * then asks the server for the referral data when a user id is stored. The response callback fills
 * the shared fields referralCode, senderCoin and acceptorCoin, which both setDataInViews and
 * ShareReferralCode read. The parent layout becomes visible only after a successful response, and
 * a share before that sends the message with the fields still holding their empty defaults.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferAndEarn extends BaseActivity implements View.OnClickListener {

    private ImageView img_close;
    private TextView tv_share, tv_refer_code, tv_refer_text, tv_refer_title;
    private LinearLayout ll_parent;

    private boolean responseCode;
    /**
     * Start as empty strings so the view texts and the share message always have a value, even if
     * the request never succeeds.
     */
    private String referralCode = "", senderCoin = "", acceptorCoin = "", MessageWhatHappen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        initialize();
        implementListeners();

        // The null check is needed because getDataFromAPI calls trim() on the id without checking
        // it.
        if (sp.getUserId() != null)
            getDataFromAPI(sp.getUserId());
    }

    void initialize() {

        img_close = findViewById(R.id.img_close);
        tv_share = findViewById(R.id.tv_share);
        tv_refer_code = findViewById(R.id.tv_refer_code);
        tv_refer_text = findViewById(R.id.tv_refer_text);
        tv_refer_title = findViewById(R.id.tv_refer_title);
        ll_parent = findViewById(R.id.ll_parent);
        loader = findViewById(R.id.loader);

    }

    void implementListeners() {

        img_close.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_refer_code.setOnClickListener(this);
        // onClick has no case for the loader, so a tap on it does nothing here beyond being
        // consumed by the now-clickable view.
        loader.setOnClickListener(this);
    }

    void getDataFromAPI(String userId) {
        // A blank or whitespace-only id skips the request, and shows no loader.
        if (!userId.trim().equalsIgnoreCase("")) {
            showLoader();

            call = api.getReferralCodeAPI(userId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 is parsed; any other status shows the fixed server message
                        // without reading the body.
                        if (response.code() == 200) {

                            // string() consumes the body, so it is read once into the JSONObject
                            // and all later reads use that object.
                            JSONObject resultObj = new JSONObject(response.body().string());
                            Log.e("resultObj= ", "" + resultObj);

                            // The referral keys are read only on success, as a refusal may come
                            // without them; a missing key throws JSONException, and the catch
                            // shows the generic message.
                            responseCode = resultObj.getBoolean("ResponseCode");
                            MessageWhatHappen = resultObj.getString("MessageWhatHappen");

                            if (responseCode) {
                                acceptorCoin = resultObj.getString("referred_amount");
                                senderCoin = resultObj.getString("referral_amount");
                                JSONObject ReferralData = resultObj.getJSONObject("ReferralData");
                                referralCode = ReferralData.getString("referral_code");
                                setDataInViews();
                            } else alertDialog(MessageWhatHappen);

                        } else {
                            alertDialog("Server isn't responding. Please try after some time.");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        alertDialog("Something went wrong. Please try after some time.");
                    } finally {
                        // Runs on every path, including a JSONException or an error thrown inside
                        // setDataInViews, so the loader never stays up after a response.
                        hideLoader();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("apiError register", t != null ? String.valueOf(t.getMessage()) : "socketTimeout");
                    hideLoader();
                    alertDialog("Something went wrong. Please try after some time.");
                }
            });

        }
    }

    private void setDataInViews() {
        tv_refer_code.setText(referralCode);
        // The title format takes senderCoin as its only argument, while the long text takes
        // senderCoin and then acceptorCoin; this order must match the placeholders in the string
        // resources.
        tv_refer_title.setText(String.format(getResources().getString(R.string.refer_title), senderCoin));
        tv_refer_text.setText(String.format(getResources().getString(R.string.refer_large_text), senderCoin, acceptorCoin));

        ll_parent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;

            // Tapping the share label or the code itself both start the same share.
            case R.id.tv_share:
            case R.id.tv_refer_code:
                ShareReferralCode();
                break;
        }
    }

    void ShareReferralCode() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refer_subject));
            // Format arguments go in the order referral code, acceptor amount, store link,
            // matching the placeholders of referral_message_body.
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.referral_message_body), referralCode, acceptorCoin, getString(R.string.clickable_playStore_link)));
            // Any failure to start the chooser is caught and only logged, so the screen stays
            // open.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));

        } catch (Exception e) {
            Log.e("Share Intent Exception", e.toString());
        }
    }
}
