/*
 * Shows a home feed of nearby posts plus a horizontal strip of featured posts around one chosen
 * location. Startup goes from the location permission to a Google API client, then a
 * location-settings check, then either a saved position or a GPS fix, and finally checkInternet,
 * which requests the feeds. The fields offsetPosts, swipe, distance and the filter strings are
 * shared by every loading path: scrolling to the bottom pages in steps of 10, and once every post
 * has arrived a button offers a radius 50 km wider, up to 500. Filter, place-picker and
 * pull-to-refresh results reset to the first page and reload. loadingCount keeps the loader up
 * until both feed requests have answered.
 */
package app.post.mstoo.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.FeaturedPostsAdapter;
import app.post.mstoo.adapters.PostsAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.interfaces.OnItemClickListener2;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the listener for clicks, both list-item click interfaces, Google API
 * connection events, fused location updates and pull-to-refresh, so all of these callbacks read
 * and change the same fields below.
 */
public class Home extends BaseActivity implements View.OnClickListener, OnItemClickListener2, OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, SwipeRefreshLayout.OnRefreshListener {

    private FloatingActionButton fab_add;
    private RecyclerView rv_posts, rv_featured_posts;
    private Button btn_retry;
    private LinearLayout layout_data, layout_internet, ll_toolbar_title;
    /**
     * Counts feed requests in flight. showLoaderUsingCount raises it and hideLoaderWhenBothStops
     * lowers it, and the loader only goes away when it is back at 0. Because it is static, the
     * count is shared by every Home instance.
     */
    static int loadingCount;
    private ArrayList<PostsModel> postsList = new ArrayList<>();
    private ArrayList<PostsModel> featuredPostsList = new ArrayList<>();
    /**
     * The filter values are sent as text to both post APIs. distance is a radius in km kept as a
     * string; it is reset to "50" on each new location and is parsed with Integer.parseInt in
     * showButton.
     */
    private String
            catId = "",
            price = "",
            priceType = "",
            distance = "50",
            subcatIds = "",
            address = "";
    /**
     * Both start at 0.0 and are sent as text until a saved position, a GPS fix or a picked place
     * replaces them.
     */
    private Double mLatitude = 0.0, mLongitude = 0.0;
    /**
     * swipe is the mode handed to showLoader/hideLoader: 0 for normal loads, 1 for
     * pull-to-refresh, 2 for scroll paging. offsetPosts is the server offset. totalPostsBuffered
     * counts posts received since the last first page, and totalPostsCount is the total the server
     * reported. checkAgain lets setCurrent retry selectLocationName once before it shows the
     * dialog.
     */
    private int
            totalPostsBuffered = 0,
            swipe = 0, offsetPosts = 0,
            totalPostsCount = 0,
            checkAgain = 1;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private PostsAdapter postsAdapter;
    /**
     * Request codes that onActivityResult switches on. The place picker and filter results each
     * take their own branch.
     */
    public static final int PLACE_PICKER_REQUEST = 1, RC_FILTER = 1001;
    /**
     * Runs the one-second delayed re-show of the add button and the view-more button after
     * scrolling. onDestroy clears it.
     */
    Handler handler = new Handler();
    private Status status;
    public static final int REQUEST_CHECK_SETTINGS = 1000;
    private LinearLayoutManager linearLayoutManager, linearLayoutManager2;
    private FeaturedPostsAdapter featuredPostsAdapter;
    private NestedScrollView nsv;
    private TextView tv_data, tv_view_more, tv_featured_view_all;
    /**
     * The next radius offered by the view-more button. showButton computes it and checkLogin(3)
     * applies it.
     */
    private int dis;
    private ConstraintLayout cl_featured_posts, cl_near_you_posts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initialize looks up views. Listeners are attached after
        // the views exist, and location lookup comes last because it starts the loads that fill
        // those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setToolbar();
        initialize();
        implementListeners();
        getCurrentLocation();
        Log.e("User_Id", sp.getUserId());
    }


    void setToolbar() {
        // Placeholder title used until an address is known.
        Common.set_toolbar_with_home("Your Location", this, findViewById(R.id.toolbar), true, false);
    }

    void setToolbarWithAddress(String address) {
        // The address is also stored as the saved location name, which lets selectLocationName
        // skip GPS on a later start.
        Common.set_toolbar_with_home(address, this, findViewById(R.id.toolbar), true, false);
        sp.setLocationName(address);
    }

    /**
     * Binds every view and sets the list layouts. loader, loadMore and swipeRefreshLayout are not
     * declared in this class and are assigned here as inherited fields.
     */
    void initialize() {
        nsv = findViewById(R.id.nsv);
        loader = findViewById(R.id.loader);
        tv_data = findViewById(R.id.tv_data);
        fab_add = findViewById(R.id.fab_add);
        rv_posts = findViewById(R.id.rv_posts);
        layout_data = findViewById(R.id.no_data);
        btn_retry = findViewById(R.id.btn_retry);
        loadMore = findViewById(R.id.layout_loadMore);
        tv_view_more = findViewById(R.id.tv_view_more);
        layout_internet = findViewById(R.id.no_internet);
        ll_toolbar_title = findViewById(R.id.ll_toolbar_title);
        rv_featured_posts = findViewById(R.id.rv_featured_posts);
        cl_featured_posts = findViewById(R.id.cl_featured_posts);
        cl_near_you_posts = findViewById(R.id.cl_near_you_posts);
        tv_featured_view_all = findViewById(R.id.tv_featured_view_all);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        linearLayoutManager2 = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The main list scrolls vertically through the smooth-scrolling manager, while the
        // featured strip below gets a plain horizontal manager.
        rv_posts.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        Common.setSwipeRefreshLayout(swipeRefreshLayout, mContext);
        rv_featured_posts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        Log.e("userData", sp.getUserId() + " " + sp.getFullName() + " " + sp.getProfilePic());
    }


    /**
     * True while the view-more button is meant to be on screen. The scroll listener uses it to
     * hide the button during scrolling and bring it back afterwards.
     */
    private boolean showMoreFlag = false;

    private void show_more(final View view) {
        // Visibility is set at animation start so the fade-in can be seen. hide_more does the
        // reverse and sets GONE only after the fade-out ends.
        view.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hide_more(final View view) {
        view.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        fab_add.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        tv_view_more.setOnClickListener(this);
        ll_toolbar_title.setOnClickListener(this);
        tv_featured_view_all.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // With nested scrolling off, the NestedScrollView does all the scrolling, so its bottom
        // check below sees the full list height.
        rv_posts.setNestedScrollingEnabled(false);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical movement hides the add button and the view-more button. The pending
                // runnable is removed each time, so both reappear 1 s after the last scroll event
                // rather than after the first.
                if (scrollY != oldScrollY) {
                    fab_add.hide();
                    if (showMoreFlag) {
                        hide_more(tv_view_more);
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fab_add.show();
                            if (showMoreFlag) {
                                show_more(tv_view_more);
                            }
                        }
                    }, 1000);
                }
                // reached the bottom of the scroll view
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Paging runs only when the server reported more than 10 posts, fewer than
                    // that are listed, and no search term is set. Example: total 25 with 10 listed
                    // loads offset 10, then 20; at 25 listed the else branch runs. swipe = 2 lets
                    // onFailure roll the offset back.
                    if (totalPostsCount > 10 && postsList.size() < totalPostsCount && searchItem.equalsIgnoreCase("")) {
                        swipe = 2;
                        offsetPosts = offsetPosts + 10;
                        checkInternet();
                    } else {
                        // When every post the server reported has arrived, the offset is pinned to
                        // that count and the wider-radius button is offered. Example: total 7 and
                        // 7 buffered leads to showButton.
                        if (totalPostsBuffered == totalPostsCount) {
                            offsetPosts = totalPostsBuffered;
                            showButton();
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showButton() {
        // A blank radius is reset so the parseInt calls below get a number.
        if (distance.trim().equals("")) {
            distance = "50";
        }
        // Nothing was loaded on the first page, so the empty-state layout is shown.
        if (offsetPosts == 0 && postsList.size() == 0) {
            layout_data.setVisibility(View.VISIBLE);
        }
        // The offset jumps to the total so a wider-radius request asks only for posts past those
        // already shown. Example: 18 posts at 50 km leaves offset 18, and the 100 km request then
        // appends from the 19th post on.
        offsetPosts = totalPostsCount;

        // Radius steps: 50 gives an offer of 100, 480 gives 530 which is capped to 500, and 500 or
        // more only shows a toast.
        if (Integer.parseInt(distance) >= 500) {
            showToast(getString(R.string.no_more_posts));
        } else {
            dis = Integer.parseInt(distance) + 50;
            if (dis > 500) {
                dis = 500;
            }
            tv_view_more.setText("Search within " + dis + " km");
            show_more(tv_view_more);
            showMoreFlag = true;
        }
    }

    /**
     * The empty-state layout stays hidden whenever offsetPosts is nonzero, so an empty later page
     * does not cover posts already listed. The add button is hidden only while the no-internet
     * layout is visible.
     */
    void setViews(int near_you_visibility, int noPost_visibility, int noInternet_visibility) {
        cl_near_you_posts.setVisibility(near_you_visibility);
        layout_data.setVisibility(offsetPosts != 0 ? View.GONE : noPost_visibility);
        layout_internet.setVisibility(noInternet_visibility);
        tv_data.setText(getString(R.string.no_posts));
        if (noInternet_visibility == View.GONE) {
            fab_add.show();
        } else {
            fab_add.hide();
        }
    }


    //    get current location

    void getCurrentLocation() {
        // The inherited settings flag is cleared here. onResume repeats this method only if
        // something sets it again.
        settings = false;
        if (checkPermissionLOC()) {
            // The first call builds the client, whose onConnected runs the settings check. Later
            // calls go straight to the settings check.
            if (googleApiClient == null) {
                setGoogleApiClient();
            } else {
                checkLocationSettings();
            }
        } else requestPermissionLOC();
    }

    // method  to get lat long using GPS
    public void setGoogleApiClient() {
        if (googleApiClient == null) {
            // connect() is asynchronous. The location request is filled in within this same
            // main-thread call, so it exists by the time onConnected runs checkLocationSettings.
            googleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates come every 10 s but only after a move of at least 500 m.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setSmallestDisplacement(500);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // following code to enable future location changes with latitude and longitude
        try {
            // Only stores the new position. No feed is reloaded here; the next load simply uses
            // these values.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //				---------------------Settings for getting current location
    public void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // setAlwaysShow makes Play Services show the enable-location dialog without a "never"
        // choice.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                status = result.getStatus();
                // Status codes other than the two handled here are ignored, so the chain stops
                // without loading.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        selectLocationName();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(mContext, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    private void selectLocationName() {
        // A stored position wins over GPS. It is used when a saved name exists and the latitude
        // and longitude are not both blank; otherwise a fresh fix is taken.
        if ((sp.getLat().equals("") && sp.getLong().equals("")) || sp.getLocationName().trim().equals("")) {
            setCurrent();
        } else {
            String locationName = sp.getLocationName();
            if (!locationName.trim().equals("")) {
                setToolbarWithAddress(locationName);
            }
            mLatitude = Double.parseDouble(sp.getLat());
            mLongitude = Double.parseDouble(sp.getLong());
            distance = "50";
            checkInternet();
        }
    }

    /*Method to get Current Location*/
    public void setCurrent() {
        try {
            // Without either location permission, the dialog is shown and no fix is read.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                HandleAlertDialog();
                Log.e("LocationData", "empty return");
                return;
            }
            // The last known fix can be null right after connecting. Updates are requested anyway,
            // so onLocationChanged can fill in the position later.
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (locationRequest != null) {
                if (googleApiClient != null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }
            // A latitude of exactly 0 is treated the same as no fix.
            if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0) {
                Log.e("LocationData", "" + mLatitude + " " + mLongitude);
                mLatitude = mCurrentLocation.getLatitude();
                mLongitude = mCurrentLocation.getLongitude();
                setAddressName(mLatitude, mLongitude);
                distance = "50";
                checkInternet();
            } else {
                // With no fix, selectLocationName is tried once. If it comes back here again,
                // checkAgain is 0 and the dialog is shown instead of looping.
                if (checkAgain == 1) {
                    checkAgain = 0;
                    selectLocationName();
                } else {
                    HandleAlertDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void setAddressName(Double latitude, Double longitude) {
        Log.e("latlng", "" + latitude + " " + longitude);
        Geocoder gcd = new Geocoder(mContext);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            String locationAddress = addresses.get(0).getAddressLine(0);
            Log.e("address", locationAddress);
            setToolbarWithAddress(locationAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is simply reconnected. Callbacks resume through onConnected.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Home", "Google API Connection Failed");
    }

    //    ------------------Check permission results-------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant needs the first two results granted. If both permissions can still be explained,
        // alertDialog(0) asks again; otherwise HandleAlertDialog handles the refusal.
        switch (requestCode) {
            // location permission request
            case PERMISSION_REQUEST_CODE_LOC: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        alertDialog(0);
                    } else
                        HandleAlertDialog();
                }
                break;
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void alertDialog(final int type) {
        AlertDialog.Builder builder;
        // From Lollipop on, the Material light alert theme is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.enable_location))
                .setPositiveButton(getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            requestPermissionLOC();
                        } else checkLocationSettings();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        mContext.finish();
                        System.exit(0);
                    }
                });
        builder.create().show();
    }

    /**
     * Online, it loads the current page of posts, and fetches featured posts only on the first
     * page so paging does not reload the strip. Offline, the near-you section is hidden and the
     * no-internet layout is shown.
     */
    void checkInternet() {
        if (checkInternetConnection()) {
            if (layout_internet.getVisibility() == View.VISIBLE) {
                layout_internet.setVisibility(View.GONE);
            }
            getFeeds(1, "");
            if (offsetPosts == 0) {
                getFeaturedFeeds();
            }
        } else {
            showSnackbar(findViewById(R.id.main), "No internet connection");
            setViews(View.GONE, View.GONE, View.VISIBLE);
        }
    }

    /**
     * With option 1 the request uses the distance field; any other option uses selDistance.
     * offsetPosts selects the page. Every onResponse path reaches hideLoaderWhenBothStops, because
     * exceptions inside it are caught.
     */
    void getFeeds(int option, String selDistance) {
        showLoaderUsingCount();
        Log.e("apiData", "swipe=" + swipe + " offset=" + offsetPosts);
        Log.e("api_filter ", distance + " ," + price + " ," + priceType + " ," + subcatIds + ", " + catId + " ," +
                sp.getUserId() + ", " + mLatitude + " ," + mLongitude + " ," + offsetPosts);
        call = api.viewPostAPI(sp.getUserId(), (option == 1 ? distance : selDistance), "" + mLatitude, "" + mLongitude,
                priceType, price, catId, offsetPosts + "", subcatIds);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                try {
                    if (response.code() == 200) {
                        // The body is read as a string and parsed by Gson into MainResponse.
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            // A first page replaces the list, while later pages append. Example:
                            // pages of 10, 10 and 5 against a total of 25 raise totalPostsBuffered
                            // to 10, 20, then 25, which lets the scroll check offer the wider
                            // radius.
                            if (offsetPosts == 0) {
                                postsList.clear();
                                totalPostsBuffered = 0;
                            }
                            postsList.addAll(mainResponse.getPostList());
                            totalPostsBuffered += mainResponse.getPostList().size();
                            totalPostsCount = mainResponse.getCount();
                            setAdapter();
                        } else {
                            if (!mainResponse.isResponseCode()) {
                                // A response flagged false with the offset at or past the total
                                // means the end was reached, so the radius button is offered. A
                                // false first page clears the list and hides the near-you section.
                                if (offsetPosts >= totalPostsCount) {
                                    showButton();
                                } else {
                                    if (offsetPosts == 0) {
                                        postsList.clear();
                                        totalPostsBuffered = 0;
                                        cl_near_you_posts.setVisibility(View.GONE);
                                        totalPostsCount = 0;
                                        showButton();
                                    }
                                }
                            }
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoaderWhenBothStops();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A page that failed is asked for again at the next end of the list.
                if (swipe == 2)
                    offsetPosts = offsetPosts - 10;
                hideLoaderWhenBothStops();
            }
        });
    }

    /**
     * Always asks for offset 0 with the current filters, and the strip is replaced rather than
     * appended. The view-all link appears only when the server reports more than 10.
     */
    void getFeaturedFeeds() {
        showLoaderUsingCount();
        Log.e("featuredApiData ", distance + " ," + price + " ," + priceType + " ," + subcatIds + ", " + catId + " ," +
                sp.getUserId() + ", " + mLatitude + " ," + mLongitude + " ,");
        call = api.viewFeaturedPostAPI(sp.getUserId(), distance, "" + mLatitude, "" + mLongitude,
                priceType, price, catId, "0", subcatIds);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                try {
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            featuredPostsList.clear();
                            featuredPostsList.addAll(mainResponse.getFeaturedPostsList());
                            setFeaturedAdapter(mainResponse.getCount());
                        } else {
                            cl_featured_posts.setVisibility(View.GONE);
                        }
                    } else {
                        cl_featured_posts.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoaderWhenBothStops();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoaderWhenBothStops();
            }
        });
    }

    private void showLoaderUsingCount() {
        // Raises the in-flight count before showing the loader in the current swipe mode.
        loadingCount++;
        showLoader(swipe);
        fab_add.hide();
    }

    private void hideLoaderWhenBothStops() {
        // Example: both feeds started make the count 2, the first reply brings it to 1 and leaves
        // the loader up, and the second brings it to 0 and hides it.
        loadingCount--;
        if (loadingCount == 0) {
            hideLoader(swipe);
            fab_add.show();
        }
    }

    /**
     * Reads the values returned by the filter screen. A distance of "0" becomes 50, and the page,
     * loader mode and view-more button are reset so the filtered search starts from the first
     * page.
     */
    void getFilterData(Intent data) {
        subcatIds = data.getStringExtra("subcatIds");
        catId = data.getStringExtra("catId");
        distance = data.getStringExtra("distance");
        if (distance.trim().equals("0")) {
            distance = "50";
        }
        price = data.getStringExtra("price");
        priceType = data.getStringExtra("priceType");
        swipe = 0;
        offsetPosts = 0;
        showMoreFlag=false;
        tv_view_more.setVisibility(View.GONE);
        checkInternet();
    }

    /**
     * The first page builds a new adapter over postsList; later pages only call
     * notifyDataSetChanged. After each result it checks whether the rate prompt is due.
     */
    void setAdapter() {
        if (postsList.size() > 0) {
            if (offsetPosts == 0) {
                postsAdapter = new PostsAdapter(mContext, postsList, 1, true);
                postsAdapter.setOnItemClickListener(this);
                rv_posts.setAdapter(postsAdapter);
            } else {
                postsAdapter.notifyDataSetChanged();
            }
            setViews(View.VISIBLE, View.GONE, View.GONE);
        } else {
            setViews(View.GONE, View.VISIBLE, View.GONE);
        }
        if (sp.getShowRateNow()) {
            getLastPostTime();
        }
    }

    /**
     * The adapter is rebuilt on every featured result. An empty list hides the whole featured
     * section.
     */
    void setFeaturedAdapter(int totalFeaturedPostsCount) {
        if (featuredPostsList.size() > 0) {
            featuredPostsAdapter = new FeaturedPostsAdapter(mContext, featuredPostsList, 1);
            featuredPostsAdapter.setOnItemClickListener(this);
            rv_featured_posts.setAdapter(featuredPostsAdapter);
            cl_featured_posts.setVisibility(View.VISIBLE);
            tv_featured_view_all.setVisibility(totalFeaturedPostsCount > 10 ? View.VISIBLE : View.GONE);
        } else {
            cl_featured_posts.setVisibility(View.GONE);
        }
    }


    private void getLastPostTime() {
        // With no recorded post time, the rate screen opens at once. The flag is cleared first so
        // the prompt appears only once.
        if (sp.getLastPostTime().trim().equals("")) {
            sp.setShowRateNow(false);
            startActivity(new Intent(mContext, RateNow.class));
        } else {
            // Both times use the same UTC pattern. Formatting now and parsing it back drops
            // milliseconds, so the two values compare to whole seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String nowTime = simpleDateFormat.format(new Date());
            Date lastPostTime = null, nowDate = null;
            try {
                lastPostTime = simpleDateFormat.parse(sp.getLastPostTime());
                nowDate = simpleDateFormat.parse(nowTime);
                long difference = nowDate.getTime() - lastPostTime.getTime();
                // Whole hours since the last post. Example: 25 h 30 min gives 25, which opens the
                // prompt; 24 h 59 min gives 24, which does not.
                Long diff = difference / (60 * 60 * 1000);
                if ((int) (long) diff > 24) {
                    sp.setShowRateNow(false);
                    startActivity(new Intent(mContext, RateNow.class));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 1 opens the filter with the current values and needs no login. Code 2 opens AddPost
     * only when logged in. Code 3 applies the offered radius and appends from the pinned offset,
     * without the featured reload or the offline check of checkInternet. Anything else, including
     * code 2 while logged out, shows the login prompt.
     */
    void checkLogin(int requestCode) {
        if (requestCode == 1) {
            startActivityForResult(new Intent(mContext, Filter.class).putExtra("distance", distance).putExtra("price", price)
                    .putExtra("priceType", priceType).putExtra("catId", catId).putExtra("subcatIds", subcatIds), RC_FILTER);
        } else if (sp.getLogin() && requestCode == 2) {
            startActivity(new Intent(mContext, AddPost.class));
        } else if (requestCode == 3) {
            Log.e("distance ", "" + distance);
            distance = String.valueOf(dis);
            getFeeds(2, distance);
        } else {
            Common.alertDialogTwo(mContext, "Please login to continue.");
        }
    }

    @Override
    public void onItemClick(int position, String typeFrom) {
        // Only clicks from the featured adapter are handled. from is 1 when the post's user id
        // matches the signed-in id, ignoring case, and 0 otherwise.
        if (typeFrom.equalsIgnoreCase("featuredPost_adapter")) {
            PostsModel postsModel = featuredPostsList.get(position);
            int from = 0;
            if (postsModel.getUser_id().equalsIgnoreCase(sp.getUserId())) {
                from = 1;
            } else {
                from = 0;
            }
            startActivityForResult(new Intent(mContext, PostDetails.class).putExtra("from", from)
                            .putExtra("postDetails", postsModel)
                    , RC_INTENT);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Same as the featured click but for the main list. The details screen result returns
        // through RC_INTENT.
        PostsModel postsModel = postsList.get(position);
        int from = 0;
        if (postsModel.getUser_id().equalsIgnoreCase(sp.getUserId())) {
            from = 1;
        } else {
            from = 0;
        }
        startActivityForResult(new Intent(mContext, PostDetails.class).putExtra("from", from)
                        .putExtra("postDetails", postsModel)
                , RC_INTENT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_add:
                checkLogin(2);
                break;
            case R.id.tv_view_more:
                // Resets the loader mode to normal before the wider-radius load.
                swipe = 0;
                hide_more(tv_view_more);
                showMoreFlag=false;
                checkLogin(3);
                break;
            case R.id.ll_toolbar_title:
                placePicker();
                break;
            case R.id.tv_featured_view_all:
                startActivity(new Intent(mContext, ViewAllFeaturedPosts.class)
                        .putExtra("lat", mLatitude)
                        .putExtra("lng", mLongitude));
                break;
            case R.id.btn_retry:
                // Retries the current page with the normal loader. The featured strip reloads only
                // if the offset is 0.
                swipe = 0;
                checkInternet();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_OK from post details reloads the current page, and a filter result restarts the
        // search with the new values.
        switch (requestCode) {
            // returning from post details
            case RC_INTENT:
                if (resultCode == RESULT_OK) {
                    checkInternet();
                }
                break;
            case RC_FILTER:
                if (resultCode == RESULT_OK)
                    getFilterData(intent);
                break;
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectLocationName();
                            }
                        }, 2000);
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        alertDialog(1);
                        break;
                }
                break;
            case PLACE_PICKER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A picked place replaces the coordinates and the title, hides view-more and
                    // goes through checkUserStatus to reload.
                    Place place = PlacePicker.getPlace(this, intent);
                    mLatitude = place.getLatLng().latitude;
                    mLongitude = place.getLatLng().longitude;
                    if (tv_view_more.getVisibility() == View.VISIBLE) {
                        hide_more(tv_view_more);
                        showMoreFlag = false;
                    }
                    swipe = 0;
                    Log.e("add", "" + mLatitude + "  " + mLongitude);
                    address = String.format("%s", place.getAddress());
                    setToolbarWithAddress(address);
                    checkUserStatus();
                }
                // Hides the loader that placePicker showed, whatever the result was.
                hideLoader();
                break;
        }
    }

    private void checkUserStatus() {
        // A new place always starts from the first page. Guests reload directly, while signed-in
        // users first save the location to the server.
        offsetPosts = 0;
        if (sp.getUserId().trim().equals("")) {
            distance = "50";
            checkInternet();
        } else {
            saveLocation();
        }
    }

    /**
     * Sends the toolbar address and coordinates. Only a 200 response stores them locally and
     * reloads at 50 km. This request uses showLoader/hideLoader directly rather than loadingCount.
     */
    private void saveLocation() {
        showLoader(swipe);
        call = api.updateLocationAPI(Common.getToolbarAddress(findViewById(R.id.toolbar)), mLatitude + "", mLongitude + "", sp.getUserId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        Log.e("update response", response.body().string());
                        sp.UpdateLocation(mLatitude + "", mLongitude + "", Common.getToolbarAddress(findViewById(R.id.toolbar)));
                        distance = "50";
                        checkInternet();
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader(swipe);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(swipe);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the location lookup only when the inherited settings flag is set.
        if (settings) {
            getCurrentLocation();
        }
    }

    /**
     * A blank search term allows paging and pull-to-refresh; any other value turns both off.
     */
    private String searchItem = "";

    @Override
    public void onRefresh() {
        // A refresh restarts from the first page with swipe mode 1. With a search term set, it
        // only stops the refresh indicator.
        if (searchItem.equalsIgnoreCase("")) {
            swipe = 1;
            offsetPosts = 0;
            hide_more(tv_view_more);
            showMoreFlag=false;
            checkInternet();
        } else {
            hideLoader(1);
        }
    }

    void placePicker() {
        // The loader stays up while the picker is open and is hidden in onActivityResult, or right
        // away if Play services cannot open the picker.
        showLoader();
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(mContext), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            hideLoader();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mi_filter:
                checkLogin(1);
                return true;
            case R.id.search:
                startActivity(new Intent(mContext, Search.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch hides the soft keyboard while a view has focus. The event is then dispatched
        // as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed re-show of the buttons so it cannot run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Stops the location updates that setCurrent asked for and lets go of the client.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

}
