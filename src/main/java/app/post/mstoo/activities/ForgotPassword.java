/*
 * Collects a phone number, checks it locally and checks for a connection, then asks the server to
 * send a password-reset code to that number with the "+91" country code. On a successful response
 * it opens VerifyOtp with the phone and a "forgot" marker. Otherwise it shows the server's message
 * or a generic error dialog. Tapping anywhere hides the soft keyboard.
 */
package app.post.mstoo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {

    Button btn_send;
    EditText edt_phone;
    ImageView img_close;
    /**
     * Set in validateData and read later in the async callback, so the number sent is also the one
     * passed to VerifyOtp.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);
        initialize();
        implementListeners();
    }

    void initialize(){
        loader = findViewById(R.id.loader);
        edt_phone = findViewById(R.id.edt_phone);
        btn_send = findViewById(R.id.btn_send);
        img_close = findViewById(R.id.img_close);
    }

    void implementListeners(){
        loader.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        img_close.setOnClickListener(this);
    }

    /**
     * Only length is checked after the Common check, so any entry of 10 or more characters passes.
     */
    void validateData(){
        phone = edt_phone.getText().toString().trim();
        if(!Common.ValidateEditText(phone)){
            showSnackbar(findViewById(R.id.main), "Please enter phone number.");
        }else if(phone.length() < 10){
            showSnackbar(findViewById(R.id.main), "Please enter 10 digits phone number.");
        }else{
            checkInternet();
        }
    }

    void checkInternet(){
        if(checkInternetConnection()){
            forgot();
        }else{
            // With no focused view the anchor passed to the snackbar is null.
            showSnackbar(getCurrentFocus(),"No internet connection");
        }
    }

    // send otp on phone
    void forgot() {
        showLoader();
        call = api.forgetPasswordAPI("+91",phone);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MainResponse mainResponse;
                try {
                    if (response.code() == 200) {
                       mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if(mainResponse.isResponseCode()){
                            // VerifyOtp gets an empty id, the phone number and from "forgot". This
                            // screen is not finished, so it stays in the back stack.
                            startActivity(new Intent(mContext, VerifyOtp.class).putExtra("id","").putExtra("phone",phone).putExtra("from", "forgot").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }else {
                            alertDialog(mainResponse.getMessageWhatHappen());
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                // Runs after every outcome of onResponse, including caught exceptions, so the
                // loader is always dismissed.
                hideLoader();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A null throwable is logged as "socketTimeout".
                Log.e("apiError Forgot", t != null ? String.valueOf(t.getMessage()) : "socketTimeout");
                alertDialog("Something went wrong. Please try after some time.");
                hideLoader();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, not by id.
        if(v == img_close){
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }else if(v == btn_send){
           validateData();
        }
    }

    // Hide keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs on every touch before normal dispatch, so any focused field loses the keyboard
        // while the touch is still delivered.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }
}
