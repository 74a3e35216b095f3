package com.fenlara.wikitudelib.beans;

/**
 * A POI as the AR world reads it: the field names are the keys of the JSON objects that
 * World.loadPoisFromJsonData gets, and every value is text.
 */
public class EvvivoGeoPoint {

    private String image;
    private String altitude;
    private String latitude;
    private String longitude;
    private String availabilityStatus;
    private String title;
    private String subtitle;
    private String myId;
    private String availabilityIcon;
    private String availabilityLabel;

    public void setImage(String image) {
        this.image = image;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The item key: tapping the POI opens a URL with the query myId=<this>.
     */
    public void setMyId(String myId) {
        this.myId = myId;
    }

    public void setAvailabilityIcon(String availabilityIcon) {
        this.availabilityIcon = availabilityIcon;
    }

    public void setAvailabilityLabel(String availabilityLabel) {
        this.availabilityLabel = availabilityLabel;
    }
}
