/*
 * Lets the user create a listing or edit an existing one through a form with category and
 * subcategory pickers, a location, fixed, daily, weekly and monthly prices, a security amount, a
 * title, a description and up to five photos, then sends it all to the server as one multipart
 * request. On start it asks for location access so the address can be prefilled, and it loads the
 * categories. Only after the categories arrive does it read a PostsModel from the intent extras,
 * switch to edit mode and restore the form, because restoring the chosen category needs the loaded
 * list. The current choice is held in the check flags inside catList together with catId, subCatId
 * and the two selected positions, and onItemClick updates them from the adapters' clicks. Photos
 * from the camera, the gallery or the edited post collect in photosList, which the image adapter
 * shares, and addPost turns them into the image parts.
 */
package app.post.mstoo.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.CategoryAdapter;
import app.post.mstoo.adapters.ItemImageAdapter;
import app.post.mstoo.adapters.SubCategoryAdapter;
import app.post.mstoo.interfaces.OnItemClickListener2;
import app.post.mstoo.models.CategoryModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.models.SubCategoryModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.Constants;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
 * Handles clicks on its own views and, as OnItemClickListener2, the clicks reported by the
 * category, subcategory and image adapters, which name the kind of click in a type string.
 */
public class AddPost extends BaseActivity implements View.OnClickListener, OnItemClickListener2 {
    /**
     * Request code given to startActivityForResult for the place picker and matched again in
     * onActivityResult.
     */
    public static final int PLACE_PICKER_REQUEST = 1;
    /**
     * Categories from the server, each carrying its own subcategory list and check flag that the
     * adapters draw. mAdapter holds this same list, so it is refilled in place with clear and
     * addAll and never reassigned.
     */
    private ArrayList<CategoryModel> catList = new ArrayList<>();
    private CategoryAdapter mAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private RecyclerView rv_categories, rv_sub_categories;
    private EditText edt_amount, edt_title, edt_desc, edt_location, edt_price_day, edt_price_fixed, edt_price_week, edt_price_month;
    /**
     * Text values are copied from the fields in validate just before sending. catId and subCatId
     * come from the selection instead, and an empty subCatId means no subcategory is chosen.
     */
    private String amount = "", title = "", desc = "", catId = "", subCatId = "", address = "", fixedPrice = "", dailyPrice = "", weekPrice = "", monthPrice = "";
    private TextView tv_change, tv_selected_cat_name, tv_selected_subcat_name;
    private ImageView img_close, img_camera, img_gallery;
    private NestedScrollView nestedScrollView_parent;
    private RelativeLayout rl_subcategory_selected, rl_selected_category_parent;
    private SimpleDraweeView iv_selected_cat_icon, iv_selected_subcat_icon;
    private LinearLayout ll_select_subcategory;
    private Button btn_post;
    /**
     * selected_cat_position indexes catList. selectedSubCatPosition indexes that category's
     * subcategory list and becomes -1 when the category grid is reopened. postImageType 1 opens
     * the camera and 2 the gallery.
     */
    private int selected_cat_position, selectedSubCatPosition,
            apiType = 0,  // 0 add post, 1 edit post
            postImageType = 1,
            checkAgain=1;
    private ItemImageAdapter itemImageAdapter;
    /**
     * Image URLs of the post being edited, which getAllImages downloads into files.
     */
    private ArrayList<String> imageItemList = new ArrayList<>();
    /**
     * Both start at 0.0 and are sent that way unless the device location or the place picker sets
     * them.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Set only in edit mode. Its id is sent as the post id of the edit call.
     */
    private PostsModel postDetails;
    /**
     * Backing list of itemImageAdapter. selectImage stops adding at five, and each entry becomes
     * one image part in addPost.
     */
    private ArrayList<File> photosList = new ArrayList<>();
    /**
     * Bitmaps downloaded by getAllImages, added in the same order as the URLs in imageItemList.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full screen before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.slide_up, R.anim.stays);
        setContentView(R.layout.activity_addpost);
        // The order matters. initialize looks up the views that implementListeners attaches
        // listeners to, and the category callback later uses the adapters and views built here.
        initialize();
        implementListeners();
        checkLocationPermission();
        getCategoryData();
    }


    /**
     * Reverse-geocodes with the platform Geocoder and keeps only the first address line of the
     * first result in address. It fills the location field only when the field is empty, so text
     * the user or the edited post already put there is kept. An IOException from the lookup is
     * only logged.
     */
    private void setAddressName(Double lat, Double lng) {
        Geocoder geocoder = new Geocoder(mContext);
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
            if (null != listAddresses && listAddresses.size() > 0) {
                address = listAddresses.get(0).getAddressLine(0);
                Log.e("address", address);
                if (edt_location.getText().toString().equals("")) {
                    edt_location.setText(address);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view. loader is a field of the base class and is shown and hidden by showLoader
     * and hideLoader.
     */
    void initialize() {
        loader = findViewById(R.id.loader);
        edt_desc = findViewById(R.id.edt_desc);
        tv_change = findViewById(R.id.tv_change);
        img_close = findViewById(R.id.img_close);
        edt_title = findViewById(R.id.edt_title);
        img_camera = findViewById(R.id.img_camera);
        edt_amount = findViewById(R.id.edt_amount);
        img_gallery = findViewById(R.id.img_gallery);
        edt_location = findViewById(R.id.edt_location);
        edt_price_day = findViewById(R.id.edt_price_day);
        edt_price_week = findViewById(R.id.edt_price_week);
        edt_price_fixed = findViewById(R.id.edt_price_fixed);
        edt_price_month = findViewById(R.id.edt_price_month);
        nestedScrollView_parent = findViewById(R.id.sv_parent);
        tv_selected_cat_name = findViewById(R.id.tv_selected_cat_name);
        iv_selected_cat_icon = findViewById(R.id.iv_selected_cat_icon);
        ll_select_subcategory = findViewById(R.id.ll_select_subcategory);
        tv_selected_subcat_name = findViewById(R.id.tv_selected_subcat_name);
        iv_selected_subcat_icon = findViewById(R.id.iv_selected_subcat_icon);
        rl_subcategory_selected = findViewById(R.id.rl_subcategory_selected);
        rl_selected_category_parent = findViewById(R.id.rl_selected_category_parent);
        btn_post = findViewById(R.id.btn_post);
        RecyclerView rv_allImage = findViewById(R.id.rv_allImage);

        // Categories and subcategories are laid out three per row. Nested scrolling is turned off
        // so the grids move with the NestedScrollView parent instead of scrolling on their own.
        LinearLayoutManager mLayoutManager_category = new GridLayoutManager(mContext, 3);
        mLayoutManager_category.setOrientation(LinearLayoutManager.VERTICAL);
        rv_categories = findViewById(R.id.rv_categories);
        rv_categories.setLayoutManager(mLayoutManager_category);
        rv_categories.setNestedScrollingEnabled(false);

        LinearLayoutManager mLayoutManager_subCategory = new GridLayoutManager(mContext, 3);
        mLayoutManager_subCategory.setOrientation(LinearLayoutManager.VERTICAL);
        rv_sub_categories = findViewById(R.id.rv_sub_categories);
        rv_sub_categories.setLayoutManager(mLayoutManager_subCategory);
        rv_sub_categories.setNestedScrollingEnabled(false);


        // The photos are shown as one horizontal strip.
        LinearLayoutManager mLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_allImage.setLayoutManager(mLayoutManager);

        // A raw input type of plain text together with IME_ACTION_DONE gives the description field
        // a Done key instead of a newline key.
        edt_desc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_desc.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // The adapter is given photosList itself, so later additions and removals show once it is
        // notified.
        itemImageAdapter = new ItemImageAdapter(mContext, photosList);
        itemImageAdapter.setOnItemClickListener(this);
        rv_allImage.setAdapter(itemImageAdapter);
    }

    void implementListeners() {
        rl_selected_category_parent.setOnClickListener(this);
        rl_subcategory_selected.setOnClickListener(this);
        // The loader gets the listener too. onClick has no case for it, so taps on the loader are
        // taken and do nothing.
        loader.setOnClickListener(this);
        img_close.setOnClickListener(this);
        img_camera.setOnClickListener(this);
        img_gallery.setOnClickListener(this);
        btn_post.setOnClickListener(this);
        edt_location.setOnClickListener(this);
        tv_change.setOnClickListener(this);
    }


    /**
     * checkPermissionLOC and requestPermissionLOC come from the base class. After a request,
     * onRequestPermissionsResult calls checkLocation once the permission is granted.
     */
    private void checkLocationPermission() {
        if (checkPermissionLOC()) {
            checkLocation(); //you can check the location now.
        } else {
            requestPermissionLOC();
        }
    }

    /**
     * Asks the settings client whether high-accuracy location is on. On success it reads the last
     * known location. On a ResolvableApiException it shows the system dialog, whose answer comes
     * back to onActivityResult under Home.REQUEST_CHECK_SETTINGS. Other failures are dropped. The
     * intervals only describe the request for this check, and no location updates are requested.
     */
    private void checkLocation() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setSmallestDisplacement(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // setAlwaysShow(true) asks for the settings dialog to be shown whenever a change is
        // needed.
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                getLocation();
            }
        });
        task.addOnFailureListener(mContext, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(mContext, Home.REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // ignore the error
                        sendEx.getMessage();
                    }
                }
            }
        });
    }

    /**
     * Reads the fused provider's cached last fix and requests no new one. That fix can be null,
     * for example when no fix has been made yet, and a null fix, like a latitude of exactly 0,
     * gives the location toast instead of coordinates.
     */
    private void getLocation() {
        try {
            // stop if neither location permission is granted
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // get last location from fused location provider
            Task<Location> task = LocationServices.getFusedLocationProviderClient(mContext)
                    .getLastLocation();
            task.addOnSuccessListener(mContext, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null && location.getLatitude() != 0) {
                        Log.e("location at add post", "lat:" + location.getLatitude() + "lng:" + location.getLongitude());
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        // A found fix both sets the coordinates that addPost sends and tries to
                        // prefill the address text.
                        setAddressName(latitude, longitude);
                    } else {
                        showToast(mContext.getString(R.string.location));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * VISIBLE puts the view back into the layout.
     */
    private void show_view(View view) {
        view.setVisibility(View.VISIBLE);
    }


    /**
     * GONE takes the view out of the layout, so it also gives up its space.
     */
    private void hide_view(View view) {
        view.setVisibility(View.GONE);
    }


    /**
     * Called from the category callback after setAdapter, so that setDataInViews can find the
     * edited post's category in catList. Without a "postDetails" extra the form stays empty in add
     * mode.
     */
    void getData() {
        nestedScrollView_parent.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            postDetails = (PostsModel) bundle.getSerializable("postDetails");
            setDataInViews();
        }
    }

    /**
     * Switches to edit mode by setting apiType to 1 and copies the post into the form.
     * Double.valueOf throws NumberFormatException on a latitude or longitude that isn't numeric,
     * and the outer caller's catch then shows the error alert.
     */
    void setDataInViews() {
        if (postDetails != null) {
            apiType = 1;
            edt_amount.setText(postDetails.getSecurity_amount());
            edt_title.setText(postDetails.getTitle());
            edt_desc.setText(postDetails.getDescription());
            edt_location.setText(postDetails.getLoc_name());
            latitude = Double.valueOf(postDetails.getLat());
            longitude = Double.valueOf(postDetails.getLng());
            btn_post.setText(R.string.update);

            // set prices in respective fields
            String fixedPrice = postDetails.getFixed_price();
            // A fixed price that is null, empty or "0" shows as a blank field. For example, "0"
            // gives "" and "250" gives "250".
            edt_price_fixed.setText(fixedPrice == null || fixedPrice.equalsIgnoreCase("") || fixedPrice.equalsIgnoreCase("0") ? "" : fixedPrice);
            String dailyPrice = postDetails.getDaily();
            edt_price_day.setText(dailyPrice.equalsIgnoreCase("") ? "" : dailyPrice);
            String weeklyPrice = postDetails.getWeekly();
            edt_price_week.setText(weeklyPrice.equalsIgnoreCase("") ? "" : weeklyPrice);
            String monthlyPrice = postDetails.getMonthly();
            edt_price_month.setText(monthlyPrice.equalsIgnoreCase("") ? "" : monthlyPrice);

            // set images
            imageItemList = postDetails.getItemimages();
            if (imageItemList != null && imageItemList.size() > 0) {
                // The download runs in the background. Its onPreExecute first empties photosList,
                // so the post's images replace any photos already there.
                new AddPost.getAllImages().execute();
            }


            // get category and subcategory
            catId = postDetails.getCat_id();
            subCatId = postDetails.getSub_cat_id();
            // setCategory passes subCatId to Integer.parseInt, so a missing subcategory becomes
            // "0" instead of an empty string.
            if (subCatId == null || subCatId.trim().equals("")) {
                subCatId = "0";
            }

            setCategory();
        }
    }

    /**
     * Restores a saved choice. It finds the category whose id equals catId as an integer, marks it
     * checked, records its position and opens its subcategories. It then searches that category's
     * subcategories for subCatId and shows the match collapsed. Ids are compared as numbers, so
     * "07" matches "7". For example, catId "7" with list ids "3" and "7" matches at j = 1. A
     * non-numeric id throws NumberFormatException.
     */
    void setCategory() {
        if (catId != null && !catId.equalsIgnoreCase("")) {
            if (catId.length() > 0) {
                int catIdInt, subCatIdInt;
                catIdInt = Integer.parseInt(catId);
                subCatIdInt = Integer.parseInt(subCatId);
                for (int j = 0; j < catList.size(); j++) {
                    if (catIdInt == Integer.parseInt(catList.get(j).getId())) {
                        CategoryModel categoryModel = catList.get(j);
                        categoryModel.setCheck(true);
                        catList.set(j, categoryModel);
                        selected_cat_position = j;
                        // This must run before the subcategory search, because it builds
                        // subCategoryAdapter for this category. hideSubCat also reads
                        // selected_cat_position, which is set just above.
                        hideCatShowSubCat(selected_cat_position);
                        for (int k = 0; k < catList.get(j).getSubCat_data().size(); k++) {
                            if (subCatIdInt == Integer.parseInt(categoryModel.getSubCat_data().get(k).getId())) {
                                selectedSubCatPosition = k;
                                catList.get(j).getSubCat_data().get(selectedSubCatPosition).setCheck(true);
                                hideSubCat(selectedSubCatPosition);
                                break;
                            }
                        }
                        break;
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * With an empty category list it sets no adapter and leaves the loader showing. The third
     * CategoryAdapter argument is passed as it stands.
     */
    void setAdapter() {
        if (catList.size() > 0) {

            mAdapter = new CategoryAdapter(mContext, catList, 1);
            mAdapter.setOnItemClickListener(this);
            hideLoader();
            nestedScrollView_parent.setVisibility(View.VISIBLE);
            rv_categories.setAdapter(mAdapter);
        }
    }


    /**
     * Copies every field into its string field and then checks, in order, category, subcategory,
     * location, at least one photo, title and description. The first failure shows a snackbar and
     * turns the post button back on, since onClick disabled it. The security amount and the prices
     * aren't checked here. Only when every check passes does it go on to checkInternet.
     */
    void validate() {
        address = edt_location.getText().toString();
        fixedPrice = edt_price_fixed.getText().toString();
        dailyPrice = edt_price_day.getText().toString();
        weekPrice = edt_price_week.getText().toString();
        monthPrice = edt_price_month.getText().toString();
        amount = edt_amount.getText().toString();
        title = edt_title.getText().toString();
        desc = edt_desc.getText().toString();

        if (!Common.ValidateEditText(catId)) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please select category.");
        } else if (!Common.ValidateEditText(subCatId)) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please select sub category.");
        } else if (!Common.ValidateEditText(address)) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please enter location.");
        } else if (photosList.size() == 0) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please add at least one image.");
        } else if (!Common.ValidateEditText(title)) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please enter title");
        } else if (!Common.ValidateEditText(desc)) {
            btn_post.setEnabled(true);
            showSnackbar(findViewById(R.id.parent), "Please enter description.");
        } else {
            checkInternet();
        }
    }

    /**
     * checkInternetConnection comes from the base class. The offline snackbar is anchored to
     * whichever view has focus.
     */
    void checkInternet() {
        if (checkInternetConnection()) {
            addPost();
        } else {
            btn_post.setEnabled(true);
            showSnackbar(getCurrentFocus(), "No internet connection");
        }
    }

    /**
     * The loader stays up while the picker is open, and onActivityResult hides it whatever the
     * result code. If Play services can't build the picker intent, the loader is hidden at once
     * and the error is logged.
     */
    void placePicker() {
        showLoader();
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            startActivityForResult(builder.build(mContext), PLACE_PICKER_REQUEST);

        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            hideLoader();
            Log.e("onException", String.valueOf(e.getMessage()));

        }
    }

    /**
     * On a request, onRequestPermissionsResult calls selectImage again once the permission is
     * granted, using the postImageType already stored.
     */
    void checkPermissions() {
        if (checkPermissionCG())
            selectImage();
        else
            requestPermissionCG();
    }

    /**
     * The five-photo limit counts photosList before the picker opens. The 0 passed to EasyImage is
     * its type argument, which comes back in onImagesPicked and is not used there.
     */
    void selectImage() {
        if (photosList.size() < 5) {
            if (postImageType == 1)
                EasyImage.openCamera(this, 0);
            else
                EasyImage.openGallery(this, 0);
        } else {
            alertDialog("You can't upload more than 5 images.");
        }
    }

    /**
     * Size is measured in whole megabytes by integer division, so a file of 8,283,750 bytes gives
     * 7 and is accepted, while one of 8,388,608 bytes gives 8 and is rejected. The test reads the
     * first returned file, and when it passes every returned file is added.
     */
    public void onPhotoReturned(List<File> listFile) {
        String size = String.valueOf((listFile.get(0).length() / (1024 * 1024)));
        if (Integer.parseInt(size) <= 7) {
            photosList.addAll(listFile);
            if (itemImageAdapter != null)
                itemImageAdapter.notifyDataSetChanged();
        } else {
            showSnackbar(findViewById(R.id.parent), getString(R.string.large_images));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // There are three result paths: the place picker, the location settings prompt, and
        // anything else, which goes to EasyImage.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {

                Place place = PlacePicker.getPlace(this, data);
                // Picked coordinates replace any taken from the device, and the field shows the
                // place's address.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                edt_location.setText(place.getAddress());
            }

            nestedScrollView_parent.setVisibility(View.VISIBLE);
            hideLoader();
        } else if (requestCode == Home.REQUEST_CHECK_SETTINGS) {
            // The location settings prompt from checkLocation: once turned on, the location is read.
            if (resultCode == RESULT_OK)
                getLocation();
        } else {
            // Camera and gallery results come back under EasyImage's own request codes, so
            // everything that isn't matched above is passed to it.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagesPicked(@NonNull List<File> listFile, EasyImage.ImageSource source, int type) {
                    onPhotoReturned(listFile);
                }
            });
        }
    }

    /**
     * The adapters send "category", "remove" or "subcategory", matched without regard to case. Any
     * other type is only logged.
     */
    @Override
    public void onItemClick(int position, String type) {
        Log.e("position", position + " " + type);
        if (type.equalsIgnoreCase("category")) {

            // Every category's check flag is cleared and then the clicked one is set, so exactly
            // one is checked. catId takes the clicked category's id.
            selected_cat_position = position;
            for (int j = 0; j < catList.size(); j++) {
                CategoryModel categoryModel = catList.get(j);
                categoryModel.setCheck(false);
                catList.set(j, categoryModel);
            }
            CategoryModel categoryModel = catList.get(position);
            categoryModel.setCheck(true);
            catList.set(position, categoryModel);
            catId = catList.get(position).getId();
            hideCatShowSubCat(selected_cat_position);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (type.equalsIgnoreCase("remove")) {
            // The adapter is told about the removal before the entry leaves photosList. Both
            // happen in this same call.
            itemImageAdapter.notifyItemRangeChanged(position, photosList.size());
            itemImageAdapter.notifyItemRemoved(position);

            photosList.remove(position);

        } else if (type.equalsIgnoreCase("subcategory")) {
            // Subcategories follow the same pattern, but only inside the category at
            // selected_cat_position. subCatId takes the clicked subcategory's id.
            selectedSubCatPosition = position;

            for (int j = 0; j < catList.get(selected_cat_position).getSubCat_data().size(); j++) {
                SubCategoryModel subCategoryModel = catList.get(selected_cat_position).getSubCat_data().get(j);
                subCategoryModel.setCheck(false);
                catList.get(selected_cat_position).getSubCat_data().set(j, subCategoryModel);
            }
            SubCategoryModel subCategoryModel = catList.get(selected_cat_position).getSubCat_data().get(selectedSubCatPosition);
            subCategoryModel.setCheck(true);
            catList.get(selected_cat_position).getSubCat_data().set(selectedSubCatPosition, subCategoryModel);

            subCatId = catList.get(selected_cat_position).getSubCat_data().get(selectedSubCatPosition).getId();
            hideSubCat(selectedSubCatPosition);
            if (subCategoryAdapter != null) {
                subCategoryAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shows the chosen subcategory's icon and name in the collapsed row and hides the grid. The
     * parameter hides the field of the same name, and the category comes from the
     * selected_cat_position field.
     */
    private void hideSubCat(int selectedSubCatPosition) {

        SubCategoryModel subCategoryModel = catList.get(selected_cat_position).getSubCat_data().get(selectedSubCatPosition);
        Common.setCircularImageView(iv_selected_subcat_icon, subCategoryModel.getIcon());
        tv_selected_subcat_name.setText(subCategoryModel.getSub_category_name());
        hide_view(rv_sub_categories);
        show_view(rl_subcategory_selected);
    }

    /**
     * Shows the chosen category's icon and name in the header and builds a new SubCategoryAdapter
     * over that category's own subcategory list. Because that list is shared, check flags set
     * through catList show up in the grid. A category with no subcategories gives only a toast and
     * leaves the category grid showing.
     */
    private void hideCatShowSubCat(int pos) {

        CategoryModel categoryModel = catList.get(pos);
        Common.setCircularImageView(iv_selected_cat_icon, categoryModel.getIcon());
        tv_selected_cat_name.setText(categoryModel.getCategory_Name());
        Log.e("subCat  ", categoryModel.getCategory_Name() + " " + categoryModel.getSubCat_data().size());
        //check if the data is available
        if (categoryModel.getSubCat_data().size() > 0) {
            subCategoryAdapter = new SubCategoryAdapter(mContext, categoryModel.getSubCat_data(), 1);
            subCategoryAdapter.setOnItemClickListener(this);
            if (subCategoryAdapter != null) {
                rv_sub_categories.setAdapter(subCategoryAdapter);
            }

            hide_view(rv_categories);
            show_view(rl_selected_category_parent);
            show_view(ll_select_subcategory);

        } else {
            showToast("No Sub category to show");
        }
    }

    /**
     * Slides the screen down while the next screen stays still. It is called right after finish or
     * after the default back handling.
     */
    void exitAnimation() {
        overridePendingTransition(R.anim.stays, R.anim.slide_down);
    }


    /**
     * Wraps each text value as a form-data part and turns up to five photo files into image parts,
     * then sends either the add call or, when apiType is 1, the edit call with the post's id. call
     * is a field of the base class and is shared with getCategoryData.
     */
    void addPost() {
        showLoader();
        Log.e("addPostResponse ", edt_location.getText().toString() + " , Lat: " + String.valueOf(latitude) + " ,long: " + String.valueOf(longitude));
        try {

            RequestBody createdByID = RequestBody.create(MediaType.parse("multipart/form-data"), sp.getUserId());
            RequestBody postId;
            RequestBody security_amount = RequestBody.create(MediaType.parse("multipart/form-data"), amount);
            RequestBody itemTitle = RequestBody.create(MediaType.parse("multipart/form-data"), title);
            RequestBody itemDesc = RequestBody.create(MediaType.parse("multipart/form-data"), desc);
            RequestBody cat_id = RequestBody.create(MediaType.parse("multipart/form-data"), catId);
            RequestBody subCat_id = RequestBody.create(MediaType.parse("multipart/form-data"), subCatId);
            RequestBody loc_name = RequestBody.create(MediaType.parse("multipart/form-data"), address);
            RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), "" + latitude);
            RequestBody lng = RequestBody.create(MediaType.parse("multipart/form-data"), "" + longitude);
            RequestBody fixedPrice_api = RequestBody.create(MediaType.parse("multipart/form-data"), this.fixedPrice);
            RequestBody daily = RequestBody.create(MediaType.parse("multipart/form-data"), dailyPrice);
            RequestBody weekly = RequestBody.create(MediaType.parse("multipart/form-data"), weekPrice);
            RequestBody monthly = RequestBody.create(MediaType.parse("multipart/form-data"), monthPrice);
            // Photo i goes into the part named image(i+1). For example, with three photos, image1
            // to image3 are set and image4 and image5 stay null.
            MultipartBody.Part partImage1 = null, partImage2 = null, partImage3 = null, partImage4 = null, partImage5 = null;
            if (photosList != null) {
                if (photosList.size() > 0) {
                    if (photosList.get(0) != null) {
                        RequestBody fBody1 = RequestBody.create(MediaType.parse("multipart/form-data"), photosList.get(0));
                        partImage1 = MultipartBody.Part.createFormData("image1", photosList.get(0).getName(), fBody1);
                    } else {
                        partImage1 = null;
                    }
                }
                if (photosList.size() > 1) {
                    if (photosList.get(1) != null) {
                        RequestBody fBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), photosList.get(1));
                        partImage2 = MultipartBody.Part.createFormData("image2", photosList.get(1).getName(), fBody2);
                    } else {
                        partImage2 = null;
                    }
                }
                if (photosList.size() > 2) {
                    if (photosList.get(2) != null) {
                        RequestBody fBody3 = RequestBody.create(MediaType.parse("multipart/form-data"), photosList.get(2));
                        partImage3 = MultipartBody.Part.createFormData("image3", photosList.get(2).getName(), fBody3);
                    } else {
                        partImage3 = null;
                    }
                }
                if (photosList.size() > 3) {
                    if (photosList.get(3) != null) {
                        RequestBody fBody4 = RequestBody.create(MediaType.parse("multipart/form-data"), photosList.get(3));
                        partImage4 = MultipartBody.Part.createFormData("image4", photosList.get(3).getName(), fBody4);
                    } else {
                        partImage4 = null;
                    }
                }
                if (photosList.size() > 4) {
                    if (photosList.get(4) != null) {
                        RequestBody fBody5 = RequestBody.create(MediaType.parse("multipart/form-data"), photosList.get(4));
                        partImage5 = MultipartBody.Part.createFormData("image5", photosList.get(4).getName(), fBody5);
                    } else {
                        partImage5 = null;
                    }
                }
            }
            if (apiType == 0)
                call = api.addPostAPI(createdByID, security_amount, itemTitle, itemDesc, cat_id, subCat_id, loc_name, lat, lng, fixedPrice_api, daily, weekly, monthly, partImage1, partImage2, partImage3, partImage4, partImage5);
            else {
                postId = RequestBody.create(MediaType.parse("multipart/form-data"), postDetails.getId());
                call = api.editPostAPI(createdByID, postId, security_amount, itemTitle, itemDesc, cat_id, subCat_id, loc_name, lat, lng, fixedPrice_api, daily, weekly, monthly, partImage1, partImage2, partImage3, partImage4, partImage5);
            }
            // Success needs HTTP 200 and a true response code. It then shows the server message,
            // sets the flag through sp.setShowRateNow, and opens Home after an add or returns a
            // result after an edit. Every other outcome turns the button back on and shows an
            // alert. Each path ends by showing the form and hiding the loader.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            // The body is read once as a string. A null body or JSON that can't be
                            // parsed throws into the catch below.
                            MainResponse mainResponse = gson.fromJson(response.body().string(), MainResponse.class);
                            if (mainResponse.isResponseCode()) {
                                showToast(mainResponse.getMessageWhatHappen());
                                sp.setShowRateNow(true);
                                if (apiType == 0) {
                                    startActivity(new Intent(mContext, Home.class));
                                } else {
                                    setIntent();
                                }
                            } else {
                                btn_post.setEnabled(true);
                                alertDialog(mainResponse.getMessageWhatHappen());
                                Log.e("error", mainResponse.getMessageWhatHappen());
                            }
                        } else {
                            btn_post.setEnabled(true);
                            alertDialog("Server isn't responding. Please try after some time.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        btn_post.setEnabled(true);
                        alertDialog("Something went wrong. Please try after some time.");
                    }
                    nestedScrollView_parent.setVisibility(View.VISIBLE);
                    hideLoader();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A null throwable is logged as "socketTimeout".
                    Log.e("apiError addPost", t != null ? String.valueOf(t.getMessage()) : "socketTimeout");
                    nestedScrollView_parent.setVisibility(View.VISIBLE);
                    btn_post.setEnabled(true);
                    hideLoader();
                    alertDialog("Something went wrong. Please try after some time.");
                }
            });
        } catch (Exception e) {
            nestedScrollView_parent.setVisibility(View.VISIBLE);
            btn_post.setEnabled(true);
            hideLoader();
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared file and bitmap lists in Constants and returns RESULT_OK with "action"
     * set to 0 for an add or 1 for an edit. In this activity it is reached only after a successful
     * edit, so "action" is 1 there. It then finishes with the exit animation.
     */
    void setIntent() {
        Constants.itemFileList.clear();
        Constants.itemBitmapList.clear();
        Intent intent = new Intent();
        intent.putExtra("action", apiType == 0 ? 0 : 1);
        setResult(RESULT_OK, intent);
        finish();
        exitAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 4, a grant of the first result reruns selectImage with the camera or
        // gallery choice kept in postImageType. A granted location permission checks the location.
        if (requestCode == PERMISSION_REQUEST_CODE_CG) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                alertDialogPermission("camera");
            } else
                alertDialogDeny(getString(R.string.camera));
        } else if (requestCode == PERMISSION_REQUEST_CODE_LOC && checkPermissionLOC())
            checkLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                // The button is disabled before validation so repeated taps can't send twice. Each
                // failure path in validate, checkInternet and addPost enables it again.
                btn_post.setEnabled(false);
                validate();
                break;
            case R.id.img_close:
                finish();
                exitAnimation();
                break;
            case R.id.img_camera:
                postImageType = 1;
                checkPermissions();
                break;
            case R.id.img_gallery:
                postImageType = 2;
                checkPermissions();
                break;
            // Tapping the location field and tapping the change link both open the place picker.
            case R.id.edt_location:
            case R.id.tv_change:
                placePicker();
                break;
            // Reopens the category grid and clears the subcategory choice. The position becomes -1
            // and subCatId becomes empty, so validate asks for a subcategory again. Both adapters
            // are notified here, so both must already exist.
            case R.id.rl_selected_category_parent:
                selectedSubCatPosition = -1;
                subCatId = "";
                hide_view(rl_selected_category_parent);
                show_view(rv_categories);
                hide_view(ll_select_subcategory);
                show_view(rv_sub_categories);
                hide_view(rl_subcategory_selected);
                subCategoryAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                break;
            // Reopens the subcategory grid but keeps subCatId, so the earlier choice stands until
            // another subcategory is tapped.
            case R.id.rl_subcategory_selected:
                show_view(rv_sub_categories);
                hide_view(rl_subcategory_selected);
                subCategoryAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Loads categories on start. On success it refills catList, sets the adapter, and then getData
     * restores an edited post in that order. The loader is hidden by setAdapter and by onFailure.
     * The error-response branches only show an alert.
     */
    public void getCategoryData() {
        showLoader();
        call = api.getCategoriesAPI();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        MainResponse mainResponse = gson.fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            catList.clear();
                            catList.addAll(mainResponse._getCategoriesResponse());
                            setAdapter();
                            getData();
                        } else if (!mainResponse.isResponseCode()) {
                            alertDialog("Server isn't responding. Please try after some time.");
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();
                alertDialog("Something went wrong. Please try after some time.");
            }
        });
    }


    /**
     * Runs off the main thread. photosList is the adapter's backing list, so the files are
     * gathered in files and handed to it, and the adapter notified, in onPostExecute.
     */
    class getAllImages extends AsyncTask<Void, Void, Void> {
        /**
         * Files are collected here on the worker thread and handed to photosList only in
         * onPostExecute, which runs on the main thread.
         */
        private ArrayList<File> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
            bitmapList.clear();
            photosList.clear();
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            // The adapter is notified in the same main-thread step that fills its list.
            photosList.addAll(files);
            if (itemImageAdapter != null)
                itemImageAdapter.notifyDataSetChanged();
            nestedScrollView_parent.setVisibility(View.VISIBLE);
            hideLoader();
        }


        @Override
        protected Void doInBackground(Void... params) {
            if (imageItemList.size() > 0) {
                if (imageItemList.get(0) != null) {
                    Log.e("imageitemlist11: ",imageItemList.get(0));
                    bitmapList.add(Common.getBitmapFromURL(imageItemList.get(0)));
                    files.add(persistImage(bitmapList.get(0)));
                    Log.e("file1",persistImage(bitmapList.get(0)).toString());
                }
            }
            if (imageItemList.size() > 1) {
                if (imageItemList.get(1) != null) {
                    Log.e("imageitemlist2: ",imageItemList.get(1));
                    bitmapList.add(Common.getBitmapFromURL(imageItemList.get(1)));
                    files.add(persistImage(bitmapList.get(1)));
                    Log.e("file2",persistImage(bitmapList.get(1)).toString());
                }
            }
            if (imageItemList.size() > 2) {
                if (imageItemList.get(2) != null) {
                    Log.e("imageitemlist3: ",imageItemList.get(2));
                    bitmapList.add(Common.getBitmapFromURL(imageItemList.get(2)));
                    files.add(persistImage(bitmapList.get(2)));
                    Log.e("file3",persistImage(bitmapList.get(2)).toString());
                }
            }
            if (imageItemList.size() > 3) {
                if (imageItemList.get(3) != null) {
                    bitmapList.add(Common.getBitmapFromURL(imageItemList.get(3)));
                    files.add(persistImage(bitmapList.get(3)));
                    Log.e("file4",persistImage(bitmapList.get(3)).toString());
                }
            }

            if (imageItemList.size() > 4) {
                if (imageItemList.get(4) != null) {
                    bitmapList.add(Common.getBitmapFromURL(imageItemList.get(4)));
                    files.add(persistImage(bitmapList.get(4)));
                    Log.e("file5",persistImage(bitmapList.get(4)).toString());
                }
            }


            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on every touch while a view has focus. The touch is still passed
        // on normally, so taps keep working.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and the slide-down exit animation is then
        // played over it.
        super.onBackPressed();
        exitAnimation();
    }
}
