/*
 * Map style settings that Gson deserialises from JSON, with coordinates and zoom kept as strings
 * and parsed on demand. getZoomLevel and retrievePoiCoord turn those strings into a clamped zoom
 * level and an LMPoiCoord, throwing NumberFormatException on bad numbers. getRegionBounds builds
 * LMMapBounds from the four corner strings and caches them. isOfflineType matches type against the
 * MAP_TYPE constant names. Gson fills the private fields by field name, so renaming a field
 * changes which JSON key it reads.
 */
package com.fenlara.m2acore.maps.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;

public class LMMapStyle implements Serializable {

    private static final String TAG = LMMapStyle.class.getName();

    /**
     * valueOf matches these names against the type string exactly, case included.
     */
    enum MAP_TYPE {
        online,
        offlineMap
    }

    public static class ZoomEntity implements Serializable {

        @SerializedName("@text")
        private String text;

        @SerializedName("@degrees")
        private String degrees;

        public void setText(String text) {
            this.text = text;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public String getText() {
            return text;
        }

        public String getDegrees() {
            return degrees;
        }

    }

    private String tour;
    private String type;
    private ZoomEntity zoom;
    private String latitude;
    /**
     * A non-numeric JSON value here makes the whole build fail with JsonSyntaxException.
     */
    private int view;
    private String leftTopCornerLatitude;
    private String leftTopCornerLongitude;
    private String longitude;
    private String rightBottomCornerLatitude;
    private String rightBottomCornerLongitude;
    private String maximumZoom;
    private String markerStyle;
    private String styleId;
    /**
     * Serves as the cache for getRegionBounds; because it is also a Gson field, a "regionBounds"
     * key in the JSON fills it directly and skips the corner strings.
     */
    private LMMapBounds regionBounds;
    private String markerShape;
    private String augmentedReality;

    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setMarkerShape(String markerShape) {
        this.markerShape = markerShape;
    }

    public void setZoom(ZoomEntity zoom) {
        this.zoom = zoom;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTour(String tour) {
        this.tour = tour;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMarkerStyle(String markerStyle) {
        this.markerStyle = markerStyle;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getMarkerShape() {
        return markerShape;
    }

    public ZoomEntity getZoom() {
        return zoom;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTour() {
        return tour;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getType() {
        return type;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public int getView() {
        return view;
    }

    /**
     * Defaults to 3 when the zoom entity or its text is missing or empty. Otherwise it parses the
     * text and clamps it to 2..21, so "25" gives 21 and "1" gives 2, while "12.5" throws
     * NumberFormatException.
     */
    public int getZoomLevel() throws NumberFormatException {
        int zoomLevel = 3;

        ZoomEntity zoom = getZoom();

        if (zoom != null && !TextUtils.isEmpty(zoom.getText())) {
            zoomLevel = Integer.parseInt(zoom.getText());

            if (zoomLevel < 2) {
                zoomLevel = 2;
            } else if (zoomLevel > 21) {
                zoomLevel = 21;
            }
        }

        return zoomLevel;
    }

    @Nullable
    public LMPoiCoord retrievePoiCoord() throws NumberFormatException {
        LMPoiCoord latLng = null;

        // Both values must be non-empty; latitude "45.1" with an empty longitude, for example,
        // gives null.
        if (!TextUtils.isEmpty(getLatitude()) && !TextUtils.isEmpty(getLongitude())) {
            double lat = Double.parseDouble(getLatitude());
            double lon = Double.parseDouble(getLongitude());

            latLng = new LMPoiCoord(lat, lon);
        }

        return latLng;
    }

    public LMMapBounds getRegionBounds() {
        M2ALog.d(TAG, "getRegionBounds()");

        // A failed build leaves the cache null, so every call retries the parse until it succeeds.
        if (regionBounds == null) {
            regionBounds = new LMMapBounds.Builder().build(this);
        }

        return regionBounds;
    }

    public boolean isOfflineType() {
        M2ALog.d(TAG, "isOfflineType()");

        try {
            // An unknown name such as "satellite" makes valueOf throw; that is caught and logged,
            // and the method returns false. "offlineMap" gives true and "online" gives false.
            return type != null && !type.isEmpty() && MAP_TYPE.valueOf(type) == MAP_TYPE.offlineMap;
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        return false;
    }

    public void setRegionBounds(LMMapBounds regionBounds) {
        this.regionBounds = regionBounds;
    }

    /**
     * Calls the lazy builder, so this check also fills the cache.
     */
    public boolean hasRegionBounds() {
        return getRegionBounds() != null;
    }

    public String getMaximumZoom() {
        return maximumZoom;
    }

    public void setMaximumZoom(String maximumZoom) {
        this.maximumZoom = maximumZoom;
    }

    public String getLeftTopCornerLatitude() {
        return leftTopCornerLatitude;
    }

    public void setLeftTopCornerLatitude(String leftTopCornerLatitude) {
        this.leftTopCornerLatitude = leftTopCornerLatitude;
    }

    public String getLeftTopCornerLongitude() {
        return leftTopCornerLongitude;
    }

    public void setLeftTopCornerLongitude(String leftTopCornerLongitude) {
        this.leftTopCornerLongitude = leftTopCornerLongitude;
    }

    public String getRightBottomCornerLatitude() {
        return rightBottomCornerLatitude;
    }

    public void setRightBottomCornerLatitude(String rightBottomCornerLatitude) {
        this.rightBottomCornerLatitude = rightBottomCornerLatitude;
    }

    public String getRightBottomCornerLongitude() {
        return rightBottomCornerLongitude;
    }

    public void setRightBottomCornerLongitude(String rightBottomCornerLongitude) {
        this.rightBottomCornerLongitude = rightBottomCornerLongitude;
    }

    /**
     * Builder
     */

    public static class Builder {

        /**
         * A new Gson is made on each call. Unknown keys are ignored, and absent keys leave fields
         * null or 0.
         */
        public static LMMapStyle build(@NonNull String json) throws JsonSyntaxException {
            Gson gson = new GsonBuilder().create();

            return gson.fromJson(json, LMMapStyle.class);
        }

    }

}
