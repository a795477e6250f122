/*
 * Tests Home's feed: the toolbar, the featured strip and the paged post list for a chosen place,
 * the prompts a guest sees, offline and retry handling, pull-to-refresh, the empty panel with its
 * wider-search button, and adapter rows that are bound twice. Posts are added or changed through
 * backend calls to the local server, places are set with pickPlace or homeInDelhi, and the static
 * Home.loadingCount is polled down to zero before any check on loaded lists. Pages hold 10 posts,
 * and at the end of the posts a button offers a search over a larger radius.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.adapters.FeaturedPostsAdapter;
import app.post.mstoo.adapters.PostsAdapter;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.SharedPref;
import backend.BackendServer;

public class HomeTest extends AppTestCase {

    @Test
    public void startShowsToolbarListsAndAddButtonAndTheMenuOpens() throws Exception {
        Home home = startHome();
        assertEquals("Your Location", text(home, R.id.tv_toolbar_title));
        assertNotNull(home.findViewById(R.id.rv_featured_posts));
        assertNotNull(home.findViewById(R.id.rv_posts));
        FloatingActionButton add = home.findViewById(R.id.fab_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        // no Play services here: Home asks for the location permission and goes no further
        assertEquals(home.PERMISSION_REQUEST_CODE_LOC, shadowOf(home).getLastRequestedPermission().requestCode);

        // a guest who taps add is asked to log in first
        add.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to continue.", shadowOf(dialog).getMessage());
        // Accepting the login prompt sends the guest to Login; idle lets the click finish before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());

        navButton(home).performClick();
        Intent menu = nextStarted(home);
        assertEquals(MenuDrawer.class.getName(), menu.getComponent().getClassName());
        // The drawer intent must carry both RevealX and RevealY extras.
        assertTrue(menu.hasExtra("RevealX") && menu.hasExtra("RevealY"));
        MenuDrawer drawer = start(MenuDrawer.class, menu);
        // The drawer's root layout is shown only after it opens, so the test waits for it before
        // checking guest-only items.
        waitUntil(() -> shown(drawer, R.id.root_layout));
        assertTrue(shown(drawer, R.id.tv_login));
        assertFalse(shown(drawer, R.id.tv_wallet_balance));
    }

    @Test
    public void feedNearAPickedPlacePagesAndOffersAWiderSearch() throws Exception {
        // Ravi's posts 71 km (Rohtak), 169 km (Agra) and 70 km (Meerut) from Saket, newest last
        String[][] far = {{"Rotary hammer", "28.8955", "76.6066"}, {"Bench grinder", "27.1767", "78.0081"}, {"Tile cutter", "28.9845", "77.7064"}};
        // Adds three posts by user 2 in category 4 and subcategory 10, all farther than 50 km from
        // Saket, so the first pages near Saket stay as seeded.
        for (String[] post : far)
            backend("addpost", "user_id", "2", "cat_id", "4", "subCat_id", "10", "title", post[0], "description", post[0],
                    "lat", post[1], "lng", post[2], "daily", "100", "image1", "jpg");
        SharedPref sp = loginAsAsha();
        Home home = homeInDelhi();
        assertEquals("Saket, New Delhi", text(home, R.id.tv_toolbar_title));
        // the place is saved on the server and on the phone
        assertTrue(backend("login", "email", "asha@example.com", "password", "secret1")
                .contains("\"location_name\":\"Saket, New Delhi\",\"lat\":\"28.5245\",\"lng\":\"77.2066\""));
        assertEquals("28.5245", sp.getLat());
        assertEquals("Saket, New Delhi", sp.getLocationName());

        RecyclerView featured = home.findViewById(R.id.rv_featured_posts);
        assertEquals(Arrays.asList("iPhone 11 for rent", "Dell laptop"), titles(featured)); // nearest first
        // With only two featured posts there is nothing more to show, so "view all" is hidden.
        assertFalse(shown(home, R.id.tv_featured_view_all));
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        assertEquals("iPhone 11 for rent", titles(rv).get(0));
        assertTrue(shown(home, R.id.cl_near_you_posts));

        // the end of the list loads the next page of 10 (here the last post) ...
        NestedScrollView nsv = home.findViewById(R.id.nsv);
        scrollToEnd(nsv);
        // The first page held 10, and the second page adds the one remaining nearby post: 10 + 1 =
        // 11.
        waitUntil(() -> titles(rv).size() == 11 && Home.loadingCount == 0);
        assertEquals("Treadmill", titles(rv).get(10));
        // ... and at the end of all posts offers a wider search
        scrollToEnd(nsv);
        waitUntil(() -> shown(home, R.id.tv_view_more));
        assertEquals("Search within 100 km", text(home, R.id.tv_view_more));
        home.findViewById(R.id.tv_view_more).performClick();
        // the wider search adds just the posts between 50 and 100 km, nearest first, each once
        waitUntil(() -> titles(rv).size() > 11 && Home.loadingCount == 0);
        // Within 100 km the Tile cutter (70 km) comes before the Rotary hammer (71 km); the Bench
        // grinder at 169 km stays out.
        assertEquals(Arrays.asList("Tile cutter", "Rotary hammer"), titles(rv).subList(11, titles(rv).size()));
        // 13 distinct titles equal 11 + 2, so the wider search repeated none of the posts already
        // listed.
        assertEquals(13, new HashSet<>(titles(rv)).size());
    }

    @Test
    public void offlineRetryAndPullToRefresh() throws Exception {
        // Offline from the start, picking a place shows the no_internet panel and a snackbar
        // instead of the post list.
        online(false);
        Home home = startHome();
        click(home, R.id.ll_toolbar_title);
        pickPlace(home, 28.5245, 77.2066, "Saket, New Delhi");
        assertTrue(shown(home, R.id.no_internet));
        assertFalse(shown(home, R.id.cl_near_you_posts));
        waitUntil(() -> home.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("No internet connection", text(home, android.support.design.R.id.snackbar_text));

        online(true);
        home.findViewById(R.id.btn_retry).performClick();
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> titles(rv).size() == 10 && Home.loadingCount == 0);
        assertFalse(shown(home, R.id.no_internet));
        assertFalse(shown(home, R.id.loader));
        // a guest's place names the toolbar but is not stored as the user's location
        SharedPref sp = new SharedPref(home);
        assertEquals("Saket, New Delhi", sp.getLocationName());
        // For a guest only the place name is kept; the latitude stays empty.
        assertEquals("", sp.getLat());

        // Ravi's post becomes featured meanwhile; pulling to refresh shows it
        assertTrue(backend("updatepostoption", "user_id", "2", "post_id", "3", "notifycoin", "0", "ordercoin", "50", "distance", "0").contains("\"ResponseCode\":true"));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        // onRefresh is called directly; the swipe layout shows refreshing until the reload
        // finishes.
        home.onRefresh();
        assertTrue(swipe.isRefreshing());
        RecyclerView featured = home.findViewById(R.id.rv_featured_posts);
        waitUntil(() -> titles(featured).size() == 3 && Home.loadingCount == 0);
        assertEquals("Canon DSLR camera", titles(featured).get(2)); // the farthest of the three
        assertFalse(swipe.isRefreshing());
        // The refresh reloads only page one, so the list is back to 10 posts.
        assertEquals(10, titles(rv).size());
    }

    @Test
    public void aPlaceWithNoPostsShowsTheEmptyPanelAndTheWiderSearchFindsTheFarPost() throws Exception {
        loginAsAsha();
        Home home = homeInDelhi();
        // Lonavala: the nearest post is the tent in Mumbai, 66 km away
        click(home, R.id.ll_toolbar_title);
        pickPlace(home, 18.7546, 73.4062, "Lonavala, Maharashtra");
        // The nearest post is 66 km from Lonavala, past the 50 km radius, so the empty panel shows
        // and the button offers 100 km, which does reach it.
        waitUntil(() -> shown(home, R.id.no_data) && Home.loadingCount == 0);
        assertEquals("No posts found near you.", text(home, R.id.tv_data));
        assertFalse(shown(home, R.id.cl_near_you_posts));
        assertFalse(shown(home, R.id.cl_featured_posts));
        assertEquals("Search within 100 km", text(home, R.id.tv_view_more));

        home.findViewById(R.id.tv_view_more).performClick();
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        waitUntil(() -> Home.loadingCount == 0);
        assertEquals(Arrays.asList("Camping tent"), titles(rv));
        assertTrue(shown(home, R.id.cl_near_you_posts));
        assertFalse(shown(home, R.id.no_data));
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgainAtTheEnd() throws Exception {
        Home home = homeInDelhi();
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        NestedScrollView nsv = home.findViewById(R.id.nsv);
        // the server is down when the end of the list asks for the next page, then back
        int port = server.port();
        // The page request at the end of the list fails while the server is down.
        server.stop();
        scrollToEnd(nsv);
        waitUntil(() -> Home.loadingCount == 0);
        // The server restarts on the same port so the app's address still reaches it.
        server = BackendServer.start(port);
        // Scrolling back to the top and then to the end again makes a new end-of-list event, which
        // asks for the failed page again.
        nsv.scrollTo(0, 0);
        scrollToEnd(nsv);
        waitUntil(() -> titles(rv).size() == 11 && Home.loadingCount == 0);
        assertEquals("Treadmill", titles(rv).get(10));
    }

    /** A row bound to the first post, then recycled for the second; what it shows and opens. */
    @SuppressWarnings("unchecked")
    static String rebound(RecyclerView.Adapter a, Home home, int[] clicked) {
        // One view holder is made with item 0's view type and bound to post 0 and then to post 1,
        // so anything left from the first bind would still show.
        RecyclerView.ViewHolder row = a.createViewHolder(home.findViewById(R.id.rv_posts), a.getItemViewType(0));
        a.bindViewHolder(row, 0);
        a.bindViewHolder(row, 1);
        // The clickable view inside the row differs by adapter: layout_item for PostsAdapter and
        // constraint_main_item for the featured adapter.
        row.itemView.findViewById(a instanceof PostsAdapter ? R.id.layout_item : R.id.constraint_main_item).performClick();
        return ((TextView) row.itemView.findViewById(R.id.tv_price_range)).getText() + " opens " + clicked[0];
    }

    @Test
    public void aRecycledRowShowsAndOpensAPostSentWithoutADailyPrice() throws Exception {
        // Gson reads this single-quoted JSON because fromJson on a string is lenient; the third %s
        // adds a daily price or leaves the field out.
        String json = "{'id':'%s','title':'%s','date_created':'2020-01-01 10:00:00','fixed_price':'',%s'weekly':'','monthly':'','itemimages':[]}";
        ArrayList<PostsModel> posts = new ArrayList<>();
        posts.add(new Gson().fromJson(String.format(json, "1", "Drill", "'daily':'100',"), PostsModel.class));
        posts.add(new Gson().fromJson(String.format(json, "2", "Ladder", ""), PostsModel.class));
        Home home = startHome();
        int[] clicked = {-1};
        PostsAdapter feed = new PostsAdapter(home, posts, 1, true);
        feed.setOnItemClickListener(p -> clicked[0] = p);
        // " opens 1" means the Ladder row shows an empty price, not the Drill's 100, and the click
        // reports position 1.
        assertEquals(" opens 1", rebound(feed, home, clicked));
        FeaturedPostsAdapter strip = new FeaturedPostsAdapter(home, posts, 1);
        strip.setOnItemClickListener((p, from) -> clicked[0] = p);
        assertEquals(" opens 1", rebound(strip, home, clicked));
    }
}
