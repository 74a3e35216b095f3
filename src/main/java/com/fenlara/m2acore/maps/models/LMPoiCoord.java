package com.fenlara.m2acore.maps.models;

/**
 * A point on the map, in degrees.
 */
public class LMPoiCoord {

    public double latitude;
    public double longitude;

    public LMPoiCoord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
