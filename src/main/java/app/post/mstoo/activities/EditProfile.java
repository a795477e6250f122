package app.post.mstoo.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.UserModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.Constants;

import com.facebook.drawee.view.SimpleDraweeView;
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

/**
 * Edits the name, email, whether others may call, and the profile picture, which is picked and
 * cropped as on sign-up. The saved answer replaces the stored user data.
 */
public class EditProfile extends BaseActivity implements View.OnClickListener {

    private EditText edt_name, edt_email;
    private CheckBox cb_call_enabled;
    private SimpleDraweeView img_profile;
    private Button btn_update;
    private String name = "", email = "";
    private File imgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setToolbar();
        initialize();
        implementListeners();
        setDataInViews();
    }

    void setToolbar() {
        Common.set_toolbar_with_back("Edit Profile", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        img_profile = findViewById(R.id.img_profile);
        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        cb_call_enabled = findViewById(R.id.cb_call_enabled);
        btn_update = findViewById(R.id.btn_update);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        img_profile.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    void setDataInViews() {
        edt_name.setText(sp.getFullName());
        edt_email.setText(sp.getEmail());
        cb_call_enabled.setChecked(sp.getCallEnabled().equals("1"));
        Common.setCircularImageView(img_profile, sp.getProfilePic());
    }

    /**
     * As on sign-up, the email is optional and checked only when not empty.
     */
    void validateData() {
        name = edt_name.getText().toString().trim();
        email = edt_email.getText().toString().trim();

        if (!Common.ValidateEditText(name))
            showSnackbar(findViewById(R.id.main), "Please enter full name.");

        else if (Common.ValidateEditText(email) && !Common.isValidEmail(email))
            showSnackbar(findViewById(R.id.main), "Please enter valid email.");

        else
            checkInternet();
    }

    void checkInternet() {
        if (checkInternetConnection())
            updateProfile();
        else
            showSnackbar(findViewById(R.id.main), "No internet connection");
    }

    void updateProfile() {
        showLoader();

        try {
            RequestBody requestUserId = RequestBody.create(MediaType.parse("multipart/form-data"), sp.getUserId());
            RequestBody requestName = RequestBody.create(MediaType.parse("multipart/form-data"), name);
            RequestBody requestEmail = RequestBody.create(MediaType.parse("multipart/form-data"), email);
            RequestBody requestCallEnabled = RequestBody.create(MediaType.parse("multipart/form-data"), cb_call_enabled.isChecked() ? "1" : "0");

            // Stays null when no new picture was chosen, and Retrofit leaves it out.
            MultipartBody.Part body = null;
            if (imgFile != null) {
                RequestBody requestProfileImage = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
                body = MultipartBody.Part.createFormData("profile_pic", imgFile.getName(), requestProfileImage);
            }

            call = api.updateProfileAPI(requestUserId, requestName, requestEmail, requestCallEnabled, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                            if (mainResponse.isResponseCode()) {
                                UserModel user = mainResponse.getEditProfileResponse();
                                // The phone number is not edited here, so the stored one is kept.
                                sp.saveUserData(sp.getUserId(), user.getName(), user.getEmail(), user.getProfilePic(),
                                        sp.getPhone(), sp.getCountryCode(), true, user.getCall_enabled().equalsIgnoreCase("1"));
                                showToast(mainResponse.getMessageWhatHappen());
                                finish();
                            } else
                                alertDialog(mainResponse.getMessageWhatHappen());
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
                    Log.e("apiError editProfile", "" + t.getMessage());
                    hideLoader();
                }
            });
        } catch (Exception ex) {
            hideLoader();
            ex.printStackTrace();
        }
    }

    void checkPermissions() {
        if (checkPermissionCG()) {
            dialogSelectImage();
        } else {
            requestPermissionCG();
        }
    }

    void dialogSelectImage() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

        // 105 is the crop screen's result, left in Constants.Photo.
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                imgFile = persistImage(Constants.Photo);
                img_profile.setImageDrawable(Common.getCircleDrawable(mContext, Constants.Photo));
            }
        } else {

            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    // The first picked image goes to CropImage, which answers to request code 105.
                    Uri uri = Uri.fromFile(imageFiles.get(0));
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
            case R.id.img_profile:
                checkPermissions();
                break;

            case R.id.btn_update:
                validateData();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch hides the keyboard before the event is passed on.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }
}
