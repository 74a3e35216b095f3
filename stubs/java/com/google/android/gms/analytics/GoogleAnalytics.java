package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served here):
 * hands out trackers that log what the app sends and send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** A screen view named after the activity, for every tracker that tracks activities. */
    public void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            tracker.activityStarted(activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity) {
        Log.d("GoogleAnalytics", "activity stop " + activity.getClass().getName());
    }
}
