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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Steps shared by the post, chat and inbox flows: the screens the app leads through. */
abstract class FlowCase extends AppTestCase {

    static void loginAsRavi() {
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData("2", "Ravi Kumar", "ravi@example.com", "",
                "9123456780", "91", true, "Noida", "28.5355", "77.3910", false);
    }

    static Intent place() {
        return new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 28.6139).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2090)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "Connaught Place, Delhi");
    }

    /** Home (the launcher) with its feed loaded around a picked place, as SmokeTest does. */
    static Home home() throws Exception {
        Home home = start(Home.class, new Intent());
        return feed(home);
    }

    /** Picks the place in Home's toolbar and waits for the feed. */
    static Home feed(Home home) throws Exception {
        home.findViewById(R.id.ll_toolbar_title).performClick();
        pickPlace(home);
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The next intent the activity started, past permission requests, or null. */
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
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, place());
    }

    /** The next screen the activity started, which must be the given one. */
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

    /** Home's toolbar menu button opens MenuDrawer; its item with the given id opens a screen. */
    static <T extends Activity> T fromMenu(Activity screen, int item, Class<T> target) {
        Toolbar tb = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < tb.getChildCount(); i++)
            if (tb.getChildAt(i) instanceof ImageButton)
                tb.getChildAt(i).performClick();
        MenuDrawer menu = follow(screen, MenuDrawer.class);
        menu.findViewById(item).performClick();
        return follow(menu, target);
    }

    /** The row view of the list at pos, after laying the list out tall enough to hold it. */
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
        throw new AssertionError("no row shows " + text);
    }

    static boolean hasRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (find(row(rv, i), text) != null)
                return true;
        return false;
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

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Seeds data another job would create, through the stand-in's HTTP API (form fields). */
    String api(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; )
                b.write(n);
            String answer = b.toString("UTF-8");
            assertTrue(answer, answer.contains("\"ResponseCode\":true"));
            return answer;
        }
    }
}
