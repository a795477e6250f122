/*
 * Runs the full-screen sign-in screen and, on success, stores the user's profile and opens Home.
 * onCreate binds the views, attaches this activity as the single click listener and clears the
 * launcher badge. A sign-in tap runs a chain of checks: validateData, then validatePassword, then
 * checkInternet, then loginApi. Each step calls the next only when its own check passes; otherwise
 * it shows a snackbar. loginApi sends the trimmed email and password fields with the device id and
 * stored access token. Its callback saves the user through sp and opens Home. The fields loader,
 * sp, api, call and mContext are inherited from BaseActivity.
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
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;

import com.google.gson.Gson;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class Login extends BaseActivity implements View.OnClickListener {

    EditText edt_email, edt_password;
    Button btn_signIn;
    TextView tv_forgot, tv_skip, tv_signUp;

    /**
     * Filled by validateData with trimmed input and read later by loginApi, so they keep the last
     * submitted values until the next sign-in tap.
     */
    String email = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        initialize();
        implementListeners();
        setBadgeCount();

    }


    void initialize() {
        loader = findViewById(R.id.loader);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        tv_forgot = findViewById(R.id.tv_forgot);
        tv_skip = findViewById(R.id.tv_skip);
        tv_signUp = findViewById(R.id.tv_signUp);
        btn_signIn = findViewById(R.id.btn_signIn);
    }


    void implementListeners() {
        loader.setOnClickListener(this);
        tv_forgot.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        tv_signUp.setOnClickListener(this);
        btn_signIn.setOnClickListener(this);
    }

    void validateData() {
        email = edt_email.getText().toString().trim();
        password = edt_password.getText().toString().trim();

        // Input made only of digits is treated as a phone number and must be exactly 10 digits:
        // "98765" gets the phone error, while "9876543210" moves on to the password check. An
        // empty string does not match "[0-9]+", so it falls to the "Please enter email." branch.
        if (email.matches("[0-9]+")) {
            if (email.length() != 10)
                showSnackbar(findViewById(R.id.main), "Please enter valid phone number.");
            else
                validatePassword();
        } else if (!Common.ValidateEditText(email)) {
            showSnackbar(findViewById(R.id.main), "Please enter email.");
        } else if (!Common.isValidEmail(email)) {
            showSnackbar(findViewById(R.id.main), "Please enter valid email.");
        } else {
            validatePassword();
        }

    }

    void validatePassword() {

        if (!Common.ValidateEditText(password)) {
            showSnackbar(findViewById(R.id.main), "Please enter password.");
        } else {

            // Without a stored access token the login is not sent; registerFCM is called instead,
            // and the user must tap sign-in again once a token has been saved.
            if (sp.getAccessToken() == null || sp.getAccessToken().trim().length() == 0) {
                showSnackbar(findViewById(R.id.main), "It seems you do not have adequate internet connection. Please refresh!");
                registerFCM();
            } else
                checkInternet();
        }
    }


    void checkInternet() {
        if (checkInternetConnection()) {
            loginApi();
        } else
            showSnackbar(getCurrentFocus(), "No internet connection");
    }

    /*Api call for login*/
    void loginApi() {
        showLoader();
        // The request is asynchronous: the loader stays visible until onResponse or onFailure
        // hides it.
        call = api.loginAPI(email, password, "1", "0", Common.DeviceId(mContext), sp.getAccessToken());
        Log.e("login", email + "\n" + Common.DeviceId(mContext) + "\n" + sp.getAccessToken());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Log.e("response", response.toString());
                    // Only HTTP 200 is parsed; every other status shows the generic server dialog.
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().
                                fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            String id = mainResponse.getLoginResponse().getId();
                            // This local email shadows the field and holds the address returned by
                            // the server, which is what gets saved.
                            String email = mainResponse.getLoginResponse().getEmail();
                            String name = mainResponse.getLoginResponse().getName();
                            String profilePic = mainResponse.getLoginResponse().getProfilePic();
                            String country_code = mainResponse.getLoginResponse().getCountry_code();
                            String phone = mainResponse.getLoginResponse().getPhone();
                            String call_enabled = mainResponse.getLoginResponse().getCall_enabled();

                            String locationName = "", lat = "", lng = "";
                            // Location values are copied only when non-empty, so blank server
                            // values are stored as "".
                            if (!mainResponse.getLoginResponse().getLocation_name().trim().equals("")) {
                                locationName = mainResponse.getLoginResponse().getLocation_name();
                            }
                            if (!mainResponse.getLoginResponse().getLat().equals("")) {
                                lat = mainResponse.getLoginResponse().getLat();
                            }
                            if (!mainResponse.getLoginResponse().getLng().equals("")) {
                                lng = mainResponse.getLoginResponse().getLng();
                            }
                            Log.e("latlng at login screen", lat + " " + lng);
                            // The true argument marks the user as logged in, and call_enabled
                            // becomes true only for "1", compared case-insensitively.
                            sp.saveUserData(id, name, email, profilePic, phone,
                                    country_code, true, locationName, lat, lng,
                                    call_enabled.equalsIgnoreCase("1"));

                            Log.e("latLong", lat + "::" + lng);
                            home();

                        } else
                            alertDialog(mainResponse.getMessageWhatHappen());

                    } else
                        alertDialog("Server isn't responding. Please try after some time.");

                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");

                }
                // Placed outside the try so the loader is hidden after success, a rejected login,
                // or a parsing exception.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only logs and hides the loader; the user sees no dialog.
                Log.e("apiError Login", String.valueOf(t.getMessage()));
                hideLoader();
            }
        });
    }

    void home() {
        startActivity(new Intent(mContext, Home.class));
        // Clears every activity below in the task so Back from Home cannot return to this screen.
        finishAffinity();
    }

    /*--------------------------------Click Events--------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signIn:
                registerFCM();
                validateData();
                break;
            // Skip opens Home without logging in and without registering for FCM.
            case R.id.tv_skip:
                home();
                break;
            case R.id.tv_forgot:
                registerFCM();
                startActivity(new Intent(mContext, ForgotPassword.class));
                break;

            case R.id.tv_signUp:
                registerFCM();
                startActivity(new Intent(mContext, Register.class));
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // Any touch while a view has focus hides the soft keyboard; the event is then passed on
        // normally.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setBadgeCount() {
        // Resets the app icon badge count whenever this screen is created.
        ShortcutBadger.removeCount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
