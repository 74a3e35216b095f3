package com.fenlara.lib.addons.trackers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's install referrer (com.android.vending.INSTALL_REFERRER) and hands it to
 * every tracker.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new M2ATrackersBusiness().initializeReferrerReceiverWithAllTrackers(context, intent);
    }
}
