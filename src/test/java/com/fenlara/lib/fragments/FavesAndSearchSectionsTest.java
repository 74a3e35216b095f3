/*
 * Tests the favourites and search sections through the drawer and list rows, using helpers that
 * tap a row by its text and return the section it opens. One test marks an item as a favourite
 * from its detail view and finds it listed in Favourites. The other starts a search from the
 * drawer's search view and checks the results section, then checks that back from an opened result
 * returns to those results without finishing the activity.
 */
package com.fenlara.lib.fragments;

import android.support.v7.widget.SearchView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.rows;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavesAndSearchSectionsTest {

    @Test
    public void anItemMadeFavouriteIsListedInFavourites() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // Tapping "Sights" and then "Old Forum" opens the item's section, where clicking the
        // favourite container marks it.
        tapRow(activity, "Sights");
        SectionFragment forum = tapRow(activity, "Old Forum");
        forum.getView().findViewById(R.id.fav_container).performClick();

        SectionFragment faves = openFromDrawer(activity, "Favourites");
        assertTrue(faves instanceof FavesSectionFragment);
        assertEquals(Arrays.asList("Old Forum"), rows(faves));
        // Tapping the favourite row opens the item's section again, tagged with its title.
        assertEquals("Old Forum", tapRow(activity, "Old Forum").getTag());
    }

    @Test
    public void aSearchFromTheDrawerListsTheMatchesAndAResultOpensItsItem() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // onSearchRequested returns true and opens the drawer, where the search view is shown
        // expanded.
        assertTrue(activity.onSearchRequested());
        idleUntil(() -> activity.getSectionNavigator().menu.isOpen());
        SearchView search = activity.findViewById(R.id.searchView);
        assertTrue(search.isShown() && !search.isIconified());

        // Submitting the query opens a search section tagged with the title prefix plus the query,
        // and the drawer then closes.
        search.setQuery("fountain", true);
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof SearchSectionFragment);
        SectionFragment results = activity.getSectionNavigator().getActiveSection();
        assertEquals(activity.getString(R.string.search_title_prefix) + "fountain", results.getTag());
        assertEquals(Arrays.asList("Great Fountain"), rows(results));
        idleUntil(() -> !activity.getSectionNavigator().menu.isOpen());

        assertEquals("Great Fountain", tapRow(activity, "Great Fountain").getTag());
        // Back from the opened result must return to the same results section instance and must
        // not finish the activity.
        activity.onBackPressed();
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() == results);
        assertFalse(activity.isFinishing());
    }
}
