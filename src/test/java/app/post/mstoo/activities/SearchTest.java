/*
 * Exercises the search screen opened from Home's toolbar item. An empty query is rejected through
 * a snackbar. A query fills the list ten rows at a time, and a further page is requested when the
 * last row comes into view. A new query replaces the results or shows the empty panel. The tests
 * also cover the offline panel with retry, and the reload after PostDetails returns RESULT_OK.
 * openSearch and search are the shared steps: the first starts Home and then the intent it fired,
 * and the second types a query and submits it through the keyboard's search action.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class SearchTest extends AppTestCase {

    static Search openSearch() {
        Home home = startHome();
        // Robolectric does not launch the activity Home asks for, so Search is started by hand
        // from the intent Home fired.
        shadowOf(home).clickMenuItem(R.id.search);
        return start(Search.class, nextStarted(home));
    }

    static void search(Search s, String text) {
        EditText edit = s.findViewById(R.id.edt_search);
        edit.setText(text);
        // Submits through the editor's search action, the same path a keyboard's search key takes,
        // rather than through a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromHomeFindsPostsInPagesAndOpensOne() throws Exception {
        loginAsAsha();
        Search s = openSearch();
        assertEquals("Search", text(s, R.id.tv_toolbar_title));
        s.findViewById(R.id.img_search).performClick();
        waitUntil(() -> s.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Please enter something to search.", text(s, android.support.design.R.id.snackbar_text));

        // every post says "available in Delhi"
        search(s, "  delhi ");
        RecyclerView rv = s.findViewById(R.id.rv_search);
        waitUntil(() -> titles(rv).size() == 10 && !shown(s, R.id.loader));
        assertEquals("Camping tent", titles(rv).get(0));
        // Bringing row 9, the last of the first page, into view requests page two. Two more rows
        // make 12, and the load-more footer hides once they arrive.
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 12 && !shown(s, R.id.layout_loadMore));
        assertEquals("iPhone 11 for rent", titles(rv).get(11));

        row(rv, 11).findViewById(R.id.layout_item).performClick();
        Intent details = nextStarted(s);
        assertEquals(PostDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("from", -1));
    }

    @Test
    public void aNewSearchStartsAgainAndNoMatchShowsTheEmptyPanel() throws Exception {
        Search s = openSearch();
        RecyclerView rv = s.findViewById(R.id.rv_search);
        search(s, "delhi");
        waitUntil(() -> titles(rv).size() == 10);
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 12);

        // A new query replaces the twelve rows instead of adding to them, leaving the single
        // match.
        search(s, "sofa");
        waitUntil(() -> titles(rv).size() == 1);
        assertEquals(Arrays.asList("Three seater sofa"), titles(rv));

        search(s, "xyz");
        waitUntil(() -> shown(s, R.id.no_data));
        assertEquals("No posts found.", text(s, R.id.tv_data));
        assertFalse(shown(s, R.id.rv_search));

        // Searching again after the empty panel brings the list back and paging restarts at the
        // first ten rows, with row 9 again loading the second page.
        search(s, "delhi");
        waitUntil(() -> titles(rv).size() == 10 && shown(s, R.id.rv_search));
        assertFalse(shown(s, R.id.no_data));
        row(rv, 9);
        waitUntil(() -> titles(rv).size() == 12);
    }

    @Test
    public void offlineRetryAndAPostDeletedFromDetailsReloadsTheResults() throws Exception {
        loginAsAsha();
        Search s = openSearch();
        // While offline, the no-internet panel is already shown when search returns, with no wait
        // needed.
        online(false);
        search(s, "bike");
        assertTrue(shown(s, R.id.no_internet));
        online(true);
        s.findViewById(R.id.btn_retry).performClick();
        RecyclerView rv = s.findViewById(R.id.rv_search);
        waitUntil(() -> titles(rv).size() == 1 && !shown(s, R.id.loader));
        assertFalse(shown(s, R.id.no_internet));

        // Asha opens her bike post and deletes it there (PostDetails answers RESULT_OK)
        row(rv, 0).findViewById(R.id.layout_item).performClick();
        Intent details = nextStarted(s);
        // Post 5 is removed on the server with a plain HTTP DELETE. Search then gets RESULT_OK for
        // the details request, and its reload finds no match and shows the empty panel.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "postdelete?postid=5").openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
        shadowOf(s).receiveResult(details, Activity.RESULT_OK, new Intent());
        waitUntil(() -> shown(s, R.id.no_data) && !shown(s, R.id.loader));
        assertEquals(0, titles(rv).size());
    }
}
