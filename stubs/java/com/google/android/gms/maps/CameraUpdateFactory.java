package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdateFactory, on a Web Mercator map whose world is
 * 256 pixels wide at zoom 0.
 */
public final class CameraUpdateFactory {
    private static final double TILE_SIZE = 256;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height) -> cameraPosition);
    }

    /** Keeps the current zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition.Builder().target(latLng).zoom(current.zoom).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    /**
     * Centres the bounds at the largest zoom that shows them inside the map view less padding on
     * each side. Like the SDK, it needs the map view laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
            }
            double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double lonFraction = (lonSpan < 0 ? lonSpan + 360 : lonSpan) / 360;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.min(log2(Math.max(1, width - 2 * padding) / (TILE_SIZE * lonFraction)),
                    log2(Math.max(1, height - 2 * padding) / (TILE_SIZE * latFraction)));
            return new CameraPosition.Builder().target(bounds.getCenter()).zoom((float) zoom).build();
        });
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
