/*
 * Carries a route between components as a Parcelable, and also as a Serializable. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them: key, name, color,
 * thickness, the point count, then each point's latitude and longitude.
 */
package com.fenlara.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A route of a category, read from its KML: the points in order, drawn in color (hex without
 * '#', null for the default) at thickness (0 for the default).
 */
public class Itinerary implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String categoryKey;
    public String name;
    public String color;
    public float thickness;
    /**
     * Final and never replaced: getPointList hands out this same list, so callers add points
     * straight into it.
     */
    private final ArrayList<Coord> pointList = new ArrayList<>();

    public Itinerary() {
    }

    protected Itinerary(Parcel in) {
        categoryKey = in.readString();
        name = in.readString();
        color = in.readString();
        thickness = in.readFloat();
        // The count written before the points says how many pairs follow: 2 points are read as an
        // int 2 and then four doubles.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            pointList.add(new Coord(in.readDouble(), in.readDouble()));
        }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild an itinerary, and arrays of them, from a
     * parcel.
     */
    public static final Creator<Itinerary> CREATOR = new Creator<Itinerary>() {
        @Override
        public Itinerary createFromParcel(Parcel in) {
            return new Itinerary(in);
        }

        @Override
        public Itinerary[] newArray(int size) {
            return new Itinerary[size];
        }
    };

    public ArrayList<Coord> getPointList() {
        return pointList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryKey);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeFloat(thickness);
        dest.writeInt(pointList.size());
        for (Coord coord : pointList) {
            dest.writeDouble(coord.latitude);
            dest.writeDouble(coord.longitude);
        }
    }
}
