package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileProvider: the map asks it for the image of each tile.
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
