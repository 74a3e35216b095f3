package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A POI as the map shows it. myId is the key of the item it stands for; image is the URL (or
 * file:// URI) of its marker icon. Gson reads it by these field names.
 */
public class LMPoiItem implements Parcelable {

    private String myId;
    private String title;
    @Nullable
    private Double latitude;
    @Nullable
    private Double longitude;
    @Nullable
    private String image;
    private boolean favourite;

    public LMPoiItem() {
    }

    public LMPoiItem(String myId, String title, @Nullable Double latitude, @Nullable Double longitude, @Nullable String image, boolean favourite) {
        this.myId = myId;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.image = image;
        this.favourite = favourite;
    }

    private LMPoiItem(Parcel in) {
        myId = in.readString();
        title = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        image = in.readString();
        favourite = in.readByte() != 0;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }

    /**
     * NaN when the latitude is unknown, so it matches no position.
     */
    public double getLatitudeD() {
        return latitude != null ? latitude : Double.NaN;
    }

    /**
     * NaN when the longitude is unknown, so it matches no position.
     */
    public double getLongitudeD() {
        return longitude != null ? longitude : Double.NaN;
    }

    @Nullable
    public String getImage() {
        return image;
    }

    public boolean isFavourite() {
        return favourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(myId);
        dest.writeString(title);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(image);
        dest.writeByte((byte) (favourite ? 1 : 0));
    }

    public static final Creator<LMPoiItem> CREATOR = new Creator<LMPoiItem>() {
        @Override
        public LMPoiItem createFromParcel(Parcel in) {
            return new LMPoiItem(in);
        }

        @Override
        public LMPoiItem[] newArray(int size) {
            return new LMPoiItem[size];
        }
    };

    /**
     * Builder
     */

    public static class Builder {

        /**
         * Reads a JSON array of POI objects. Throws JsonSyntaxException on malformed JSON.
         */
        public ArrayList<LMPoiItem> buildItemList(String json) throws JsonSyntaxException {
            return new Gson().fromJson(json, new TypeToken<ArrayList<LMPoiItem>>() {
            }.getType());
        }
    }
}
