package com.fenlara.m2acore.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.addons.models.json.AddonJson;

import java.util.Map;

/**
 * A tracker that screens and events are sent to. It takes its enabled flag and key from its
 * settings in initialize; until then it is disabled.
 */
public abstract class M2ATracker {
    private boolean enabled;

    /**
     * The tracker's account id from its settings (for Google Analytics the tracking id).
     */
    protected String key;

    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        enabled = addonJson.enabled;
        key = addonJson.key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label,
                                    @Nullable String value, @Nullable Map<String, String> extraAttributes);

    public abstract void trackScreen(@NonNull String screenName);

    /**
     * Hands the install referrer broadcast to the tracker.
     */
    public abstract void initializeReferrerReceiver(Context context, Intent intent);
}
