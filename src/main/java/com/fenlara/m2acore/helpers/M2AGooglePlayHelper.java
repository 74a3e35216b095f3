package com.fenlara.m2acore.helpers;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services checks.
 */
public class M2AGooglePlayHelper {

    private static final String TAG = M2AGooglePlayHelper.class.getName();

    /**
     * True when Google Play services (needed by the Google map) are available on the device.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            M2ALog.w(TAG, String.format("checkPlayServices: Google Play services unavailable (%s)", resultCode));
        }
        return resultCode == ConnectionResult.SUCCESS;
    }
}
