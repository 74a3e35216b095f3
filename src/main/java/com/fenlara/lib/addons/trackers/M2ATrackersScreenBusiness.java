package com.fenlara.lib.addons.trackers;

import android.support.annotation.Nullable;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Handles M2a trackers screen operations.
 */
public class M2ATrackersScreenBusiness extends M2ATrackersBusiness {
    private static final String TAG = M2ATrackersScreenBusiness.class.getName();

    /**
     * Sends a screen to all trackers.
     *
     * @param screen tracked screen
     */
    public void trackScreenWithAllTrackers(String screen) {
        M2ALog.d(TAG, String.format("trackScreenWithAllTrackers: %s", screen));

        // Sends to every declared tracker name.
        trackScreen(screen, M2AddonsConstants.TRACKER_NAMES.values());
    }

    /**
     * Handles Evvivo tracking
     */
    public void trackEvvivo() {
        M2ALog.d(TAG, "trackEvvivo()");

        trackScreenWithAllTrackers("Evvivo");
    }


    /**
     * Handles Item List section
     *
     * @param item base item data
     */
    public void trackItemListSection(@Nullable BaseItem item) {
        M2ALog.d(TAG, "trackItemListSection()");

        String itemTitle = null;
        String itemKey = null;

        // A null item leaves both parts null.
        if (item != null) {
            itemTitle = item.title;
            itemKey = item.key;
        }

        // String.format prints null as "null". Title "Beach" with key "b12" gives
        // "[ItemListSection] [Category] Beach (b12)"; a null item gives "... null (null)".
        trackScreenWithAllTrackers(String.format("[ItemListSection] [Category] %s (%s)", itemTitle, itemKey));
    }

    /**
     * Handles Reports section
     */
    public void trackReport() {
        M2ALog.v(TAG, "trackReport()");
        trackScreenWithAllTrackers("[ReportsSection]");
    }

    /**
     * Track weather
     */
    public void trackWeather() {
        M2ALog.v(TAG, "trackWeather()");
        trackScreenWithAllTrackers("[WeatherSection]");
    }

    /**
     * Handles Messages section
     */
    public void trackMessages() {
        M2ALog.v(TAG, "trackMessages()");
        trackScreenWithAllTrackers("[MessagesSection]");
    }

    /**
     * Handles Map section
     */
    public void trackMap() {
        M2ALog.v(TAG, "trackMap()");
        trackScreenWithAllTrackers("[MapSection]");
    }

    /**
     * Handles Faves section
     */
    public void trackFaves() {
        M2ALog.v(TAG, "trackFaves()");
        trackScreenWithAllTrackers("[FavesSection]");
    }

    /**
     * Handles Home Grid section
     */
    public void trackHomeGrid() {
        M2ALog.v(TAG, "trackHomeGrid()");
        trackScreenWithAllTrackers("[HomeGridSection]");
    }

    /**
     * Handles Home List section
     */
    public void trackHomeList() {
        M2ALog.v(TAG, "trackHomeList()");
        trackScreenWithAllTrackers("[HomeListSection]");
    }

    /**
     * Handles images grid section
     */
    public void trackImagesGrid() {
        M2ALog.d(TAG, "trackImagesGrid()");
        trackScreenWithAllTrackers("[ImagesGridSection]");
    }

    /**
     * Handles Item Info section
     *
     * @param baseItem base item data
     */
    public void trackItemInfo(@Nullable BaseItem baseItem) {
        M2ALog.v(TAG, "trackItemInfo()");
        String itemTitle = null;
        String itemKey = null;

        if (baseItem != null) {
            itemTitle = baseItem.title;
            itemKey = baseItem.key;
        }

        // Title "Beach" with key "b12" gives "[ItemInfoSection] [Beach] (b12)"; a null item gives
        // "[null] (null)".
        trackScreenWithAllTrackers(String.format("[ItemInfoSection] [%s] (%s)", itemTitle, itemKey));
    }

    /**
     * Handles search section
     *
     * @param query search query
     */
    public void trackSearchSection(String query) {
        M2ALog.v(TAG, "trackSearchSection()");
        // Each distinct query becomes its own screen name. The trailing space is part of the name,
        // and a null query gives "[query:null] ".
        trackScreenWithAllTrackers(String.format("[SearchSection] [query:%s] ", query));
    }

    /**
     * Handles Web View section
     *
     * @param itemKey selected item key
     */
    public void trackWebView(String itemKey) {
        M2ALog.v(TAG, "trackWebView()");
        // Same format as search, e.g. key "b12" gives "[WebViewSection] [key:b12] " with a
        // trailing space.
        trackScreenWithAllTrackers(String.format("[WebViewSection] [key:%s] ", itemKey));
    }
}
