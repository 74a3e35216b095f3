package com.fenlara.m2acore.maps.models;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * What a map fragment shows: its POIs, its itineraries and the key of the POI to zoom on.
 */
public class LMMapDatas {

    @Nullable
    public final ArrayList<LMPoiItem> poiList;
    @Nullable
    public final ArrayList<LMItineraryItem> itineraryItemArrayList;
    @Nullable
    public final String selectedItemKey;

    public LMMapDatas(@Nullable ArrayList<LMPoiItem> poiList, @Nullable ArrayList<LMItineraryItem> itineraryItemArrayList, @Nullable String selectedItemKey) {
        this.poiList = poiList;
        this.itineraryItemArrayList = itineraryItemArrayList;
        this.selectedItemKey = selectedItemKey;
    }
}
