package com.fenlara.m2acore.addons;

/**
 * Names of the addons and trackers; each name is also the key of its settings in the addon
 * settings asset (see M2AddonsFactory).
 */
public class M2AddonsConstants {

    /**
     * Every tracker screens and events can go to.
     */
    public enum TRACKER_NAMES {
        googleAnalytics, adjust
    }

    /**
     * The addons besides the trackers: mapbox is the offline map.
     */
    public enum ADDONS_NAMES {
        mapbox
    }
}
