package com.fenlara.m2acore.addons.models.json;

/**
 * The settings of one addon or tracker, as Gson reads them from the addon settings asset:
 * {"enabled": true, "key": "..."}. key is the tracker's account id (for Google Analytics the
 * tracking id); an addon that is not enabled does nothing.
 */
public class AddonJson {
    public boolean enabled;
    public String key;
}
