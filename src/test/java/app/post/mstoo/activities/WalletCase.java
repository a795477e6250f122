package app.post.mstoo.activities;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Helpers of the wallet, coin and push tests: the menu path, snackbars, backend seeding. */
public abstract class WalletCase extends AppTestCase {

    /** Home → the toolbar's menu button → MenuDrawer → the item: the Intent the item starts. */
    protected static Intent fromMenu(int item) {
        Home home = start(Home.class, new Intent());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        Intent menu = nextStarted(home);
        assertEquals(MenuDrawer.class.getName(), menu.getComponent().getClassName());
        MenuDrawer drawer = start(MenuDrawer.class, menu);
        drawer.findViewById(item).performClick();
        return nextStarted(drawer);
    }

    /** Home's feed near a picked place (Connaught Place, Delhi), as SmokeTest loads it. */
    protected static Home homeFeed() throws Exception {
        final Home home = start(Home.class, new Intent());
        home.findViewById(R.id.ll_toolbar_title).performClick();
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 28.6139).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2090)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "Connaught Place, Delhi"));
        waitUntil(() -> count(home, R.id.rv_posts) > 0);
        return home;
    }

    /** Lays the list out and clicks the row that shows the text: the Intent that starts. */
    protected static Intent clickRowWithText(Activity a, int list, String text) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        View v = findText(rv, text);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        return nextStarted(a);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The answer of a paid Paytm order, which the SDK stand-in never gives. */
    protected static Bundle paid(String txnId) {
        Bundle b = new Bundle();
        b.putString("STATUS", "TXN_SUCCESS");
        b.putString("TXNID", txnId);
        return b;
    }

    /** Seeds data through the backend's HTTP API, as another job of the app would. */
    protected void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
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

    /** The message of the showing AlertDialog (BaseActivity.alertDialog), or null. */
    protected static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out so its rows exist, then clicks the row's view with the given id. */
    protected static void clickRow(Activity a, int list, int row, int id) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }
}
