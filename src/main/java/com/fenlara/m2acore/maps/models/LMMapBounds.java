/*
 * Holds a rectangular region as north and south latitudes and east and west longitudes in
 * BigDecimal, built from the corner strings of an LMMapStyle. The Builder maps the left-top corner
 * to north and west and the right-bottom corner to south and east. Any parse failure is logged and
 * yields null instead of an exception.
 */
package com.fenlara.m2acore.maps.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;
import java.math.BigDecimal;

public class LMMapBounds implements Serializable {

    private BigDecimal latNorth;
    private BigDecimal latSouth;
    private BigDecimal lonEast;
    private BigDecimal lonWest;

    private LMMapBounds() {
    }

    /**
     * The parameter order is north, south, west, east, which differs from the field order; the
     * Builder's call depends on it.
     */
    private LMMapBounds(BigDecimal latNorth, BigDecimal latSouth, BigDecimal lonWest, BigDecimal lonEast) {
        this.latNorth = latNorth;
        this.latSouth = latSouth;
        this.lonEast = lonEast;
        this.lonWest = lonWest;
    }

    public BigDecimal getLatNorth() {
        return latNorth;
    }

    public void setLatNorth(BigDecimal latNorth) {
        this.latNorth = latNorth;
    }

    public BigDecimal getLatSouth() {
        return latSouth;
    }

    public void setLatSouth(BigDecimal latSouth) {
        this.latSouth = latSouth;
    }

    public BigDecimal getLonEast() {
        return lonEast;
    }

    public void setLonEast(BigDecimal lonEast) {
        this.lonEast = lonEast;
    }

    public BigDecimal getLonWest() {
        return lonWest;
    }

    public void setLonWest(BigDecimal lonWest) {
        this.lonWest = lonWest;
    }

    /**
     * Builder
     */

    public static class Builder {

        private static final String TAG = Builder.class.getName();

        @Nullable
        public LMMapBounds build(@NonNull LMMapStyle mapStyle) {
            LMMapBounds res = null;

            try {
                // new BigDecimal(String) throws on malformed or null text, and the catch below
                // turns that into null bounds; a missing rightBottomCornerLongitude, for example,
                // gives null.
                BigDecimal leftLat = new BigDecimal(mapStyle.getLeftTopCornerLatitude());
                BigDecimal leftLng = new BigDecimal(mapStyle.getLeftTopCornerLongitude());
                BigDecimal rightLat = new BigDecimal(mapStyle.getRightBottomCornerLatitude());
                BigDecimal rightLng = new BigDecimal(mapStyle.getRightBottomCornerLongitude());

                // leftLat becomes north, rightLat south, leftLng west and rightLng east.
                res = new LMMapBounds(leftLat, rightLat, leftLng, rightLng);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }

            return res;
        }

    }

}
