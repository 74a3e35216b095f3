package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK's Adjust (not served here): logs and keeps what the app sends,
 * sends nothing.
 */
public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static final List<String> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started for " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "event " + event.eventToken + " before onCreate: dropped");
            return;
        }
        trackedEvents.add(event.eventToken);
        Log.d(TAG, "event " + event.eventToken);
    }

    /** The event tokens taken since the start, oldest first. */
    public static List<String> getTrackedEvents() {
        return trackedEvents;
    }
}
