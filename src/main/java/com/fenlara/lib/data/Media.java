/*
 * One row of the media table, built from a cursor and written back by insert. itemKey ties the row
 * to its item, type holds one of the TYPE_ constants, and position orders an item's media within a
 * type. Media is not a BaseItem, so it has no lookuptable row of its own.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One image, audio track or video of an item; an item's media of one type are kept in their
 * display order, the first being the preview or the first track.
 */
public class Media {
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    public static final String TABLE = "media";
    public static final String COL_ITEM_KEY = "itemkey";
    public static final String COL_TYPE = "type";
    public static final String COL_URL = "url";
    public static final String COL_THUMB = "thumb";
    public static final String COL_CAPTION = "caption";
    public static final String COL_POSITION = "position";

    public String itemKey;
    public String type;
    public String url;
    public String thumb;
    public String caption;
    /**
     * The display order among one item's media of the same type.
     */
    public int position;

    public Media() {
    }

    /**
     * The cursor must contain every media column, including the position column.
     */
    public Media(Cursor cursor) {
        itemKey = cursor.getString(cursor.getColumnIndex(COL_ITEM_KEY));
        type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
        url = cursor.getString(cursor.getColumnIndex(COL_URL));
        thumb = cursor.getString(cursor.getColumnIndex(COL_THUMB));
        caption = cursor.getString(cursor.getColumnIndex(COL_CAPTION));
        position = cursor.getInt(cursor.getColumnIndex(COL_POSITION));
    }

    /**
     * Writes only the media table and returns SQLiteDatabase.insert's result, which is the new row
     * id or -1 on failure.
     */
    public long insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_ITEM_KEY, itemKey);
        values.put(COL_TYPE, type);
        values.put(COL_URL, url);
        values.put(COL_THUMB, thumb);
        values.put(COL_CAPTION, caption);
        values.put(COL_POSITION, position);
        return db.insert(TABLE, null, values);
    }
}
