package com.fenlara.lib.addons.trackers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.lib.util.trackers.AdjustTracker;
import com.fenlara.m2acore.addons.trackers.M2ATracker;

import java.util.Map;

/**
 * The Adjust tracker: an event's name is its Adjust event token, passed to AdjustTracker (which
 * needs the app token and AdjustTracker.initializeAdjust). Adjust takes no screens, and only the
 * token of an event.
 */
class AdjustM2ATracker extends M2ATracker {

    @Override
    public void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label,
                           @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        if (isEnabled()) {
            AdjustTracker.trackEvent(eventName);
        }
    }

    @Override
    public void trackScreen(@NonNull String screenName) {
        // Adjust tracks no screens
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        // the install referrer is not forwarded to Adjust
    }
}
