/*
 * Exercises the filter screen that Home starts from its menu: picking a category and its
 * subcategories, price type checkboxes, and the price and radius seek bars, then handing the
 * result back so Home reloads its feed. The helpers open Filter the way Home starts it, tap list
 * rows by position, pass the result to Home through Robolectric shadows, and read which
 * subcategory rows are ticked. The tests cover a narrowed feed, a reopened filter that shows the
 * last choice and a reset that clears it, the radius fallback and the wider-search cap, a failed
 * category load, and a category with no subcategories.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class FilterTest extends AppTestCase {

    /** Opens Filter from Home's menu, as Home starts it, once its categories have loaded. */
    static Filter openFilter(Home home) throws Exception {
        // The menu click makes Home start Filter for a result; nextStarted takes that intent, so
        // Filter is built with the extras Home actually sent.
        shadowOf(home).clickMenuItem(R.id.mi_filter);
        Filter filter = start(Filter.class, nextStarted(home));
        RecyclerView cats = filter.findViewById(R.id.rv_categories);
        // Waits for all five categories to render and the loader to hide; tapping any earlier
        // would find an empty list.
        waitUntil(() -> texts(cats, R.id.tv_cat_name).size() == 5 && !shown(filter, R.id.loader));
        return filter;
    }

    /**
     * Positions count from zero, so position 1 of rv_categories is Vehicles and positions 0 and 1
     * of its subcategories are Cars and Bikes.
     */
    static void tap(Filter filter, int list, int position) throws Exception {
        row(filter.findViewById(list), position).findViewById(R.id.layout_item).performClick();
    }

    /** Hands Filter's result back to Home, as the system does when Filter finishes. */
    static void apply(Home home, Filter filter, int button) {
        // Robolectric does not deliver results by itself, so the helper checks that the button
        // finished Filter with RESULT_OK.
        filter.findViewById(button).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // It then pairs Home's pending for-result intent with Filter's result intent, and
        // receiveResult passes them to Home as the system would.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(filter).getResultIntent());
    }

    /**
     * A row counts as checked when its tick icon is VISIBLE; names are returned in row order, for
     * example Cars and Bikes after tapping sub rows 0 and 1.
     */
    static List<String> checked(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rv))
            if (row.findViewById(R.id.iv_cat_checked).getVisibility() == View.VISIBLE)
                names.add(((android.widget.TextView) row.findViewById(R.id.tv_cat_name)).getText().toString());
        return names;
    }

    @Test
    public void filterByCategorySubCategoriesAndDailyPriceReloadsHome() throws Exception {
        loginAsAsha();
        Home home = homeInDelhi();
        Filter filter = openFilter(home);
        assertEquals(Arrays.asList("Electronics", "Vehicles", "Furniture", "Tools", "Sports"),
                texts(filter.findViewById(R.id.rv_categories), R.id.tv_cat_name));
        tap(filter, R.id.rv_categories, 1);
        assertEquals("Vehicles", text(filter, R.id.tv_selected_cat_name));
        assertEquals(Arrays.asList("Cars", "Bikes", "Bicycles"), texts(filter.findViewById(R.id.rv_sub_categories), R.id.tv_cat_name));
        tap(filter, R.id.rv_sub_categories, 0);
        tap(filter, R.id.rv_sub_categories, 1);
        ((CheckBox) filter.findViewById(R.id.cb_daily)).setChecked(true);
        ((SeekBar) filter.findViewById(R.id.sb_price)).setProgress(260);
        // The price label shows the seek bar progress unchanged, so progress 260 reads "260".
        assertEquals("260", text(filter, R.id.tv_price));
        apply(home, filter, R.id.layout_apply);

        // Swift (250 a day) and the Royal Enfield (300 a day) are the cars and bikes; 260 a day keeps the Swift
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        // Home.loadingCount is static and must fall to zero, meaning every feed request has
        // finished, before the single remaining title is compared.
        waitUntil(() -> titles(rv).size() == 1 && Home.loadingCount == 0);
        assertEquals(Arrays.asList("Swift hatchback"), titles(rv));
        // With a filter applied, the featured strip is hidden.
        assertFalse(shown(home, R.id.cl_featured_posts));
    }

    @Test
    public void filterOpensWithTheChoiceAppliedAndResetClearsIt() throws Exception {
        Home home = homeInDelhi();
        Filter filter = openFilter(home);
        tap(filter, R.id.rv_categories, 1);
        tap(filter, R.id.rv_sub_categories, 0);
        tap(filter, R.id.rv_sub_categories, 1);
        ((CheckBox) filter.findViewById(R.id.cb_weekly)).setChecked(true);
        apply(home, filter, R.id.layout_apply);
        RecyclerView rv = home.findViewById(R.id.rv_posts);
        // only the Swift has a weekly price
        waitUntil(() -> titles(rv).size() == 1 && Home.loadingCount == 0);

        Filter again = openFilter(home);
        assertEquals("Vehicles", text(again, R.id.tv_selected_cat_name));
        // The reopened Filter restores the category, the ticked subcategories and the weekly box
        // from what Home passes it.
        assertEquals(Arrays.asList("Cars", "Bikes"), checked(again.findViewById(R.id.rv_sub_categories)));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_weekly)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_daily)).isChecked());
        // The radius was never moved in this test, so it sits at 50 and its label reads "50 KM".
        assertEquals(50, ((SeekBar) again.findViewById(R.id.sb_radius)).getProgress());
        assertEquals("50 KM", text(again, R.id.tv_distance));

        apply(home, again, R.id.layout_reset);
        // Reset still returns RESULT_OK, and its result intent sets the distance back to "50";
        // Home then reloads the unfiltered first page of 10 and shows the featured strip again.
        assertEquals("50", shadowOf(again).getResultIntent().getStringExtra("distance"));
        waitUntil(() -> titles(rv).size() == 10 && Home.loadingCount == 0);
        assertTrue(shown(home, R.id.cl_featured_posts));
    }

    @Test
    public void aRadiusOfZeroMeans50KmAndTheWiderSearchStopsAt500() throws Exception {
        Home home = homeInDelhi();
        Filter filter = openFilter(home);
        // Category 3 is Tools and its subcategory 1 has no posts anywhere, so the feed will be
        // empty.
        tap(filter, R.id.rv_categories, 3);
        tap(filter, R.id.rv_sub_categories, 1);
        ((SeekBar) filter.findViewById(R.id.sb_radius)).setProgress(0);
        apply(home, filter, R.id.layout_apply);
        // no garden tools anywhere: the empty panel and a wider search from 50 km
        waitUntil(() -> shown(home, R.id.no_data) && Home.loadingCount == 0);
        // The radius of zero was treated as 50 km, so the wider-search button offers the next
        // step, 100 km.
        assertEquals("Search within 100 km", text(home, R.id.tv_view_more));

        filter = openFilter(home);
        ((SeekBar) filter.findViewById(R.id.sb_radius)).setProgress(480);
        apply(home, filter, R.id.layout_apply);
        waitUntil(() -> text(home, R.id.tv_view_more).equals("Search within 500 km") && Home.loadingCount == 0);
        home.findViewById(R.id.tv_view_more).performClick();
        waitUntil(() -> Home.loadingCount == 0);
        assertEquals("No more posts within 500 km.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesThatFailToLoadSaySoAndHideTheLoader() throws Exception {
        // With the server stopped, the category request fails as soon as Filter starts.
        server.stop();
        Filter filter = start(Filter.class, new Intent());
        waitUntil(() -> alert(filter) != null);
        assertEquals("Something went wrong. Please try after some time.", alert(filter));
        assertFalse(shown(filter, R.id.loader));
    }

    /** The stand-in lists Sports as a category without subcategories. */
    @SuppressWarnings("unchecked")
    void sportsWithoutSubCategories() throws Exception {
        ((List<Map<String, Object>>) field(field(server, "store"), "categories")).get(4).put("subCat_data", new ArrayList<>());
    }

    @Test
    public void aCategoryWithoutSubCategoriesListsNoneOfTheLastOnes() throws Exception {
        // Edits the server's in-memory category store before Filter loads, so Sports (index 4)
        // arrives with an empty subCat_data list.
        sportsWithoutSubCategories();
        Filter filter = openFilter(startHome());
        tap(filter, R.id.rv_categories, 1);
        // Vehicles lists three subcategories; after reopening the list from the selected header
        // and picking Sports, the count must drop to 0 instead of keeping the Vehicles rows.
        assertEquals(3, count(filter, R.id.rv_sub_categories));
        click(filter, R.id.rl_selected_category_parent);
        tap(filter, R.id.rv_categories, 4);
        assertEquals("Sports", text(filter, R.id.tv_selected_cat_name));
        assertEquals(0, count(filter, R.id.rv_sub_categories));
    }
}
