package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor: keeps the image a marker is drawn with (a
 * Bitmap or a drawable resource id); the plain map draws no markers.
 */
public final class BitmapDescriptor {
    final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}
