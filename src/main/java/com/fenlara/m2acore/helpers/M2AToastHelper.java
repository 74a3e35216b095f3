/*
 * Both methods skip a null context, so callers whose activity may be gone need no check of their
 * own.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the warning form stays on screen longer.
 */
public class M2AToastHelper {

    /**
     * Toast needs a thread with a Looper, normally the UI thread.
     */
    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showWarningToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
