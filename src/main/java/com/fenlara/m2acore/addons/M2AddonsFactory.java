package com.fenlara.m2acore.addons;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;

/**
 * Gives the addons as the app's addon settings configure them. The settings are the asset
 * addons/config.json, an object with one AddonJson per addon or tracker name, e.g.
 * {"googleAnalytics": {"enabled": true, "key": "UA-1-1"}, "mapbox": {"enabled": true}}.
 * They are read by loadSettings, once where the app starts; until then every addon is off.
 */
public class M2AddonsFactory<T> {
    private static final String TAG = M2AddonsFactory.class.getName();
    private static final String SETTINGS_ASSET = "addons/config.json";

    private static volatile Map<String, AddonJson> settings = Collections.emptyMap();

    /**
     * Reads the addon settings asset. When it is missing or unreadable the error is logged and
     * every addon stays off.
     */
    public static void loadSettings(Context context) {
        M2ALog.d(TAG, "loadSettings()");
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_ASSET), "UTF-8")) {
            Map<String, AddonJson> read = new Gson().fromJson(reader, new TypeToken<Map<String, AddonJson>>() {}.getType());
            if (read != null) {
                settings = read;
            }
        } catch (Exception e) {
            M2ALog.e(TAG, "Cannot read the addon settings: " + e.getMessage());
        }
    }

    /**
     * The settings of the addon or tracker with this name, or null when the app has none.
     */
    public static @Nullable AddonJson getSettings(String name) {
        return settings.get(name);
    }

    /**
     * The addon with this name, built from its settings: for mapbox the OfflineMapAddon.
     */
    @SuppressWarnings("unchecked")
    public T get(M2AddonsConstants.ADDONS_NAMES name) {
        return (T) new OfflineMapAddon(getSettings(name.name()));
    }
}
