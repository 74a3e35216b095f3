/*
 * A mutable latitude and longitude pair, which Itinerary parcels as latitude first, then
 * longitude.
 */
package com.fenlara.lib.data;

import java.io.Serializable;

/**
 * A point of an itinerary.
 */
public class Coord implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

    public Coord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
