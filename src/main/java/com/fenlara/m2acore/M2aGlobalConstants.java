/*
 * Holds app-wide keys for intent extras and bundles, a mutable debug flag, and the three media
 * kinds a file can have.
 */
package com.fenlara.m2acore;

public class M2aGlobalConstants {

    public static boolean IS_IN_DEBUG = false;
    public static final String EXTRA_FAVOURITES_PARAM = "com.fenlara.extra.favourites";
    public static final String BUNDLE_POIS_JSON_LIST_PARAM = "pois_json_list";
    public static String BUNDLE_EVVIVO_BUSINESS_PARAM = "evvivo_business_param";

    public enum FILE_TYPE {
        image, audio, video
    }
}
