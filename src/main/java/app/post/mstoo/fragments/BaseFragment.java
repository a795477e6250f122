/*
 * Shared base for the app's fragments: once the view exists, it builds a Retrofit-backed API
 * client, a SharedPref wrapper and a stored Activity reference, and subclasses use them through
 * public fields. It also offers helpers for a network check, a one-button dialog, toasts,
 * snackbars, logging and two kinds of loading indicator. The helpers that touch mContext, sp or
 * api work only after onViewCreated has run.
 */
package app.post.mstoo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.post.mstoo.interfaces.RetrofitInterface;
import app.post.mstoo.utils.SharedPref;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class BaseFragment extends Fragment {

    public Activity mContext;
    public SharedPref sp;
    public RetrofitInterface api;
    /**
     * call, view, loader and swipeRefreshLayout stay null here, so subclasses must assign loader
     * or swipeRefreshLayout before using the matching loader helper.
     */
    public Call<ResponseBody> call;
    public View view;
    public LinearLayout loader;
    public SwipeRefreshLayout swipeRefreshLayout;
    public final int PERMISSION_REQUEST_CODE_CG = 4;

    public BaseFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the fragment is attached and its view exists, so getActivity() is available; a
        // subclass that overrides onViewCreated must call super or the shared fields stay null.
        initializeVariable();
    }

    void initializeVariable() {
        api = retrofitCall().create(RetrofitInterface.class);
        sp = new SharedPref(getActivity());
        mContext = getActivity();
    }

    public boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports both available and connected; each
        // check fetches the active network info again.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Static and uncached: every call builds a new OkHttp client with 40-second read and connect
     * timeouts and a new Retrofit around it.
     */
    public static Retrofit retrofitCall() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS)
                .build();
        // The system property base.url overrides the default; Retrofit rejects a base URL whose
        // path does not end in a slash, and relative endpoint paths are appended after it.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("base.url", "https://rentals.example/Admin/api/User/"))
                .client(client)
                .build();
    }


    public void alertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
// show it
        alertDialog.show();
    }

    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    /**
     * A type of 0 toggles the loader view; any other value, for example 1, drives the
     * swipe-refresh spinner instead, and hideLoader must be given the same type.
     */
    public void showLoader(int type){
        if (type==0){
            loader.setVisibility(View.VISIBLE);
        } else swipeRefreshLayout.setRefreshing(true);

    }

    public void hideLoader(int type){
        if (type==0){
            loader.setVisibility(View.GONE);

        } else swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void log(String msg) {
        Log.e("BaseActivity", msg);
    }

}
