/*
 * Wraps a DbHelper and runs the guide's reads and writes on its SQLite tables: lookuptable, the
 * item and category detail tables, media, messages, settings and itineraries. Reads go through the
 * helper's readable database via db(), and writes through its writable one. Methods that return a
 * Cursor leave closing it to the caller. Those that return objects or lists copy the rows out and
 * close their cursors. Several methods splice caller-written SQL fragments on alias l into the
 * query unbound, while keys and search text are bound as arguments.
 */
package com.fenlara.lib.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide's queries. Lists come from lookuptable (alias l); keys handed in joined as A','B','C
 * are split again and bound as values.
 */
public class DbAdapter {
    /**
     * Every list query starts here, so a fragment passed in must be a full condition after WHERE
     * that refers to alias l.
     */
    private static final String SELECT_LIST = "SELECT l.* FROM " + DbHelper.TABLE_LOOKUP + " l WHERE ";
    private static final String BY_POSITION = " ORDER BY l." + BaseItem.COL_POSITION;

    private final DbHelper dbHelper;

    public DbAdapter(Context context) {
        dbHelper = new DbHelper(context);
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase db() {
        return dbHelper.getReadableDatabase();
    }

    public Item getItem(String key) {
        // The LEFT JOIN keeps entries with no item-table row, whose detail columns then come back
        // null. The subquery adds the parent's title as categoryTitle, null for a top-level entry.
        Cursor cursor = db().rawQuery("SELECT l.*, i." + Item.COL_DESCRIPTION + ", i." + Item.COL_TELEPHONE
                + ", i." + Item.COL_EMAIL + ", i." + Item.COL_URL + ", i." + Item.COL_BOOKING_LINK
                + ", i." + Item.COL_PRICE + ", i." + Item.COL_HOURS + ", i." + Item.COL_MORE + ", i." + Item.COL_ADDRESS
                + ", (SELECT p." + BaseItem.COL_TITLE + " FROM " + DbHelper.TABLE_LOOKUP + " p WHERE p."
                + BaseItem.COL_KEY + " = l." + BaseItem.COL_PARENT + ") AS categoryTitle"
                + " FROM " + DbHelper.TABLE_LOOKUP + " l LEFT JOIN " + Item.TABLE + " i ON i." + BaseItem.COL_KEY
                + " = l." + BaseItem.COL_KEY + " WHERE l." + BaseItem.COL_KEY + " = ?", new String[]{key});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Item item = new Item(cursor);
            // Read by name because the alias is not one of the Item columns.
            item.categoryTitle = cursor.getString(cursor.getColumnIndex("categoryTitle"));
            return item;
        } finally {
            cursor.close();
        }
    }

    public Cursor getBaseItem(String key) {
        // The cursor stays open on its first row. When no row matches, it stays before the first
        // row, so callers should check getCount.
        return first(db().rawQuery(SELECT_LIST + "l." + BaseItem.COL_KEY + " = ?", new String[]{key}));
    }

    public Cursor getAllImages() {
        return db().query(Media.TABLE, null, Media.COL_TYPE + " = ?", new String[]{Media.TYPE_IMAGE}, null, null, null);
    }

    /**
     * The rows of lookuptable matching the given condition on alias l, already on the first row.
     */
    public Cursor getCatPickerList(String whereWithAliasL) {
        // whereWithAliasL is concatenated rather than bound, so it must be complete SQL such as
        // l.parent = 'root'.
        return first(db().rawQuery(SELECT_LIST + whereWithAliasL + BY_POSITION, null));
    }

    public ArrayList<Itinerary> getItinerariesOfCategory(String categoryKey) {
        return itineraries("categorykey = ?", new String[]{categoryKey});
    }

    public ArrayList<Itinerary> getItinerariesByQuery(String query) {
        return itineraries(query, null);
    }

    public ArrayList<Itinerary> getItineraryListByKeys(String[] keys) {
        // One ? per key, so three keys give IN (?,?,?), each bound to one key.
        return itineraries("categorykey IN (" + placeholders(keys.length) + ")", keys);
    }

