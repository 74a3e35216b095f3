package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks.
 */
public class M2ANetworkHelper {

    /**
     * True when a network of the given ConnectivityManager.TYPE_* (or any network, for a negative
     * type) is connected.
     */
    public static boolean isOnline(Context context, int connectivityType) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && (connectivityType < 0 || networkInfo.getType() == connectivityType);
    }

    public static boolean isOnline(Context context) {
        return isOnline(context, -1);
    }
}
