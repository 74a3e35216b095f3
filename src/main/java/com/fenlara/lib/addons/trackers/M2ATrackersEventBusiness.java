package com.fenlara.lib.addons.trackers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

/**
 * Handles M2a trackers event operations.
 */
public class M2ATrackersEventBusiness extends M2ATrackersBusiness {
    private static final String TAG = M2ATrackersEventBusiness.class.getName();

    /**
     * Sends the event to N trackers.
     *
     * @param trackerNameList the N trackers names
     * @param event           the event name
     * @param action          the event action
     * @param label           the event label
     * @param value           the event value
     * @param attributes      List of attributes keys and values.
     */
    public void trackEventWithTrackerList(@NonNull String event, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> attributes, @NonNull M2AddonsConstants.TRACKER_NAMES... trackerNameList) {
        M2ALog.d(TAG, String.format("trackEventForTrackerList: %s", event));

        // An empty list sends nothing. The same attributes map is passed to every tracker, and a
        // repeated name sends the event again.
        if (trackerNameList.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker : trackerNameList) {
                trackEvent(event, action, label, value, attributes, tracker);
            }
        }
    }

    /**
     * Sends the event to all trackers.
     *
     * @param event      the event name
     * @param action     the event action
     * @param label      the event label
     * @param value      the event value
     * @param attributes List of attributes keys and values.
     */
    public void trackEventWithAllTrackers(@NonNull String event, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> attributes) {
        M2ALog.d(TAG, String.format("trackEventWithAllTrackers: %s", event));

        // get tracker names
        M2AddonsConstants.TRACKER_NAMES[] trackerNames = M2AddonsConstants.TRACKER_NAMES.values();

        trackEventWithTrackerList(event, action, label, value, attributes, trackerNames);
    }

    /**
     * Track offline map start download action
     */
    public void trackOfflineMapStartDownloadAction() {
        M2ALog.d(TAG, "trackOfflineMapStartDownloadAction()");
        // The value tells offline-map actions apart: start is 1, no_download is 0 and stop is 2.
        // It is passed as text and parsed to a number by trackers that need one.
        trackEventWithAllTrackers("[offline_map]", "download", "start", String.valueOf(1), null);
    }

    /**
     * Track offline map no download action
     */
    public void trackOfflineMapNoDownloadAction() {
        M2ALog.d(TAG, "trackOfflineMapNoDownloadAction()");
        trackEventWithAllTrackers("[offline_map]", "no_download", "no", String.valueOf(0), null);
    }

    /**
     * Track offline map stop download action
     */
    public void trackOfflineMapStopDownloadAction() {
        M2ALog.d(TAG, "trackOfflineMapStopDownloadAction()");
        trackEventWithAllTrackers("[offline_map]", "stop_download", "stop", String.valueOf(2), null);
    }

    /**
     * Track App version
     */
    public void trackAppVersion() {
        M2ALog.d(TAG, "trackAppVersion()");

        // get app
        M2aApp m2aApp = M2aApp.getInstance();

        try {

            // Flags 0 ask for no extra package data. Looking up this app's own package; on
            // NameNotFoundException nothing is tracked and the stack trace is logged.
            PackageInfo pInfo = m2aApp.getPackageManager().getPackageInfo(m2aApp.getPackageName(), 0);
            String appName = m2aApp.getBaseContext().getString(R.string.app_name);
            // The value is a number for the trackers that need one: the version code
            String version = String.valueOf(pInfo.versionCode);

            // track it
            trackEventWithAllTrackers("APP tracking", String.format("%s with package %s", appName, m2aApp.getPackageName()), appName, version, null);
        } catch (PackageManager.NameNotFoundException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Track evvivo map
     */
    public void trackEvvivoMap() {
        // Sent as an event, not a screen view, with value 1.
        trackEventWithAllTrackers("[map]", "AugmentedReality", "enable", String.valueOf(1), null);
    }
}
