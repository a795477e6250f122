/*
 * Tests the full featured-posts list after featureAllDelhiPosts has used the backend to mark posts
 * 3 to 11 as featured. The home strip then holds ten titles and the full list holds eleven. The
 * list loads ten at a time, nearest first, from Home's location or from lat/lng extras, and opens
 * PostDetails with a from flag that differs for the logged-in user's own posts. Pull-to-refresh
 * must go back to the first page and still page onward afterwards.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.models.PostsModel;

public class ViewAllFeaturedPostsTest extends AppTestCase {

    /** Asha and Ravi buy coins and put all eleven of their Delhi posts on the featured list. */
    void featureAllDelhiPosts() throws Exception {
        // Both users buy coins first, before the loop below sets 50 order coins on each post.
        for (int user = 1; user <= 2; user++)
            assertTrue(backend("purchasecoin", "user_id", "" + user, "amount", "10", "coin", "100", "txn_id", "t" + user).contains("\"ResponseCode\":true"));
        // Posts 3, 6 and 9 are sent as user 2's and the other six as user 1's; for example, post 7
        // gives 7 % 3 = 1, so it goes to user 1.
        for (int post = 3; post <= 11; post++)
            assertTrue(backend("updatepostoption", "user_id", post % 3 == 0 ? "2" : "1", "post_id", "" + post,
                    "notifycoin", "0", "ordercoin", "50", "distance", "0").contains("\"ResponseCode\":true"));
    }

    @Test
    public void viewAllFromHomeShowsFeaturedPostsInPagesOf10() throws Exception {
        featureAllDelhiPosts();
        loginAsAsha();
        Home home = homeInDelhi();
        RecyclerView strip = home.findViewById(R.id.rv_featured_posts);
        assertEquals(10, titles(strip).size());
        assertTrue(shown(home, R.id.tv_featured_view_all));
        home.findViewById(R.id.tv_featured_view_all).performClick();

        ViewAllFeaturedPosts all = start(ViewAllFeaturedPosts.class, nextStarted(home));
        assertEquals("Featured Posts", text(all, R.id.tv_toolbar_title));
        RecyclerView rv = all.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> titles(rv).size() == 10 && !shown(all, R.id.loader));
        assertEquals("iPhone 11 for rent", titles(rv).get(0)); // nearest first
        // Row 9 is the last of the first page; the second page adds the eleventh post, and then
        // the load-more footer hides.
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 11 && !shown(all, R.id.layout_loadMore));
        assertEquals("Treadmill", titles(rv).get(10));

        // a post opens in PostDetails, as its owner's (Asha's) or as someone else's (Ravi's)
        row(rv, 10).findViewById(R.id.layout_item).performClick();
        Intent details = nextStarted(all);
        assertEquals(PostDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("from", -1));
        // Post 11 was featured as user 1, the logged-in user, and opens with from = 1; row 2 below
        // belongs to someone else and opens with from = 0.
        assertEquals("11", ((PostsModel) details.getSerializableExtra("postDetails")).getId());
        row(rv, 2).findViewById(R.id.layout_item).performClick();
        assertEquals(0, nextStarted(all).getIntExtra("from", -1));
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPageAndStillPages() throws Exception {
        featureAllDelhiPosts();
        // Started without Home, so the location comes in as intent extras.
        ViewAllFeaturedPosts all = start(ViewAllFeaturedPosts.class, new Intent().putExtra("lat", 28.5245).putExtra("lng", 77.2066));
        RecyclerView rv = all.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> titles(rv).size() == 10);
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 11);
        row(rv, 10);

        // onRefresh is called directly rather than through a swipe. The list drops back to ten
        // rows, and row 9 must load the eleventh again, which shows paging restarted from the
        // first page.
        all.onRefresh();
        waitUntil(() -> titles(rv).size() == 10 && !all.swipeRefreshLayout.isRefreshing());
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 11);
    }
}
