package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class SmokeTest extends AppTestCase {
    @Test
    public void homeFeed() throws Exception {
        loginAsAsha();
        final Home home = start(Home.class, new Intent());
        home.findViewById(R.id.ll_toolbar_title).performClick();
        Intent picker = nextStarted(home);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 28.6139).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.2090)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "Connaught Place, Delhi"));
        final RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        System.out.println("ITEMS " + rv.getAdapter().getItemCount());
    }
}
