package com.fenlara.lib.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map section (with its items' availability) from the app's start: the drawer's map, a list's
 * items and itineraries on it, its buttons and menu, the category picker and an item's "show on
 * map". The map is the Google Maps stand-in, whose markers, lines and camera are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class M2AMapFragmentTest {

    private NavigationMainActivity activity;

    @Before
    public void start() throws Exception {
        freshApp();
        activity = launch();
    }

    @Test
    public void drawerMapShowsTheLastListsPoisAndRoute() throws Exception {
        // Right after start the last list is the home list: categories and a link, no POI, no
        // route; so the map is empty and centred from the menu's map style.
        GoogleMap map = mapOf(openFromDrawer(activity, "Map"));
        idleUntilSettled(() -> true);
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        assertCamera(map, 41.8955, 12.4823, 13);

        showList("Walking Tour", "Tour end: Column Square");
        GoogleMap tour = mapOf(openFromDrawer(activity, "Map"));
        idleUntilSettled(() -> tour.getMarkers().size() == 2);
        assertEquals(Arrays.asList("Tour start: Capitol Steps", "Tour end: Column Square"), titles(tour));
        // The category's KML route: four points, red (KML ff0000ff), 4 wide.
        List<LatLng> route = tour.getPolylines().get(0).getPoints();
        assertEquals(1, tour.getPolylines().size());
        assertEquals(4, route.size());
        assertEquals(12.4838, route.get(1).longitude, 1e-9);
        assertEquals(0xffff0000, tour.getPolylines().get(0).getColor());
        assertEquals(4f, tour.getPolylines().get(0).getWidth(), 0);
        // Fitted to the POIs and the route, whose second point lies east of both POIs.
        assertEquals(41.8971, tour.getCameraPosition().target.latitude, 1e-4);
        assertEquals(12.4818, tour.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void favouriteIconAndInfoWindowOpeningTheItem() throws Exception {
        DataAdapter.getInstance(activity).setFave("forum", true);
        showList("Sights", "Old Forum");
        SectionFragment section = openFromDrawer(activity, "Map");
        GoogleMap map = mapOf(section);
        idleUntilSettled(() -> map.getMarkers().size() == 3);
        assertEquals(Arrays.asList("Old Forum", "City Museum", "Great Fountain"), titles(map));
        assertEquals(it.lastminute.onlinemaps.R.drawable.icon_favorite, marker(map, "Old Forum").getIconImage());
        assertTrue(marker(map, "City Museum").getIconImage() instanceof Bitmap);

        marker(map, "Old Forum").showInfoWindow();
        View window = ((ViewGroup) mapFragment(section).getView()).getChildAt(0);
        assertEquals(Arrays.asList("Old Forum", "The heart of the ancient city"), texts(window));
        window.performClick();
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof ItemInfoSectionFragment
                && texts(activity.getSectionNavigator().getActiveSection().getView()).contains("Via dei Fori 1"));
    }

    @Test
    public void myLocationMapTypeAndMenu() throws Exception {
        // the user has let the app know where they are (the other maps open without it)
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SectionFragment section = openFromDrawer(activity, "Map");
        // the menu's my-location before the map is there does nothing
        shadowOf(activity).clickMenuItem(R.id.menu_center_position);
        GoogleMap map = mapOf(section);
        section.getView().findViewById(R.id.button_left).performClick();
        assertEquals(activity.getString(R.string.looking_for_gps), ShadowToast.getTextOfLatestToast());

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.9);
        here.setLongitude(12.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(activity).clickMenuItem(R.id.menu_center_position);
        assertEquals(41.9, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12.5, map.getCameraPosition().target.longitude, 1e-9);

        chooseMapType(section, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        chooseMapType(section, 0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // Its menu acts only while it is shown: a search list above it gets its own sort entry.
        activity.getSectionNavigator().attachSearchSection("Hotel");
        idleUntil(() -> texts(activity.getSectionNavigator().getActiveSection().getView()).contains("Hotel Sun"));
        shadowOf(activity).clickMenuItem(R.id.menu_list_sortby);
        assertTrue(dialogWith(activity.getString(R.string.sort_popup)) != null);
    }

    @Test
    public void categoryPickerReloadsPoisAndItinerariesWithTheirAvailability() throws Exception {
        showList("Walking Tour", "Tour end: Column Square");
        SectionFragment section = openFromDrawer(activity, "Map");
        GoogleMap map = mapOf(section);
        idleUntilSettled(() -> map.getPolylines().size() == 1);

        // The picker (from the menu here) checks the categories of the shown items; Hotels in, the
        // tour and its route out, then the availability server's status reaches the database and
        // the info window.
        assertEquals(Arrays.asList("Walking Tour"),
                pick(() -> shadowOf(activity).clickMenuItem(R.id.menu_category_picker), "Walking Tour", "Hotels"));
        idleUntilSettled(() -> DataAdapter.getInstance(activity).getItem("hotelmoon").availabilityStatus == 2);
        assertEquals(Arrays.asList("Hotel Sun", "Hotel Moon", "Hotel Star"), titles(map));
        assertTrue(map.getPolylines().isEmpty());
        marker(map, "Hotel Moon").showInfoWindow();
        assertTrue(texts(mapFragment(section).getView()).contains(activity.getString(R.string.availability_limited)));

        // Back to the tour: its POIs and the route the picker looked up.
        assertEquals(Arrays.asList("Hotels"), pick(section, "Hotels", "Walking Tour"));
        idleUntilSettled(() -> map.getPolylines().size() == 1);
        assertEquals(Arrays.asList("Tour start: Capitol Steps", "Tour end: Column Square"), titles(map));
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void showOnMapFromAnItemCentresOnIt() throws Exception {
        showList("Sights", "Old Forum");
        ListView list = listIn(activity.getSectionNavigator().getActiveSection().getView());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof ItemInfoSectionFragment);
        SectionFragment item = activity.getSectionNavigator().getActiveSection();
        item.getView().findViewById(R.id.showmap_container).performClick();
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof M2AMapFragment);
        GoogleMap map = mapOf(activity.getSectionNavigator().getActiveSection());
        idleUntilSettled(() -> map.getMarkers().size() == 1);
        assertEquals(Arrays.asList("Old Forum"), titles(map));
        assertCamera(map, 41.8925, 12.4853, 15);
    }

    private void showList(String drawerTitle, String shownText) throws Exception {
        SectionFragment list = openFromDrawer(activity, drawerTitle);
        idleUntilSettled(() -> texts(list.getView()).contains(shownText));
    }

    private void chooseMapType(SectionFragment section, int position) throws Exception {
        section.getView().findViewById(R.id.typebtn).performClick();
        String title = activity.getString(R.string.map_type_title);
        idleUntil(() -> dialogWith(title) != null);
        ((AlertDialog) dialogWith(title)).getListView().performItemClick(null, position, position);
    }

    /**
     * Opens the category picker (by the top bar's button, or as open says), taps the rows with
     * these titles and OK; returns the categories it showed checked (the favourites entry left out).
     */
    private List<String> pick(SectionFragment section, String... taps) throws Exception {
        return pick(() -> section.getView().findViewById(R.id.button_right).performClick(), taps);
    }

    private List<String> pick(Runnable open, String... taps) throws Exception {
        open.run();
        String heading = activity.getString(R.string.category_title).toUpperCase();
        idleUntil(() -> dialogWith(heading) != null && pickerRows(dialogWith(heading)).getChildCount() > 0);
        Dialog picker = dialogWith(heading);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < pickerRows(picker).getChildCount(); i++) {
            View row = pickerRows(picker).getChildAt(i);
            String title = texts(row).get(0);
            if (((Checkable) row).isChecked() && !title.equals("Favourites")) {
                checked.add(title);
            }
            if (Arrays.asList(taps).contains(title)) {
                row.performClick();
            }
        }
        ((AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        return checked;
    }

    private static RecyclerView pickerRows(Dialog picker) {
        return picker.findViewById(R.id.rv_category_picker_list);
    }

    /** The newest dialog on screen showing this text (the update offer may come over any other). */
    private static Dialog dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && texts(dialogs.get(i).getWindow().getDecorView()).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The map section's Google map once its controller has built it. */
    private static GoogleMap mapOf(SectionFragment section) throws Exception {
        idleUntil(() -> mapFragment(section) != null);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment(section).getMapAsync(map::set);
        idleUntil(() -> map.get() != null);
        return map.get();
    }

    private static SupportMapFragment mapFragment(SectionFragment section) {
        Fragment controller = section.getChildFragmentManager().findFragmentByTag("map");
        return controller == null ? null : (SupportMapFragment) controller.getChildFragmentManager().findFragmentById(it.lastminute.onlinemaps.R.id.mapview);
    }

    /** Waits until the app has settled and the condition holds. */
    private static void idleUntilSettled(Callable<Boolean> condition) throws Exception {
        quietSince = 0;
        idleUntil(() -> settled() && condition.call());
    }

    /** Since when no background task ran and nothing was due on the main looper (0: busy). */
    private static long quietSince;

    /**
     * True once the app has been quiet for 300 ms: no task running or queued on the AsyncTask and
     * image pools, nothing due on the main looper (a pool starting a thread shows neither, hence
     * the wait).
     */
    private static boolean settled() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        for (Object pool : new Object[]{AsyncTask.THREAD_POOL_EXECUTOR, M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR}) {
            busy |= ((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty();
        }
        quietSince = busy ? 0 : quietSince == 0 ? System.currentTimeMillis() : quietSince;
        return quietSince != 0 && System.currentTimeMillis() - quietSince > 300;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        return map.getMarkers().get(titles(map).indexOf(title));
    }

    private static void assertCamera(GoogleMap map, double latitude, double longitude, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-9);
        assertEquals(longitude, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
