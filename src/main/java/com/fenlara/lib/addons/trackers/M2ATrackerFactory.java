package com.fenlara.lib.addons.trackers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.lib.M2aApp;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Gives the tracker for a tracker name, initialized once with its settings from M2AddonsFactory.
 */
public class M2ATrackerFactory<T extends M2ATracker> {
    private static final String TAG = M2ATrackerFactory.class.getName();

    private static final Map<M2AddonsConstants.TRACKER_NAMES, M2ATracker> TRACKERS =
            new EnumMap<>(M2AddonsConstants.TRACKER_NAMES.class);

    /**
     * Null while the app has no settings for the tracker (or no application yet); a tracker whose
     * settings are not enabled is returned and sends nothing.
     */
    @SuppressWarnings("unchecked")
    public @Nullable T get(@NonNull M2AddonsConstants.TRACKER_NAMES name) {
        synchronized (TRACKERS) {
            M2ATracker tracker = TRACKERS.get(name);
            if (tracker == null) {
                AddonJson addonJson = M2AddonsFactory.getSettings(name.name());
                if (addonJson == null || M2aApp.getInstance() == null) {
                    return null;
                }
                M2ALog.d(TAG, "initializing the tracker " + name);
                tracker = name == M2AddonsConstants.TRACKER_NAMES.adjust
                        ? new AdjustM2ATracker() : AnalyticsTracker.getInstance();
                tracker.initialize(M2aApp.getInstance(), addonJson);
                TRACKERS.put(name, tracker);
            }
            return (T) tracker;
        }
    }
}
