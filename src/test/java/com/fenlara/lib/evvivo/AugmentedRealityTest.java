package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;
import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.wikitudelib.EvvivoFragment;
import com.fenlara.wikitudelib.EvvivoNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.fenlara.lib.GuideTestSupport.arDevice;
import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {
    /**
     * Every AR view here is expected to load this page; loadedWorld asserts it before firing the
     * load-finished callback.
     */
    private static final String WORLD = "file:///android_asset/4_PointOfInterest_3_MultiplePois/index.html";
    /**
     * The only text of the dialog shown when the world reports a far-away POI distance.
     */
    private static final String FAR = "The points of interest are too far away to be shown around you.";

    private Application app;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // Each test starts from freshApp state and keeps the application for permission grants,
        // string lookups and the location service.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The AR view is a child fragment of the section under this tag; null means the section has
     * not created it.
     */
    private static Fragment arView(SectionFragment section) {
        return section.getChildFragmentManager().findFragmentByTag("augRealityFrag");
    }

    /** The AR view under root, its world page loaded. */
    private static ArchitectView loadedWorld(View root) {
        ArchitectView view = root.findViewById(com.fenlara.wikitudelib.R.id.architectView);
        assertEquals(WORLD, shadowOf(view).getLastLoadedUrl());
        // Calls onPageFinished directly, as the WebView would when the page finishes loading; the
        // stand-alone test shows the POI script is evaluated after this call.
        shadowOf(view).getWebViewClient().onPageFinished(view, WORLD);
        return view;
    }

    /** The world page opens the URL, as its JavaScript would. */
    private static void worldOpens(ArchitectView view, String url) {
        // The view must claim each architectsdk URL by returning true, including the ones it
        // ignores.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    private static String script(ArchitectView view) {
        // String.valueOf turns a missing script into "null", so startsWith checks while polling
        // don't throw.
        return String.valueOf(shadowOf(view).getLastEvaluatedJavascript());
    }

    /**
     * True while any recorded ProgressDialog is showing; the tests use it to tell whether the view
     * is still waiting for the world.
     */
    private static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for a TextView with exactly this text; the click goes to its parent, the
     * row. Returns whether a match was clicked, so recursion stops at the first one.
     */
    private static boolean tapRow(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void arSectionShowsThePickedCategoriesPoisAndOpensATappedOne() throws Exception {
        // Granting the AR permissions and calling arDevice before launch keeps both checks tested
        // below from stopping the section.
        shadowOf(app).grantPermissions(M2AAugRBusiness.EVVIVO_PERMISSIONS);
        arDevice();
        NavigationMainActivity activity = launch();
        SectionFragment section = openFromDrawer(activity, "Around me");
        idleUntil(() -> arView(section) != null && arView(section).getView() != null);
        // the drawer gives no POIs
        assertEquals("There are no points of interest to show.", ShadowToast.getTextOfLatestToast());
        // Opening the section from the drawer gives no POIs, so this first load only sets up the
        // view.
        ArchitectView view = loadedWorld(arView(section).getView());

        Toolbar toolbar = section.getView().findViewById(R.id.toolbar);
        // The category picker item appears in the toolbar menu after the section opens, so the
        // test polls for it before invoking it.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_category_picker) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_category_picker, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sights"));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks "Sights"; the script that follows must list the forum, museum and fountain ids and
        // not the festival.
        assertTrue(tapRow(picker.getWindow().getDecorView(), "Sights"));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker makes the view evaluate World.loadPoisFromJsonData with the chosen
        // POIs, so the test polls until that script appears.
        idleUntil(() -> script(view).startsWith("World.loadPoisFromJsonData(["));
        String pois = script(view);
        assertTrue(pois, pois.contains("\"myId\":\"forum\"") && pois.contains("\"myId\":\"museum\"") && pois.contains("\"myId\":\"fountain\""));
        assertFalse(pois, pois.contains("festival"));

        // back from a pause, the world gets the POIs again and the wait ends when it reports them
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().resume();
        // Right after resume a progress dialog is up and the identical POI script has been sent
        // again.
        assertTrue(waiting());
        assertEquals(pois, script(view));
        // A loaded report with loaded_pois=3 ends the wait.
        worldOpens(view, "architectsdk://loaded?loaded_pois=3");
        assertFalse(waiting());

        // A far report opens a dialog holding only the FAR text; it is dismissed before the next
        // message.
        worldOpens(view, "architectsdk://far?messagePoiDistance=90000");
        assertEquals(Collections.singletonList(FAR), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        // Selecting a marker by its myId opens that item's section, tagged with its title, so
        // "forum" leads to "Old Forum".
        worldOpens(view, "architectsdk://markerselected?myId=forum");
        idleUntil(() -> "Old Forum".equals(activity.getSectionNavigator().getActiveSection().getTag()));
    }

    @Test
    public void arSectionChecksPermissionsThenTheDevice() throws Exception {
        // Nothing is granted in this test, so opening the section must request exactly the AR
        // permissions.
        NavigationMainActivity activity = launch();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        openFromDrawer(activity, "Around me");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(M2AAugRBusiness.EVVIVO_PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // The permission screen is recorded as started for a result; its intent is kept so the
        // answer can be delivered to it later.
        Intent permissionScreen = shadowOf(activity).getNextStartedActivityForResult().intent;

        // the permission screen covers the app; back on screen the section asks again while the
        // first request is open, and the user refuses
        controller.pause().stop().restart();
        // After pausing, stopping and restarting, one denied result is built per requested
        // permission, in the same order, and delivered as the permission screen's result.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));
        // After the refusal the app goes back to the Home section and shows the permission-needed
        // toast.
        controller.resume();
        idleUntil(() -> "Home".equals(activity.getSectionNavigator().getActiveSection().getTag()));
        assertEquals(app.getString(com.fenlara.m2acore.R.string.warning_msg_permission_needed), ShadowToast.getTextOfLatestToast());

        // granted, but the device lacks the sensors
        shadowOf(app).grantPermissions(M2AAugRBusiness.EVVIVO_PERMISSIONS);
        // Permissions are granted now, but arDevice is not called in this test, so the device
        // check must fail.
        SectionFragment section = openFromDrawer(activity, "Around me");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This device cannot show augmented reality."));
        // When the device check fails, no AR fragment is added.
        assertNull(arView(section));
    }

    @Test
    public void standAloneArActivityShowsItsPois() throws Exception {
        // launch starts an intent from the caller activity; that intent is fed to a new controller
        // for the AR activity.
        arDevice();
        BaseItem forum = new BaseItem();
        forum.key = "forum";
        forum.title = "Old Forum";
        // The JSON built from the one item must later be passed unchanged to
        // World.loadPoisFromJsonData.
        String json = EvvivoBeansAdapter.buildJsonStringFromBaseItem(Collections.singletonList(forum));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EvvivoNewActivity.launch(caller, new M2AAugRBusiness<>(Collections.singletonList(forum)), json, null);
        ActivityController<EvvivoNewActivity> controller = Robolectric.buildActivity(EvvivoNewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        // The wait dialog is already up after setup, before the page finishes loading.
        assertTrue(waiting());
        ArchitectView view = loadedWorld(controller.get().getWindow().getDecorView());
        assertEquals("World.loadPoisFromJsonData(" + json + ");", script(view));
        // Here the wait ends once the POIs are evaluated, with no loaded report from the world.
        assertFalse(waiting());
    }

    @Test
    public void poiJsonCarriesCachedIconsAndAvailability() throws Exception {
        // The hotel has every field set; the second item has only a key and an icon address that
        // cannot be fetched.
        BaseItem hotel = new BaseItem();
        hotel.key = "hotelsun";
        hotel.title = "Hotel Sun";
        hotel.summary = "Rooftop terrace";
        hotel.latitude = 41.9021;
        hotel.longitude = 12.4957;
        hotel.altitude = 35.5;
        hotel.iconMap = "http://localhost:8089/img/icon_hotels.png";
        hotel.availabilityStatus = AvailableView.AVAILABILITY_STATUS.LIMITED.ordinal();
        BaseItem noIcon = new BaseItem();
        noIcon.key = "museum";
        noIcon.iconMap = "http://localhost:8089/img/missing.png";

        JSONArray pois = new JSONArray(EvvivoBeansAdapter.buildJsonStringFromBaseItem(Arrays.asList(hotel, noIcon)));
        JSONObject poi = pois.getJSONObject(0);
        assertEquals("hotelsun", poi.getString("myId"));
        assertEquals("Rooftop terrace", poi.getString("subtitle"));
        assertEquals("41.9021", poi.getString("latitude"));
        assertEquals("35.5", poi.getString("altitude"));
        // The image field names a file that exists on disk, so a reachable icon is fetched and
        // stored locally.
        assertTrue(poi.getString("image"), new File(poi.getString("image")).isFile());
        // LIMITED's ordinal gives status "2", and it selects the limited annotation icon and the
        // limited label.
        assertEquals("2", poi.getString("availabilityStatus"));
        assertEquals("assets/ico_limited_annotation.png", poi.getString("availabilityIcon"));
        assertEquals(app.getString(R.string.availability_limited), poi.getString("availabilityLabel"));
        // an icon that can't be fetched stays its address
        assertEquals("http://localhost:8089/img/missing.png", pois.getJSONObject(1).getString("image"));
        // The item with no availability status set gets the no-value label.
        assertEquals(app.getString(R.string.availability_no_value), pois.getJSONObject(1).getString("availabilityLabel"));
    }

    /** The AR view fragment alone on a screen, its world loaded with no POIs. */
    private static ArchitectView hostedArView(ActivityController<FragmentActivity> host) {
        // Builds the AR fragment with a business over no items and an empty JSON array, adds it
        // with commitNow so its view exists at once, then marks the world page loaded.
        EvvivoFragment arView = EvvivoFragment.newInstance(new M2AAugRBusiness<>(null), "[]", null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, arView).commitNow();
        return loadedWorld(arView.getView());
    }

    @Test
    public void worldUrlsAreRoutedByTheirQueryTag() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ArchitectView view = hostedArView(host);
        // no query, no value, another tag, another case: nothing to do
        for (String url : new String[]{"architectsdk://markerselected", "architectsdk://loaded?loaded_pois=",
                "architectsdk://x?size=3", "architectsdk://far?MessagePoiDistance=9"}) {
            // Each URL must still be claimed, and none of them may open an AlertDialog.
            worldOpens(view, url);
        }
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog));
        // back from a pause the POIs are sent again and the wait lasts until the world has them
        host.pause().resume();
        // Even with zero POIs the resume opens the wait, and a loaded report of 0 ends it.
        assertTrue(waiting());
        worldOpens(view, "architectsdk://loaded?loaded_pois=0");
        assertFalse(waiting());
        worldOpens(view, "architectsdk://far?messagePoiDistance=90000");
        assertEquals(Collections.singletonList(FAR), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** A GPS fix, a second after the last one (the AR view asks for one a second at most). */
    private void locate(Location fix) {
        // The clock moves on before the fix is stamped, so each fix is a full second newer than
        // the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the listener before the script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationGoesWithItsAltitudeOnlyWhenPrecise() throws Exception {
        shadowOf(app).grantPermissions(M2AAugRBusiness.EVVIVO_PERMISSIONS);
        arDevice();
        ArchitectView view = hostedArView(Robolectric.buildActivity(FragmentActivity.class).setup());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.89);
        fix.setLongitude(12.48);
        fix.setAltitude(20);
        fix.setAccuracy(5);
        locate(fix);
        // At accuracy 5 the altitude 20.0 is passed along with it.
        assertEquals("AR.context.onLocationChanged(41.89, 12.48, 20.0, 5.0);", script(view));
        fix.setAccuracy(12);
        locate(fix);
        // At accuracy 12 the altitude becomes null, so the cut-off for sending altitude lies
        // between 5 and 12.
        assertEquals("AR.context.onLocationChanged(41.89, 12.48, null, 12.0);", script(view));
        fix.removeAltitude();
        fix.removeAccuracy();
        locate(fix);
        // With no accuracy and no altitude, 1000.0 is sent as the accuracy and the altitude is
        // null.
        assertEquals("AR.context.onLocationChanged(41.89, 12.48, null, 1000.0);", script(view));
    }
}