    public Category getCategory(String categoryKey) {
        Cursor cursor = db().rawQuery("SELECT l.*, c." + Category.COL_AVAILABILITY + ", c." + Category.COL_ITINERARY
                + ", c." + Category.COL_RSS + " FROM " + DbHelper.TABLE_LOOKUP + " l LEFT JOIN " + Category.TABLE
                + " c ON c." + BaseItem.COL_KEY + " = l." + BaseItem.COL_KEY + " WHERE l." + BaseItem.COL_KEY + " = ?",
                new String[]{categoryKey});
        try {
            // Null when lookuptable has no such key. A lookup row without a category row still
            // gives a Category with null details.
            return cursor.moveToFirst() ? new Category(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The style of the guide's top category.
     */
    public String getHomeStyle() {
        // The top category is the depth-0 row with the lowest position, and only that one row is
        // read.
        Cursor cursor = db().rawQuery("SELECT l." + BaseItem.COL_STYLE + " FROM " + DbHelper.TABLE_LOOKUP
                + " l WHERE l." + BaseItem.COL_DEPTH + " = 0" + BY_POSITION + " LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public List<String> getCategoryTitleList(String joinedKeys) {
        return strings(BaseItem.COL_TITLE, joinedKeys);
    }

    public List<Category> getCategoryList(String joinedKeys) {
        List<Category> categories = new ArrayList<>();
        // Each key is looked up on its own, so the result keeps the order of joinedKeys and leaves
        // out unknown keys.
        for (String key : split(joinedKeys)) {
            Category category = getCategory(key);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> getCategoryParentList(String joinedKeys) {
        return strings(BaseItem.COL_PARENT, joinedKeys);
    }

    public BaseItemList getUnsortedList(String parentKey) {
        // MATCH narrows the rows through the full-text index, and the equality check keeps only an
        // exact parent. The quotes make the key a phrase query.
        return list(SELECT_LIST + "l." + BaseItem.COL_PARENT + " MATCH ? AND l." + BaseItem.COL_PARENT + " = ?" + BY_POSITION,
                "\"" + parentKey + "\"", parentKey);
    }

    /**
     * Entries (not lists) whose title or summary holds the text.
     */
    public BaseItemList unsortedGlobalSearchWithAllChecks(String searchText) {
        // Wildcards on both sides find the text anywhere. A % or _ in the search text also acts as
        // a wildcard.
        String like = "%" + searchText + "%";
        return list(SELECT_LIST + "(l." + BaseItem.COL_TITLE + " LIKE ? OR l." + BaseItem.COL_SUMMARY + " LIKE ?) AND l."
                        + BaseItem.COL_TYPE + " NOT IN (" + BaseItem.TYPE_CATEGORY + "," + BaseItem.TYPE_RSSLIST + ","
                        + BaseItem.TYPE_POILIST + "," + BaseItem.TYPE_EVENTLIST + "," + BaseItem.TYPE_ITEMLIST + ","
                        + BaseItem.TYPE_MIXEDLIST + "," + BaseItem.TYPE_GEORSSLIST + ")",
                like, like);
    }

    public BaseItemList unsortedSearch(String searchText) {
        return list(SELECT_LIST + "l." + BaseItem.COL_TITLE + " LIKE ?", "%" + searchText + "%");
    }

    public BaseItemList unsortedSearchFromTitleAndSummary(String query) {
        String like = "%" + query + "%";
        return list(SELECT_LIST + "l." + BaseItem.COL_TITLE + " LIKE ? OR l." + BaseItem.COL_SUMMARY + " LIKE ?", like, like);
    }

    public BaseItemList unsortedSearchItemWithFromLocation(String query) {
        // An entry at exactly 0,0 counts as having no location. One zero coordinate alone still
        // matches.
        return list(SELECT_LIST + "l." + BaseItem.COL_TITLE + " LIKE ? AND NOT (l." + BaseItem.COL_LAT + " = 0 AND l."
                + BaseItem.COL_LONG + " = 0)", "%" + query + "%");
    }

    public void setFave(String key, boolean newValue) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, which getFaves compares with 1.
        values.put(BaseItem.COL_FAVE, newValue ? 1 : 0);
        getWritableDatabase().update(DbHelper.TABLE_LOOKUP, values, BaseItem.COL_KEY + " = ?", new String[]{key});
    }

    public BaseItemList getFaves() {
        return list(SELECT_LIST + "l." + BaseItem.COL_FAVE + " = 1" + BY_POSITION);
    }

    public BaseItemList getListByQuery(String whereWithAliasL) {
        return list(SELECT_LIST + whereWithAliasL + BY_POSITION);
    }

    public List<Media> getMedia(String key, String mediaType) {
        // Ordered by position, which the parser numbers from 0 per item and media type.
        Cursor cursor = db().query(Media.TABLE, null, Media.COL_ITEM_KEY + " = ? AND " + Media.COL_TYPE + " = ?",
                new String[]{key, mediaType}, null, null, Media.COL_POSITION);
        List<Media> media = new ArrayList<>();
        while (cursor.moveToNext()) {
            media.add(new Media(cursor));
        }
        cursor.close();
        return media;
    }

    /**
     * The given columns of the entries whose text matches the full-text query.
     */
    public Cursor getItemMatches(String query, String[] columns) {
        // With the table name as the MATCH target, every full-text column is searched. The query
        // uses full-text syntax, not LIKE patterns.
        return db().query(DbHelper.TABLE_LOOKUP, columns, DbHelper.TABLE_LOOKUP + " MATCH ?", new String[]{query},
                null, null, null);
    }

    /**
     * The language of the stored guide; null until the first-run configuration has completed.
     */
    public String getContentLanguage() {
        Cursor cursor = db().query(DbHelper.TABLE_SETTINGS, new String[]{"value"}, "name = ?",
                new String[]{DbHelper.SETTING_LANGUAGE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Newest first.
     */
    public List<Message> getAllMessages() {
        Cursor cursor = db().query(Message.TABLE, null, null, null, null, null, Message.COL_DATE + " DESC");
        List<Message> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            messages.add(new Message(cursor));
        }
        cursor.close();
        return messages;
    }

    public void insertMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put(Message.COL_TITLE, message.getTitle());
        values.put(Message.COL_DATE, message.getDate());
        values.put(Message.COL_READ, message.isRead() ? 1 : 0);
        getWritableDatabase().insert(Message.TABLE, null, values);
    }

    public void setAllMessagesRead() {
        ContentValues values = new ContentValues();
        values.put(Message.COL_READ, 1);
        getWritableDatabase().update(Message.TABLE, values, null, null);
    }

    /**
     * The date of the newest stored message, or null when there is none.
     */
    public String getLastMessageDate() {
        // MAX over an empty table still returns one row holding NULL, so moveToFirst succeeds and
        // getString gives null.
        Cursor cursor = db().rawQuery("SELECT MAX(" + Message.COL_DATE + ") FROM " + Message.TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row becomes a plain BaseItem, even for items and categories, because the detail tables
     * are not read.
     */
    private BaseItemList list(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        BaseItemList list = new BaseItemList();
        while (cursor.moveToNext()) {
            list.add(new BaseItem(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The IN query has no ORDER BY, so the rows do not follow the key order. Unknown keys give no
     * value, so the list can be shorter than the keys.
     */
    private List<String> strings(String column, String joinedKeys) {
        String[] keys = split(joinedKeys);
        Cursor cursor = db().rawQuery("SELECT l." + column + " FROM " + DbHelper.TABLE_LOOKUP + " l WHERE l."
                + BaseItem.COL_KEY + " IN (" + placeholders(keys.length) + ")", keys);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * One points query runs per itinerary, on the same database and ordered by position, so the
     * points come back in the order insertItinerary stored them.
     */
    private ArrayList<Itinerary> itineraries(String where, String[] args) {
        SQLiteDatabase db = db();
        Cursor cursor = db.query(DbHelper.TABLE_ITINERARIES, null, where, args, null, null, "id");
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        while (cursor.moveToNext()) {
            Itinerary itinerary = new Itinerary();
            itinerary.categoryKey = cursor.getString(cursor.getColumnIndex("categorykey"));
            itinerary.name = cursor.getString(cursor.getColumnIndex("name"));
            itinerary.color = cursor.getString(cursor.getColumnIndex("color"));
            itinerary.thickness = cursor.getFloat(cursor.getColumnIndex("thickness"));
            Cursor points = db.query(DbHelper.TABLE_ITINERARY_POINTS, new String[]{"latitude", "longitude"},
                    "itinerary = ?", new String[]{cursor.getString(cursor.getColumnIndex("id"))}, null, null, "position");
            while (points.moveToNext()) {
                itinerary.getPointList().add(new Coord(points.getDouble(0), points.getDouble(1)));
            }
            points.close();
            itineraries.add(itinerary);
        }
        cursor.close();
        return itineraries;
    }

    /**
     * Stores a category's itinerary with its points in order.
     */
    static void insertItinerary(SQLiteDatabase db, Itinerary itinerary) {
        ContentValues values = new ContentValues();
        values.put("categorykey", itinerary.categoryKey);
        values.put("name", itinerary.name);
        values.put("color", itinerary.color);
        values.put("thickness", itinerary.thickness);
        // Each point row links to this itinerary through the row id that insert returns.
        long id = db.insert(DbHelper.TABLE_ITINERARIES, null, values);
        for (int i = 0; i < itinerary.getPointList().size(); i++) {
            Coord coord = itinerary.getPointList().get(i);
            ContentValues point = new ContentValues();
            point.put("itinerary", id);
            // The list index is stored as the point's position so that reading restores the order.
            point.put("position", i);
            point.put("latitude", coord.latitude);
            point.put("longitude", coord.longitude);
            db.insert(DbHelper.TABLE_ITINERARY_POINTS, null, point);
        }
    }

    private static Cursor first(Cursor cursor) {
        // The result of moveToFirst is ignored, so an empty cursor stays before its first row.
        cursor.moveToFirst();
        return cursor;
    }

    private static String[] split(String joinedKeys) {
        // Splits only on quote-comma-quote, so A','B','C gives A, B and C; the caller leaves off
        // the outer quotes.
        return joinedKeys.split("','");
    }

    /**
     * For example, 3 gives ?,?,? for the split keys to bind to.
     */
    private static String placeholders(int count) {
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return android.text.TextUtils.join(",", marks);
    }
}
