package com.fenlara.m2acore.maps.interfaces;

import android.support.annotation.Nullable;

import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.models.LMPoiItem;

/**
 * Builds the info window a map shows for a POI.
 */
public interface MapInfoWindowDisplayable {

    @Nullable
    LMMapInfoViewHolder getInfoWindow(LMPoiItem item);
}
