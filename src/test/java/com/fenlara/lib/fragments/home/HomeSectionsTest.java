/*
 * Covers the two ways the home screen shows the guide's root entries: the plain list and the paged
 * grid. It also covers a grid-styled category that opens as a grid. Each test starts with
 * freshApp, launches the main activity, and navigates through the drawer or by tapping rows. It
 * waits with idleUntil for asynchronous layout and navigation before asserting. The pages helper
 * turns a grid section's ViewPager into its page grids, in page order.
 */
package com.fenlara.lib.fragments.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.fragments.ItemsListSectionFragment;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.widget.BannerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

    /** The grids of the section's pages (the pager keeps them all), first page first, once laid out. */
    private static List<GridView> pages(SectionFragment section) throws Exception {
        ViewPager pager = (ViewPager) section.getView().findViewById(R.id.pager);
        // The page is taken as laid out only when the adapter is set, the pager has one child per
        // page, and every child's grid has at least one child. Otherwise the page lists could be
        // read while still empty.
        idleUntil(() -> {
            boolean laidOut = pager.getAdapter() != null && pager.getChildCount() == pager.getAdapter().getCount();
            for (int i = 0; laidOut && i < pager.getChildCount(); i++) {
                // The loop stops at the first page whose grid has no children yet.
                laidOut = ((GridView) pager.getChildAt(i).findViewById(R.id.gridview)).getChildCount() > 0;
            }
            return laidOut;
        });
        GridView[] grids = new GridView[pager.getChildCount()];
        // Every child fragment is cast to ItemGridFragment. Its mNum must be below the pager's
        // child count, or the array store throws.
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            // The grids are indexed by mNum rather than added in the fragment manager's order, so
            // index 0 is always the first page.
            grids[((ItemGridFragment) page).mNum] = (GridView) page.getView().findViewById(R.id.gridview);
        }
        return Arrays.asList(grids);
    }

    @Test
    public void homeListShowsTheRootEntriesTheBannerAndTheInfoDialog() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment home = activity.getSectionNavigator().getActiveSection();
        // The nine root entries, in the stored order, are the rows of the home list.
        assertEquals(Arrays.asList("Sights", "Events", "Stories", "City website", "News", "Walking Tour", "Hotels",
                "Photo corner", "Viewpoint"), rows(home));

        ViewGroup banners = (ViewGroup) home.getView().findViewById(R.id.fl_banner_container);
        BannerImageView banner = (BannerImageView) banners.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner starts an ACTION_VIEW intent, which the shadow records instead of
        // launching.
        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The banner link gets tracking parameters appended. utm_content is the guide title,
        // URL-encoded as UTF-8, so spaces become "+" just as in "native+app".
        assertEquals("http://localhost:8089/pages/city.html?utm_source=mobile&utm_medium=android&utm_campaign=native+app"
                + "&utm_term=banner&utm_content=" + URLEncoder.encode(activity.getString(R.string.guide_title), "UTF-8"),
                opened.getDataString());

        Menu menu = ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is filled after idling, so the info item is awaited before it is
        // invoked.
        idleUntil(() -> menu.findItem(R.id.menu_list_info) != null);
        menu.performIdentifierAction(R.id.menu_list_info, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // All the dialog's texts are joined into one string, so the credits can be found wherever
        // they appear in the window.
        assertTrue(String.join("", texts(info.getWindow().getDecorView())).contains(activity.getString(R.string.config_credits_light)));
    }

    @Test
    public void guideGridShowsThePagedRootEntriesOnItsBackgroundAndATapOpensTheEntry() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment grid = openFromDrawer(activity, "Guide grid");
        // Only the first page is checked here; its six rows are the first six root entries.
        GridView first = pages(grid).get(0);
        assertEquals(Arrays.asList("Sights", "Events", "Stories", "City website", "News", "Walking Tour"), texts(first));
        // The indicator shows because the nine root entries need more than one page.
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.indicator).getVisibility());
        ImageView background = (ImageView) grid.getView().findViewById(R.id.grid_background_image);
        // The background image is set asynchronously, so the test only waits until it has a
        // drawable.
        idleUntil(() -> background.getDrawable() != null);

        // Clicking position 0 opens "Sights". Navigation is asynchronous, so the next step waits
        // for the list section to become active.
        first.performItemClick(first.getChildAt(0), 0, 0);
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof ItemsListSectionFragment);
        SectionFragment list = activity.getSectionNavigator().getActiveSection();
        // The opened list section is tagged with the entry's title.
        assertEquals("Sights", list.getTag());
        assertEquals(Arrays.asList("Old Forum", "City Museum", "Great Fountain"), rows(list));
    }

    @Test
    public void gridPagesHoldSixEntriesAndTheIndicatorShowsOnlyForMoreThanOnePage() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment guide = openFromDrawer(activity, "Guide grid");
        List<GridView> pages = pages(guide);
        // Nine root entries at six per page make two pages: 6 on the first and 3 on the second.
        assertEquals(2, pages.size());
        assertEquals(6, pages.get(0).getAdapter().getCount());
        assertEquals(3, pages.get(1).getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.getView().findViewById(R.id.indicator).getVisibility());

        // A grid-styled category opens as a grid in its list's place.
        openFromDrawer(activity, "Home");
        // "Photo corner" is a grid-styled category, so tapping it opens a HomeGridSectionFragment
        // in place of a list.
        tapRow(activity, "Photo corner");
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof HomeGridSectionFragment);
        SectionFragment corner = activity.getSectionNavigator().getActiveSection();
        pages = pages(corner);
        // Its two entries fit on one page, so the indicator below is GONE.
        assertEquals(1, pages.size());
        assertEquals(Arrays.asList("Angel Bridge", "Great Dome"), texts(pages.get(0)));
        assertEquals(View.GONE, corner.getView().findViewById(R.id.indicator).getVisibility());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
