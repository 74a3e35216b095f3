/*
 * Logs app events through AppEventsLogger. A lazily created singleton holds one logger bound to
 * the application, and the two instance methods use it. The static methods mark an activity as
 * active or inactive using the app id string resource and need no instance.
 */
package com.fenlara.lib.util.trackers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;

public class FacebookTracker {
    public static FacebookTracker instance;
    private final Application app;
    private final AppEventsLogger appEventsLogger;

    /**
     * Before the application singleton exists this returns null rather than failing. The first
     * call made after that builds the instance, and later calls reuse it.
     */
    public static FacebookTracker getInstance() {
        Application app = M2aApp.getInstance();
        if (app != null && instance == null) {
            instance = new FacebookTracker(app);
        }
        return instance;
    }

    private FacebookTracker(Application app) {
        this.app = app;
        appEventsLogger = AppEventsLogger.newLogger(app);
    }

    public static void activateLogging(Activity activity) {
        if (activity != null) {
            AppEventsLogger.activateApp(activity, activity.getString(R.string.facebook_app_id));
        }
    }

    public static void deactivateLogging(Activity activity) {
        if (activity != null) {
            AppEventsLogger.deactivateApp(activity, activity.getString(R.string.facebook_app_id));
        }
    }

    /**
     * Both arguments must be non-null because their titles are read directly. The event is logged
     * under a fixed name, with the category and item titles as its two parameters.
     */
    public void logCategoryItemEvent(Category category, Item item) {
        Bundle fbParameters = new Bundle();
        fbParameters.putString("FBAppEventParameterNameCategory", category.title);
        fbParameters.putString("FBAppEventParameterNameItem", item.title);
        appEventsLogger.logEvent("FBAppEventOpenPoi", fbParameters);
    }

    /**
     * The name and parameters are passed to the shared logger unchanged.
     */
    public void logEvent(String eventName, Bundle fbParameters) {
        appEventsLogger.logEvent(eventName, fbParameters);
    }
}
