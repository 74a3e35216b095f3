package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 4.x AppEventsLogger (not served here): logs and keeps the app
 * events it is given, sends nothing.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final List<String> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Activity activity, String applicationId) {
        Log.d(TAG, "activate " + applicationId + " in " + activity.getClass().getSimpleName());
    }

    public static void deactivateApp(Activity activity, String applicationId) {
        Log.d(TAG, "deactivate " + applicationId + " in " + activity.getClass().getSimpleName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(eventName);
        Log.d(TAG, eventName + " " + parameters);
    }

    /** The event names logged since the start, oldest first. */
    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
