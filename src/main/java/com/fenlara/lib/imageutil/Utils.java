package com.fenlara.lib.imageutil;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Platform checks and resource lookups for the image code.
 */
public class Utils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
