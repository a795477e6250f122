/*
 * Robolectric tests of PostOptions, where an owner spends coins to feature a post and to notify
 * nearby users. The options helpers open a post's details, check the offer text on its money
 * button, click it and wait until the options body is visible; tier picks a distance row by its
 * label. The tests cover the validation messages, the success path back to Home, and the hand-off
 * to PricePopup when coins run short.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class PostOptionsTest extends AppTestCase {

    /** The options screen of the user's post, opened from its details in the feed. */
    static PostOptions options(Home home, String title, String offer) throws Exception {
        return options(open(home, title), offer);
    }

    static PostOptions options(PostDetails post, String offer) throws Exception {
        // The offer text tells the two states apart: Make post on featured list before featuring,
        // Notify nearby users after.
        assertEquals(offer, text(post, R.id.tv_trf_money));
        click(post, R.id.tv_trf_money);
        PostOptions options = follow(PostOptions.class);
        waitUntil(() -> visibility(options, R.id.ll_main) == View.VISIBLE);
        return options;
    }

    static void tier(PostOptions options, String km) {
        // Clicks the ll_parent of the distance row whose text matches km, such as 25 Kms.
        click(options.findViewById(R.id.rv_list_container), km, R.id.ll_parent);
    }

    @Test
    public void featureAPostAndNotifyUsersNearby() throws Exception {
        loginAsAsha();
        PostOptions options = options(home(), "Swift hatchback", "Make post on featured list");
        assertEquals("It will require 50 coins to put this post on the featured list.",
                text(options, R.id.tv_required_coins_for_post_order));
        RecyclerView tiers = options.findViewById(R.id.rv_list_container);
        assertEquals(4, tiers.getAdapter().getItemCount());
        click(options, R.id.btn_proceed);
        // With neither switch on, proceeding only shows this message.
        assertTrue(shows(options, "Please select at least one option to proceed"));

        ((Switch) options.findViewById(R.id.switch_post_order)).setChecked(true);
        tier(options, "25 Kms");
        // Choosing a tier turns the notify switch on by itself.
        assertTrue(((Switch) options.findViewById(R.id.switch_notify_users)).isChecked());
        click(options, R.id.btn_proceed);
        // Ravi lives about 19 km from the post.
        waitUntil(() -> "Your post is now featured. 1 nearby users notified.".equals(toast()));

        // After success Home is started, and its featured list must then hold the post.
        Home home = feed(follow(Home.class));
        RecyclerView featured = home.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> featured.getAdapter() != null && hasRow(featured, "Swift hatchback"));
        options = options(home, "Swift hatchback", "Notify nearby users");
        // A featured post no longer offers the featuring card, only notifying.
        assertEquals(View.GONE, visibility(options, R.id.cv_post_order));
    }

    @Test
    public void shortOfCoinsOpensThePricePopup() throws Exception {
        loginAsRavi();
        PostOptions options = options(home(), "Study table", "Make post on featured list");
        ((Switch) options.findViewById(R.id.switch_post_order)).setChecked(true);
        tier(options, "50 Kms");
        click(options, R.id.btn_proceed);
        PricePopup popup = follow(PricePopup.class);
        // The popup sets the 100-coin balance against a 110-coin total, which leaves 10 to add;
        // clicking the wallet-coins box then makes the full 110 due.
        assertEquals("100 coins", text(popup, R.id.tv_coin_balance));
        assertEquals("60 coins", text(popup, R.id.tv_notify_users_coins));
        assertEquals("110 coins", text(popup, R.id.tv_total_coins));
        assertEquals("Add 10 more coins to continue.", text(popup, R.id.tv_add_coins_text));
        click(popup, R.id.cb_wallet_coins);
        assertEquals("Add 110 more coins to continue.", text(popup, R.id.tv_add_coins_text));
        click(popup, R.id.btn_purchase_coins);
        Intent buy = started(PurchaseCoins.class);
        assertEquals("post_options", buy.getStringExtra("GO_TO"));
        // PurchaseCoins is told to come back to PostOptions for post 9, the Study table post.
        assertEquals("9", buy.getStringExtra("POST_ID"));
    }

    @Test
    public void notifyingNeedsAChosenDistance() throws Exception {
        loginAsAsha();
        PostOptions options = options(featured(home(), "iPhone 11 for rent"), "Notify nearby users");
        assertEquals(View.GONE, visibility(options, R.id.cv_post_order));

        Switch notify = options.findViewById(R.id.switch_notify_users);
        notify.setChecked(true);
        click(options, R.id.btn_proceed);
        assertTrue(shows(options, "Please select a distance to notify users"));
        // Neither refusal starts any screen.
        assertNull(pending());

        tier(options, "5 Kms");
        notify.setChecked(false);
        click(options, R.id.btn_proceed);
        assertTrue(shows(options, "Please select at least one option to proceed"));
        assertNull(pending());
    }
}
