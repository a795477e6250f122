package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two flows, chosen by the from extra: "settings" changes the password of the logged-in user with
 * the old one; "verifyOtp" sets a new one for the phone extra after a forgotten password and then
 * sends the user to log in.
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {

    private EditText edt_old_password, edt_new_password, edt_confirm_password;
    private Button btn_submit;
    private String from = "", phone = "", oldPassword = "", newPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getData();
        setToolbar();
        initialize();
        implementListeners();
    }

    private void getData() {
        from = getIntent().getStringExtra("from");
        phone = getIntent().getStringExtra("phone");
    }

    void setToolbar() {
        Common.set_toolbar_with_back(from.equals("verifyOtp") ? "Reset Password" : "Change Password", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        edt_old_password = findViewById(R.id.edt_old_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        btn_submit = findViewById(R.id.btn_submit);
        // After a forgotten password there is no old one to give.
        if (from.equals("verifyOtp"))
            edt_old_password.setVisibility(View.GONE);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    void validateData() {
        oldPassword = edt_old_password.getText().toString().trim();
        newPassword = edt_new_password.getText().toString().trim();
        String confirmPassword = edt_confirm_password.getText().toString().trim();

        if (!from.equals("verifyOtp") && !Common.ValidateEditText(oldPassword))
            showSnackbar(findViewById(R.id.main), "Please enter old password.");

        else if (!Common.ValidateEditText(newPassword))
            showSnackbar(findViewById(R.id.main), "Please enter new password.");

        else if (newPassword.length() < 6)
            showSnackbar(findViewById(R.id.main), "Password should be at least 6 characters long.");

        else if (!newPassword.equals(confirmPassword))
            showSnackbar(findViewById(R.id.main), "Passwords don't match.");

        else
            checkInternet();
    }

    void checkInternet() {
        if (checkInternetConnection())
            changePassword();
        else
            showSnackbar(findViewById(R.id.main), "No internet connection");
    }

    void changePassword() {
        showLoader();
        if (from.equals("verifyOtp"))
            call = api.resetPasswordAPI(phone, newPassword);
        else
            call = api.changePasswordAPI(sp.getUserId(), oldPassword, newPassword);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            showToast(mainResponse.getMessageWhatHappen());
                            if (from.equals("verifyOtp"))
                                // A fresh task, so Back from Login does not return to the reset
                                // screens.
                                startActivity(new Intent(mContext, Login.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        } else
                            alertDialog(mainResponse.getMessageWhatHappen());
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("apiError password", t != null ? String.valueOf(t.getMessage()) : "socketTimeout");
                hideLoader();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_submit)
            validateData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Hide keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }
}
