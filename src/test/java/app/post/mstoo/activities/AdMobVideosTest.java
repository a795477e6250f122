package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class AdMobVideosTest extends AppTestCase {

    /**
     * Home → menu → Earn coins → AdMobVideos: the rewarded video credits 10 coins; the
     * alert stays on screen after the user closes the video, until Yes plays another or No opens
     * the wallet.
     */
    @Test
    public void rewardedVideoCreditsCoins() throws Exception {
        loginAsAsha();
        MenuDrawer menu = menu();
        click(menu, R.id.tv_earn_coins);
        Intent intent = nextStarted(menu);
        assertEquals(AdMobVideos.class.getName(), intent.getComponent().getClassName());
        AdMobVideos videos = start(AdMobVideos.class, intent);
        waitUntil(() -> dialogText() != null);
        assertEquals("Coins added. Your balance is now 210 coins. Do you want to watch another video?", dialogText());
        idleFor(RewardedVideoAd.LENGTH); // the user closes the video
        assertNull(nextStarted(videos));

        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick(); // another video
        waitUntil(() -> dialogText() != null && dialogText().contains("220 coins"));
        idleFor(RewardedVideoAd.LENGTH);
        assertNull(nextStarted(videos));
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
        online(false);
        AdMobVideos videos = start(AdMobVideos.class, new Intent());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.no_internet).getVisibility());
        assertEquals("No internet connection.", text(videos, R.id.tv_text));
        assertNull(dialogText());

        online(true);
        videos.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> dialogText() != null && dialogText().contains("210 coins"));
        assertEquals(View.GONE, videos.findViewById(R.id.no_internet).getVisibility());
    }
}
