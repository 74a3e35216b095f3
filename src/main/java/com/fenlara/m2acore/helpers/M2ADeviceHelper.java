/*
 * Static checks of device capabilities, each read at call time from the package manager, the
 * activity manager or the build constants.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the device offers.
 */
public class M2ADeviceHelper {

    /**
     * Returns true only when every listed feature is present; the loop stops at the first missing
     * one, and an empty list gives true.
     */
    public static boolean areDeviceFeaturesAvailable(Activity activity, String... pmFeatures) {
        PackageManager packageManager = activity.getPackageManager();
        for (String feature : pmFeatures) {
            if (!packageManager.hasSystemFeature(feature)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDeviceSupportingGLV2(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public static boolean isPostJB() {
        // The comparison is strict, so this is true only from API 19 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
