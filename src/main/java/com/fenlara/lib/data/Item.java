/*
 * Extends BaseItem with the detail page's contact and info fields, which are stored in the items
 * table under the same key as the item's lookuptable row. The cursor constructor expects a joined
 * row that has both tables' columns, and insert writes the items row before BaseItem writes its
 * own.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * A point of interest, event, story or link with its detail page fields.
 */
public class Item extends BaseItem {
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "items";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_TELEPHONE = "telephone";
    public static final String COL_EMAIL = "email";
    public static final String COL_URL = "url";
    public static final String COL_BOOKING_LINK = "bookingLink";
    public static final String COL_PRICE = "price";
    public static final String COL_HOURS = "hours";
    public static final String COL_MORE = "more";
    public static final String COL_ADDRESS = "address";

    /** HTML text of the detail page. */
    public String description;
    public String telephone;
    public String email;
    /** The item's website; the page itself for a link item. */
    public String url;
    public String bookingLink;
    public String price;
    public String hours;
    public String more;
    public String address;

    public Item() {
    }

    /**
     * Reads a lookuptable row joined with its items row.
     */
    public Item(Cursor cursor) {
        // BaseItem reads its lookuptable columns first; every items column named below must also
        // be present in the cursor.
        super(cursor);
        description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
        telephone = cursor.getString(cursor.getColumnIndex(COL_TELEPHONE));
        email = cursor.getString(cursor.getColumnIndex(COL_EMAIL));
        url = cursor.getString(cursor.getColumnIndex(COL_URL));
        bookingLink = cursor.getString(cursor.getColumnIndex(COL_BOOKING_LINK));
        price = cursor.getString(cursor.getColumnIndex(COL_PRICE));
        hours = cursor.getString(cursor.getColumnIndex(COL_HOURS));
        more = cursor.getString(cursor.getColumnIndex(COL_MORE));
        address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS));
    }

    /**
     * Like the other has methods, this treats null and empty text the same, so an empty column
     * counts as no telephone.
     */
    public boolean hasTelephone() {
        return !TextUtils.isEmpty(telephone);
    }

    public boolean hasBookingLink() {
        return !TextUtils.isEmpty(bookingLink);
    }

    public boolean hasWebSite() {
        return !TextUtils.isEmpty(url);
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    public String getAddress() {
        return address;
    }

    @Override
    public long insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // The shared key is what joins this items row to its lookuptable row.
        values.put(COL_KEY, key);
        values.put(COL_DESCRIPTION, description);
        values.put(COL_TELEPHONE, telephone);
        values.put(COL_EMAIL, email);
        values.put(COL_URL, url);
        values.put(COL_BOOKING_LINK, bookingLink);
        values.put(COL_PRICE, price);
        values.put(COL_HOURS, hours);
        values.put(COL_MORE, more);
        values.put(COL_ADDRESS, address);
        // The row id of this items insert is dropped; the caller receives whatever BaseItem's
        // insert returns.
        db.insert(TABLE, null, values);
        return super.insert(db);
    }
}
