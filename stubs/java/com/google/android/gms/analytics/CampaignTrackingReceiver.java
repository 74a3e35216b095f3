package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Analytics' CampaignTrackingReceiver: logs the install referrer it is
 * handed and sends nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GoogleAnalytics", "campaign referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
