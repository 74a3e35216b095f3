package com.fenlara.lib.addons.trackers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

/**
 * Handles M2a trackers operations.
 */
public class M2ATrackersBusiness {
    private static final String TAG = M2ATrackersBusiness.class.getName();

    /**
     * Initialize Referrer Receiver for all trackers
     *
     * @param context application context
     * @param intent  google play intent
     */
    public void initializeReferrerReceiverWithAllTrackers(@NonNull Context context, @NonNull Intent intent) {
        M2ALog.d(TAG, "initializeReferrerReceiverWithAllTrackers()");

        // get tracker names
        M2AddonsConstants.TRACKER_NAMES[] trackersNameList = M2AddonsConstants.TRACKER_NAMES.values();

        // Visits every declared tracker name. A null from the factory means that tracker is
        // skipped.
        for (M2AddonsConstants.TRACKER_NAMES tracker : trackersNameList) {
            M2ATracker m2ATracker = new M2ATrackerFactory<>().get(tracker);
            if (m2ATracker != null) {
                m2ATracker.initializeReferrerReceiver(context, intent);
            }
        }
    }

    /**
     * Sends the screen to N trackers.
     *
     * @param trackerNameList the N trackers names
     * @param screen          tracked screen
     */
    public void trackScreen(@NonNull String screen, @NonNull M2AddonsConstants.TRACKER_NAMES... trackerNameList) {
        M2ALog.d(TAG, String.format("trackScreen: %s", screen));

        M2ATracker m2ATracker;
        // An empty tracker list sends nothing. Each listed tracker is handled in order, and a name
        // listed twice is sent twice.
        if (trackerNameList.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker : trackerNameList) {
                m2ATracker = new M2ATrackerFactory<>().get(tracker);
                // Trackers the factory returns as null are skipped without logging.
                if (m2ATracker != null) {
                    M2ALog.d(TAG, String.format("trackScreen: %s for tracker: %s", screen, tracker.name()));
                    m2ATracker.trackScreen(screen);
                }
            }
        }
    }

    /**
     * Sends the event to one tracker.
     *
     * @param event      the event name
     * @param action     the event action
     * @param label      the event label
     * @param value      the event value
     * @param attributes List of attributes keys and values.
     * @param tracker    the tracker where the event is tracked.
     */
    public void trackEvent(@NonNull String event, @Nullable String action, @Nullable String label, @Nullable String value,
                           @Nullable Map<String, String> attributes, @NonNull M2AddonsConstants.TRACKER_NAMES tracker) {
        M2ALog.d(TAG, String.format("trackEvent: %s", event));

        // Sends to exactly one tracker. A null from the factory drops the event silently.
        M2ATracker m2ATracker = new M2ATrackerFactory<>().get(tracker);
        if (m2ATracker != null) {
            m2ATracker.trackEvent(event, action, label, value, attributes);
        }
    }
}
