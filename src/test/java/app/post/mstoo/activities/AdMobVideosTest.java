package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.post.mstoo.R;

public class AdMobVideosTest extends WalletCase {

    private static String shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Job 19: Home → menu → Earn coins → AdMobVideos: the rewarded video credits 10 coins. */
    @Test
    public void rewardedVideoCreditsCoins() throws Exception {
        loginAsAsha();
        Intent intent = fromMenu(R.id.tv_earn_coins);
        assertEquals(AdMobVideos.class.getName(), intent.getComponent().getClassName());
        AdMobVideos videos = start(AdMobVideos.class, intent);
        waitUntil(() -> shownDialog() != null);
        assertEquals("Coins added. Your balance is now 210 coins. Do you want to watch another video?", shownDialog());

        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick(); // another video
        waitUntil(() -> shownDialog() != null && shownDialog().contains("220 coins"));
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Intent last = nextStarted(videos);
        assertEquals(WalletBalance.class.getName(), last.getComponent().getClassName());
        final WalletBalance wallet = start(WalletBalance.class, last);
        waitUntil(() -> count(wallet, R.id.rv_history) == 3);
        assertEquals("220", text(wallet, R.id.tv_coinValue));
    }

    /** Offline: no video, the retry panel says so; retry once online plays the video. */
    @Test
    public void offlineShowsRetryThenPlays() throws Exception {
        loginAsAsha();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AdMobVideos videos = start(AdMobVideos.class, new Intent());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.no_internet).getVisibility());
        assertEquals("No internet connection.", text(videos, R.id.tv_text));
        assertNull(shownDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        videos.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> shownDialog() != null && shownDialog().contains("210 coins"));
        assertEquals(View.GONE, videos.findViewById(R.id.no_internet).getVisibility());
    }
}
