package com.fenlara.m2acore.addons;

import android.support.annotation.Nullable;

import com.fenlara.m2acore.addons.models.json.AddonJson;

/**
 * The offline map addon: offline map styles are used only while it is enabled.
 */
public class OfflineMapAddon {
    private final boolean enabled;

    /**
     * Without settings the addon is off.
     */
    OfflineMapAddon(@Nullable AddonJson addonJson) {
        enabled = addonJson != null && addonJson.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
