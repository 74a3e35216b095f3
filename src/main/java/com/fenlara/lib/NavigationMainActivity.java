/*
 * Shows a progress layout while ConfigurationProcess runs, and only in its completion callback
 * swaps in the drawer layout. That callback also builds the menu and the FragmentSectionNavigator,
 * wires the drawer's search header and attaches the home section. Until then menu,
 * sectionNavigator and searchView are null, which onSearchRequested and onBackPressed check for.
 * Menu taps, search, back presses and item requests from sections all go through the section
 * navigator. sharedItems and sharedItinerary hold a list's data for the map until cleanSharedList
 * clears them.
 */
package com.fenlara.lib;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.core.widget.M2AMenuListener;
import com.fenlara.lib.business.MessagesBusiness;
import com.fenlara.lib.business.UpdateBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.tasks.ConfigurationProcess;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.FragmentSectionNavigator;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.lib.util.trackers.FacebookTracker;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.lib.widget.M2ASearchWidget;
import com.fenlara.lib.widget.menu.MenuNavigationDrawer;
import com.fenlara.lib.widget.menu.NavViewMenuNavigationDrawer;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;

/**
 * The app's start: runs the first-run configuration (which does nothing once the guide is
 * stored), then shows the drawer built from tabs/config.json with one section at a time.
 */
public class NavigationMainActivity extends AppCompatActivity implements M2AMenuListener,
        ConfigurationProcess.ConfigurationProcessCompleteCallback {
    private static final String TAG = NavigationMainActivity.class.getName();

    /** Set when a menu section opens, so a playing audio guide stops; cleared by a new section. */
    public static boolean isAudioStopped;

    /** The items and itineraries of the list shown last, handed to the map. */
    public BaseItemList sharedItems;
    /**
     * Cleared together with sharedItems by cleanSharedList.
     */
    public ArrayList<Itinerary> sharedItinerary;

    /**
     * Null until configuration completes, as are menu and searchView.
     */
    private FragmentSectionNavigator sectionNavigator;
    private MenuNavigationDrawer menu;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout's content root is handed to the progress delegate, which updates it
        // while configuring.
        setContentView(R.layout.configuration_progress);
        // This activity is both the context and the completion callback of the process.
        new ConfigurationProcess(this, new ConfigurationProgressUpdateDelegate(this, findViewById(android.R.id.content)), this)
                .execute();
    }

    @Override
    public void configurationIsCompletedCallback() {
        M2ALog.d(TAG, "configurationIsCompletedCallback()");
        // The activity may be closed while configuration runs; in that case no views are built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_navigation_main);
        ViewGroup container = findViewById(R.id.main_container);
        menu = new NavViewMenuNavigationDrawer.NavMenuNavigationDrawerBuilder(this, this, container)
                .build(AssetHelper.assetToString(this, M2AConstants.URL_CONFIG_TABS));
        sectionNavigator = new FragmentSectionNavigator(menu, this);
        sectionNavigator.onPostSectionCreate(null);

        // The search box sits in the drawer's first header view, so it is reached through the
        // NavigationView inside the menu's main view.
        View searchHeader = ((NavigationView) menu.mainView.findViewById(R.id.nav_view)).getHeaderView(0);
        M2ASearchWidget searchWidget = new M2ASearchWidget(searchHeader);
        searchWidget.customizeSearchViewForMenuNavDrawer();
        searchView = searchWidget.getNativeSearchWidget();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The drawer closes and the box drops focus before the search section replaces the
                // shown content.
                menu.close();
                searchView.clearFocus();
                sectionNavigator.attachSearchSection(query);
                // Returning true marks the submit as handled, so SearchView does nothing further
                // with it.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView; results appear only on submit.
                return false;
            }
        });

        // Home is attached only after the menu and search are wired, so it opens inside a fully
        // built drawer.
        sectionNavigator.attachHomeSection();
        // The update and message checks also wait for configuration to complete.
        new UpdateBusiness().checkForUpdates(this);
        new MessagesBusiness().checkForMessages(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateLogging in onPause, so logging is active only while the activity
        // is in the foreground.
        FacebookTracker.activateLogging(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookTracker.deactivateLogging(this);
    }

    public FragmentSectionNavigator getSectionNavigator() {
        return sectionNavigator;
    }

    @Override
    public boolean onMenuItemClick(M2AMenuItem m2AMenuItem) {
        // Sections opened from the menu get no arguments bundle.
        sectionNavigator.attachSectionFromMenu(m2AMenuItem, null);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Before configuration completes there is no drawer, so the search key is reported as not
        // handled.
        if (menu == null) {
            return false;
        }
        menu.open();
        searchView.requestFocus();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Before configuration the system back runs at once; afterwards it runs only when
        // onBackNavigation returns true.
        if (sectionNavigator == null || sectionNavigator.onBackNavigation()) {
            super.onBackPressed();
        }
    }

    public void showGenericItem(BaseItem item, @Nullable Bundle bundle) {
        // If the item's section cannot be created, the error is logged and nothing is shown.
        try {
            sectionNavigator.showGenericItem(item, false, bundle);
        } catch (IllegalAccessException | InstantiationException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Shows a grid-styled category, which its list section (the shown one) hands over, as a grid
     * in that list's place. (The list section catches IllegalAccessException, and as a support
     * Fragment it reads InstantiationException as Fragment.InstantiationException.)
     */
    public void showList(BaseItem category, boolean isFromMenu) throws IllegalAccessException {
        // popBackStack is asynchronous: the pop is queued before showGrid's own transaction, so
        // the list entry is removed first.
        getSupportFragmentManager().popBackStack();
        sectionNavigator.showGrid(category);
    }

    public void showImageGrid(Item item) throws IllegalAccessException, InstantiationException {
        sectionNavigator.showImageGrid(item);
    }

    public void cleanSharedList() {
        sharedItems = null;
        sharedItinerary = null;
    }
}
