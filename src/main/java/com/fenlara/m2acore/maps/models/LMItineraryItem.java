/*
 * Holds one itinerary's ordered points and line style and carries them through a Parcel.
 * writeToParcel and the private Parcel constructor must stay in the same order: color, thickness,
 * the point count, then each point's latitude and longitude as doubles. CREATOR rebuilds items
 * only through that constructor.
 */
package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * An itinerary as the map draws it: its points in order, its line color (hex without '#', null
 * for the map's default) and its line thickness (0 or less for the map's default).
 */
public class LMItineraryItem implements Parcelable {

    @Nullable
    public String color;
    public float thickness;
    /**
     * Only the reference is final: the constructor keeps the caller's list itself, and
     * getPointList returns that same list, so changes through either are seen by both.
     */
    private final ArrayList<LMPoiCoord> pointList;

    public LMItineraryItem(@NonNull ArrayList<LMPoiCoord> pointList, @Nullable String color, float thickness) {
        this.pointList = pointList;
        this.color = color;
        this.thickness = thickness;
    }

    private LMItineraryItem(Parcel in) {
        color = in.readString();
        thickness = in.readFloat();
        // The count written before the points tells how many pairs follow; reading in any other
        // order than writeToParcel would shift every later value.
        int size = in.readInt();
        pointList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Latitude is read before longitude, as written, and each point comes back as a new
            // LMPoiCoord.
            pointList.add(new LMPoiCoord(in.readDouble(), in.readDouble()));
        }
    }

    @NonNull
    public ArrayList<LMPoiCoord> getPointList() {
        return pointList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeFloat(thickness);
        dest.writeInt(pointList.size());
        for (LMPoiCoord coord : pointList) {
            dest.writeDouble(coord.latitude);
            dest.writeDouble(coord.longitude);
        }
    }

    public static final Creator<LMItineraryItem> CREATOR = new Creator<LMItineraryItem>() {
        @Override
        public LMItineraryItem createFromParcel(Parcel in) {
            return new LMItineraryItem(in);
        }

        @Override
        public LMItineraryItem[] newArray(int size) {
            return new LMItineraryItem[size];
        }
    };
}
