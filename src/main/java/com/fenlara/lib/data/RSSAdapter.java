/*
 * Brings an RSS category's children in the database up to date with its feed. refreshIfNeeded
 * first checks whether the stored entries are stale, then fetches the feed synchronously with
 * OkHttp. It parses the entries with a pull parser into Item objects, and in one transaction it
 * deletes the old children, inserts the new ones and moves the category's expiration an hour
 * ahead. The method is synchronized on the class, so two refreshes never interleave their deletes
 * and inserts. Because execute blocks, callers must run it off the main thread.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps an RSS category's entries in lookuptable as its children: link items, or points of
 * interest for the georss:point entries of a GeoRSS list.
 */
public class RSSAdapter {
    private static final String TAG = RSSAdapter.class.getName();
    /** How long fetched entries stay fresh. */
    private static final long REFRESH_INTERVAL_MS = 60 * 60 * 1000;

    /**
     * Fetches the category's feed when it has no stored entries or they have expired, and then
     * replaces the stored entries. A failed fetch leaves the stored entries as they are.
     */
    public static synchronized void refreshIfNeeded(Category category, SQLiteDatabase db) {
        // Nothing happens without a feed URL, or while the stored entries are still fresh.
        if (category == null || TextUtils.isEmpty(category.rss) || !isStale(category, db)) {
            return;
        }
        List<Item> entries;
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(category.rss).build()).execute();
            try {
                // A non-2xx answer returns before any stored row is touched; the finally block
                // still closes the body.
                if (!response.isSuccessful()) {
                    M2ALog.w(TAG, "Feed " + category.rss + " answered " + response.code());
                    return;
                }
                // The entries sit one level below the category: a category at depth 2 gives
                // entries of depth 3.
                long depth = DatabaseUtils.longForQuery(db, "SELECT " + BaseItem.COL_DEPTH + " FROM lookuptable WHERE "
                        + BaseItem.COL_KEY + " = ?", new String[]{category.key}) + 1;
                entries = parseFeed(response.body().byteStream(), category.key, (int) depth);
            } finally {
                // Closing the body frees the connection on every path, including an early return
                // and a parse error.
                response.body().close();
            }
        } catch (IOException | XmlPullParserException e) {
            M2ALog.e(TAG, "Feed " + category.rss + " not read: " + e.getMessage());
            return;
        }
        String[] parent = {category.key};
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls everything back and the old entries
        // survive.
        db.beginTransaction();
        try {
            // The items rows must go first, because their keys are found through the lookuptable
            // children that the next statement deletes.
            db.delete(Item.TABLE, BaseItem.COL_KEY + " IN (SELECT " + BaseItem.COL_KEY + " FROM lookuptable WHERE "
                    + BaseItem.COL_PARENT + " = ?)", parent);
            db.delete("lookuptable", BaseItem.COL_PARENT + " = ?", parent);
            for (Item entry : entries) {
                entry.insert(db);
            }
            ContentValues expiration = new ContentValues();
            // The new expiration is one hour from now, written in BaseItem's date text format.
            expiration.put(BaseItem.COL_EXPIRATION_DATE, BaseItem.dateToString(new Date(System.currentTimeMillis() + REFRESH_INTERVAL_MS)));
            db.update("lookuptable", expiration, BaseItem.COL_KEY + " = ?", parent);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean isStale(Category category, SQLiteDatabase db) {
        long children = DatabaseUtils.queryNumEntries(db, "lookuptable", BaseItem.COL_PARENT + " = ?",
                new String[]{category.key});
        // The entries count as stale when there are none, when the category has no expiration
        // date, or when that date has passed.
        return children == 0 || category.expirationDate == null || category.expirationDate.before(new Date());
    }

    private static List<Item> parseFeed(InputStream feed, String parentKey, int depth) throws XmlPullParserException, IOException {
        List<Item> entries = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser work out the encoding from the stream itself.
        parser.setInput(feed, null);
        Item entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Position and key come from the number of entries finished so far, so the third
                // entry gets position 2 and key parentKey + "rss2". A refresh therefore reuses the
                // same keys for the same positions.
                if ("item".equals(tag)) {
                    entry = new Item();
                    entry.type = BaseItem.TYPE_LINK;
                    entry.parent = parentKey;
                    entry.depth = depth;
                    entry.position = entries.size();
                    entry.key = parentKey + "rss" + entries.size();
                } else if (entry != null && "title".equals(tag)) {
                    entry.title = parser.nextText().trim();
                } else if (entry != null && "link".equals(tag)) {
                    entry.url = parser.nextText().trim();
                } else if (entry != null && "description".equals(tag)) {
                    // The feed's description text serves both as the list summary and as the
                    // detail page's HTML.
                    entry.summary = parser.nextText().trim();
                    entry.description = entry.summary;
                } else if (entry != null && "pubDate".equals(tag)) {
                    entry.startDate = parseRssDate(parser.nextText().trim());
                } else if (entry != null && "point".equals(tag)) {
                    // The text holds the latitude, then the longitude, separated by whitespace:
                    // "45.1 7.6" gives latitude 45.1 and longitude 7.6, and the entry becomes a
                    // point of interest.
                    String[] latLon = parser.nextText().trim().split("\\s+");
                    entry.latitude = Double.parseDouble(latLon[0]);
                    entry.longitude = Double.parseDouble(latLon[1]);
                    entry.type = BaseItem.TYPE_POI;
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && entry != null) {
                // An entry is added to the list only when its closing tag arrives.
                entries.add(entry);
                entry = null;
            }
        }
        return entries;
    }

    private static Date parseRssDate(String date) {
        try {
            // Locale.US lets English day and month names parse whatever the device's language; a
            // date that does not fit the pattern leaves startDate null.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
