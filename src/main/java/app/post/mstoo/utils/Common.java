package app.post.mstoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.activities.Login;
import app.post.mstoo.activities.MenuDrawer;
import app.post.mstoo.models.IdName;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: toolbars, images, server dates, checks and the login
 * prompt. Server dates are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Common {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /*--------------------------------Toolbar--------------------------------*/

    /**
     * The title goes into tv_toolbar_title, not the action bar title. With showUp false the
     * navigation button is the menu icon and opens MenuDrawer, revealed from the button's centre;
     * with showUp true it is Up, which the screen handles as android.R.id.home. The fourth flag is
     * true at every call and changes nothing.
     */
    public static void set_toolbar_with_home(String title, final Activity activity, Toolbar toolbar, boolean show, boolean showUp) {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
        ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).setText(title);

        // Set after the action bar options, which would otherwise clear the icon again.
        if (!showUp) {
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    activity.startActivity(new Intent(activity, MenuDrawer.class)
                            .putExtra("RevealX", location[0] + v.getWidth() / 2)
                            .putExtra("RevealY", location[1] + v.getHeight() / 2));
                }
            });
        }
    }

    /**
     * Title in tv_toolbar_title and an Up button; the screen handles android.R.id.home. The flag
     * is true at every call and changes nothing.
     */
    public static void set_toolbar_with_back(String title, Activity activity, Toolbar toolbar, boolean show) {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).setText(title);
    }

    /**
     * Returns the title last written by set_toolbar_with_home.
     */
    public static String getToolbarAddress(Toolbar toolbar) {
        return ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    public static void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, Activity activity) {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
    }

    /*--------------------------------Images--------------------------------*/

    /**
     * Loads the URL into a round image. A null or empty URL clears the view.
     */
    public static void setCircularImageView(SimpleDraweeView imageView, String url) {
        imageView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        imageView.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /**
     * Shows the progress bar until the load ends, whether it succeeds or fails. "no_image" (a post
     * without images) is loaded as no request, which fails at once and leaves the failure image.
     * Type 1, the full-screen viewer, fits the whole image; any other type crops it to fill.
     */
    public static void setImageWithProgress(SimpleDraweeView imageView, final ProgressBar progressBar, String url, int type) {
        progressBar.setVisibility(View.VISIBLE);
        imageView.getHierarchy().setActualImageScaleType(type == 1 ? ScalingUtils.ScaleType.FIT_CENTER : ScalingUtils.ScaleType.CENTER_CROP);
        imageView.getHierarchy().setFailureImage(R.drawable.ic_placeholder);
        Uri uri = url == null || url.equals("no_image") ? null : Uri.parse(url);
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(imageView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .build());
    }

    public static Drawable getCircleDrawable(Activity activity, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * Blocking download, so call it off the main thread. Returns null when the download fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*--------------------------------Checks and device--------------------------------*/

    /**
     * true when the text holds more than blanks.
     */
    public static boolean ValidateEditText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String DeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Message with Login, which opens the login screen, and Cancel, which only closes.
     */
    public static void alertDialogTwo(final Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, Login.class));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /*--------------------------------Dates--------------------------------*/

    private static Date parseServerTime(String dateTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(dateTime);
    }

    /**
     * Type 2, the only one callers pass: "Just now", "5 minutes ago" or "3 hours ago" for today,
     * "Yesterday", and "12 Mar 2019" before that, all by the device's calendar. Each day gets a
     * text of its own, so the chat can use it as the day header. Text that does not parse is
     * returned as it is.
     */
    public static String getDateDiffString(String dateTime, int type) {
        try {
            Date date = parseServerTime(dateTime);
            Calendar then = Calendar.getInstance();
            then.setTime(date);
            Calendar day = Calendar.getInstance();
            if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                long minutes = (day.getTimeInMillis() - date.getTime()) / (60 * 1000);
                if (minutes < 1)
                    return "Just now";
                if (minutes < 60)
                    return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
                long hours = minutes / 60;
                return hours + (hours == 1 ? " hour ago" : " hours ago");
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
            if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
                return "Yesterday";
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * Format 6, the only one callers pass, is the device-time time of day, e.g. "04:05 PM".
     */
    public static String convertDateFormat(String dateTime, int format) {
        try {
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(parseServerTime(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * The same "yyyy-MM-dd HH:mm:ss" text moved from UTC to the device's zone.
     */
    public static String deviceTime(String dateTime) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(parseServerTime(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * getName() is the day ("yyyy-MM-dd") of a deviceTime text.
     */
    public static IdName returnDate(String deviceTime) {
        IdName idName = new IdName();
        idName.setName(deviceTime.split(" ")[0]);
        return idName;
    }
}
