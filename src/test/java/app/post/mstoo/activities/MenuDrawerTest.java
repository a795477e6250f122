/*
 * Robolectric tests of the MenuDrawer screen: which items it shows to a logged-in member and to a
 * guest, which screen each item starts, and how the unread-message dot follows a chat push. Each
 * check builds a fresh drawer through menu(), because an item click finishes the drawer it came
 * from, and reads the started intent with nextStarted.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.services.FCMService;
import app.post.mstoo.utils.SharedPref;

public class MenuDrawerTest extends AppTestCase {

    /**
     * Rows that only a logged-in user should see: the guest test expects every one hidden, and the
     * member test expects every one shown.
     */
    static final int[] MEMBER_ITEMS = {R.id.cl_message, R.id.tv_post, R.id.tv_wallet_balance, R.id.tv_earn_coins,
            R.id.tv_refer, R.id.tv_settings};

    @Test
    public void aChatPushShowsTheUnreadDotAndMessagesClearsIt() throws Exception {
        SharedPref sp = loginAsAsha();
        Map<String, String> push = new HashMap<>();
        push.put("action", "2");
        push.put("badge", "1");
        push.put("fromname", "Ravi Kumar");
        push.put("frompic", "");
        push.put("message", "{\"message\":\"Is it free on Sunday?\"}");
        push.put("postDetail", "{\"user_id\":\"1\"}");
        // The push goes through a real FCMService instance before the drawer is built, so the
        // unread flag it leaves in SharedPref is what the dot check below reads.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(push));

        MenuDrawer menu = menu();
        assertTrue(shown(menu, R.id.view_badgeDot));
        for (int id : MEMBER_ITEMS)
            assertTrue(shown(menu, id));
        assertTrue(shown(menu, R.id.tv_home) && shown(menu, R.id.tv_about));
        assertFalse(shown(menu, R.id.tv_login));

        menu.findViewById(R.id.tv_message).performClick();
        Intent messages = nextStarted(menu);
        assertEquals(Messages.class.getName(), messages.getComponent().getClassName());
        assertEquals("menu", messages.getStringExtra("from"));
        // assertEquals on the whole flag set means CLEAR_TOP must be the only flag on this intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, messages.getFlags());
        assertTrue(menu.isFinishing());
        assertFalse(sp.getIsUnreadMessage());
        // A new drawer is built so the dot is read from the cleared preference, not from the old
        // drawer's views.
        assertFalse(shown(menu(), R.id.view_badgeDot));
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        loginAsAsha();
        Object[][] items = {{R.id.tv_message, Messages.class}, {R.id.tv_post, MyPosts.class},
                {R.id.tv_wallet_balance, WalletBalance.class}, {R.id.tv_earn_coins, AdMobVideos.class},
                {R.id.tv_refer, ReferAndEarn.class}, {R.id.tv_settings, AccountSettings.class},
                {R.id.tv_about, AboutUs.class}, {R.id.tv_home, Home.class}};
        for (Object[] item : items) {
            MenuDrawer menu = menu();
            menu.findViewById((Integer) item[0]).performClick();
            Intent next = nextStarted(menu);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertTrue(menu.isFinishing());
            // The started screen must accept the intent the drawer built and must not finish
            // itself on start.
            assertFalse(start((Class<? extends android.app.Activity>) item[1], next).isFinishing());
        }
    }

    @Test
    public void aGuestSeesLoginOnlyAndTheMenuClosesByItsButtonOrBack() throws Exception {
        MenuDrawer menu = menu();
        for (int id : MEMBER_ITEMS)
            assertFalse(shown(menu, id));
        assertTrue(shown(menu, R.id.tv_login));
        menu.findViewById(R.id.tv_login).performClick();
        assertEquals(Login.class.getName(), nextStarted(menu).getComponent().getClassName());
        // the menu stays, so Back from Login returns to it
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.img_close).performClick();
        // Closing is not immediate: the drawer reports finishing only after the clock is advanced,
        // here by 400 ms.
        idleFor(400);
        assertTrue(menu.isFinishing());

        MenuDrawer again = menu();
        again.onBackPressed();
        idleFor(400);
        assertTrue(again.isFinishing());
    }
}
