package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Steps shared by the post, chat and inbox flows: the screens the app leads through. */
abstract class FlowCase extends AppTestCase {

    static void loginAsRavi() {
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData("2", "Ravi Kumar", "ravi@example.com", "",
                "9123456780", "91", true, "Noida", "28.5355", "77.3910", false);
    }

    /** Home, the launcher, with its feed around a picked place. */
    static Home home() throws Exception {
        return feed(start(Home.class, new Intent()));
    }

    /** Picks the place in Home's toolbar and waits for the feed. */
    static Home feed(Home home) throws Exception {
        home.findViewById(R.id.ll_toolbar_title).performClick();
        pickPlace(home);
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return home;
    }

    /** A post's details, opened from Home's feed. */
    static PostDetails open(Home home, String title) {
        click(home.findViewById(R.id.rv_posts), title, R.id.layout_item);
        return follow(home, PostDetails.class);
    }

    /** A post's details, opened from Home's featured strip. */
    static PostDetails featured(Home home, String title) throws Exception {
        RecyclerView strip = home.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> strip.getAdapter() != null);
        click(strip, title, R.id.constraint_main_item);
        return follow(home, PostDetails.class);
    }

    static int messages(ChatWindow chat) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The next intent started, past permission requests, or null. */
    static Intent pending(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = nextStarted(from);
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
            i = nextStarted(from);
        return i;
    }

    static Intent next(Activity from) {
        Intent i = pending(from);
        assertNotNull("nothing started from " + from, i);
        return i;
    }

    /** The picker the screen opened answers with Connaught Place. */
    static void pickPlace(Activity screen) {
        Intent picker = next(screen);
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 28.6139)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2090).putExtra(PlacePicker.EXTRA_ADDRESS, "Connaught Place, Delhi"));
    }

    /** The next screen started, which must be the given one. */
    static Intent started(Activity from, Class<?> screen) {
        Intent i = next(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return start(screen, started(from, screen));
    }

    /** Hands the finished child's result to the parent that started it with i. */
    static void returnResult(Activity child, Activity parent, Intent i) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(i, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The toolbar's menu button opens MenuDrawer, whose item opens a screen. */
    static <T extends Activity> T fromMenu(Activity screen, int item, Class<T> target) {
        Toolbar tb = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < tb.getChildCount(); i++)
            if (tb.getChildAt(i) instanceof ImageButton)
                tb.getChildAt(i).performClick();
        MenuDrawer menu = follow(screen, MenuDrawer.class);
        press(menu, item);
        return follow(menu, target);
    }

    /** The row at pos, the list laid out tall enough to hold it. */
    static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The first row showing the text. */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (find(row(rv, i), text) != null)
                return row(rv, i);
        return null;
    }

    static boolean hasRow(RecyclerView rv, String text) {
        return row(rv, text) != null;
    }

    static TextView find(View v, String text) {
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

    /** Whether the screen shows the text, e.g. in a snackbar. */
    static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(a.getWindow().getDecorView(), text) != null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The two-button dialog on screen: checks its question and answers yes. */
    static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        d.findViewById(R.id.yes).performClick();
    }

    /** Touches v at (20, y) for ms milliseconds, with the looper's clock moving on meanwhile. */
    static void touch(View v, int y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        idleFor(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 20, y, 0));
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Seeds data another job would create through the stand-in's HTTP API, as multipart fields;
     * a field named image1 goes as a photo file.
     */
    String api(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append(fields[i].equals("image1") ? "\"; filename=\"a.jpg" : "").append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write((body + "--b--\r\n").getBytes("UTF-8"));
        }
        String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("\"ResponseCode\":true"));
        return answer;
    }

    /** Clicks the view id in the first row showing the text. */
    static void click(RecyclerView rv, String text, int id) {
        row(rv, text).findViewById(id).performClick();
    }

    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void press(View v, int id) {
        v.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
