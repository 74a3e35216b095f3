package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps and logs each hit it is given, sends nothing.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    void activityStarted(String activityName) {
        if (autoActivityTracking) {
            Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
            hit.put("&cd", activityName);
            sentHits.add(hit);
            Log.d(TAG, trackingId + " hit " + hit);
        }
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Where the library's Tracker dispatches the hit to Google Analytics, this only keeps and logs
     * a copy with the screen name merged in.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        sentHits.add(params);
        Log.d(TAG, trackingId + " hit " + params);
    }

    /** The hits given to send, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
