package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A list node of the guide, with the addresses its children come from besides the guide data:
 * an availability server, a KML itinerary and an RSS feed.
 */
public class Category extends BaseItem {
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "categories";
    public static final String COL_AVAILABILITY = "availability";
    public static final String COL_ITINERARY = "itinerary";
    public static final String COL_RSS = "rss";

    /** Availability XML URL of the category's items, or null. */
    public String availability;
    /** KML URL of the category's itinerary, or null. */
    public String itinerary;
    /** RSS feed URL of an RSS category, or null. */
    public String rss;

    public Category() {
    }

    /**
     * Reads a lookuptable row joined with its categories row.
     */
    public Category(Cursor cursor) {
        super(cursor);
        availability = cursor.getString(cursor.getColumnIndex(COL_AVAILABILITY));
        itinerary = cursor.getString(cursor.getColumnIndex(COL_ITINERARY));
        rss = cursor.getString(cursor.getColumnIndex(COL_RSS));
    }

    @Override
    public long insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, key);
        values.put(COL_AVAILABILITY, availability);
        values.put(COL_ITINERARY, itinerary);
        values.put(COL_RSS, rss);
        db.insert(TABLE, null, values);
        return super.insert(db);
    }
}
