/*
 * Sends analytics to the Adjust SDK. initializeAdjust configures the SDK from the app token string
 * resource, and trackEvent reports single events by event token. Both methods fetch the
 * application singleton and the app token on every call. Both do nothing when the application is
 * not yet available or the token resource is empty.
 */
package com.fenlara.lib.util.trackers;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;

public class AdjustTracker {
    public static void initializeAdjust() {
        M2aApp app = M2aApp.getInstance();
        if (app != null) {
            String adjustToken = app.getResources().getString(R.string.adjust_app_token);
            //don't initialize if appToken is empty
            if (adjustToken.isEmpty()) {
                return;
            }
            // The environment is fixed to production and is not read from any resource.
            String environment = "production";
            AdjustConfig config = new AdjustConfig(app, adjustToken, environment);
            Adjust.onCreate(config);
        }
    }

    public static void trackEvent(String token) {
        M2aApp app = M2aApp.getInstance();
        if (app != null) {
            String adjustToken = app.getResources().getString(R.string.adjust_app_token);
            //don't track if appToken is empty
            if (adjustToken.isEmpty()) {
                return;
            }
            // The argument is the event's own token, separate from the app token checked above.
            AdjustEvent event = new AdjustEvent(token);
            Adjust.trackEvent(event);
        }
    }
}
