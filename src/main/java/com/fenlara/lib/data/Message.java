package com.fenlara.lib.data;

import android.database.Cursor;

import java.text.DateFormat;
import java.util.Date;

/**
 * A message of the guide's inbox. The date is kept in BaseItem's date format, so stored dates
 * compare as text.
 */
public class Message {
    public static final String TABLE = "messages";
    public static final String COL_TITLE = "title";
    public static final String COL_DATE = "date";
    public static final String COL_READ = "isread";

    private final String title;
    private final String date;
    private final boolean read;

    public Message(String title, String date, boolean read) {
        this.title = title;
        this.date = date;
        this.read = read;
    }

    public Message(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex(COL_TITLE)),
                cursor.getString(cursor.getColumnIndex(COL_DATE)),
                cursor.getInt(cursor.getColumnIndex(COL_READ)) == 1);
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The date in the device's date and time format; the stored text when it does not parse.
     */
    public String getFormattedDateString() {
        Date parsed = BaseItem.parseDate(date);
        return parsed == null ? date : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsed);
    }
}
