/*
 * Collects into one new list the positions of the POIs and the points of the itineraries, keeping
 * no state between calls.
 */
package com.fenlara.m2acore.maps.business;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public class MapPOIsCoordsBusiness {

    /**
     * The coordinates of the POIs that have a position, then every point of every itinerary.
     * Either list may be null.
     */
    @NonNull
    public static ArrayList<LMPoiCoord> retrievePOIsAndItinerariesCoordinates(@Nullable ArrayList<LMPoiItem> poiList, @Nullable ArrayList<LMItineraryItem> itineraryList) {
        // A new list on each call, and empty rather than null when both inputs are null or hold no
        // positions.
        ArrayList<LMPoiCoord> coords = new ArrayList<>();
        if (poiList != null) {
            for (LMPoiItem poi : poiList) {
                // A POI missing either coordinate is skipped, so getLatitudeD's NaN never reaches
                // the list; a POI with latitude 48.8 and a null longitude adds nothing.
                if (poi.getLatitude() != null && poi.getLongitude() != null) {
                    coords.add(new LMPoiCoord(poi.getLatitudeD(), poi.getLongitudeD()));
                }
            }
        }
        if (itineraryList != null) {
            for (LMItineraryItem itinerary : itineraryList) {
                // The itinerary's own LMPoiCoord objects are added, not copies, so changing one
                // here changes that itinerary's point.
                coords.addAll(itinerary.getPointList());
            }
        }
        return coords;
    }
}
