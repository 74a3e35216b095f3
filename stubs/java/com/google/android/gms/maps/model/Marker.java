package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker. The map that adds it supplies the info-window and
 * removal behaviour.
 */
public abstract class Marker {
    private final LatLng position;
    private final String title;
    private final Object iconImage;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        iconImage = options.icon == null ? null : options.icon.image;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in only: the image it is drawn with, a Bitmap or a drawable resource id. */
    public Object getIconImage() {
        return iconImage;
    }

    public abstract boolean isInfoWindowShown();

    public abstract void showInfoWindow();

    public abstract void remove();
}
