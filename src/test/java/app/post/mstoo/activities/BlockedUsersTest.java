/*
 * Tests BlockedUsers, reached from AccountSettings, against a server where user 1 has blocked two
 * users. Tapping a row unblocks it, and the row goes once the server answers. An empty list swaps
 * the RecyclerView for the no-data panel, while being offline or losing the server shows the
 * no-internet panel. That panel's retry repeats the pending load or unblock. A fresh screen
 * confirms the server kept the unblocks.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Blocked users: BlockedUsers lists them; a tap unblocks. */
public class BlockedUsersTest extends AppTestCase {

    /** Asha blocks Ravi and a third user, as ChatWindow's block does. */
    void seedTwoBlocked() throws Exception {
        // Signing up a third user makes user id 3 available to block; status 1 blocks, and status
        // 2, used later, unblocks.
        backend("signup", "name", "Meera Shah", "phone", "9000000001", "password", "secret3", "country_code", "91");
        backend("blockuser", "user_id", "1", "block_users_id", "2", "status", "1");
        backend("blockuser", "user_id", "1", "block_users_id", "3", "status", "1");
    }

    @Test
    public void listTwoUnblockBothThenTheEmptyPanel() throws Exception {
        seedTwoBlocked();
        loginAsAsha();
        MenuDrawer menu = menu();
        click(menu, R.id.tv_settings);
        AccountSettings settings = follow(AccountSettings.class);
        click(settings, R.id.btn_blocked);
        BlockedUsers blocked = follow(BlockedUsers.class);
        assertEquals("Blocked Users", text(blocked, R.id.tv_toolbar_title));
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 2);
        assertEquals("Ravi Kumar", ((TextView) row(blocked, R.id.rv_blocked, 0, R.id.tv_name)).getText());
        // Rows come back in the order the blocks were made: user 2 first, user 3 second.
        assertEquals("Meera Shah", ((TextView) row(blocked, R.id.rv_blocked, 1, R.id.tv_name)).getText());

        row(blocked, R.id.rv_blocked, 0, R.id.tv_block).performClick();
        // The row goes only after the server confirms, so the test waits for the count.
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 1);
        assertEquals("Meera Shah", ((TextView) row(blocked, R.id.rv_blocked, 0, R.id.tv_name)).getText());
        row(blocked, R.id.rv_blocked, 0, R.id.tv_block).performClick();
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 0);
        assertTrue(shows(blocked, "No blocked users."));
        assertEquals(View.GONE, blocked.findViewById(R.id.rv_blocked).getVisibility());

        BlockedUsers again = start(BlockedUsers.class, new Intent()); // the stand-in kept the unblocks
        waitUntil(() -> again.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertTrue(shows(again, "No blocked users."));
    }

    @Test
    public void offlineShowsRetryWhichLoadsTheList() throws Exception {
        seedTwoBlocked();
        loginAsAsha();
        online(false);
        BlockedUsers blocked = start(BlockedUsers.class, new Intent());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.no_internet).getVisibility());
        assertEquals(0, count(blocked, R.id.rv_blocked));

        online(true);
        click(blocked, R.id.btn_retry);
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 2);
        assertEquals(View.GONE, blocked.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void retriedRefusedAndFailedUnblocksKeepTheList() throws Exception {
        seedTwoBlocked();
        loginAsAsha();
        BlockedUsers blocked = start(BlockedUsers.class, new Intent());
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 2);
        online(false);
        row(blocked, R.id.rv_blocked, 0, R.id.tv_block).performClick();
        // Offline, the tap shows the no-internet panel instead of removing the row.
        assertTrue(shown(blocked, R.id.no_internet));
        online(true);
        click(blocked, R.id.btn_retry);
        // Retry repeats the unblock itself, not just a reload, so one row remains.
        waitUntil(() -> count(blocked, R.id.rv_blocked) == 1);
        assertTrue(shown(blocked, R.id.rv_blocked));

        // Meera is unblocked meanwhile from her chat, so the server refuses this unblock.
        backend("blockuser", "user_id", "1", "block_users_id", "3", "status", "2");
        row(blocked, R.id.rv_blocked, 0, R.id.tv_block).performClick();
        waitUntil(() -> alert(blocked) != null);
        // A refusal names the user in an alert, keeps the row and never shows the empty panel.
        assertEquals("Meera Shah is not blocked.", alert(blocked));
        assertTrue(shown(blocked, R.id.rv_blocked));
        assertFalse(shown(blocked, R.id.no_data));

        server.stop();
        row(blocked, R.id.rv_blocked, 0, R.id.tv_block).performClick();
        // An unreachable server is shown with the same panel as being offline.
        waitUntil(() -> shown(blocked, R.id.no_internet));
    }
}
