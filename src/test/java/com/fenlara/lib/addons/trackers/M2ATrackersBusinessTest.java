/*
 * Checks under Robolectric that the app's tracking layer forwards screens and events to Google
 * Analytics, Adjust and Facebook. The first test notes how many hits or events each tracker
 * already holds after launch and inspects only what comes later, so start-up traffic does not
 * count. googleAnalytics reaches the Analytics Tracker held inside the factory's tracker by
 * reflection, tap clicks a list row by item key, and screens pulls screen names out of raw hits.
 */
package com.fenlara.lib.addons.trackers;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class M2ATrackersBusinessTest {

    /** Sections and items reach Google Analytics, Adjust and Facebook. */
    @Test
    public void screensAndEventsReachEveryTracker() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // The same hit list is read again after each tap; sublists from hitsBefore up to its
        // current size leave out what launch already sent.
        List<Map<String, String>> hits = googleAnalytics().getSentHits();
        int hitsBefore = hits.size();
        List<String> adjust = Adjust.getTrackedEvents();
        int adjustBefore = adjust.size();
        int facebookBefore = AppEventsLogger.getLoggedEvents().size();

        tap(activity, "sights");
        // A screen name joins the section kind, the title and the key in parentheses, as in
        // [ItemListSection] [Category] Sights (sights).
        idleUntil(() -> screens(hits.subList(hitsBefore, hits.size())).contains("[ItemListSection] [Category] Sights (sights)"));
        tap(activity, "forum");
        idleUntil(() -> screens(hits.subList(hitsBefore, hits.size())).contains("[ItemInfoSection] [Old Forum] (forum)"));
        assertTrue(adjust.subList(adjustBefore, adjust.size()).contains("poi001"));

        // The book-now tap must send one Analytics event with the list section as category, the
        // item title as action and booknow as label, plus an Adjust token and exactly one Facebook
        // event.
        activity.getSectionNavigator().getActiveSection().getView().findViewById(R.id.booknow_image).performClick();
        Map<String, String> booking = hits.get(hits.size() - 1);
        assertEquals("Sights", booking.get("&ec"));
        assertEquals("Old Forum", booking.get("&ea"));
        assertEquals("booknow", booking.get("&el"));
        assertEquals("book01", adjust.get(adjust.size() - 1));
        assertEquals(facebookBefore + 1, AppEventsLogger.getLoggedEvents().size());
        assertEquals("FBAppEventOpenPoi", AppEventsLogger.getLoggedEvents().get(facebookBefore));
    }

    @Test
    public void anEventValueThatIsNotANumberIsLeftOutOfTheHit() throws Exception {
        freshApp();
        List<Map<String, String>> hits = googleAnalytics().getSentHits();
        // the app's start sends its version as a number
        assertTrue(hits.stream().anyMatch(hit -> "APP tracking".equals(hit.get("&ec")) && "306629347".equals(hit.get("&ev"))));
        M2ATrackersEventBusiness events = new M2ATrackersEventBusiness();
        // A whole-number value passes through unchanged as the hit's event value.
        events.trackEventWithAllTrackers("[offline_map]", "download", "start", "12", null);
        assertEquals("12", hits.get(hits.size() - 1).get("&ev"));

        // 1.5 is not accepted as a number, so the hit keeps its category and label but has no &ev
        // key at all.
        events.trackEventWithAllTrackers("[offline_map]", "download", "start", "1.5", null);
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("[offline_map]", hit.get("&ec"));
        assertEquals("start", hit.get("&el"));
        assertFalse(hit.containsKey("&ev"));
    }

    /** Taps the row of the entry with this key in the list section on screen. */
    private static void tap(NavigationMainActivity activity, String key) throws Exception {
        ListView list = (ListView) activity.getSectionNavigator().getActiveSection().getView().findViewById(android.R.id.list);
        // The adapter is only set once the section has loaded, so rows are searched after it
        // exists.
        idleUntil(() -> list.getAdapter() != null);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Rows are matched by the item's key, not its shown text, so the key forum finds the
            // Old Forum row.
            if (key.equals(((BaseItem) items.getItem(i)).key)) {
                // The click gets the row view, its position and its id, as a list's item-click
                // listener receives them; passing null as the reused view builds a fresh row.
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The Google Analytics tracker the app's tracker sends through. */
    private static Tracker googleAnalytics() throws Exception {
        // mGaTracker is private in AnalyticsTracker, so reflection opens it; the factory's
        // googleAnalytics entry must be an AnalyticsTracker or the read throws.
        Field tracker = AnalyticsTracker.class.getDeclaredField("mGaTracker");
        tracker.setAccessible(true);
        return (Tracker) tracker.get(new M2ATrackerFactory<>().get(M2AddonsConstants.TRACKER_NAMES.googleAnalytics));
    }

    private static List<String> screens(List<Map<String, String>> hits) {
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : hits) {
            // Only screenview hits count and their &cd value is the screen name; event hits and
            // other types are dropped.
            if ("screenview".equals(hit.get("&t"))) {
                screens.add(hit.get("&cd"));
            }
        }
        return screens;
    }
}
