/*
 * Runs the guide's start-up as one Robolectric test that prints what appears instead of asserting
 * anything. It launches the drawer activity twice, timing each launch with the wall clock, then
 * launches the tab-bar activity. show prints the active section's tag, the drawer titles and the
 * texts in the section's view; the tab part prints each tab button title and the texts of the
 * activity the tab host currently shows.
 */
package com.fenlara.lib;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.RadioGroup;

import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.widget.menu.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.launchTabs;
import static com.fenlara.lib.GuideTestSupport.texts;

/**
 * The app's start here: the content server from stubs/, then the launcher activity under
 * Robolectric, the first run with its configuration and a second run, then the tab-bar app.
 * Prints what the screen shows. Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        freshApp();
        // Only the launch call is timed; the first measure includes the first-run configuration,
        // the second a start that finds it already done.
        long begin = System.currentTimeMillis();
        NavigationMainActivity first = launch();
        System.out.println("== first start (configuration " + (System.currentTimeMillis() - begin) + " ms)");
        show(first);
        begin = System.currentTimeMillis();
        NavigationMainActivity second = launch();
        System.out.println("== second start (" + (System.currentTimeMillis() - begin) + " ms)");
        show(second);
        MainActivity tabs = launchTabs();
        System.out.println("== tab-bar app");
        TabBar bar = tabs.findViewById(R.id.tab_bar);
        List<String> titles = new ArrayList<>();
        // The radio group's child count gives the number of tabs, and getButtonAt is indexed by
        // the same positions.
        for (int i = 0; i < ((RadioGroup) bar.findViewById(R.id.radio_group)).getChildCount(); i++) {
            titles.add(bar.getButtonAt(i).title);
        }
        System.out.println("tabs: " + titles);
        // The tab activity hosts its screens as child activities, so the text is read from the
        // current child's window rather than from the tab activity's own.
        System.out.println("screen: " + texts(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView()));
    }

    private static void show(NavigationMainActivity activity) {
        SectionFragment section = activity.getSectionNavigator().getActiveSection();
        System.out.println("section: " + section.getTag());
        List<String> drawer = new ArrayList<>();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            drawer.add(menu.getItem(i).getTitle().toString());
        }
        System.out.println("drawer: " + drawer);
        System.out.println("screen: " + texts(section.getView()));
    }
}
