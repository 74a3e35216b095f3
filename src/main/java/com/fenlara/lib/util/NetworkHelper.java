/*
 * Supplies the application instance to M2ANetworkHelper so callers can check connectivity without
 * a Context.
 */
package com.fenlara.lib.util;

import com.fenlara.lib.M2aApp;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;

/**
 * Connectivity checks against the application context.
 */
public class NetworkHelper {

    public static boolean isOnline() {
        return M2ANetworkHelper.isOnline(M2aApp.getInstance());
    }

    /**
     * connectivityType is forwarded unchanged.
     */
    public static boolean isNetworkOnline(int connectivityType) {
        return M2ANetworkHelper.isOnline(M2aApp.getInstance(), connectivityType);
    }
}
