/*
 * Robolectric tests of the tab-bar app. Each test clears shared state with freshApp, runs the
 * launcher so the guide is stored, then starts MainActivity and drives it by tapping tabs, list
 * rows and buttons. After each step it waits with idleUntil for the resulting screen or text.
 * Screens are activities nested in the tab host, so screen() reads the group's current child, and
 * item pages sit one group deeper. Map helpers dig the Google map out of the map controller
 * fragment, unwrapping the offline controller. pick plays the category picker and routes its
 * result back the way the system would. The last test covers the start before any guide is stored.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evvivo.architect.ArchitectView;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.FavesActivity;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.app.ItemInfoOldActivity;
import com.fenlara.lib.app.MessagesActivity;
import com.fenlara.lib.app.ReportActivity;
import com.fenlara.lib.app.WeatherActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.menu.TabBar;
import com.fenlara.lib.widget.menu.TabButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.lastminute.offlinemaps.fragments.OfflineMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static com.fenlara.lib.GuideTestSupport.allowRequestedPermissions;
import static com.fenlara.lib.GuideTestSupport.arDevice;
import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.launchTabs;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab-bar app, started after the launcher has stored the guide. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start(); the last test builds its own MainActivity and leaves this null.
     */
    private MainActivity tabs;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new application in the same process, so statics left by the previous
        // test are cleared first.
        freshApp();
    }

    /** The launcher stores the guide on its first run; then the tab-bar app starts. */
    private void start() throws Exception {
        // launch() returns only once the launcher's home section shows entries, so the tab app
        // starts with the guide in the database.
        launch();
        tabs = launchTabs();
    }

    private Activity screen() {
        // The shown screen is the tab host's current child activity, not tabs itself. It changes
        // whenever a tab or row opens another screen.
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    private TabBar bar() {
        return (TabBar) tabs.findViewById(R.id.tab_bar);
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        // Each child of the radio group is one tab button, so the list index of a title is also
        // its button index for getButtonAt.
        for (int i = 0; i < ((RadioGroup) bar().findViewById(R.id.radio_group)).getChildCount(); i++) {
            titles.add(bar().getButtonAt(i).title);
        }
        return titles;
    }

    /** Taps the tab and waits for another screen. */
    private Activity openTab(String title) throws Exception {
        Activity before = screen();
        bar().getButtonAt(tabTitles().indexOf(title)).performClick();
        // Identity check against the screen before the tap. Tapping the tab already shown would
        // never satisfy it and fails after the 20 s timeout of idleUntil.
        idleUntil(() -> screen() != before);
        return screen();
    }

    /** Scrolls the list of the shown screen to the row and taps it. */
    private void tap(String title) throws Exception {
        ListView list = (ListView) screen().findViewById(android.R.id.list);
        // rowOf waits for the adapter to have rows before searching.
        int row = rowOf(list, title);
        list.setSelection(row);
        // Only visible rows have child views, so the wait runs the looper until the scroll from
        // setSelection puts the row on screen.
        idleUntil(() -> list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
        // getChildAt counts visible children only. For example, row 12 with first visible position
        // 10 is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    /** Taps the row and waits for another screen. */
    private Activity tapRow(String title) throws Exception {
        Activity before = screen();
        tap(title);
        idleUntil(() -> screen() != before);
        return screen();
    }

    /**
     * Only BaseItem rows are matched by title, so headers or other row types are skipped. A title
     * not found throws AssertionError.
     */
    private static int rowOf(AbsListView list, String title) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof BaseItem && title.equals(((BaseItem) row).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Waits until the shown screen shows these texts. */
    private void showing(String... expected) throws Exception {
        // Waits rather than checks once, as lists fill after background loading. containsAll needs
        // every expected text somewhere among the window's visible TextViews.
        idleUntil(() -> texts(screen().getWindow().getDecorView()).containsAll(Arrays.asList(expected)));
    }

    private static Activity itemPage(Activity itemTab) {
        // The item tab is itself an ActivityGroup, and the page is its current child.
        return ((ActivityGroup) itemTab).getLocalActivityManager().getCurrentActivity();
    }

    private void back() throws Exception {
        Activity before = screen();
        tabs.onBackPressed();
        // The back press goes to the tab activity. The wait also ends when back finishes the app
        // instead of changing the screen.
        idleUntil(() -> screen() != before || tabs.isFinishing());
    }

    /** The category picker the screen asked for: the rows ticked or unticked by taps, OK, the answer back to the screen. */
    private void pick(Activity screen, String... categories) throws Exception {
        // Nested screens start activities through their parent, so the picker request is recorded
        // on tabs, not on the asking screen.
        ShadowActivity.IntentForResult request = shadowOf((Activity) tabs).getNextStartedActivityForResult();
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        for (String category : categories) {
            int row = rowOf(list, category);
            // Taps toggle the row, so a ticked category is unticked by its tap; the wait below
            // looks for the change from this state.
            boolean ticked = list.isItemChecked(row);
            // a finger on the row
            View rowView = list.getChildAt(row);
            float x = rowView.getWidth() / 2f;
            float y = rowView.getTop() + rowView.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // A down and up 50 ms apart at the row's centre, handled by the list as a tap.
            // getChildAt(row) uses the row as a child index, which matches only while the list
            // starts at its first row.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            idleUntil(() -> list.isItemChecked(row) != ticked);
        }
        // OK sets the picker's result code and intent, which are read from its shadow below.
        picker.findViewById(R.id.okbtn).performClick();
        // as the system does: the answer goes to the group, which hands it to the asking screen
        ReflectionHelpers.callInstanceMethod(ActivityGroup.class, tabs, "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(screen, "mEmbeddedID")),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "picker"));
    }

    /** The map controller of the map screen, once it is there. */
    private static Fragment mapController(Activity map) throws Exception {
        FragmentManager fragments = ((M2AMapActivity) map).getSupportFragmentManager();
        // The controller is added in a fragment transaction that runs later, so the wait loops
        // until the tag is found.
        idleUntil(() -> fragments.findFragmentByTag("map") != null);
        return fragments.findFragmentByTag("map");
    }

    /** The Google map of the screen's map controller (the offline one wraps an online one). */
    private static SupportMapFragment mapView(Activity map) throws Exception {
        Fragment controller = mapController(map);
        // Both the inner online map and its mapview child come from later transactions, so both
        // must exist before the cast.
        idleUntil(() -> onlineMap(controller) != null
                && onlineMap(controller).getChildFragmentManager().findFragmentById(it.lastminute.onlinemaps.R.id.mapview) != null);
        return (SupportMapFragment) onlineMap(controller).getChildFragmentManager().findFragmentById(it.lastminute.onlinemaps.R.id.mapview);
    }

    private static Fragment onlineMap(Fragment controller) {
        // The offline controller holds the online map in fl_offline_map, while an online
        // controller is the map itself.
        return controller instanceof OfflineMapFragment
                ? controller.getChildFragmentManager().findFragmentById(R.id.fl_offline_map) : controller;
    }

    private static GoogleMap googleMap(Activity map) throws Exception {
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        // getMapAsync answers on the main looper, so the callback stores the map and idleUntil
        // runs the looper until it arrives.
        mapView(map).getMapAsync(googleMap::set);
        idleUntil(() -> googleMap.get() != null);
        return googleMap.get();
    }

    @Test
    public void tabsOpenTheirScreensAndBackWalksThemDown() throws Exception {
        start();
        // The eleven tabs in bar order.
        assertEquals(Arrays.asList("Home", "Sights", "Guide grid", "Walking Tour", "Favourites", "Map", "Offline map",
                "Weather", "Messages", "Report a problem", "Around me"), tabTitles());
        assertTrue(screen() instanceof HomeActivity);
        showing("Sights", "Events", "Stories");
        openTab("Sights");
        showing("Old Forum");
        assertTrue(openTab("Favourites") instanceof FavesActivity);
        // the map centred as the tab's style says
        GoogleMap map = googleMap(openTab("Map"));
        // Exact equality works only once the camera has reached the style's centre, so the wait
        // loops until then.
        idleUntil(() -> map.getCameraPosition().target.latitude == 41.8955);
        // each map tab has its own style: this one is the offline map of the tour's area
        Activity offline = openTab("Offline map");
        assertTrue(mapController(offline) instanceof OfflineMapFragment);
        GoogleMap area = googleMap(offline);
        // The offline map's centre is matched within 0.001 degrees.
        idleUntil(() -> Math.abs(area.getCameraPosition().target.latitude - 41.898) < 0.001);
        assertTrue(openTab("Weather") instanceof WeatherActivity);
        showing("Rome");
        assertTrue(openTab("Messages") instanceof MessagesActivity);
        // The joined list string is searched, so a part of a longer message line matches.
        idleUntil(() -> texts(screen().getWindow().getDecorView()).toString().contains("spring market"));
        assertTrue(openTab("Report a problem") instanceof ReportActivity);

        back();
        assertTrue(screen() instanceof MessagesActivity);
        // The tab of the screen that back returned to is checked again.
        assertTrue(bar().getButtonAt(tabTitles().indexOf("Messages")).isChecked());
        for (int i = 0; i < 5; i++) {
            // Five more backs step through Weather, Offline map, Map and Favourites down to
            // Sights, the order in which they were opened.
            back();
        }
        showing("Old Forum");
        // the first tab closes the screens above it; back from it closes the app
        openTab("Home");
        back();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aListRowOpensTheItemPage() throws Exception {
        start();
        // Makes the shadow engine report English as available, so the item page can set its
        // language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        openTab("Sights");
        Activity itemTab = tapRow("Old Forum");
        // A row tap opens the item tab, which hosts the page as its own nested child.
        assertTrue(itemTab instanceof ItemTabActivity);
        Activity page = itemPage(itemTab);
        assertTrue(page instanceof ItemInfoOldActivity);
        showing("Sights", "Old Forum", "Via dei Fori 1");

        // the speak button reads the description once the speech engine is ready
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises by itself; the test calls its listener with SUCCESS.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.findViewById(R.id.speak_container).performClick();
        // The spoken text doubles as the failure message.
        assertTrue(shadowOf(speech).getLastSpokenText(), shadowOf(speech).getLastSpokenText().contains("forum"));
        // back on the page from another app, it reads with a new engine
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(page);
        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Stop then start must have built a different engine instance.
        assertNotSame(speech, again);
        shadowOf(again).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.findViewById(R.id.speak_container).performClick();
        // String.valueOf turns a missing text into "null", so the check fails instead of throwing.
        assertTrue(String.valueOf(shadowOf(again).getLastSpokenText()).contains("forum"));

        page.findViewById(R.id.fav_container).performClick();
        // The fave tap writes to the database, read back through a new adapter call.
        assertEquals("Old Forum", DataAdapter.getInstance(tabs).getFaves().get(0).title);
        page.findViewById(R.id.slideshow).performClick();
        // The gallery starts through tabs, the outer activity, so its intent is taken from that
        // shadow.
        Intent gallery = shadowOf((Activity) tabs).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), gallery.getComponent().getClassName());

        page.findViewById(R.id.showmap_container).performClick();
        idleUntil(() -> screen() instanceof M2AMapActivity);
        // The map screen receives the item as the "arg_pois" list, with the forum's key first.
        BaseItemList shown = (BaseItemList) screen().getIntent().getSerializableExtra("arg_pois");
        assertEquals("forum", shown.get(0).key);

        back();
        // Two backs leave the map screen and the item tab, returning to the Sights list.
        back();
        showing("Great Fountain");
        openTab("Favourites");
        showing("Old Forum");
    }

    @Test
    public void homeListButtonsCategoriesAndSearch() throws Exception {
        // Set before start, so every engine created later finds English available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        start();
        Activity home = screen();
        home.findViewById(R.id.button_right).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The right button's dialog shows the credits string from the app's resources.
        assertTrue(texts(info.getWindow().getDecorView()).toString().contains(tabs.getString(R.string.config_credits_light)));
        info.dismiss();
        home.findViewById(R.id.button_right_alt).performClick();
        // The alternate button starts MessagesActivity as a separate activity rather than
        // switching tabs.
        assertEquals(MessagesActivity.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
        ((ListView) home.findViewById(android.R.id.list)).getChildAt(0).performClick();
        // The first list child is a banner whose click starts an intent whose data carries
        // utm_term=banner.
        assertTrue(shadowOf((Activity) tabs).getNextStartedActivity().getDataString().contains("utm_term=banner"));

        // a category of one item opens the item, and back skips the category
        tap("Stories");
        idleUntil(() -> screen() instanceof ItemTabActivity);
        back();
        // Back returns to the same home instance, not a new one.
        assertSame(home, screen());
        // a grid-styled category shows its entries as a grid
        tap("Photo corner");
        // The grid category's entries show in a dialog, not as a new screen.
        idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Angel Bridge", "Great Dome")));
        ((GridView) findOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class)).performItemClick(null, 1, 1);
        idleUntil(() -> screen() instanceof ItemTabActivity);
        showing("Great Dome");
        // an item without a description: the speech engine starts, and there is nothing to read
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        itemPage(screen()).findViewById(R.id.speak_container).performClick();
        // With no description, speak is never called and the last spoken text stays null.
        assertNull(shadowOf(speech).getLastSpokenText());
        back();
        assertSame(home, screen());

        // a list opened from a row sorts by the picked order
        tapRow("Events");
        showing("Summer Festival", "Christmas Market");
        screen().findViewById(R.id.button_right).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second sort option puts Christmas Market at the head of the screen's list.
        sort.getListView().performItemClick(null, 1, 1);
        assertEquals("Christmas Market", ((GenericListActivity) screen()).getList().get(0).title);

        screen().findViewById(R.id.button_left).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findOf(search.getWindow().getDecorView(), EditText.class)).setText("museum");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search's results arrive in a new dialog, so the wait ends when the latest dialog is
        // no longer the search.
        idleUntil(() -> ShadowDialog.getLatestDialog() != search);
        Dialog results = ShadowDialog.getLatestDialog();
        idleUntil(() -> texts(results.getWindow().getDecorView()).contains("City Museum"));
        ListView found = (ListView) findOf(results.getWindow().getDecorView(), ListView.class);
        int row = rowOf(found, "City Museum");
        // The click needs no row view, only the position.
        found.performItemClick(null, row, row);
        idleUntil(() -> screen() instanceof ItemTabActivity);
        showing("City Museum");
    }

    /**
     * Depth-first: the first match in child order wins, and null means none in the tree.
     */
    private static View findOf(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anRssListFetchesItsFeedOnce() throws Exception {
        start();
        GenericListActivity news = (GenericListActivity) tapRow("News");
        // The list is null until loaded; the first list comes from storage.
        idleUntil(() -> news.getList() != null);
        BaseItemList stored = news.getList();
        // Identity check: the fetched feed replaces the stored list with a new instance.
        idleUntil(() -> news.getList() != stored);
        BaseItemList fetched = news.getList();
        long until = System.currentTimeMillis() + 2000;
        // Runs the looper for 2 s of wall time, well inside the 20 s limit, giving a second fetch
        // time to replace the list.
        idleUntil(() -> System.currentTimeMillis() > until);
        assertSame(fetched, news.getList());
    }

    @Test
    public void thePickedCategoriesFillTheArAndMapScreens() throws Exception {
        start();
        // The device features are set before the AR tab is tapped.
        arDevice();
        // refused, the AR tab leaves the shown screen's tab checked, and a second tap asks again
        TabButton arTab = bar().getButtonAt(tabTitles().indexOf("Around me"));
        arTab.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf((Activity) tabs).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every permission asked is refused.
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertFalse(arTab.isChecked());
        assertTrue(bar().getButtonAt(0).isChecked());
        arTab.performClick();
        // A new request object shows the second tap asked again.
        assertNotSame(asked, shadowOf((Activity) tabs).getLastRequestedPermission());
        // the AR screen opens once the user allows what the AR tab asks for
        allowRequestedPermissions(tabs);
        idleUntil(() -> screen() instanceof EvvivoMainActivity);
        Activity ar = screen();
        ar.findViewById(R.id.button_right).performClick();
        pick(ar, "Events");
        ArchitectView world = ar.findViewById(R.id.architectView);
        // The shadow web view never finishes loading by itself, so the test reports the last
        // loaded URL as finished. The screen then pushes the picked POIs into the world as
        // JavaScript.
        shadowOf(world).getWebViewClient().onPageFinished(world, shadowOf(world).getLastLoadedUrl());
        // String.valueOf covers the null before any script has run.
        idleUntil(() -> String.valueOf(shadowOf(world).getLastEvaluatedJavascript()).contains("Summer Festival"));

        Activity map = openTab("Map");
        GoogleMap googleMap = googleMap(map);
        // a favourite from the photo corner, a category that the picker doesn't list
        DataAdapter.getInstance(tabs).setFave("bridge", true);
        map.findViewById(R.id.button_right).performClick();
        pick(map, "Viewpoint", "Favourites");
        // The viewpoint and the favourite together give two markers.
        idleUntil(() -> googleMap.getMarkers().size() == 2);
        // the picker opened again ticks the viewpoint and the favourites
        map.findViewById(R.id.button_right).performClick();
        CategoryPickerActivity again = Robolectric.buildActivity(CategoryPickerActivity.class,
                shadowOf((Activity) tabs).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = again.findViewById(android.R.id.list);
        // The second picker ticks the earlier choice only after loading, hence the wait.
        idleUntil(() -> rows.getCheckedItemCount() > 0);
        assertTrue(rows.isItemChecked(rowOf(rows, "Viewpoint")) && rows.isItemChecked(rowOf(rows, "Favourites")));

        map.findViewById(R.id.button_right).performClick();
        pick(map, "Viewpoint", "Favourites", "Sights");
        idleUntil(() -> googleMap.getMarkers().size() == 3);
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Marker titles in the order the map holds them.
        assertEquals(Arrays.asList("Old Forum", "City Museum", "Great Fountain"), titles);
        googleMap.getMarkers().get(0).showInfoWindow();
        ((ViewGroup) mapView(map).getView()).getChildAt(0).performClick();
        idleUntil(() -> screen() instanceof ItemTabActivity);
        showing("Via dei Fori 1");
    }

    @Test
    public void beforeTheGuideIsStoredTheLauncherStartsInstead() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no guide stored, MainActivity starts the launcher and finishes itself.
        assertEquals(NavigationMainActivity.class.getName(), shadowOf((Activity) first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
