package com.fenlara.m2acore.maps.business;

import android.support.annotation.Nullable;

import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public class MapSelectedItemBusiness {

    /**
     * The first POI whose id is the key, or null when there is none (or no list or key).
     */
    @Nullable
    public LMPoiItem retrieveSelectedItemFromPoiList(@Nullable ArrayList<LMPoiItem> poiList, @Nullable String key) {
        if (poiList != null && key != null) {
            for (LMPoiItem poi : poiList) {
                if (key.equals(poi.getMyId())) {
                    return poi;
                }
            }
        }
        return null;
    }
}
