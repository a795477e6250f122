/*
 * Shows one post full screen: an image pager with bullet indicators, title, description, prices,
 * category, location and actions that depend on where the screen was opened from. The "from" extra
 * picks the data source: 2 passes only a post id and the details are fetched with Retrofit and
 * parsed with Gson, while other values pass a serialized PostsModel. Either way the shared
 * postDetails field is filled first and setDataInViews then draws every view from it, including
 * the pager adapter and bullets, which read TOTAL_PAGES. Report and delete set apiType, then open
 * a confirmation dialog whose yes button runs callApi; edit goes to AddPost and comes back through
 * onActivityResult. isPerformed records that an action took effect, so leaving the screen then
 * returns RESULT_OK to the caller.
 */
package app.post.mstoo.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.post.mstoo.R;
import app.post.mstoo.fragments.ImageItems;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.Constants;
import app.post.mstoo.views.ClickableViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method handles the clicks of every view registered in implementListeners, switching
 * on the view id.
 */
public class PostDetails extends BaseActivity implements View.OnClickListener {
    ClickableViewPager pager;
    PagerAdapter pagerAdapter;
    TextView tv_category, tv_title, tv_desc, tv_time, tv_price_day, tv_price_fixed, tv_price_week, tv_price_month;
    TextView tv_name, tv_postedBy, tv_replies, tv_address;
    TextView tv_sec_amt, tv_trf_money;
    SimpleDraweeView img_profile, img_cat;
    ImageView img_close, img_report, img_map;
    LinearLayout layout_details, layout_postedBy, layout_edit, layout_delete, layout_message, layout_call,
            layout_price_fixed, layout_price_day, layout_price_week, layout_price_month, layout_circles;
    RelativeLayout layout_main;
    private AdView adView;
    Bundle extras;
    String post_id = "";
    /**
     * Number of post images, set in setDataInViews before the adapter is attached; getCount,
     * buildCircles and setIndicator all read it, so the pager and the bullets always agree in
     * count.
     */
    int TOTAL_PAGES = 0;
    PostsModel postDetails;
    /**
     * Only assigned here, so the pager always opens on the first image.
     */
    int position = 0;
    /**
     * Chooses the screen mode: 1 shows edit, delete, replies and the post option button, while 0
     * and 2 show report, message, call and transfer money; 2 also means details must be fetched by
     * id.
     */
    int from = 0;
    /**
     * Set before dialogConfirm is opened and read again in callApi and its callback, so it must
     * not change while a request is running.
     */
    int apiType = 0;   // 1- report, 2- delete
    LinearLayout no_internet;
    LinearLayout linear_security;
    /**
     * Stays 0 until a report succeeds or an edit returns; nonzero makes back press return
     * RESULT_OK and stops setDataInViews from overwriting callStatus and locStatus.
     */
    int isPerformed = 0;
    TextView heading_price_detail;
    /**
     * Parsed only in owner mode (from == 1); checkReplies opens the message list only when it is
     * above 0.
     */
    int replies = 0;
    /**
     * locStatus 1 shows the map button and address for non-owner views; both come from the post,
     * or from the edit result, where a missing extra defaults to 2 and so hides them.
     */
    int callStatus, locStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar; the slide_up transition plays as the screen opens and
        // exitAnimation plays the reverse.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.slide_up, R.anim.stays);
        setContentView(R.layout.activity_post_details);
        initialize();
        getData();
        implementListeners();
        loadAd();
    }

    /**
     * With no extras at all only a snackbar is shown and the details layout stays hidden; a null
     * serialized model likewise leaves setDataInViews doing nothing.
     */
    void getData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("from", 0);
            if (from == 2) {   // only the post id is passed, details are fetched from the server
                post_id = "" + extras.getString("POST_ID");
                checkInternet();
            } else {
                postDetails = (PostsModel) extras.getSerializable("postDetails");
                setDataInViews();
            }
        } else
            showSnackbar(layout_main, "Something went wrong. Please try after some time.");
    }

    /**
     * Offline, no request is made and only the no_internet layout is shown.
     */
    private void checkInternet() {
        if (checkInternetConnection()) {
            getPostDetailsAPI();
            no_internet.setVisibility(View.GONE);
        } else no_internet.setVisibility(View.VISIBLE);
    }

    /**
     * The Retrofit call is kept in the call field and run asynchronously; its callback sets
     * postDetails and draws the views only when the parsed MainResponse flag is true, so a false
     * flag leaves the details hidden with no message.
     */
    private void getPostDetailsAPI() {
        showLoader();
        call = api.getPostDetails(sp.getUserId(), post_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // The body is read as one string and parsed into MainResponse; any parse
                        // or null failure falls to the catch and shows the generic alert.
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            postDetails = mainResponse.getPostdetailresponse();
                            setDataInViews();
                        }
                    } else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                // Runs after success and after the caught error alike, so the loader is never left
                // on screen once a response arrives.
                hideLoader();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure shows the no_internet layout, as being offline does.
                no_internet.setVisibility(View.VISIBLE);
                hideLoader();
            }
        });
    }

    /**
     * Binds every view once; the pager adapter is created here but attached only in
     * setDataInViews, after TOTAL_PAGES is known.
     */
    void initialize() {
        no_internet = findViewById(R.id.no_internet);
        loader = findViewById(R.id.loader);
        layout_main = findViewById(R.id.layout_main);
        layout_details = findViewById(R.id.layout_details);
        layout_postedBy = findViewById(R.id.layout_postedBy);
        layout_message = findViewById(R.id.layout_message);
        layout_call = findViewById(R.id.layout_call);
        layout_price_fixed = findViewById(R.id.layout_price_fixed);
        layout_price_day = findViewById(R.id.layout_price_day);
        layout_price_week = findViewById(R.id.layout_price_week);
        layout_price_month = findViewById(R.id.layout_price_month);
        tv_category = findViewById(R.id.tv_category);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        tv_time = findViewById(R.id.tv_time);
        tv_price_day = findViewById(R.id.tv_price_day);
        tv_price_fixed = findViewById(R.id.tv_price_fixed);
        tv_price_week = findViewById(R.id.tv_price_week);
        tv_price_month = findViewById(R.id.tv_price_month);
        tv_name = findViewById(R.id.tv_name);
        tv_postedBy = findViewById(R.id.tv_postedBy);
        layout_edit = findViewById(R.id.layout_edit);
        layout_delete = findViewById(R.id.layout_delete);
        tv_replies = findViewById(R.id.tv_replies);
        tv_address = findViewById(R.id.tv_address);
        tv_sec_amt = findViewById(R.id.tv_sec_amt);
        tv_trf_money = findViewById(R.id.tv_trf_money);
        img_close = findViewById(R.id.img_close);
        img_report = findViewById(R.id.img_report);
        img_profile = findViewById(R.id.img_profile);
        img_map = findViewById(R.id.img_map);
        img_cat = findViewById(R.id.img_cat);
        pager = findViewById(R.id.viewpager);
        heading_price_detail = findViewById(R.id.heading_price_detail);
        pagerAdapter = new ScreenSlideAdapter(getSupportFragmentManager());
        linear_security = findViewById(R.id.linear_security);
        adView = findViewById(R.id.adView);
    }

    void implementListeners() {
        // onClick has no case for the loader; a clickable loader takes the taps itself, so the
        // views beneath it can't be used while it shows.
        loader.setOnClickListener(this);
        img_close.setOnClickListener(this);
        img_report.setOnClickListener(this);
        layout_message.setOnClickListener(this);
        layout_call.setOnClickListener(this);
        layout_edit.setOnClickListener(this);
        layout_delete.setOnClickListener(this);
        tv_replies.setOnClickListener(this);
        tv_trf_money.setOnClickListener(this);
        img_map.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the active bullet in step with the page the user swiped to.
                setIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        pager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the full image viewer at the tapped page, passing the whole image URL
                // list.
                startActivity(new Intent(mContext, ViewImages.class).putExtra("position", position).putStringArrayListExtra("images", postDetails.getItemimages()));
            }
        });
    }

    /**
     * If the ad fails to load the ad view is hidden so it leaves no empty space; the other
     * callbacks only log.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Log.e("admob load", "load");
            }

            public void onAdFailedToLoad(int errorcode) {
                Log.e("admob failed", "" + errorcode);
                adView.setVisibility(View.GONE);
            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {
                Log.e("admob left", "left");
            }

            public void onAdClosed() {
                Log.e("admob closed", "closed");
            }
        });
    }

    /**
     * Draws the whole screen from postDetails and the from mode, then attaches the pager, builds
     * the bullets and finally reveals layout_details.
     */
    @SuppressLint("SetTextI18n")
    void setDataInViews() {
        // A null postDetails leaves every view untouched. This also runs again after an edit,
        // which has set isPerformed and the new call and location statuses; those are kept.
        if (postDetails != null) {
            if (isPerformed == 0) {
                callStatus = postDetails.getCall_status();
                locStatus = postDetails.getLoc_status();
            }
            Log.e("postData", postDetails.getId() + " " + postDetails.getName() + " " + postDetails.getProfile_pic() + postDetails.getUser_id());
            tv_title.setText(postDetails.getTitle());
            tv_desc.setText(postDetails.getDescription());
            tv_time.setText(Common.getDateDiffString(postDetails.getDate_created(), 2));
            // In owner mode this row shows the label "Location" instead of the poster's name, with
            // a larger text size set below.
            tv_name.setText(from == 0 || from == 2 ? postDetails.getName() : "Location");
            // Button label: the poster's name for other users' posts; in owner mode a postOrderId
            // of 0 gives "Make post on featured list" and any other value gives "Notify nearby
            // users".
            tv_trf_money.setText(from == 0 || from == 2 ? "Transfer money to " + postDetails.getName() : postDetails.getPostOrderId() == 0 ? "Make post on featured list" : "Notify nearby users");
            String securityAmount = postDetails.getSecurity_amount();
            // The security row is shown only for a non-null, non-empty value other than "0"; for
            // example "500" shows it, while "0" hides the whole linear_security row.
            if (postDetails.getSecurity_amount() != null && !securityAmount.equalsIgnoreCase("") && !securityAmount.equals("0")) {

                tv_sec_amt.setVisibility(View.VISIBLE);
                tv_sec_amt.setText(securityAmount);
            } else
                linear_security.setVisibility(View.GONE);


            // Text size is chosen by from == 0 only, so from 2 gets the medium size as owner mode
            // does.
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(from == 0 ? R.dimen.text_size_normal : R.dimen.text_size_medium));
            img_report.setVisibility(from == 0 || from == 2 ? View.VISIBLE : View.GONE);
            tv_postedBy.setVisibility(from == 0 || from == 2 ? View.VISIBLE : View.GONE);
            img_profile.setVisibility(from == 0 || from == 2 ? View.VISIBLE : View.GONE);
            layout_message.setVisibility(from == 0 || from == 2 ? View.VISIBLE : View.GONE);
            layout_call.setVisibility(from == 0 || from == 2 ? View.VISIBLE : View.GONE);
            layout_edit.setVisibility(from == 1 ? View.VISIBLE : View.GONE);
            layout_delete.setVisibility(from == 1 ? View.VISIBLE : View.GONE);
            String price_fixed = postDetails.getFixed_price();
            // Every price row follows one rule: an empty value or "0" hides the row, any other
            // value is shown with the small rupee icon; for example daily "50" and weekly "0"
            // shows only the daily row.
            if (price_fixed != null && !price_fixed.equalsIgnoreCase("") && !price_fixed.equals("0")) {
                tv_price_fixed.setText(price_fixed.equalsIgnoreCase("") ? "---" : price_fixed);
                tv_price_fixed.setCompoundDrawablesWithIntrinsicBounds(price_fixed.equalsIgnoreCase("") ? 0 : R.drawable.ic_rupee_icon_green_small, 0, 0, 0);
            } else
                layout_price_fixed.setVisibility(View.GONE);
            String price_day = postDetails.getDaily();
            if (!price_day.equalsIgnoreCase("") && !price_day.equals("0")) {
                tv_price_day.setText(price_day.equalsIgnoreCase("") ? "---" : price_day);
                tv_price_day.setCompoundDrawablesWithIntrinsicBounds(price_day.equalsIgnoreCase("") ? 0 : R.drawable.ic_rupee_icon_green_small, 0, 0, 0);
            } else
                layout_price_day.setVisibility(View.GONE);
            String price_week = postDetails.getWeekly();
            if (!price_week.equalsIgnoreCase("") && !price_week.equals("0")) {

                tv_price_week.setText(price_week.equalsIgnoreCase("") ? "---" : price_week);
                tv_price_week.setCompoundDrawablesWithIntrinsicBounds(price_week.equalsIgnoreCase("") ? 0 : R.drawable.ic_rupee_icon_green_small, 0, 0, 0);
            } else
                layout_price_week.setVisibility(View.GONE);
            String price_month = postDetails.getMonthly();
            if (!price_month.equalsIgnoreCase("") && !price_month.equals("0")) {

                tv_price_month.setText(price_month.equalsIgnoreCase("") ? "---" : price_month);
                tv_price_month.setCompoundDrawablesWithIntrinsicBounds(price_month.equalsIgnoreCase("") ? 0 : R.drawable.ic_rupee_icon_green_small, 0, 0, 0);
            } else
                layout_price_month.setVisibility(View.GONE);
            // hide the price heading only when no price is set at all
            if ((price_fixed == null || price_fixed.equals("") || price_fixed.equals("0")) && (price_day.equals("") || price_day.equals("0")) && (price_week.equals("") || price_week.equals("0")) && (price_month.equals("") || price_month.equals("0")))
                heading_price_detail.setVisibility(View.GONE);
            // The profile image is set in every mode, though it is only visible when from is 0 or
            // 2.
            Common.setCircularImageView(img_profile, postDetails.getProfile_pic());

            tv_address.setText(postDetails.getLoc_name());
            if (from == 1) {
                // An empty or null replies string leaves the count at its earlier value, 0 on
                // first draw; Integer.parseInt throws on any non-numeric text.
                if (postDetails.getReplies() != null && !postDetails.getReplies().equalsIgnoreCase(""))
                    replies = Integer.parseInt(postDetails.getReplies());
                // For example 1 gives "1 REPLY" and 3 gives "3 REPLIES"; at 0 the text is
                // INVISIBLE, keeping its space in the layout.
                tv_replies.setText(replies + (replies == 1 ? " REPLY" : " REPLIES"));
                tv_replies.setVisibility(replies >= 1 ? View.VISIBLE : View.INVISIBLE);
                img_map.setVisibility(View.VISIBLE);
                tv_address.setVisibility(View.VISIBLE);
            } else {
                // For other users' posts the location is shown only when locStatus is 1; the map
                // goes GONE while the address stays INVISIBLE and keeps its space.
                img_map.setVisibility(locStatus == 1 ? View.VISIBLE : View.GONE);
                tv_address.setVisibility(locStatus == 1 ? View.VISIBLE : View.INVISIBLE);
            }
            if (postDetails.getCategory_icon() != null && !postDetails.getCategory_icon().equalsIgnoreCase(""))
                Common.setCircularImageView(img_cat, postDetails.getCategory_icon());
            // Shown when both names are non-null and at least one is non-empty, so "Cars" with an
            // empty sub category reads "Cars / ".
            if (postDetails.getCategory_name() != null && postDetails.getSub_category_name() != null && (!postDetails.getCategory_name().equals("") || !postDetails.getSub_category_name().equals(""))) {
                tv_category.setText(postDetails.getCategory_name() + " / " + postDetails.getSub_category_name());
            }
            // TOTAL_PAGES must be set before setAdapter, because the adapter's getCount returns
            // it, and before buildCircles, which makes one bullet per page.
            TOTAL_PAGES = postDetails.getItemimages().size();
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position);
            buildCircles();
            // Copies the post's order id into a static field that other screens can read.
            Constants.POST_OPTION_CHANGED_FOR_MY_PARTICULAR_POST_OR_NOT = postDetails.getPostOrderId();
            // Shown last so the details never appear half filled.
            layout_details.setVisibility(View.VISIBLE);
        }
    }

    void callUser() {
        // ACTION_DIAL only opens the dialer with the number filled in, prefixed with +91; the user
        // still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+91" + postDetails.getPhone(), null));
        startActivity(intent);

    }

    /**
     * Action codes: 1 report, 2 message, 3 call, 4 transfer money or post options; a user who is
     * not logged in gets the login prompt for every code.
     */
    void checkLogin(int i) {
        if (sp.getLogin() && i == 1) {
            apiType = 1;
            dialogConfirm();
        } else if (sp.getLogin() && i == 2) {
            // These fields are set on the shared postDetails object before it is passed to the
            // chat screen, so any later screen opened from here gets them too.
            postDetails.setBlocked("2");
            postDetails.setPost_creator_id(postDetails.getUser_id());
            startActivity(new Intent(mContext, ChatWindow.class).putExtra("listType", 2).putExtra("postDetails", postDetails));
        } else if (sp.getLogin() && i == 3) {
            // Dialling is allowed only when call_enabled is exactly "1"; any other value, or null,
            // shows the toast instead.
            if (postDetails.getCall_enabled() != null && postDetails.getCall_enabled().equalsIgnoreCase("1")) {
                layout_call.setClickable(true);
                callUser();
            } else {
                layout_call.setFocusable(false);
                showToast("Phone Number sharing not allowed by this user");
            }
        } else if (sp.getLogin() && i == 4) {
            // The same button transfers money to the poster for other users' posts, or opens post
            // options with the post's order id in owner mode.
            if (from == 0 || from == 2)
                startActivity(new Intent(mContext, AddMoney.class).putExtra("from", "TRANSFER_MONEY").putExtra("id", postDetails.getUser_id()).putExtra("name", postDetails.getName()).putExtra("image", postDetails.getProfile_pic()));
            else if (from == 1) {
                startActivity(new Intent(mContext, PostOptions.class).putExtra("POST_OPTIONS", postDetails.getPostOrderId()).putExtra("POST_ID", postDetails.getId()));
            }
        } else
            Common.alertDialogTwo(mContext, "Please login to continue.");
    }

    @SuppressLint("SetTextI18n")
    void dialogConfirm() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(apiType == 1 ? "Do you want to report this post?" : "Do you want to delete this post?");
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
                    dialog.dismiss();
                    callApi();
                } else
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
     * Opens the message list for this post only when the owner's post has at least one reply.
     */
    void checkReplies() {
        if (replies > 0)
            startActivity(new Intent(mContext, SellingMessages.class).putExtra("postId", postDetails.getId()));
        else
            showSnackbar(findViewById(R.id.layout_main), "No replies");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                exitAnimation();
                break;
            case R.id.img_map:
                startActivity(new Intent(mContext, PostLocation.class).putExtra("postDetails", postDetails));
                break;
            case R.id.layout_call:
                checkLogin(3);
                break;
            case R.id.img_report:
                checkLogin(1);
                break;
            case R.id.layout_message:
                checkLogin(2);
                break;
            case R.id.layout_edit:
                // AddPost's answer comes back in onActivityResult under RC_INTENT.
                startActivityForResult(new Intent(mContext, AddPost.class).putExtra("postDetails", postDetails), RC_INTENT);
                break;
            case R.id.layout_delete:
                // apiType is set before the dialog so both its message and callApi pick delete.
                apiType = 2;
                dialogConfirm();
                break;
            case R.id.tv_replies:
                checkReplies();
                break;
            case R.id.tv_trf_money:
                checkLogin(4);
                break;
        }
    }


    /**
     * Replaces the bullets in the circles layout with one per image, then marks the first bullet
     * active.
     */
    void buildCircles() {
        layout_circles = findViewById(R.id.circles);
        // Clearing first means a redraw after an edit rebuilds the bullets instead of appending a
        // second set.
        layout_circles.removeAllViews();
        for (int i = 0; i < TOTAL_PAGES; i++) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.ic_bullet_inactive);
            int width = getResources().getDimensionPixelSize(R.dimen.bullet_size);
            circle.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            circle.setAdjustViewBounds(true);
            // Padding is in raw pixels, spacing the bullets 10 px apart.
            circle.setPadding(5, 0, 5, 0);
            layout_circles.addView(circle);
        }
        setIndicator(0);
    }

    void setIndicator(int index) {
        // Out-of-range indexes are ignored, and with zero images the loop does nothing; the loop
        // expects layout_circles to hold TOTAL_PAGES children, as buildCircles leaves it.
        if (index < TOTAL_PAGES) {
            for (int i = 0; i < TOTAL_PAGES; i++) {
                ImageView circle = (ImageView) layout_circles.getChildAt(i);
                if (i == index) {
                    circle.setImageResource(R.drawable.ic_bullet_active);
                } else {
                    circle.setImageResource(R.drawable.ic_bullet_inactive);
                }
            }
        }
    }

    /**
     * Report sends the user id and post id; delete sends a relative path that carries the post id
     * as a query parameter.
     */
    void callApi() {
        showLoader();
        if (apiType == 1) {
            call = api.reportPostAPI(sp.getUserId(), postDetails.getId());
        } else if (apiType == 2) {
            call = api.deletePost("postdelete?postid=" + postDetails.getId());
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {

                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            if (apiType == 1) {
                                showSnackbar(layout_main, mainResponse.getMessageWhatHappen());
                                // A successful report only marks the action, so the caller gets
                                // RESULT_OK when the user leaves with back.
                                isPerformed = 1;
                            } else if (apiType == 2) {
                                showToast(mainResponse.getMessageWhatHappen());
                                // A successful delete closes this screen at once and returns
                                // RESULT_OK.
                                setIntent();
                            }
                        } else
                            alertDialog(mainResponse.getMessageWhatHappen());
                    } else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("apiError postAction", "failure");
                alertDialog("Something went wrong. Please try after some time.");
                hideLoader();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_INTENT) {
                int i = data.getIntExtra("action", 0);
                if (i == 1) {
                    // deleted
                    setIntent();
                } else if (i == 2) {
                    isPerformed = 1;
                    // edited
                    callStatus = data.getIntExtra("callStatus", 2);
                    locStatus = data.getIntExtra("locStatus", 2);
                    setDataInViews();
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with an empty intent, closes the screen and plays the slide-down
     * transition.
     */
    void setIntent() {
        setResult(RESULT_OK, new Intent());
        finish();
        exitAnimation();
    }

    /**
     * FragmentStatePagerAdapter makes one ImageItems fragment per image URL in postDetails and may
     * destroy off-screen pages, rebuilding them through getItem.
     */
    private class ScreenSlideAdapter extends FragmentStatePagerAdapter {

        public ScreenSlideAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = ImageItems.newInstance(postDetails.getItemimages().get(position), 0);
            Log.e("required", "" + postDetails.getItemimages().get(position));
            return fragment;

        }

        @Override
        public int getCount() {
            return TOTAL_PAGES;
        }
    }

    /**
     * Called right after finish so the closing transition replaces the default one.
     */
    void exitAnimation() {
        overridePendingTransition(R.anim.stays, R.anim.slide_down);
    }

    /**
     * With no action performed this plays the normal exit; otherwise setIntent sets the result
     * again and plays the slide-down exit.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller never gets it.
        if (isPerformed != 0)
            setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        if (isPerformed == 0)
            exitAnimation();
        else
            setIntent();
    }
}
