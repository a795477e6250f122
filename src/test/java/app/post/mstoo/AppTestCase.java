package app.post.mstoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import app.post.mstoo.activities.ChatWindow;
import app.post.mstoo.activities.CropImage;
import app.post.mstoo.activities.Home;
import app.post.mstoo.activities.MenuDrawer;
import app.post.mstoo.activities.PostDetails;
import app.post.mstoo.activities.VerifyOtp;
import app.post.mstoo.utils.SharedPref;
import backend.BackendServer;

/**
 * Base of the app's tests: starts the backend stand-in on a free port and points the app at it
 * through the base.url setting, as the README says; and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** What a screen starts when it asks for a permission. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    protected BackendServer server;

    @Before
    public void startBackend() {
        // Retrofit and OkHttp pick their Android platform, which answers on the main looper as on
        // a device, from this property, which the JVM under Robolectric does not set.
        System.setProperty("java.vm.name", "Dalvik");
        server = BackendServer.start(0);
        System.setProperty("base.url", server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Home keeps its count of feed requests in a static field; a test that ended mid-request must not leave it to the next. */
    @Before
    public void resetFeedCount() throws Exception {
        loadingCount().setInt(null, 0);
    }

    /** Home.loadingCount: package-private, and this base lies outside Home's package, so reached through reflection. */
    private static Field loadingCount() throws Exception {
        Field f = Home.class.getDeclaredField("loadingCount");
        f.setAccessible(true);
        return f;
    }

    /** Home's feed requests under way. */
    private static int feedRequests() throws Exception {
        return loadingCount().getInt(null);
    }

    // ---- the main looper

    /** Idles the main looper until the condition holds: Retrofit answers arrive on it. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the condition did not hold within 10 s");
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- users

    protected static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the seeded user Asha (id 1) as Login does after she logs in. */
    protected static SharedPref loginAsAsha() {
        SharedPref sp = new SharedPref(application());
        sp.saveUserData("1", "Asha Verma", "asha@example.com", "", "9876543210", "91", true,
                "Delhi", "28.6139", "77.2090", true);
        return sp;
    }

    /** Stores the seeded user Ravi (id 2) as Login does after he logs in. */
    protected static SharedPref loginAsRavi() {
        SharedPref sp = new SharedPref(application());
        sp.saveUserData("2", "Ravi Kumar", "ravi@example.com", "", "9123456780", "91", true,
                "Noida", "28.5355", "77.3910", false);
        return sp;
    }

    // ---- screens and the Intents that start them

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(application(), screen)).setup().get();
    }

    /**
     * The Intent started last, or null, taken off the list. Robolectric keeps one list of started
     * Intents for the whole app and hands out the latest first.
     */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Intent started last, past permission requests (Home's for the location, say), or null. */
    protected static Intent pending() {
        idle();
        Intent i = shadowOf(application()).getNextStartedActivity();
        while (i != null && REQUEST_PERMISSIONS.equals(i.getAction()))
            i = shadowOf(application()).getNextStartedActivity();
        return i;
    }

    /** The Intent started last, past permission requests; waits for it (answers come on the main looper). */
    protected static Intent started() {
        Intent[] found = new Intent[1];
        try {
            waitUntil(() -> (found[0] = pending()) != null);
        } catch (Exception e) {
            throw new AssertionError("nothing was started", e);
        }
        return found[0];
    }

    /** The screen started last, past permission requests, which must be the given one. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen that the app has just started, as the system would. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        return start(screen, started(screen));
    }

    /** Whether the app has (still) started the screen; empties the list of started Intents. */
    protected static boolean startedAgain(Class<? extends Activity> screen) {
        boolean any = false;
        for (Intent i; (i = shadowOf(application()).getNextStartedActivity()) != null; )
            any |= i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        return any;
    }

    /** Hands the finished child's result to the parent that started it with i. */
    protected static void returnResult(Activity child, Activity parent, Intent i) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(i, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- Home, its menu and its feed

    /** Home as the launcher starts it; its request for the location permission is set aside. */
    protected static Home startHome() {
        Home home = start(Home.class, new Intent());
        assertEquals(REQUEST_PERMISSIONS, nextStarted(home).getAction());
        return home;
    }

    /** The toolbar's navigation button: the menu icon, or Up. */
    protected static View navButton(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /** The menu as the screen's toolbar button opens it, once revealed. */
    protected static MenuDrawer menu(Activity screen) throws Exception {
        navButton(screen).performClick();
        MenuDrawer menu = follow(MenuDrawer.class);
        waitUntil(() -> shown(menu, R.id.root_layout));
        return menu;
    }

    /** The menu as Home's toolbar button opens it. */
    protected static MenuDrawer menu() throws Exception {
        return menu(startHome());
    }

    /** The screen's menu button opens MenuDrawer, whose item opens a screen. */
    protected static <T extends Activity> T fromMenu(Activity screen, int item, Class<T> target) throws Exception {
        click(menu(screen), item);
        return follow(target);
    }

    /** The place picker that the screen has opened answers with the place. */
    protected static void pickPlace(Activity screen, double lat, double lng, String address) {
        Intent picker = started();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, lat)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, lng).putExtra(PlacePicker.EXTRA_ADDRESS, address));
    }

    /** The place picker that the screen has opened answers with Connaught Place. */
    protected static void pickPlace(Activity screen) {
        pickPlace(screen, 28.6139, 77.2090, "Connaught Place, Delhi");
    }

    /** Picks the place in Home's toolbar and waits for the feed there. */
    protected static Home feed(Home home, double lat, double lng, String address) throws Exception {
        click(home, R.id.ll_toolbar_title);
        pickPlace(home, lat, lng, address);
        waitUntil(() -> count(home, R.id.rv_posts) > 0 && feedRequests() == 0);
        return home;
    }

    /** Picks Connaught Place in Home's toolbar and waits for the feed there. */
    protected static Home feed(Home home) throws Exception {
        return feed(home, 28.6139, 77.2090, "Connaught Place, Delhi");
    }

    /** Home, the launcher, with its feed around Connaught Place. */
    protected static Home home() throws Exception {
        return feed(startHome());
    }

    /** Home, the launcher, with its feed around Saket, New Delhi. */
    protected static Home homeInDelhi() throws Exception {
        return feed(startHome(), 28.5245, 77.2066, "Saket, New Delhi");
    }

    /** Home, the launcher, with its feed around Dilshad Garden, Delhi, where the nearest post is Asha's Treadmill. */
    protected static Home homeAtTheTreadmill() throws Exception {
        return feed(startHome(), 28.7139, 77.3090, "Dilshad Garden, Delhi");
    }

    /** A post's details, opened from Home's feed. */
    protected static PostDetails open(Home home, String title) {
        click(home.findViewById(R.id.rv_posts), title, R.id.layout_item);
        return follow(PostDetails.class);
    }

    /** A post's details, opened from Home's featured strip. */
    protected static PostDetails featured(Home home, String title) throws Exception {
        RecyclerView strip = home.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> strip.getAdapter() != null);
        click(strip, title, R.id.constraint_main_item);
        return follow(PostDetails.class);
    }

    // ---- views

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    protected static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    protected static boolean shown(Activity a, int id) {
        return visibility(a, id) == View.VISIBLE;
    }

    /** The view in v, or v itself, that is shown with exactly this text, or null. */
    protected static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown())
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Whether a view of the activity's window (a snackbar too) shows exactly this text. */
    protected static boolean shows(Activity a, String text) {
        idle();
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** Touches v at (20, y) for ms milliseconds, with the looper's clock moving on meanwhile. */
    protected static void touch(View v, int y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        idleFor(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 20, y, 0));
    }

    protected static void scrollToEnd(NestedScrollView nsv) {
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
    }

    // ---- lists

    protected static int count(Activity a, int recyclerId) {
        RecyclerView rv = a.findViewById(recyclerId);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The messages of the chat. */
    protected static int messages(ChatWindow chat) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** Every row of the list, bound as the list binds it when scrolled to. */
    protected static List<View> rows(RecyclerView rv) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The texts of the rows' views with this id (an ad row has none). */
    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv))
            if (row.findViewById(id) != null)
                texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    protected static List<String> titles(RecyclerView rv) {
        return texts(rv, R.id.tv_title);
    }

    /** The row on screen at the position, after scrolling to it as the user does (near the end of a paged list, that loads the next page). */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        try {
            waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        } catch (Exception e) {
            throw new AssertionError("no row at " + position, e);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view of the list's row, after scrolling to it. */
    protected static View row(Activity a, int recyclerId, int position, int viewId) {
        return row(a.findViewById(recyclerId), position).findViewById(viewId);
    }

    /** The first row showing the text, or null. */
    protected static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (find(row(rv, i), text) != null)
                return row(rv, i);
        return null;
    }

    protected static boolean hasRow(RecyclerView rv, String text) {
        return row(rv, text) != null;
    }

    /** Clicks the view id in the first row showing the text. */
    protected static void click(RecyclerView rv, String text, int id) {
        row(rv, text).findViewById(id).performClick();
    }

    // ---- dialogs, snackbars, toasts

    /** The message of the alert dialog that the activity shows last, or null. */
    protected static String alert(Activity a) {
        List<String> all = alerts(a, true);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * The messages of the alert dialogs that the activity has shown (or still shows), less the
     * one that Play services' own clients (VerifyOtp's SmsRetriever) show when it is missing.
     */
    protected static List<String> alerts(Activity a, boolean showing) {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity))
                c = ((ContextWrapper) c).getBaseContext();
            if (c == a && d instanceof AlertDialog && (d.isShowing() || !showing)) {
                String message = shadowOf((AlertDialog) d).getMessage().toString();
                if (!message.contains("without Google Play services"))
                    messages.add(message);
            }
        }
        return messages;
    }

    /** The message of the app's yes/no dialog (its tv_message) while it shows, or null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
    }

    /** The yes/no dialog on screen: checks its question and answers yes. */
    protected static void confirm(String question) {
        assertEquals(question, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbar(Activity a) {
        TextView t = find(a.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static TextView find(View v, int id) {
        if (v.getId() == id && v.isShown())
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), id);
                if (t != null)
                    return t;
            }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the network and the backend stand-in

    protected static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Sends fields to the stand-in's HTTP API as a multipart POST (a field named image1 goes as a
     * photo file), for data that another part of the app would create; the answer must be a
     * success, and is returned.
     */
    protected String backend(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append(fields[i].equals("image1") ? "\"; filename=\"a.jpg" : "").append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write((body + "--b--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        String answer;
        try (InputStream in = c.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(answer, answer.contains("\"ResponseCode\":true"));
        return answer;
    }

    /** The code the stand-in has sent by SMS to the phone number: what the user reads. */
    @SuppressWarnings("unchecked")
    protected String sentOtp(String phone) throws Exception {
        Object store = field(server, "store");
        for (Object user : ((Map<Integer, Object>) field(store, "users")).values())
            if (phone.equals(field(user, "phone")))
                return (String) field(user, "otp");
        return null;
    }

    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The answer of a paid Paytm order, which the SDK stand-in never gives. */
    protected static Bundle paid(String txnId) {
        Bundle b = new Bundle();
        b.putString("STATUS", "TXN_SUCCESS");
        b.putString("TXNID", txnId);
        return b;
    }

    // ---- signing up and the profile

    /** Taps keys of VerifyOtp's keypad: digits, 'x' delete, 'k' OK. */
    protected static void keys(VerifyOtp verify, String keys) {
        for (char c : keys.toCharArray())
            row(verify, R.id.digitList, c == 'x' ? 9 : c == 'k' ? 11 : c == '0' ? 10 : c - '1', R.id.pinLayout).performClick();
    }

    /** The SMS that Play services hands to the app once it has read it (SMS_RETRIEVED). */
    protected static void sms(String text) {
        application().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
    }

    /**
     * Taps the profile picture, picks a picture from the gallery and crops it (or cancels the
     * crop), as the user does; the caller gets CropImage's result.
     */
    protected static void pickPhoto(Activity screen, boolean crop) throws Exception {
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.img_profile);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.gallery).performClick();
        Intent gallery = nextStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = started(CropImage.class);
        CropImage cropper = start(CropImage.class, cropIntent);
        click(cropper, crop ? R.id.btn_crop : R.id.btn_cancel);
        shadowOf(screen).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), null);
    }
}
