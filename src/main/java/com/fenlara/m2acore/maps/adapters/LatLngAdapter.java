package com.fenlara.m2acore.maps.adapters;

import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

/**
 * Turns the map models into a map SDK's point type LL and bounds type B.
 */
public abstract class LatLngAdapter<LL, B> {

    /**
     * The SDK point at the coordinate.
     */
    public abstract LL getLatLngFromPoiCoord(LMPoiCoord lmPoiCoord);

    /**
     * The style's region (its top-left and bottom-right corners) as SDK bounds, or null when the
     * style has no region.
     */
    public abstract B getLatLngBoundsFromMapStyle(LMMapStyle mapStyle);

    /**
     * The smallest bounds holding every coordinate, or null for a null or empty list.
     */
    public abstract B buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> lmPoisCoords);
}
