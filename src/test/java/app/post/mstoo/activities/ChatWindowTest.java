/*
 * Exercises ChatWindow from three ways in: a post's message button, the owner's reply list and the
 * Messages inbox. Tests send typed and canned messages, then use the toolbar menu to call, report,
 * share the location and block. item waits out the delay before the menu exists, and choose calls
 * onOptionsItemSelected directly. Confirmations go through a yes/no dialog, server failures are
 * made by stopping the server, and a second post opened during a chat arrives through onNewIntent.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.models.ChatModel;

public class ChatWindowTest extends AppTestCase {

    /** The menu once the chat has loaded (it is set up 300 ms after the load). */
    static MenuItem item(ChatWindow chat, int id) {
        // Without this idle the toolbar menu is still empty and findItem returns null.
        idleFor(300);
        return ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void choose(ChatWindow chat, int id) {
        // Calling the handler directly skips the toolbar's own click path.
        chat.onOptionsItemSelected(item(chat, id));
    }

    @Test
    public void chatWithTheOwnerOfAPost() throws Exception {
        loginAsRavi();
        PostDetails post = featured(home(), "iPhone 11 for rent");
        click(post, R.id.layout_message);
        ChatWindow chat = follow(ChatWindow.class);
        // The chat opens with the one seeded message.
        waitUntil(() -> messages(chat) == 1);
        assertEquals("Asha Verma", text(chat, R.id.toolbar_title));

        click(chat, R.id.img_send);
        // An empty message is refused locally and sends nothing.
        assertTrue(shows(chat, "Please type message."));
        type(chat, R.id.edt_message, "Can I pick it up on Saturday?");
        click(chat, R.id.img_send);
        waitUntil(() -> messages(chat) == 2);
        // Clicking position 1 in the canned questions sends a third message, which the check reads
        // at adapter index 2.
        click(chat, R.id.img_question);
        ((ListView) chat.findViewById(R.id.lv_question)).performItemClick(null, 1, 1);
        waitUntil(() -> messages(chat) == 3);
        assertEquals("Is it available?", ((ChatModel) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getItem(2)).getMessage());

        assertFalse(item(chat, R.id.mi_loc_enable).isVisible());
        // The buyer sees neither location item here.
        assertFalse(item(chat, R.id.mi_loc).isVisible());
        choose(chat, R.id.mi_call);
        // The dial intent carries the owner's number with its country code as the URI's
        // scheme-specific part.
        assertEquals("+919876543210", started().getData().getSchemeSpecificPart());
        choose(chat, R.id.mi_report);
        confirm("Do you want to report this user?");
        waitUntil(chat::isFinishing);
        assertEquals("Thanks, the user has been reported.", toast());
        // Reporting closes the chat with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
    }

    @Test
    public void ownerSharesThePlaceThenBlocksAndUnblocks() throws Exception {
        loginAsAsha();
        PostDetails post = featured(home(), "iPhone 11 for rent");
        // The owner sees the reply count, here the one seeded chat.
        assertEquals("1 REPLY", text(post, R.id.tv_replies));
        click(post, R.id.tv_replies);
        SellingMessages replies = follow(SellingMessages.class);
        RecyclerView rows = replies.findViewById(R.id.rv_messages);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        click(rows, "Ravi Kumar", R.id.layout_item);
        Intent toChat = started(ChatWindow.class);
        ChatWindow chat = start(ChatWindow.class, toChat);
        waitUntil(() -> messages(chat) == 1);

        assertEquals("Location Enable", item(chat, R.id.mi_loc_enable).getTitle());
        choose(chat, R.id.mi_loc_enable);
        confirm("Do you want to share location with this user?");
        waitUntil(() -> "Location shared with this user.".equals(toast()));
        // After a confirmed share, the same item turns into the disable action.
        assertEquals("Location Disable", item(chat, R.id.mi_loc_enable).getTitle());
        choose(chat, R.id.mi_call);
        // The buyer hides their number, so the owner's call only toasts.
        assertEquals("Phone Number sharing not allowed by this user", toast());

        choose(chat, R.id.mi_block);
        confirm("Do you want to block this user?");
        waitUntil(chat::isFinishing);
        assertEquals("Ravi Kumar is blocked.", toast());
        returnResult(chat, replies, toChat);
        // The block result makes SellingMessages reload, with its loader showing until the list
        // answers.
        assertEquals(View.VISIBLE, visibility(replies, R.id.loader));
        waitUntil(() -> visibility(replies, R.id.loader) == View.GONE);

        click(rows, "Ravi Kumar", R.id.layout_item);
        ChatWindow blocked = follow(ChatWindow.class);
        assertEquals(View.VISIBLE, visibility(blocked, R.id.layout_blocked));
        // A blocked chat shows the blocked panel and no messages.
        assertEquals(0, messages(blocked));
        choose(blocked, R.id.mi_block);
        confirm("Do you want to unblock this user?");
        // Unblocking reloads the single message and turns the menu item back to Block.
        waitUntil(() -> messages(blocked) == 1);
        assertEquals("Ravi Kumar is unblocked.", toast());
        assertEquals(View.GONE, visibility(blocked, R.id.layout_blocked));
        assertEquals("Block", item(blocked, R.id.mi_block).getTitle());
    }

    @Test
    public void aSharedPlaceOpensFromTheChat() throws Exception {
        // Seeded before login: post 1's owner shares its place with user 2, so mi_loc shows for
        // that user.
        backend("updateShare", "post_id", "1", "post_creator_id", "1", "user_id", "2", "loc_status", "1");
        loginAsRavi();
        Messages inbox = fromMenu(home(), R.id.tv_message, Messages.class);
        click(inbox, R.id.rb_buying);
        RecyclerView chats = inbox.findViewById(R.id.rv_messages);
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 1);
        click(chats, "iPhone 11 for rent", R.id.layout_item);
        ChatWindow chat = follow(ChatWindow.class);
        waitUntil(() -> messages(chat) == 1);
        assertTrue(item(chat, R.id.mi_loc).isVisible());
        choose(chat, R.id.mi_loc);
        PostLocation place = follow(PostLocation.class);
        assertEquals("New Delhi, Delhi, India", text(place, R.id.tv_address));
        assertEquals("28.6139, 77.2090", text(place, R.id.tv_lat_lng));
    }

    @Test
    public void aCancelledOrFailedToggleKeepsItsState() throws Exception {
        loginAsAsha();
        SellingMessages replies = start(SellingMessages.class, new Intent().putExtra("postId", "1"));
        RecyclerView rows = replies.findViewById(R.id.rv_messages);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        click(rows, "Ravi Kumar", R.id.layout_item);
        ChatWindow chat = follow(ChatWindow.class);
        waitUntil(() -> messages(chat) == 1);
        // Done twice because each No must leave the item on share; had the first one flipped it,
        // the second dialog would ask something else.
        for (int i = 0; i < 2; i++) {
            choose(chat, R.id.mi_loc_enable);
            assertEquals("Do you want to share location with this user?", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        }

        server.stop();
        choose(chat, R.id.mi_block);
        confirm("Do you want to block this user?");
        // Blocking fails with the server stopped, and the loader still clears.
        waitUntil(() -> visibility(chat, R.id.loader) == View.GONE);
        chat.sendBroadcast(new Intent("shareStatus").putExtra("locStatus", "2")); // a share status push
        // Even after the share-status broadcast, the menu still offers Block, because the failed
        // block was never applied.
        assertEquals("Block", item(chat, R.id.mi_block).getTitle());
    }

    @Test
    public void aNewChatInTheWindowShowsOnlyItsOwnMessages() throws Exception {
        loginAsRavi();
        Home home = home();
        click(featured(home, "iPhone 11 for rent"), R.id.layout_message);
        ChatWindow chat = follow(ChatWindow.class);
        waitUntil(() -> messages(chat) == 1);
        click(featured(home, "Dell laptop"), R.id.layout_message);
        // The second post's intent goes to the running window, which must drop the first chat's
        // message.
        chat.onNewIntent(started(ChatWindow.class));
        assertEquals("Asha Verma", text(chat, R.id.toolbar_title));
        waitUntil(() -> visibility(chat, R.id.loader) == View.GONE);
        // The new chat has no messages yet, so none from the first may remain.
        assertEquals(0, messages(chat));
    }
}
