/*
 * Gives the app's screens a common base. On creation it plays a fade transition, stores itself as
 * mContext, wraps it in a SharedPref and creates the Retrofit api from retrofitCall(), so
 * subclasses must call super.onCreate before they use sp or api. Subclasses assign the loader,
 * loadMore and swipeRefreshLayout views and the in-flight call field. The loader helpers toggle
 * those views, and onDestroy and onBackPressed cancel whatever call is stored. The rest are shared
 * helpers: toasts, snackbars and dialogs, an FCM token fetch cached in SharedPref, a connectivity
 * check, saving a bitmap as a JPEG in internal storage, and paired check and request methods for
 * runtime permission groups.
 */
package app.post.mstoo.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.RetrofitInterface;
import app.post.mstoo.utils.SharedPref;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class BaseActivity extends AppCompatActivity {

    public SharedPref sp;
    public LinearLayout loader, loadMore;
    /**
     * Holds only the request a subclass assigned most recently; assigning a new request drops the
     * reference to the previous one, so only the latest is cancelled on destroy or back.
     */
    public Call<ResponseBody> call;
    public Activity mContext;
    /**
     * api is built once per activity in initializeVariable and is shared by every request a
     * subclass makes.
     */
    public RetrofitInterface api, apiPaymentGateways;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AlertDialog alertDialog;
    public String regid;

    /**
     * Set to true once the settings alert's OK button has launched a system settings screen;
     * nothing in this class resets it, so a subclass can read it on return.
     */
    public boolean settings = false;
    /**
     * Guards HandleAlertDialog: while it is 1 no further settings alert is shown, and the alert's
     * OK button puts it back to 0.
     */
    public int flag = 0;

    /**
     * Request codes sent with the permission requests below: 4 camera and storage, 5 accounts, 6
     * microphone and storage, 7 location, and READ_SMS_REQUEST_CODE 10 for SMS. A subclass's
     * result callback tells the groups apart by these values, so they must stay distinct.
     */
    public final int PERMISSION_REQUEST_CODE_CG=4;
    public final int PERMISSION_REQUEST_CODE_ACC=5;
    public final int PERMISSION_REQUEST_CODE_MIC=6;
    public final int PERMISSION_REQUEST_CODE_LOC=7;
    public final int CAMERA_REQUEST_CODE=101;
    public final int GALLERY_IMAGE=102;
    public final int READ_SMS_REQUEST_CODE=10;
    public final int RC_INTENT=111;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same fade pair is applied again in onBackPressed, so the screen fades both on entry
        // and on exit.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Runs right after super.onCreate, so mContext, sp and api are ready before a subclass's
        // onCreate continues.
        initializeVariable();
    }

    /**
     * A subclass may override this but must keep these assignments, because the helpers below read
     * mContext and sp and subclasses send requests through api.
     */
    public void initializeVariable() {
        mContext = this;
        sp = new SharedPref(mContext);
        // retrofitCall builds a new client on every call, so creating the interface once here
        // keeps one client per activity.
        api = retrofitCall().create(RetrofitInterface.class);

    }


    public void showToast(String data) {
        Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
    }

    /**
     * The snackbar is anchored on the focused view; when nothing has focus the message is silently
     * dropped.
     */
    public void showSnackbar(String data) {
        if (getCurrentFocus() != null)
            Snackbar.make(getCurrentFocus(), data, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, String data) {
        Snackbar.make(view, data, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when the subclass has not assigned loader.
     */
    public void showLoader() {
        if (loader != null)
            loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {

        if (loader != null)
            loader.setVisibility(View.GONE);
    }

    /**
     * Mode 0 shows the full-screen loader, mode 1 starts the swipe-refresh spinner, and any other
     * value shows loadMore. Unlike the no-argument version there is no null check, so the view for
     * the chosen mode must be assigned first.
     */
    public void showLoader(int value) {

        if (value == 0)
            loader.setVisibility(View.VISIBLE);
        else if (value == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            loadMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 0 also stops the swipe-refresh spinner when one exists, so a full reload clears both
     * indicators. Modes 1 and others need their own view assigned.
     */
    public void hideLoader(int value) {
        if (value == 0) {
            loader.setVisibility(View.GONE);

            if (swipeRefreshLayout!=null){
                swipeRefreshLayout.setRefreshing(false);
            }

        } else if (value == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            loadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Asks Firebase for the instance ID only when no token is stored (null or blank). On success
     * the token is saved through setAccessToken, so later calls skip the fetch. On failure a long
     * toast shows the exception text.
     */
    public void registerFCM() {
        if (sp.getAccessToken() == null|| sp.getAccessToken().trim().length()==0) {
            // Listeners registered with an Activity are removed by the Tasks API when that
            // activity stops, so a result arriving later is not saved.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(mContext, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    Log.e("instanceIdResult", "" + instanceIdResult.getToken());
                    sp.setAccessToken(instanceIdResult.getToken());
                }
            });
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnFailureListener(mContext, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            Toast.makeText(getApplicationContext(), "Failure Is 1: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
            // This failure listener is not tied to the activity, so it can still run after the
            // activity stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), "Failure Is 2: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

        // The fetch above is asynchronous, so on the first call this still logs the previously
        // stored value (possibly null), not the new token.
        Log.e("Access Token", sp.getAccessToken() + "   ID");
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; with no active network the result is false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Uses 40-second read and connect timeouts. The base URL comes from the "base.url" system
     * property, with a built-in default. No converter is added, so the interface methods return
     * raw ResponseBody that callers parse themselves, as BlockedUsers does with Gson.
     */
    public Retrofit retrofitCall() {

        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(40L, TimeUnit.SECONDS)
                .connectTimeout(40L, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("base.url", "https://backend.example/Admin/api/User/"))
                .client(client)
                .build();
    }

    /**
     * Shows the message with a single OK button that only closes the dialog. It is built on
     * mContext, so it must be called while the activity is alive.
     */
    public void alertDialog(String data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(data)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the bitmap as a JPEG at quality 30 into the app's private files directory. The name
     * joins the user id, random digits and a yyyyMMdd_HHmmss timestamp; for example, user id "42"
     * and random digits "507" give "42507" followed by the timestamp and ".jpg". A write error is
     * only logged and the File is still returned, so it may be missing or incomplete.
     */
    public File persistImage(Bitmap bitmap) {
        File file = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String name = sp.getUserId() + random() + timeStamp + ".jpg";
        File filesDir = getFilesDir();
        file = new File(filesDir, name);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
            // getByteCount is the bitmap's in-memory size, not the size of the compressed file.
            Log.e("bitmapSize ", bitmap.getByteCount() + "");
            os.flush();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return file;
    }

    /**
     * Produces between 0 and 19 digits, each from 0 to 8, since nextInt(9) never yields 9. When
     * nextInt(20) returns 0 the result is an empty string.
     */
    public String random() {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0, t = r.nextInt(20); i < t; i++)
            sb.append(r.nextInt(9));
        return sb.toString();
    }

    /**
     * The type is matched case-insensitively against "camera", "record", "account" and "sms"; any
     * other value, including an unknown one, is handled as location. Proceed issues the matching
     * permission request again, and Exit finishes the activity.
     */
    public void alertDialogPermission(final String permissionType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String text;
        if (permissionType.equalsIgnoreCase("camera")) {

            text = "For using camera, you need to enable camera and storage permission.";
        } else if (permissionType.equalsIgnoreCase("record")) {
            text = "For recording, you need to enable microphone and storage permission in your settings.";
        } else if (permissionType.equalsIgnoreCase("account")) {
            text = "For getting account, you need to enable contact permission in your settings.";
        } else if (permissionType.equalsIgnoreCase("sms")) {
            text = "For reading sms, you need to enable sms permission in your settings.";
        } else {
            text = "For getting location, you need to enable location permission in your settings.";
        }

        builder.setMessage(text).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (permissionType.equalsIgnoreCase("camera")) {
                    requestPermissionCG();

                } else if (permissionType.equalsIgnoreCase("record")) {
                    requestPermissionMIC();

                } else if (permissionType.equalsIgnoreCase("account")) {
                    requestPermissionACC();

                } else if (permissionType.equalsIgnoreCase("sms")) {
                    requestPermissionSMS();

                } else {
                    requestPermissionLOC();

                }
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * OK opens this app's details page in system settings, where permissions can be granted by
     * hand. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the
     * recents list once the user leaves it.
     */
    public void alertDialogDeny(String message) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);

        builder.setMessage(message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }
        });


        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionACC() {
        // ActivityCompat delivers the user's answer to onRequestPermissionsResult with request
        // code 5.
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_REQUEST_CODE_ACC);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionACC() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionSMS() {
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_SMS}, READ_SMS_REQUEST_CODE);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionSMS() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS);

        return result == PackageManager.PERMISSION_GRANTED;

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionCG() {

        // Calls the framework Activity.requestPermissions, which exists only from API 23, rather
        // than ActivityCompat. Callers must therefore run it only on Marshmallow or later; the
        // answer arrives with request code 4.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA) &&
                ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                &&
                ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CG);

        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CG);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionCG() {
        // Returns true only when camera, write storage and read storage are all granted.
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionMIC() {
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_MIC);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionMIC() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED

                ;
    }


    /**
     * Either fine or coarse location is enough, unlike the camera and microphone checks, which
     * need every permission in their group.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionLOC() {

        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);


        return result1 == PackageManager.PERMISSION_GRANTED || result2 == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionLOC() {
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE_LOC);

    }

    /**
     * Shows at most one settings alert until its OK button resets flag. Type 0 (location settings)
     * is chosen for SDK below 19, SDK 19 running 4.4.1 or 4.4.2, and SDK 21 or 22; any other SDK
     * 19 and SDK 23 or above get type 1 (app details). Tracing SDK 20: it matches neither test, so
     * no alert appears and flag stays 0.
     */
    public void HandleAlertDialog() {

        if (flag == 0) {
            if (Build.VERSION.SDK_INT < 19 || ((Build.VERSION.SDK_INT == 19 && (Build.VERSION.RELEASE.equalsIgnoreCase("4.4.1") || Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2"))) || Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21)) {
                flag = 1;
                showSettingsAlert(0, mContext);

            } else if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT >= 21) {
                showSettingsAlert(1, mContext);
                flag = 1;
            }
        }
    }

    /**
     * Creates a new dialog that the user cannot cancel, and stores it in alertDialog, replacing
     * any earlier reference. Types 0 and 2 show the locationmessageJelly text and open location
     * source settings. Type 1 shows locationmessageKit and opens the app's details page. Any other
     * type shows the Kit text, and OK only closes the dialog.
     */
    public AlertDialog showSettingsAlert(final int type, final Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("");

        if (type == 0 || type == 2) {
            alertDialog.setMessage(context.getResources().getString(R.string.locationmessageJelly));
        } else {
            alertDialog.setMessage(context.getResources().getString(R.string.locationmessageKit));
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Clearing flag lets HandleAlertDialog show the alert again later, for example
                // after returning from settings.
                dialog.cancel();
                flag = 0;

                if (type == 0 || type == 2) {
                    settings = true;

                    context.startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                } else if (type == 1) {

                    settings = true;

                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });


        if (!alertDialog.isShowing()) {
            alertDialog.show();
        } else {
            alertDialog.cancel();
        }

        return alertDialog;
    }


    /**
     * Cancelling stops the stored request; Retrofit then reports the cancellation to that call's
     * onFailure if it had not already finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null)
            call.cancel();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, so the fade pair set next applies to the exit
        // transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        if (call != null)
            call.cancel();
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so calling this while the keyboard is
     * already shown hides it.
     */
    public void openKeyboard(EditText editText){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * With flags 0, hideSoftInputFromWindow hides the keyboard no matter how it was opened.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing to hide from when no view has focus
        View focusedView = mContext.getCurrentFocus();
        if (inputManager != null && focusedView != null)
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    0);
    }


}
