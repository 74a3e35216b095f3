package com.fenlara.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
        shown = null;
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
}
