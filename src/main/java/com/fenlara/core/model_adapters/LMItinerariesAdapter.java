/*
 * Converts guide itineraries into map itinerary items one for one and in the same order, copying
 * each itinerary's points as map coordinates and keeping its colour and thickness.
 */
package com.fenlara.core.model_adapters;

import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

/**
 * Builds the map's itineraries from the guide's ones: the same points, colour and thickness.
 */
public class LMItinerariesAdapter {

    /**
     * A null list throws at size(), so callers pass null past this method; an empty list gives an
     * empty result.
     */
    public static ArrayList<LMItineraryItem> buildLMItinerariesListFromItineraries(ArrayList<Itinerary> itineraries) {
        ArrayList<LMItineraryItem> itineraryItems = new ArrayList<>(itineraries.size());
        for (Itinerary itinerary : itineraries) {
            // Sized to the point count: each Coord gives one LMPoiCoord, in the same order.
            ArrayList<LMPoiCoord> points = new ArrayList<>(itinerary.getPointList().size());
            for (Coord coord : itinerary.getPointList()) {
                points.add(new LMPoiCoord(coord.latitude, coord.longitude));
            }
            itineraryItems.add(new LMItineraryItem(points, itinerary.color, itinerary.thickness));
        }
        return itineraryItems;
    }
}
