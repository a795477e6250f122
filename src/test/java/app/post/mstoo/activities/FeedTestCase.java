package app.post.mstoo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Helpers for the screens around Home's feed: places, rows as the user sees them, the network. */
public abstract class FeedTestCase extends AppTestCase {

    /** Home keeps its count of feed requests in a static field; a test that ended mid-request must not leave it to the next. */
    @Before
    public void resetFeedCount() {
        Home.loadingCount = 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar title and answers the place picker it starts. */
    static void pickPlace(Home home, double lat, double lng, String address) {
        home.findViewById(R.id.ll_toolbar_title).performClick();
        Intent picker = nextStarted(home);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, lat)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, lng).putExtra(PlacePicker.EXTRA_ADDRESS, address));
    }

    /** Home as the launcher starts it; its request for the location permission is set aside. */
    static Home startHome() {
        Home home = start(Home.class, new Intent());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(home).getAction());
        return home;
    }

    /** Home at a picked place in Delhi, once its feed has loaded. */
    static Home homeInDelhi() throws Exception {
        Home home = startHome();
        pickPlace(home, 28.5245, 77.2066, "Saket, New Delhi");
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> titles(rv).size() == 10 && Home.loadingCount == 0);
        return home;
    }

    /** Every row of the list, bound as the list binds it when scrolled to. */
    static List<View> rows(RecyclerView rv) {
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
    static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv))
            if (row.findViewById(id) != null)
                texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    static List<String> titles(RecyclerView rv) {
        return texts(rv, R.id.tv_title);
    }

    /** The row on screen at the position, after scrolling to it. */
    static View row(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollToEnd(NestedScrollView nsv) {
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The toolbar's navigation button: the menu icon, or Up. */
    static View navButton(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Posts a form to the backend stand-in, for data that other jobs would create. */
    String backend(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
