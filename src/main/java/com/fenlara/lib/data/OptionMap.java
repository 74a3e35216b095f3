/*
 * Holds map display options parsed from a JSON string by Builder.build, on top of the style data
 * inherited from MapStyle. Gson fills the fields by reflection, matching JSON member names to
 * field names, including fields declared in the superclass. The nested zoom object maps to
 * ZoomEntity, whose members come from keys that start with "@".
 */
package com.fenlara.lib.data;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.lib.map.MapStyle;

public class OptionMap extends MapStyle {

    /**
     * Gson fills these fields by matching their names to JSON members, so renaming a field stops
     * it being filled with no error. Members missing from the JSON leave the strings null and view
     * at 0.
     */
    private String markerShape;
    private ZoomEntity zoom;
    /**
     * Coordinates stay as the strings found in the JSON; callers must parse them.
     */
    private String longitude;
    private String tour;
    private String latitude;
    private String type;
    private String markerStyle;
    private int view;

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

    public static class ZoomEntity {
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

    public static class Builder{
        /**
         * Throws JsonSyntaxException for malformed JSON and creates a new Gson instance on every
         * call.
         */
        public static OptionMap build( @NonNull String json) throws JsonSyntaxException{
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, OptionMap.class);
        }
    }

}
