/*
 * Tests the list sections from a fresh start. A category lists its child items, and an RSS
 * category shows its feed or an error view. Hotel rows get availability badges, and the same
 * statuses reach the database. The sort dialog offers the list's sort styles and reorders the
 * rows. A category with one item opens that item directly. The shown and sortBy helpers read the
 * active section and work its toolbar sort menu.
 */
package com.fenlara.lib.fragments;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.widget.AvailableView.AVAILABILITY_STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.rows;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemsListSectionFragmentTest {

    /**
     * The section the navigator has on top, which is the one the user sees.
     */
    private static SectionFragment shown(NavigationMainActivity activity) {
        return activity.getSectionNavigator().getActiveSection();
    }

    /** Picks the sort entry at this place of the shown list's sort dialog and gives the dialog's entries. */
    private static List<String> sortBy(NavigationMainActivity activity, int choice) throws Exception {
        // The toolbar menu may be filled after the section appears, so the code waits for the sort
        // entry before invoking it.
        Menu menu = ((Toolbar) shown(activity).getView().findViewById(R.id.toolbar)).getMenu();
        idleUntil(() -> menu.findItem(R.id.menu_list_sortby) != null);
        menu.performIdentifierAction(R.id.menu_list_sortby, 0);
        // The sort dialog is the latest dialog shown, since invoking the menu entry opens it.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            labels.add((String) choices.getAdapter().getItem(i));
        }
        // The item view is null; position and id are both the chosen index, so the adapter's click
        // handler picks entry "choice".
        choices.performItemClick(null, choice, choice);
        return labels;
    }

    @Test
    public void aCategoryListsItsChildrenAndAnRssCategoryItsFeed() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // This category is written straight to the database after launch but before Sights is
        // opened, so the Sights list reads it. Its position of 99 places it after the three sample
        // sights, as the expected row order shows, and its feed is expected to fail.
        Category lost = new Category();
        lost.key = "lostfeed";
        lost.parent = "sights";
        lost.title = "Lost feed";
        lost.type = 1;
        lost.position = 99;
        lost.rss = "http://localhost:8089/rss/missing.xml";
        lost.insert(new DbHelper(M2aApp.getInstance()).getWritableDatabase());

        SectionFragment sights = tapRow(activity, "Sights");
        // The opened section's tag is the title of the row that was tapped.
        assertEquals("Sights", sights.getTag());
        assertEquals(Arrays.asList("Old Forum", "City Museum", "Great Fountain", "Lost feed"), rows(sights));
        SectionFragment failed = tapRow(activity, "Lost feed");
        View error = failed.getView().findViewById(R.id.rss_service_unavailable);
        // The error view turns visible only after the feed request fails in the background, hence
        // the wait.
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(activity.getString(R.string.rss_service_unavailable_msg)), texts(error));

        // The News category's feed loads, so its error view must stay GONE.
        openFromDrawer(activity, "Home");
        SectionFragment news = tapRow(activity, "News");
        assertEquals(Arrays.asList("Museum night on Saturday", "New tram line opens"), rows(news));
        assertEquals(View.GONE, news.getView().findViewById(R.id.rss_service_unavailable).getVisibility());
    }

    @Test
    public void hotelsShowTheAvailabilityOfTheirServerAsBadges() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment hotels = tapRow(activity, "Hotels");
        assertEquals(Arrays.asList("Hotel Sun", "Hotel Moon", "Hotel Star"), rows(hotels));
        List<String> badges = Arrays.asList(activity.getString(R.string.availability_available),
                activity.getString(R.string.availability_limited), activity.getString(R.string.availability_unavailable));
        // Badges appear only once the availability server has answered, so the wait is for all
        // three texts.
        idleUntil(() -> texts(hotels.getView()).containsAll(badges));
        List<String> shownTexts = texts(hotels.getView());
        // The index checks tie each badge to its own row, because the badge text falls between its
        // hotel and the next one. For example, Hotel Sun comes before "available", which comes
        // before Hotel Moon, and "limited" comes before Hotel Star.
        assertTrue(shownTexts.indexOf("Hotel Sun") < shownTexts.indexOf(badges.get(0)));
        assertTrue(shownTexts.indexOf(badges.get(0)) < shownTexts.indexOf("Hotel Moon"));
        assertTrue(shownTexts.indexOf(badges.get(1)) < shownTexts.indexOf("Hotel Star"));

        DataAdapter data = DataAdapter.getInstance(activity);
        // The refresh stores the hotels one at a time: wait until none is left without a value.
        int noValue = AVAILABILITY_STATUS.NO_VALUE.ordinal();
        idleUntil(() -> data.getItem("hotelsun").availabilityStatus != noValue
                && data.getItem("hotelmoon").availabilityStatus != noValue
                && data.getItem("hotelstar").availabilityStatus != noValue);
        assertEquals(AVAILABILITY_STATUS.AVAILABLE.ordinal(), data.getItem("hotelsun").availabilityStatus);
        assertEquals(AVAILABILITY_STATUS.LIMITED.ordinal(), data.getItem("hotelmoon").availabilityStatus);
        assertEquals(AVAILABILITY_STATUS.UNAVAILABLE.ordinal(), data.getItem("hotelstar").availabilityStatus);
    }

    @Test
    public void theSortDialogOffersTheListsSortStylesAndReordersTheRows() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment events = tapRow(activity, "Events");
        assertEquals(Arrays.asList("Summer Festival", "Christmas Market"), rows(events));
        List<String> labels = sortBy(activity, 1);
        // The dialog's labels must be the keys of the event list's available sort styles, in the
        // same order.
        assertEquals(new ArrayList<>(BaseItemList.getAvailableSortStyles(activity, BaseItem.TYPE_EVENTLIST).keySet()), labels);
        // Entry 1 reverses the default order, so Christmas Market now comes first.
        assertEquals(Arrays.asList("Christmas Market", "Summer Festival"), rows(events));
        // A tap after sorting opens the row's own item.
        assertEquals("Summer Festival", tapRow(activity, "Summer Festival").getTag());

        // Back should return to the very same events section instance, sorted as it was left.
        activity.onBackPressed();
        idleUntil(() -> shown(activity) == events);
        // Entry 0 restores the default order, with Summer Festival first.
        sortBy(activity, 0);
        assertEquals(Arrays.asList("Summer Festival", "Christmas Market"), rows(events));
    }

    @Test
    public void aOneItemCategoryOpensItsItemInTheListsPlace() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // Viewpoint has a single item, so tapping it shows that item's info section in place of a
        // one-row list.
        tapRow(activity, "Viewpoint");
        idleUntil(() -> shown(activity) instanceof ItemInfoSectionFragment);
        assertEquals("Orange Garden Terrace", shown(activity).getTag());
        // Two back-stack entries are expected. Back must then lead straight to Home, not to a list
        // holding one row.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        idleUntil(() -> "Home".equals(shown(activity).getTag()));
    }
}
