package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the content server on this machine, a database adapter opened on the
 * test's own application, and waiting for the app's background work.
 */
public final class GuideTestSupport {

    private GuideTestSupport() {
    }

    /**
     * Starts the content server once and drops the database adapter, media cache and shown
     * activity that a previous test left behind in its own application.
     */
    public static void freshApp() throws Exception {
        ContentServer.start();
        System.clearProperty("contentServer.delayMs");
        shown = null;
        DataAdapter.getInstance(M2aApp.getInstance(), true);
        Field assetHelper = AssetHelper.class.getDeclaredField("helper");
        assetHelper.setAccessible(true);
        assetHelper.set(null, null);
    }

    /** The activity on screen, drawn while the tests wait so that its animations run. */
    private static Activity shown;

    private static void drawFrame() {
        View decor = shown == null ? null : shown.getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, moving its clock on
     * (animations, delayed posts) while the app waits for its background work; fails after 20 s.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            if (mainLooper.isIdle()) {
                Thread.sleep(5);
                if (mainLooper.isIdle()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                    drawFrame();
                }
            } else {
                mainLooper.runOneTask();
            }
        }
    }

    /** Starts the launcher and waits for its home section to show its entries. */
    public static NavigationMainActivity launch() throws Exception {
        final NavigationMainActivity activity = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        shown = activity;
        idleUntil(() -> activity.getSectionNavigator() != null && activity.getSectionNavigator().getActiveSection() != null
                && !texts(activity.getSectionNavigator().getActiveSection().getView()).isEmpty());
        return activity;
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
    /** Taps the drawer entry with this title and waits until its section is shown. */
    public static SectionFragment openFromDrawer(NavigationMainActivity activity, String title) throws Exception {
        MenuItem entry = drawerEntry(activity, title);
        activity.getSectionNavigator().menu.open();
        idleUntil(() -> activity.getSectionNavigator().menu.isOpen());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry.getItemId(), 0);
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() != null
                && title.equals(activity.getSectionNavigator().getActiveSection().getTag()));
        return activity.getSectionNavigator().getActiveSection();
    }

    /** The drawer entry with this title. */
    public static MenuItem drawerEntry(NavigationMainActivity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The titles of the rows of the section's list, once it has rows. */
    public static List<String> rows(SectionFragment section) throws Exception {
        final ListView list = (ListView) section.getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((BaseItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** Scrolls the shown section's list to the row with this title, taps it and waits for the next section. */
    public static SectionFragment tapRow(NavigationMainActivity activity, String title) throws Exception {
        final SectionFragment section = activity.getSectionNavigator().getActiveSection();
        final ListView list = (ListView) section.getView().findViewById(android.R.id.list);
        final int position = rows(section).indexOf(title);
        if (position < 0) {
            fail("no row " + title);
        }
        // a tap shuts the list's listener off for a moment
        idleUntil(() -> list.getOnItemClickListener() != null);
        list.setSelection(position);
        idleUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idleUntil(() -> {
            SectionFragment shown = activity.getSectionNavigator().getActiveSection();
            return shown != null && shown != section && shown.getView() != null;
        });
        return activity.getSectionNavigator().getActiveSection();
    }

    /**
     * The application the tests run (src/test/resources/robolectric.properties): the app, started
     * without the Picasso instance an earlier test's application installed, as Robolectric
     * creates an application per test in one process while Picasso keeps one per process.
     */
    public static class App extends M2aApp {
        @Override
        public void onCreate() {
            try {
                Field picasso = Picasso.class.getDeclaredField("singleton");
                picasso.setAccessible(true);
                picasso.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * Starts the tab-bar app and waits for the screen of its first tab. Its screens run nested in
     * it (LocalActivityManager, TabHost) as on a device, with the shadows below (named in
     * robolectric.properties) and the launch check for SDK-sandbox activities turned off, as it
     * needs the system context Robolectric lacks.
     */
    public static MainActivity launchTabs() throws Exception {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown = activity;
        idleUntil(() -> activity.getLocalActivityManager().getCurrentActivity() != null);
        return activity;
    }

    /** A device that can show AR: camera, gyroscope, location, accelerometer, compass, GLES 2. */
    public static void arDevice() {
        Application app = RuntimeEnvironment.getApplication();
        for (String feature : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE,
                PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
    }

    /** The user allows what the activity asked for last; the answer goes to the activity. */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** An activity nested in another has it as parent and finishes through it, as on a device. */
    @Implements(Activity.class)
    public static class NestedActivity extends ShadowActivity {
        @RealObject
        private Activity nested;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(nested, "mParent");
        }

        @Implementation
        protected void finish() {
            if (getParent() != null) {
                getParent().finishFromChild(nested);
            } else {
                super.finish();
            }
        }
    }

    @Implements(ActivityGroup.class)
    public static class NestedActivityGroup extends NestedActivity {
    }

    @Implements(TabActivity.class)
    public static class NestedTabActivity extends NestedActivityGroup {
    }

    /** TabHost as on a device: the tab's intent runs its activity in the tab. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }
}
