/*
 * Robolectric tests of the drawer-driven main activity. Each test starts from freshApp and launch,
 * then drives drawer entries, list rows and the back key, and checks the shown section, its
 * toolbar title, navigation icon and visible menu entries, and the fragment back stack by entry
 * name. The private helpers read everything through the activity's section navigator: shown gives
 * the active section, toolbar and title read views inside that section's own view, and stack lists
 * back-stack names from oldest to newest. Between them the tests cover drawer order, the database
 * surviving a second launch, which fragment class each drawer entry opens, and menu sections
 * keeping only Home beneath them.
 */
package com.fenlara.lib;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.fenlara.lib.evvivo.M2AEvvivoFragment;
import com.fenlara.lib.fragments.FavesSectionFragment;
import com.fenlara.lib.fragments.ItemInfoSectionFragment;
import com.fenlara.lib.fragments.ItemsListSectionFragment;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.lib.fragments.MessagesFragment;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.fragments.WeatherFragment;
import com.fenlara.lib.fragments.home.HomeGridSectionFragment;
import com.fenlara.lib.fragments.home.HomeListSectionFragment;
import com.fenlara.lib.storage.database.DataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.rows;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationMainActivityTest {
    /**
     * Row labels the Home section lists, in this order, on both the first and the second launch.
     */
    private static final List<String> ROOT = Arrays.asList("Sights", "Events", "Stories", "City website", "News",
            "Walking Tour", "Hotels", "Photo corner", "Viewpoint");

    private static SectionFragment shown(NavigationMainActivity activity) {
        return activity.getSectionNavigator().getActiveSection();
    }

    /**
     * Entries are read in index order, so index 0 is the oldest; after tapping Sights and then Old
     * Forum from Home the list reads Home, Sights, Old Forum.
     */
    private static List<String> stack(NavigationMainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            names.add(fm.getBackStackEntryAt(i).getName());
        }
        return names;
    }

    private static Toolbar toolbar(NavigationMainActivity activity) {
        // The toolbar is looked up inside the active section's view rather than the activity, so
        // each section carries its own; this throws if the section has no view yet.
        return (Toolbar) shown(activity).getView().findViewById(R.id.toolbar);
    }

    /** The shown section's toolbar menu entries that are visible, once its menu is built. */
    private static List<Integer> toolbarMenu(NavigationMainActivity activity) throws Exception {
        Menu menu = toolbar(activity).getMenu();
        // The menu may still be empty right after the section appears, so the loop waits until it
        // holds at least one item; reading earlier would give an empty list.
        idleUntil(() -> menu.size() > 0);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, which is why Sights yields only search and sort while Home
            // also keeps info.
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    private static String title(NavigationMainActivity activity) {
        // The title is the text of the toolbar_title view inside the toolbar, not the Toolbar's
        // own title.
        return ((android.widget.TextView) toolbar(activity).findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void firstStartConfiguresTheGuideAndShowsDrawerAndHome_secondStartKeepsTheDatabase() throws Exception {
        freshApp();
        NavigationMainActivity first = launch();
        // After the first launch the database must already hold the configured item forum with its
        // title.
        DataAdapter data = DataAdapter.getInstance(first);
        assertEquals("Old Forum", data.getItem("forum").title);
        Menu drawer = ((NavigationView) first.findViewById(R.id.nav_view)).getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            entries.add(drawer.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Home", "Sights", "Guide grid", "Walking Tour", "Favourites", "Map", "Offline map", "Weather",
                "Messages", "Report a problem", "Around me"), entries);
        assertEquals(ROOT, rows(shown(first)));

        // A fave set before the second launch must still read back after it, so the second start
        // keeps the stored data instead of replacing it.
        data.setFave("museum", true);
        NavigationMainActivity second = launch();
        assertEquals("Home", shown(second).getTag());
        assertEquals(ROOT, rows(shown(second)));
        assertTrue(DataAdapter.getInstance(second).getItem("museum").isfave);
    }

    @Test
    public void drawerSectionsShowTitleToggleAndMenusAndBackWalksTheStack() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        assertEquals("Home", title(activity));
        assertNotNull(toolbar(activity).getNavigationIcon());
        assertEquals(Arrays.asList(R.id.menu_list_searchview, R.id.menu_list_sortby, R.id.menu_list_info), toolbarMenu(activity));
        // Tapping the shown section closes the drawer and leaves the toggle in its closed state.
        openFromDrawer(activity, "Home");
        idleUntil(() -> !activity.getSectionNavigator().menu.isOpen());
        assertEquals(activity.getString(R.string.navigation_drawer_open), toolbar(activity).getNavigationContentDescription());

        openFromDrawer(activity, "Sights");
        assertEquals("Sights", title(activity));
        assertNotNull(toolbar(activity).getNavigationIcon());
        assertEquals(Arrays.asList(R.id.menu_list_searchview, R.id.menu_list_sortby), toolbarMenu(activity));
        // tapRow returns the section it opened; the item title is only checked after waiting,
        // since it can appear after the section itself.
        assertTrue(tapRow(activity, "Old Forum") instanceof ItemInfoSectionFragment);
        idleUntil(() -> "Old Forum".equals(title(activity)));

        // Each back press pops one entry, Old Forum to Sights and then Sights to Home; the third
        // press, from Home, finishes the activity.
        activity.onBackPressed();
        idleUntil(() -> "Sights".equals(shown(activity).getTag()) && "Sights".equals(title(activity)));
        activity.onBackPressed();
        idleUntil(() -> "Home".equals(shown(activity).getTag()) && "Home".equals(title(activity)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyMenuTypeOpensItsSection() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // Camera and location permissions are granted before any section is opened, so every
        // section in the loop runs with them already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each pair is a drawer title and the fragment class it must open; Sights and Home both
        // expect the home list class, and Home comes last.
        Object[][] sections = {{"Sights", HomeListSectionFragment.class}, {"Guide grid", HomeGridSectionFragment.class},
                {"Walking Tour", ItemsListSectionFragment.class}, {"Favourites", FavesSectionFragment.class},
                {"Map", M2AMapFragment.class}, {"Weather", WeatherFragment.class}, {"Messages", MessagesFragment.class},
                {"Report a problem", ReportFragment.class}, {"Around me", M2AEvvivoFragment.class},
                {"Home", HomeListSectionFragment.class}};
        for (Object[] section : sections) {
            assertEquals(section[1], openFromDrawer(activity, (String) section[0]).getClass());
            // Around me is the one entry whose toolbar title is not compared.
            if (section[1] != M2AEvvivoFragment.class) {
                assertEquals(section[0], title(activity));
            }
        }
    }

    @Test
    public void aMenuSectionKeepsOnlyHomeUnderItAndHomeClearsTheStack() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        tapRow(activity, "Sights");
        tapRow(activity, "Old Forum");
        // Row taps push onto the stack, so three entries are present before any drawer use.
        assertEquals(Arrays.asList("Home", "Sights", "Old Forum"), stack(activity));

        // A drawer section drops everything above Home: Home, Sights, Old Forum becomes Home,
        // Favourites, and the next drawer section replaces Favourites instead of stacking on it.
        openFromDrawer(activity, "Favourites");
        assertEquals(Arrays.asList("Home", "Favourites"), stack(activity));
        openFromDrawer(activity, "Guide grid");
        assertEquals(Arrays.asList("Home", "Guide grid"), stack(activity));
        // Home leaves a single entry and, unlike a back press from Home, does not finish the
        // activity.
        openFromDrawer(activity, "Home");
        assertEquals(Arrays.asList("Home"), stack(activity));
        assertFalse(activity.isFinishing());
    }
}
