/*
 * Robolectric tests of the message inbox opened from the drawer. The selling side groups chats by
 * post, leads to the people who wrote about a post and then to one chat; the buying side lists
 * chats on other users' posts. Chats and blocks are seeded through backend before login, and each
 * list check waits for its asynchronous load with waitUntil.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class MessagesTest extends AppTestCase {

    /**
     * Messages and SellingMessages both keep their list under rv_messages, so one helper serves
     * both screens.
     */
    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rv_messages);
    }

    @Test
    public void inboxListsChatsByPostAndOpensThem() throws Exception {
        // Seeds one chat from user 2 to user 1, so the inbox and the reply count below have
        // something to show.
        backend("chat", "from_id", "2", "to_id", "1", "post_id", "4", "message", "Is the car free on Sunday?");
        loginAsAsha();
        Messages inbox = fromMenu(home(), R.id.tv_message, Messages.class);
        RecyclerView posts = list(inbox);
        waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        assertNotNull(find(row(posts, 0), "Swift hatchback"));
        assertNotNull(find(row(posts, 1), "iPhone 11 for rent"));
        assertNotNull(find(row(posts, 1), "1 reply"));

        click(posts, "iPhone 11 for rent", R.id.layout_item);
        Intent toReplies = started(SellingMessages.class);
        // The drill-down carries only the post id as a string extra, here 1 for the iPhone post.
        assertEquals("1", toReplies.getStringExtra("postId"));
        SellingMessages replies = start(SellingMessages.class, toReplies);
        RecyclerView people = list(replies);
        waitUntil(() -> people.getAdapter().getItemCount() == 1);
        View ravi = row(people, "Ravi Kumar");
        assertNotNull(find(ravi, "Hi, is it available this weekend?"));
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.tv_count).getVisibility());

        click(ravi, R.id.layout_item);
        Intent toChat = started(ChatWindow.class);
        ChatWindow chat = start(ChatWindow.class, toChat);
        waitUntil(() -> messages(chat) == 1);
        chat.onBackPressed();
        // Handing the chat's result back to the replies screen makes it reload, so the unread
        // badge can be checked after reading.
        returnResult(chat, replies, toChat);
        // Read now: the unread count is gone after the reload.
        waitUntil(() -> row(people, 0).findViewById(R.id.tv_count).getVisibility() == View.INVISIBLE);

        // The same user has no chats on the buying tab, so the empty panel and its text appear.
        click(inbox, R.id.rb_buying);
        waitUntil(() -> visibility(inbox, R.id.no_data) == View.VISIBLE);
        assertEquals("No messages yet.", text(inbox, R.id.tv_data));
    }

    @Test
    public void chatsStartedOnOthersPostsOpenTheChat() throws Exception {
        backend("chat", "from_id", "2", "to_id", "1", "post_id", "4", "message", "Is the car free on Sunday?");
        backend("chat", "from_id", "1", "to_id", "2", "post_id", "1", "message", "Yes, it is.");
        // Asha blocks Ravi after answering him.
        backend("blockuser", "user_id", "1", "block_users_id", "2", "status", "1");
        loginAsRavi();
        Messages inbox = fromMenu(home(), R.id.tv_message, Messages.class);
        click(inbox, R.id.rb_buying);
        RecyclerView chats = list(inbox);
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2);
        View iphone = row(chats, "iPhone 11 for rent");
        assertNotNull(find(iphone, "Yes, it is."));
        // The badge of 1 counts the single reply from the post owner.
        assertNotNull(find(iphone.findViewById(R.id.tv_count), "1"));

        click(iphone, R.id.layout_item);
        ChatWindow chat = follow(ChatWindow.class);
        assertEquals("Asha Verma", text(chat, R.id.toolbar_title));
        waitUntil(() -> messages(chat) == 2);
        type(chat, R.id.edt_message, "Why not?");
        click(chat, R.id.img_send);
        // The send is refused because of the seeded block, and the count check after it shows the
        // refused message was not added.
        waitUntil(() -> shows(chat, "You can't send messages to this user."));
        assertEquals(2, messages(chat));
    }
}
