/*
 * Creates the guide's schema the first time the database is opened, and answers the first-run
 * configuration's questions about it. hasToRunInitializzation decides whether configuration is
 * needed by counting lookuptable rows. initialSetup wipes the content tables before a run, and
 * finalizeSetup writes the language row into settings. The callables in this package receive a
 * database handle and fill the tables created here.
 */
package com.fenlara.lib.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;

import java.io.IOException;

/**
 * Opens and creates the guide's database. lookuptable, the full-text table of every list and item,
 * is filled by the first-run configuration; the other tables hold what only categories, items,
 * media, itineraries and messages have.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "m2a.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when a database created at a lower version
     * is opened.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE_LOOKUP = "lookuptable";
    static final String TABLE_ITINERARIES = "itineraries";
    static final String TABLE_ITINERARY_POINTS = "itinerary_points";
    static final String TABLE_SETTINGS = "settings";
    static final String SETTING_LANGUAGE = "language";

    /**
     * These are the tables initialSetup empties. Message.TABLE is not listed, so stored messages
     * survive a new configuration.
     */
    private static final String[] CONTENT_TABLES = {TABLE_LOOKUP, Category.TABLE, Item.TABLE, Media.TABLE,
            TABLE_ITINERARIES, TABLE_ITINERARY_POINTS, TABLE_SETTINGS};

    /**
     * Used only by getDbLang, to read a string resource.
     */
    private final Context context;

    public DbHelper(Context context) {
        // A null cursor factory makes queries return the default cursor type.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An fts4 virtual table indexes every column as text for MATCH searches and ignores
        // declared types. Rows are identified by the implicit rowid, not by COL_KEY.
        db.execSQL("CREATE VIRTUAL TABLE " + TABLE_LOOKUP + " USING fts4("
                + BaseItem.COL_KEY + ", " + BaseItem.COL_DEPTH + ", " + BaseItem.COL_PARENT + ", "
                + BaseItem.COL_TITLE + ", " + BaseItem.COL_STYLE + ", " + BaseItem.COL_SUMMARY + ", "
                + BaseItem.COL_TYPE + ", " + BaseItem.COL_POSITION + ", " + BaseItem.COL_RATING + ", "
                + BaseItem.COL_NIMAGES + ", " + BaseItem.COL_NVIDEOS + ", " + BaseItem.COL_NAUDIOS + ", "
                + BaseItem.COL_ICONSQUARE + ", " + BaseItem.COL_ICONFULL + ", " + BaseItem.COL_ICONMAP + ", "
                + BaseItem.COL_LAT + ", " + BaseItem.COL_LONG + ", " + BaseItem.COL_ALT + ", "
                + BaseItem.COL_STARTDATE + ", " + BaseItem.COL_ENDDATE + ", " + BaseItem.COL_EXPIRATION_DATE + ", "
                + BaseItem.COL_EXT_ID + ", " + BaseItem.COL_AUGMENTED_REALITY + ", "
                + BaseItem.COL_AVAILABILITY_STATUS + ", " + BaseItem.COL_FAVE + ")");
        // Category and Item rows reuse the lookuptable key as their primary key and hold only the
        // columns lookuptable lacks. A second row with the same key is rejected unless the insert
        // replaces on conflict.
        db.execSQL("CREATE TABLE " + Category.TABLE + " (" + BaseItem.COL_KEY + " TEXT PRIMARY KEY, "
                + Category.COL_AVAILABILITY + " TEXT, " + Category.COL_ITINERARY + " TEXT, " + Category.COL_RSS + " TEXT)");
        db.execSQL("CREATE TABLE " + Item.TABLE + " (" + BaseItem.COL_KEY + " TEXT PRIMARY KEY, "
                + Item.COL_DESCRIPTION + " TEXT, " + Item.COL_TELEPHONE + " TEXT, " + Item.COL_EMAIL + " TEXT, "
                + Item.COL_URL + " TEXT, " + Item.COL_BOOKING_LINK + " TEXT, " + Item.COL_PRICE + " TEXT, "
                + Item.COL_HOURS + " TEXT, " + Item.COL_MORE + " TEXT, " + Item.COL_ADDRESS + " TEXT)");
        // Has no key, so several rows per item are allowed. Their order comes from the position
        // column.
        db.execSQL("CREATE TABLE " + Media.TABLE + " (" + Media.COL_ITEM_KEY + " TEXT, " + Media.COL_TYPE + " TEXT, "
                + Media.COL_URL + " TEXT, " + Media.COL_THUMB + " TEXT, " + Media.COL_CAPTION + " TEXT, "
                + Media.COL_POSITION + " INTEGER)");
        // AUTOINCREMENT keeps ids from being reused even after initialSetup deletes every row. The
        // itinerary column of itinerary_points refers to this id.
        db.execSQL("CREATE TABLE " + TABLE_ITINERARIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, categorykey TEXT, "
                + "name TEXT, color TEXT, thickness REAL)");
        db.execSQL("CREATE TABLE " + TABLE_ITINERARY_POINTS + " (itinerary INTEGER, position INTEGER, "
                + "latitude REAL, longitude REAL)");
        db.execSQL("CREATE TABLE " + Message.TABLE + " (" + Message.COL_TITLE + " TEXT, " + Message.COL_DATE + " TEXT, "
                + Message.COL_READ + " INTEGER)");
        // Because name is the primary key, finalizeSetup's CONFLICT_REPLACE overwrites the
        // language row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True while the guide's data is not in the database.
     */
    public boolean hasToRunInitializzation() throws IOException {
        try {
            // queryNumEntries runs a COUNT(*). On a fresh install, getReadableDatabase first runs
            // onCreate, so the count is 0 and the method answers true.
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LOOKUP) == 0;
        } catch (SQLiteException e) {
            // SQLiteException is unchecked, so it is wrapped to reach callers through the
            // IOException they already handle.
            throw new IOException("The guide's database cannot be opened", e);
        }
    }

    /**
     * Empties the guide's tables, so a configuration that stopped halfway starts clean.
     */
    public void initialSetup() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            // A null where clause deletes every row; the tables themselves stay.
            db.delete(table, null, null);
        }
    }

    /**
     * The language the guide's data must be in.
     */
    public String getDbLang() {
        // Comes from a fixed resource, not from the device's locale.
        return context.getString(R.string.default_lang);
    }

    /**
     * Records the language of the complete guide data.
     */
    public void finalizeSetup() {
        ContentValues values = new ContentValues();
        values.put("name", SETTING_LANGUAGE);
        values.put("value", getDbLang());
        // Replacing on the name key keeps exactly one language row, however often setup is
        // finalized.
        getWritableDatabase().insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
