/*
 * Collects sign-up details and an optional profile photo, then sends them as a multipart request
 * and moves to OTP verification. Sign-up runs btn_signUp → validateData → checkInternet →
 * registerApi; validateData stores the trimmed inputs in fields that registerApi sends and its
 * success callback reads. The photo runs img_profile → checkPermissions → dialogSelectImage →
 * EasyImage → onActivityResult, which opens CropImage with request code 105. The crop result sets
 * imgFile, which registerApi attaches when present. Every touch on the screen also hides the soft
 * keyboard before normal dispatch.
 */
package app.post.mstoo.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.Constants;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends BaseActivity implements View.OnClickListener {

    private EditText edt_referral_code, edt_name, edt_email, edt_password, edt_phone;
    private ImageView img_profile, img_close;
    private Button btn_signUp;
    private TextView tv_signIn;
    /**
     * Written only by validateData; phone is also passed on to VerifyOtp after a successful
     * sign-up.
     */
    private String name = "", email = "", password = "", phone = "", referral = "";
    /**
     * Stays null until a crop returns with RESULT_OK, and registerApi then sends no image part.
     */
    private File imgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView, so the layout is inflated into a
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        initialize();
        implementListeners();
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        img_profile = findViewById(R.id.img_profile);
        edt_referral_code = findViewById(R.id.edt_referral_code);
        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        edt_phone = findViewById(R.id.edt_phone);
        tv_signIn = findViewById(R.id.tv_signIn);
        btn_signUp = findViewById(R.id.btn_signUp);
        img_close = findViewById(R.id.img_close);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        tv_signIn.setOnClickListener(this);
        btn_signUp.setOnClickListener(this);
        img_profile.setOnClickListener(this);
        img_close.setOnClickListener(this);
        // onClick has no case for edt_phone or the loader, so these clicks fall through the switch
        // and do nothing.
        edt_phone.setOnClickListener(this);
    }

    /**
     * Opens the phone-number hint picker with request code 200, whose result is handled in
     * onActivityResult. enableAutoManage ties the client to this activity's lifecycle and needs
     * mContext to be a FragmentActivity, or the cast throws.
     */
    private void requestHint() {

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        GoogleApiClient apiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage((FragmentActivity) mContext, 0, new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult cr) {
                    }
                })
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 200, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and only the first failure is shown. Email is optional: a blank value
     * skips the format check. Phone only needs at least 10 characters, so 12 also pass. Referral
     * must be blank or exactly 8 characters. Password is trimmed first, so "  ab12c  " counts as 5
     * characters and is rejected.
     */
    void validateData() {

        name = edt_name.getText().toString().trim();
        email = edt_email.getText().toString().trim();
        password = edt_password.getText().toString().trim();
        phone = edt_phone.getText().toString().trim();
        referral = edt_referral_code.getText().toString().trim();

        if (!Common.ValidateEditText(name))
            showSnackbar(findViewById(R.id.main), "Please enter full name.");

        else if (Common.ValidateEditText(email) && !Common.isValidEmail(email))
            showSnackbar(findViewById(R.id.main), "Please enter valid email.");

        else if (!Common.ValidateEditText(password))
            showSnackbar(findViewById(R.id.main), "Please enter password.");

        else if (password.length() < 6)
            showSnackbar(findViewById(R.id.main), "Password should be at least 6 characters long.");

        else if (!Common.ValidateEditText(phone))
            showSnackbar(findViewById(R.id.main), "Please enter phone number.");

        else if (phone.length() < 10)
            showSnackbar(findViewById(R.id.main), "Please enter 10 digits phone number.");

        else if (Common.ValidateEditText(referral) && referral.length() != 8)
            showSnackbar(findViewById(R.id.main), "Please enter a valid referral code.");

        else if (sp.getAccessToken() == null || sp.getAccessToken().trim().length() == 0) {
            // With no access token no request is sent; registerFCM is started and the user has to
            // tap sign-up again.
            showSnackbar(findViewById(R.id.main), "It seems you do not have adequate internet connection. Please refresh!");
            registerFCM();
        } else {
            // Reached only when every check passes and a token is present.
            checkInternet();
        }
    }

    void checkInternet() {
        if (checkInternetConnection())
            registerApi();
        else showSnackbar(getCurrentFocus(), "No internet connection");
    }

    void registerApi() {
        // The loader is shown before the parts are built, so each exit path below has to hide it.
        showLoader();

        try {
            RequestBody requestFirstName = RequestBody.create(MediaType.parse("multipart/form-data"), name);
            RequestBody requestEmail = RequestBody.create(MediaType.parse("multipart/form-data"), email);
            RequestBody requestPassword = RequestBody.create(MediaType.parse("multipart/form-data"), password);
            RequestBody requestPhoneNumber = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
            // User type "1" and country code "91" are fixed values, not taken from any input.
            RequestBody requestUserType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
            RequestBody requestCountryCode = RequestBody.create(MediaType.parse("multipart/form-data"), "91");
            RequestBody requestReferral = RequestBody.create(MediaType.parse("multipart/form-data"), referral);

            // Left null without a photo, so the request goes out with no profile_pic part.
            MultipartBody.Part body = null;
            if (imgFile != null) {
                RequestBody requestProfileImage = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
                body = MultipartBody.Part.createFormData("profile_pic", imgFile.getName(), requestProfileImage);
            }

            // The arguments follow the signUpAPI parameter list, with country code before user
            // type, which is not the order the parts were created in.
            call = api.signUpAPI(requestFirstName, requestEmail, requestPassword, requestPhoneNumber, requestCountryCode, requestUserType, requestReferral, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            // A null or malformed body throws here, and the catch shows the
                            // generic message.
                            MainResponse mainResponse = gson.fromJson(response.body().string(), MainResponse.class);

                            if (mainResponse.isResponseCode()) {
                                String user_id = mainResponse.getSignUpResponse().getId();
                                // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps the
                                // register screen off the back stack once OTP verification starts.
                                startActivity(
                                        new Intent(mContext, VerifyOtp.class)
                                                .putExtra("id", user_id)
                                                .putExtra("phone", phone)
                                                .putExtra("from", "register")
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                );
                                finish();
                            } else alertDialog(mainResponse.getMessageWhatHappen());

                        } else {
                            alertDialog("Server isn't responding. Please try after some time.");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        alertDialog("Something went wrong. Please try after some time.");
                    } finally {
                        hideLoader();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // String.valueOf turns a null message into the text "null" instead of throwing
                    // inside the log call.
                    Log.e("apiError register", String.valueOf(t.getMessage()));
                    hideLoader();
                }
            });
        } catch (Exception ex) {
            hideLoader();
            ex.printStackTrace();
        }
    }

    void checkPermissions() {
        // If the permission is missing, the request result comes back through
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE_CG.
        if (checkPermissionCG()) {
            dialogSelectImage();
        } else {
            requestPermissionCG();
        }
    }

    void dialogSelectImage() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own shape show; without a
        // window the default background stays.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_select_image);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        ImageButton camera = dialog.findViewById(R.id.camera);
        ImageButton gallery = dialog.findViewById(R.id.gallery);
        ImageView img_close = dialog.findViewById(R.id.img_close);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both pickers pass type 0; the picked image reaches onActivityResult, which hands
                // it to EasyImage.
                EasyImage.openCamera(mContext, 0);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EasyImage.openGallery(mContext, 0);
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_CG) {
            // Only the first grant result is checked before the picker dialog opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                dialogSelectImage();

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                alertDialogPermission("camera");

            } else {
                alertDialogDeny(getString(R.string.camera));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 105 is the crop request. The cropped image in Constants.Photo becomes the upload file
        // and is shown as a circle.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            imgFile = persistImage(Constants.Photo);
            img_profile.setImageDrawable(Common.getCircleDrawable(mContext, Constants.Photo));
        }

        // 200 is the phone hint picker; the picked number is only logged and never put into
        // edt_phone.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                Log.e("Phone: ", cred.getId());
            }
        } else {

            // Every request code other than 200, including 105, is also handed to EasyImage.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    // Only the first picked file is used. Starting the crop with 105 routes its
                    // result back to the first branch above.
                    Uri uri = Uri.fromFile(imageFiles.get(0));
                    Log.e("imageUri", uri.toString());
                    startActivityForResult(
                            new Intent(mContext, CropImage.class)
                                    .putExtra("imageUri", uri.toString())
                                    .putExtra("type", 0),
                            105);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;

            case R.id.tv_signIn:
                // Opens Login and finishes this screen, so back does not return to the register
                // form.
                startActivity(
                        new Intent(mContext, Login.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            case R.id.btn_signUp:
                validateData();
                break;

            case R.id.img_profile:
                checkPermissions();
                break;
        }
    }

    /**
     * Runs for every touch event, not only taps, so the keyboard closes as soon as the user
     * touches anywhere. Returning super keeps normal touch handling for the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
