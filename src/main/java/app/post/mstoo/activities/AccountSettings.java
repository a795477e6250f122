/*
 * Shows the signed-in user's name and profile picture, links to blocked users, password change and
 * profile editing, and a logout item in the options menu. The views are filled from the base
 * class's sp store on every onResume. Logout runs in three steps: the menu item opens a confirm
 * dialog, its yes button (only when online) calls the logout endpoint with the user id and device
 * id, and a true response code clears stored data and restarts at Login with the task's activities
 * finished. The api client, loader helpers and alert helper also come from the base class.
 */
package app.post.mstoo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.post.mstoo.R;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSettings extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tv_name,tv_editProfile;
    private SimpleDraweeView img_profile;
    private Button  btn_blocked,btn_cp;
    private MenuItem mi_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        setToolbar();
        initialize();
        implementListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Here rather than in onCreate, so the profile edited in EditProfile shows on return.
        setDataInViews();
    }

    void setToolbar(){
        Common.set_toolbar_with_home("Account Settings",mContext,findViewById(R.id.toolbar),true,false);
    }

    /**
     * Also assigns the inherited loader view, which implementListeners registers for clicks.
     * onClick has no case for the loader, so taps on it do nothing here.
     */
    void initialize(){
        loader = findViewById(R.id.loader);
        btn_cp = findViewById(R.id.btn_cp);
        tv_name = findViewById(R.id.tv_name);
        img_profile = findViewById(R.id.img_profile);
        btn_blocked = findViewById(R.id.btn_blocked);
        tv_editProfile = findViewById(R.id.tv_editProfile);
    }

    void implementListeners(){
        loader.setOnClickListener(this);
        btn_cp.setOnClickListener(this);
        btn_blocked.setOnClickListener(this);
        img_profile.setOnClickListener(this);
        tv_editProfile.setOnClickListener(this);
    }

    void setDataInViews(){
        tv_name.setText(sp.getFullName());
        Common.setCircularImageView(img_profile,sp.getProfilePic());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_blocked:
                startActivity(new Intent(mContext,BlockedUsers.class));
                break;
            case R.id.btn_cp:
                startActivity(new Intent(mContext,ChangePassword.class).putExtra("from","settings"));
                break;
            case R.id.tv_editProfile:
                startActivity(new Intent(mContext,EditProfile.class));
                break;
        }
    }

    /**
     * After menu_options is inflated, the logout item is made visible explicitly. Other items in
     * that resource keep their declared visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        mi_logout = menu.findItem(R.id.mi_logout);
        mi_logout.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only for logout, which is handled here. Every other item is passed to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.mi_logout:
                dialogLogout();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Runs on every touch before the views receive it. If any view has focus, the soft keyboard is
     * hidden from that view's window. The event is then dispatched as normal, so tapping anywhere
     * closes the keyboard without consuming the tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //Hide keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * The dialog can be dismissed with back or an outside tap, which leaves the user logged in.
     * The button listeners are attached after show(); findViewById on the dialog finds them
     * because setContentView has already inflated the layout.
     */
    void dialogLogout(){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the dialog stays open and only a toast appears, so the user can
                // press yes again after reconnecting.
                if (checkInternetConnection()) {
                    dialog.dismiss();
                    callLogout();
                }else
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the user id and this device's id. HTTP 200 with a true ResponseCode goes to openLogin,
     * and 200 with false shows the server's message. Any other status shows the
     * server-not-responding alert. A null body or unparsable JSON throws into the catch, which
     * shows a different alert. hideLoader runs after each of these outcomes.
     */
    void callLogout() {
        showLoader();
        api.logoutAPI(sp.getUserId(), Common.DeviceId(mContext)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200){
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(),MainResponse.class);
                        if (mainResponse.isResponseCode()){
                            openLogin();
                        }else
                            alertDialog(mainResponse.getMessageWhatHappen());
                    }else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the loader: no alert is shown, and the user stays
                // on this screen still logged in.
                hideLoader();
            }
        });
    }

    /**
     * ClearData runs before setIntro, so the intro flag is written after the stored data is
     * cleared. finishAffinity then closes this activity and those below it in the task, so
     * pressing back from Login cannot return to the settings screens.
     */
    void openLogin(){
        sp.ClearData();
        sp.setIntro(true);
        startActivity(new Intent(mContext,Login.class));
        finishAffinity();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

}
