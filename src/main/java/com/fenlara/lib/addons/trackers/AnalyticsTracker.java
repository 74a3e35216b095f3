package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

/**
 * Handles Google Analytics tracker operations.
 */
class AnalyticsTracker extends M2ATracker {
    /**
     * Tag for M2ALog calls; the fully qualified class name.
     */
    private static final String TAG = AnalyticsTracker.class.getName();

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static AnalyticsTracker instance;

    // GA Tracker instance.
    private Tracker mGaTracker = null;

    private AnalyticsTracker() {
        super();
    }

    /**
     * Gets AnalyticsTracker instance
     *
     * @return AnalyticsTracker instance
     */
    protected static AnalyticsTracker getInstance() {
        M2ALog.d(TAG, "getInstance()");
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Override parent initialize.
     *
     * @param context   application
     * @param addonJson addon json object
     */
    @Override
    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        // Runs before isEnabled() and key are read below.
        super.initialize(context, addonJson);

        // validates that the tracker is enabled
        if (isEnabled()) {
            // create google analytic tracker
            mGaTracker = GoogleAnalytics.getInstance(context.getBaseContext()).newTracker(key);
            // The Google Analytics library then sends a screen view for each activity on its own,
            // in addition to trackScreen().
            mGaTracker.enableAutoActivityTracking(true);
        }
    }

    /**
     * Sends the event through the tracker.
     *
     * @param eventName       the event name
     * @param action          the event action
     * @param label           the event label
     * @param value           the event value
     * @param extraAttributes the extra attributes
     */
    @Override
    public void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        M2ALog.d(TAG, String.format("trackEvent() for event: %s, is enabled: %s", eventName, isEnabled()));

        // validate that the tracker is enabled
        if (isEnabled()) {
            Map<String, String> eventMap = buildEventMap(eventName, action, label, value, extraAttributes);
            // Relies on initialize() having run while enabled, since mGaTracker is only assigned
            // there.
            mGaTracker.send(eventMap);
        }
    }

    /**
     * Build event hits map
     *
     * @param eventName       the event name
     * @param action          the event action
     * @param label           the event label
     * @param value           the event value
     * @param extraAttributes the extra attributes
     * @return the event hits map
     */
    private Map<String, String> buildEventMap(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        // Builds one event hit. Blank action or label is left out. A non-numeric value is logged
        // and dropped, and the event is still sent without it.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        // configure the event
        eventBuilder.setCategory(eventName);

        // set the action
        if (action != null && !action.trim().isEmpty()) {
            // The trim is only used for the blank check; the untrimmed text is sent, e.g. " tap "
            // keeps its spaces.
            eventBuilder.setAction(action);
        }

        // set the label
        if (label != null && !label.trim().isEmpty()) {
            eventBuilder.setLabel(label);
        }

        // set the value
        if (value != null && !value.trim().isEmpty()) {
            try {
                // Long.valueOf does not trim. "12" gives 12, but " 12", "1.5" or "abc" throw and
                // the hit has no value.
                eventBuilder.setValue(Long.valueOf(value));
            } catch (NumberFormatException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }

        // set the extra attributes
        if (extraAttributes != null && !extraAttributes.isEmpty()) {
            // Runs last, so an entry whose key matches a hit parameter replaces the value set
            // above.
            eventBuilder.setAll(extraAttributes);
        }
        return eventBuilder.build();
    }

    /**
     * Sends the screen through the tracker.
     *
     * @param screenName the screen name
     */
    @Override
    public void trackScreen(@NonNull String screenName) {
        M2ALog.d(TAG, String.format("trackScreen() called with: screenName = [%s], is enabled: %s", screenName, isEnabled()));

        // validate that the tracker is enabled
        if (isEnabled()) {
            // set the screen name
            mGaTracker.setScreenName(screenName);

            // send the screen view hit, within the current session.
            mGaTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }
    }

    /**
     * Initialize Referrer Receiver
     *
     * @param context application
     * @param intent  google play intent
     */
    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        // validate that the tracker is enabled
        if (isEnabled()) {
            // A new campaign receiver handles each referrer intent; nothing happens while
            // disabled.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
}
