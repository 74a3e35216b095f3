package com.fenlara.m2acore.maps.business;

import android.support.v4.app.FragmentActivity;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Camera moves of a map SDK, with its camera update CU, its map MAP and its bounds B.
 */
public abstract class MapCameraBusiness<CU, MAP, B> {

    /**
     * A move that centres on the point at the given zoom level.
     */
    public abstract CU buildCameraMovement(double lat, double lon, int zoomLevel);

    /**
     * A move that fits the bounds in the map view.
     */
    public abstract CU buildCameraMovement(B bounds);

    /**
     * A move that centres on the point.
     */
    public abstract CU buildCameraMovement(double lat, double lon);

    /**
     * Fits the camera to the POIs and the itinerary points; a single point is centred at
     * zoomLevel. Either list may be null.
     */
    public abstract void correctCameraBounds(MAP map, ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, int zoomLevel);

    /**
     * Centres the map on the style's region, or else on its latitude and longitude at its zoom.
     */
    public abstract void centerMapFromStyle(LMMapStyle mapStyle, MAP map);

    protected abstract void centerMapInBounds(LMMapStyle mapStyle, MAP map);

    public abstract void centerMapInPoint(LMMapStyle mapStyle, MAP map);

    /**
     * Centres the map on the device's position, or tells the user it is not known yet.
     */
    public abstract void centerOnMyLocation(FragmentActivity activity, MAP map);
}
