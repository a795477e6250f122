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
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.R;
import app.post.mstoo.models.ChatModel;

public class ChatWindowTest extends FlowCase {

    /** The details of a featured post, opened from Home's featured strip. */
    static PostDetails featured(String title) throws Exception {
        Home home = home();
        RecyclerView strip = home.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> strip.getAdapter() != null);
        row(strip, title).findViewById(R.id.constraint_main_item).performClick();
        return follow(home, PostDetails.class);
    }

    static int messages(ChatWindow chat) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** The menu once the chat has loaded (it is set up 300 ms after the load). */
    static MenuItem item(ChatWindow chat, int id) {
        idleFor(300);
        return ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void choose(ChatWindow chat, int id) {
        chat.onOptionsItemSelected(item(chat, id));
    }

    @Test
    public void chatWithTheOwnerOfAPost() throws Exception {
        loginAsRavi();
        PostDetails post = featured("iPhone 11 for rent");
        post.findViewById(R.id.layout_message).performClick();
        ChatWindow chat = follow(post, ChatWindow.class);
        waitUntil(() -> messages(chat) == 1);
        assertEquals("Asha Verma", text(chat, R.id.toolbar_title));

        chat.findViewById(R.id.img_send).performClick();
        assertTrue(shows(chat, "Please type message."));
        type(chat, R.id.edt_message, "Can I pick it up on Saturday?");
        chat.findViewById(R.id.img_send).performClick();
        waitUntil(() -> messages(chat) == 2);
        assertEquals("", text(chat, R.id.edt_message));
        chat.findViewById(R.id.img_question).performClick();
        ListView questions = chat.findViewById(R.id.lv_question);
        assertEquals(View.VISIBLE, questions.getVisibility());
        questions.performItemClick(null, 1, 1);
        waitUntil(() -> messages(chat) == 3);
        assertEquals("Is it available?", ((ChatModel) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getItem(2)).getMessage());

        assertFalse(item(chat, R.id.mi_loc_enable).isVisible());
        assertFalse(item(chat, R.id.mi_loc).isVisible());
        choose(chat, R.id.mi_call);
        assertEquals("+919876543210", next(chat).getData().getSchemeSpecificPart());
        choose(chat, R.id.mi_report);
        confirm("Do you want to report this user?");
        waitUntil(chat::isFinishing);
        assertEquals("Thanks, the user has been reported.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
    }

    @Test
    public void ownerSharesThePlaceThenBlocksAndUnblocks() throws Exception {
        loginAsAsha();
        PostDetails post = featured("iPhone 11 for rent");
        assertEquals("1 REPLY", text(post, R.id.tv_replies));
        post.findViewById(R.id.tv_replies).performClick();
        SellingMessages replies = follow(post, SellingMessages.class);
        RecyclerView rows = replies.findViewById(R.id.rv_messages);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, "Ravi Kumar").findViewById(R.id.layout_item).performClick();
        Intent toChat = started(replies, ChatWindow.class);
        ChatWindow chat = start(ChatWindow.class, toChat);
        waitUntil(() -> messages(chat) == 1);

        assertEquals("Location Enable", item(chat, R.id.mi_loc_enable).getTitle());
        choose(chat, R.id.mi_loc_enable);
        confirm("Do you want to share location with this user?");
        waitUntil(() -> "Location shared with this user.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Location Disable", item(chat, R.id.mi_loc_enable).getTitle());
        choose(chat, R.id.mi_call);
        assertEquals("Phone Number sharing not allowed by this user", ShadowToast.getTextOfLatestToast());

        choose(chat, R.id.mi_block);
        confirm("Do you want to block this user?");
        waitUntil(chat::isFinishing);
        assertEquals("Ravi Kumar is blocked.", ShadowToast.getTextOfLatestToast());
        returnResult(chat, replies, toChat);
        assertEquals(View.VISIBLE, replies.findViewById(R.id.loader).getVisibility());
        waitUntil(() -> replies.findViewById(R.id.loader).getVisibility() == View.GONE);

        row(rows, "Ravi Kumar").findViewById(R.id.layout_item).performClick();
        ChatWindow blocked = follow(replies, ChatWindow.class);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.layout_blocked).getVisibility());
        assertEquals(0, messages(blocked));
        choose(blocked, R.id.mi_block);
        confirm("Do you want to unblock this user?");
        waitUntil(() -> messages(blocked) == 1);
        assertEquals("Ravi Kumar is unblocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, blocked.findViewById(R.id.layout_blocked).getVisibility());
        assertEquals("Block", item(blocked, R.id.mi_block).getTitle());
    }

    @Test
    public void aSharedPlaceOpensFromTheChat() throws Exception {
        api("updateShare", "post_id", "1", "post_creator_id", "1", "user_id", "2", "loc_status", "1");
        loginAsRavi();
        Messages inbox = fromMenu(home(), R.id.tv_message, Messages.class);
        inbox.findViewById(R.id.rb_buying).performClick();
        RecyclerView chats = inbox.findViewById(R.id.rv_messages);
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 1);
        row(chats, "iPhone 11 for rent").findViewById(R.id.layout_item).performClick();
        ChatWindow chat = follow(inbox, ChatWindow.class);
        waitUntil(() -> messages(chat) == 1);
        assertTrue(item(chat, R.id.mi_loc).isVisible());
        choose(chat, R.id.mi_loc);
        PostLocation place = follow(chat, PostLocation.class);
        assertEquals("New Delhi, Delhi, India", text(place, R.id.tv_address));
        assertEquals("28.6139, 77.2090", text(place, R.id.tv_lat_lng));
    }
}
