package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker. The map that adds it supplies the info-window and
 * removal behaviour.
 */
public abstract class Marker {
    private final LatLng position;
    private final String title;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public abstract boolean isInfoWindowShown();

    public abstract void showInfoWindow();

    public abstract void remove();
}
