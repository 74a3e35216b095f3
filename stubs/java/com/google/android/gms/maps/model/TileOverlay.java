package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileOverlay. It draws nothing; it keeps the provider that
 * the map's renderer would ask for tiles.
 */
public final class TileOverlay {
    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
    }

    /** Stand-in only: the provider of the overlay's tiles. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
