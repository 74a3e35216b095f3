/*
 * Callback contract through which a loader hands back nullable POI and itinerary lists plus the
 * selected POI items.
 */
package com.fenlara.m2acore.interfaces;

import android.support.annotation.Nullable;

import java.util.List;

public interface PoiItemLoadable<POI_ITEM, ITINERARY_ITEM> {


    public void loadPoiItemCallback(@Nullable List<POI_ITEM> geoItemDatas, @Nullable List<ITINERARY_ITEM> itineraryItemDatas,
                                    List<POI_ITEM> selectedGeoItemDatas);

}
