/*
 * Reads and writes flags and strings in one private SharedPreferences file that every method here
 * shares: a generic string key/value pair, the last selected map item, and booleans for the
 * offline map popup, offline map download, map info dialog, skipped initialization and
 * initialization alert. Each named method does nothing, or returns its default of an empty string
 * or false, when the context is null, while the generic pair needs a non-null context. Some
 * setters use commit, which writes to disk before returning, and others use apply, which updates
 * memory at once and writes later, so a getter called right after either sees the new value.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlara.m2acore.M2aGlobalConstants;

public class M2APreferenceHelper {
    private static final String TAG = M2APreferenceHelper.class.getSimpleName();

    /**
     * Public so other code can open the same preferences file that every method here uses.
     */
    public static final String M2A_SHARED_PREFERENCES_PARAM = "Map2appSharedPref";
    /**
     * Private keys, so these flags are read and written only through the matching methods below.
     */
    private static final String INITIALIZZATION_SKIPPED_PARAM = "initializzation_skipped";
    private static final String INITIALIZZATION_ALERT_STATE_PARAM = "initializzation_state";
    private static final String SELECTED_ITEM = "selectedItem";
    private static final String OFFLINE_MAP_POPUP_IS_SHOWED = "offline_map_popup_is_showed";
    /**
     * Holds the flag of saveOfflineMapIsDownloaded and isOfflineMapDownloaded, not a popup state,
     * whatever its name says.
     */
    private static final String OFFLINE_MAP_POPUP_IS_DOWNLOADED = "offline_map_popup_is_downloaded";
    private static final String MAP_INFOS_DIALOG_PARAM = "map_infos_dialog_param";

    /**
     * Stores any string under a caller-chosen key with commit; unlike the named setters, it does
     * not check context for null.
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    /**
     * Returns an empty string when the key was never saved, so an absent key and a saved empty
     * string read the same.
     */
    public static String getValueFromSavedPreferences(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
        return mPrefs.getString(key, "");
    }

    /**
     * The argument named key is stored as the value of SELECTED_ITEM; a null context skips the
     * write but still logs.
     */
    public static void saveMapClickedItem(Context context, String key) {
        M2ALog.d(TAG, String.format("saveMapClickedItem() of key: %s", key));
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString(SELECTED_ITEM, key);
            prefsEditor.commit();
        }
    }

    /**
     * Returns an empty string for a null context or when no item has been saved yet.
     */
    public static String getMapClickedItemKey(Context context) {
        String res = "";
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getString(SELECTED_ITEM, "");
        }
        M2ALog.d(TAG, String.format("getMapClickedItemKey() of key: %s", res));
        return res;
    }

    /**
     * Uses apply, so the disk write happens in the background after this returns.
     */
    public static void saveOfflineMapDownloadPopupIsShowed(Context context, boolean isShowed) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(OFFLINE_MAP_POPUP_IS_SHOWED, isShowed);
            prefsEditor.apply();
        }
    }

    /**
     * While IS_IN_DEBUG is true this always returns false, so the popup reads as never shown even
     * after saveOfflineMapDownloadPopupIsShowed(context, true).
     */
    public static boolean isOfflineMapDownloadPopupShowed(Context context) {
        boolean res = false;
        if (context != null && !M2aGlobalConstants.IS_IN_DEBUG) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getBoolean(OFFLINE_MAP_POPUP_IS_SHOWED, false);
        }
        return res;
    }

    /**
     * Uses commit, so the flag is on disk when this returns.
     */
    public static void saveOfflineMapIsDownloaded(Context context, boolean isDownloaded) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED, isDownloaded);
            prefsEditor.commit();
        }
    }

    public static boolean isOfflineMapDownloaded(Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED, false);
        }
        return res;
    }

    /**
     * Only ever stores true; no method here sets the flag back to false.
     */
    public static void saveMapInfosDialogAlreadyShown(Context context) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(MAP_INFOS_DIALOG_PARAM, true);
            prefsEditor.apply();
        }
    }

    public static boolean isMapInfosDialogAlreadyShown(Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getBoolean(MAP_INFOS_DIALOG_PARAM, false);
        }
        return res;
    }

    /**
     * Uses apply; isInitializationSkipped in the same process still reads the new value at once.
     */
    public static void saveInitializationAsSkipped(Context context, boolean isSkipped) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(INITIALIZZATION_SKIPPED_PARAM, isSkipped);
            prefsEditor.apply();
            M2ALog.d(TAG, "2-----saveInitializationAsSkipped: " + isSkipped);
        }
    }

    public static boolean isInitializationSkipped(Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getBoolean(INITIALIZZATION_SKIPPED_PARAM, false);
        }
        M2ALog.d(TAG, "isInitializationSkipped(): " + res);
        return res;
    }

    /**
     * Stores isClosed with commit; isInitializationAlertClosed returns false until this has run
     * with true.
     */
    public static void setInitializzationAlertState(Context context, boolean isClosed) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(INITIALIZZATION_ALERT_STATE_PARAM, isClosed);
            prefsEditor.commit();
            M2ALog.d(TAG, "3-----initializzationAlertState isClosed: " + isClosed);
        }
    }

    /**
     * Both a null context and a never-saved flag yield false, so the alert counts as open.
     */
    public static boolean isInitializationAlertClosed(Context context) {
        boolean res = false;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            res = mPrefs.getBoolean(INITIALIZZATION_ALERT_STATE_PARAM, false);
        }
        M2ALog.d(TAG, "-----isInitializationAlertClosed(): " + res);
        return res;
    }
}
