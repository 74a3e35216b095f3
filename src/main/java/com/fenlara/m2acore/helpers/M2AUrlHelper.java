package com.fenlara.m2acore.helpers;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URLs as the item data gives them.
 */
public class M2AUrlHelper {

    /**
     * Adds http:// to an address without a scheme; null for a blank one or one without a host.
     */
    public static String formatUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String formatted = url.trim();
        if (!formatted.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            formatted = "http://" + formatted;
        }
        return TextUtils.isEmpty(Uri.parse(formatted).getHost()) ? null : formatted;
    }
}
