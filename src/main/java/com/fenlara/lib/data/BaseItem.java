/*
 * Holds one content entry of a list-based content hierarchy and moves it between three forms: a
 * server JSON object, a row of the table "lookuptable", and an Android Parcel. fillFromJSON and
 * fillFromCursor fill the public fields, getContentValues builds the row for insert and update,
 * and the Parcel constructor that CREATOR calls reads back what writeToParcel wrote, field by
 * field in the same order. Dates are held as Date objects and stored as text through dateToString
 * and parseDate, which share one pattern. The type codes sort an item into list kinds and single
 * entries, while isPoi and getLocation treat any item with usable coordinates as a place.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseItem is parent of whatever item we handle in M2A
 * It covers responses like:
 * - List of categories
 * - List of POIs and/or its categories
 * - Event Lists
 * - Mixed lists (categories+POIs)
 * - Rss feeds
 * - Simple Links
 * - Story
 * - Favourite item
 */
public class BaseItem implements Comparable<BaseItem>, Serializable, Parcelable {

    // -------------------------------- JSON KEYS -------------------------------------------
    public static final String JSON_TITLE = "title";
    public static final String JSON_SUMMARY = "summary";
    /**
     * The item's key is read from the "url" member, so that value becomes the identifier stored in
     * COL_KEY and matched by update.
     */
    public static final String JSON_KEY = "url";
    public static final String JSON_ICON = "ico";
    /**
     * These three keys name members of the nested "ico" object, not of the item itself.
     */
    public static final String JSON_ICONSQUARE = "square";
    public static final String JSON_ICONFULL = "full";
    public static final String JSON_ICONMAP = "map";
    /**
     * lat, long and alt are members of the nested "coordinates" object.
     */
    public static final String JSON_COORDINATES = "coordinates";
    public static final String JSON_LATITUDE = "lat";
    public static final String JSON_LONGITUDE = "long";
    public static final String JSON_ALTITUDE = "alt";
    public static final String JSON_STYLE = "style";

    // -------------------------------- DB COLUMNS ------------------------------------------
    public static final String COL_KEY = "key";
    /**
     * Column names of "lookuptable", used both by fillFromCursor when reading and by
     * getContentValues when writing; a renamed column has to change in both places.
     */
    public static final String COL_TITLE = "title";
    public static final String COL_STYLE = "style";
    public static final String COL_PARENT = "parentkey";
    public static final String COL_ICONSQUARE = "iconSquare";
    public static final String COL_ICONFULL = "iconFull";
    public static final String COL_ICONMAP = "iconMap";
    public static final String COL_SUMMARY = "summary";
    public static final String COL_RATING = "rating";

    public static final String COL_STARTDATE = "startdate";
    public static final String COL_ENDDATE = "enddate";

    public static final String COL_NIMAGES = "nimages";
    public static final String COL_NVIDEOS = "nvideos";
    public static final String COL_NAUDIOS = "naudios";
    public static final String COL_POSITION = "position";
    public static final String COL_LAT = "latitude";
    public static final String COL_LONG = "longitude";
    public static final String COL_ALT = "altitude";
    public static final String COL_AUGMENTED_REALITY = "augmentedReality";
    public static final String COL_AVAILABILITY_STATUS = "availabilityStatus";

    public static final String COL_TYPE = "type";
    public static final String COL_DEPTH = "depth";
    public static final String COL_FAVE = "isfave";

    public static final String COL_EXT_ID = "externalId";

    public static final String COL_EXPIRATION_DATE = "expiration";

    // ----------------------- TYPES -------------------------

    public static final int TYPE_EVENT = 8;
    /**
     * Stored in COL_TYPE and tested by isList, isPoiList, isRss and the instance checks: codes 0
     * to 5 and 10 are list kinds, while 6 to 9 and 11 are single entries.
     */
    public static final int TYPE_STORY = 9;
    public static final int TYPE_LINK = 6;
    public static final int TYPE_POI = 7;
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_ITEMLIST = 4;
    public static final int TYPE_RSSLIST = 1;
    public static final int TYPE_POILIST = 2;
    public static final int TYPE_MIXEDLIST = 5;
    public static final int TYPE_EVENTLIST = 3;
    public static final int TYPE_GEORSSLIST = 10;
    public static final int TYPE_FAVOURITE = 11;

    @SuppressWarnings("unused")
	private static final long serialVersionUID = 5768281612812737815L;
    private static final String TAG = BaseItem.class.getSimpleName();

    public String title;
    public String summary;
    public String style = null;
    public String key;
    public int position;
    public String parent = null;
    public String iconSquare;
    public String iconMap;
    public String iconFull;
    /**
     * Coordinates default to 0.0, which isPoi treats as no location, so an item counts as a place
     * only once a non-zero pair is set.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Double altitude = 0.0;
    public int nvideos = 0;
    public int naudios = 0;
    // Title of the category the item belongs to
    public String categoryTitle;
    public int nimages = 0;
    public int rating = 0;
    public int type;
    /**
     * Carried through the Parcel and written to COL_DEPTH; -1 is the value for an item whose depth
     * was never assigned.
     */
    public int depth = -1;
    /**
     * Read from COL_FAVE as true only when the stored integer is exactly 1.
     */
    public boolean isfave = false;
    /**
     * A null date is written to the table as an empty string and to a Parcel as -1, and both map
     * back to null.
     */
    public Date startDate = null;
    public Date endDate = null;
    public Date expirationDate = null;

    public int  externalId;
    public int augmentedReality;
    /**
     * Defaults to the ordinal of NO_VALUE, so the stored int depends on the declaration order of
     * that enum.
     */
    public int availabilityStatus = AvailableView.AVAILABILITY_STATUS.NO_VALUE.ordinal();


    
    public BaseItem() {    }

    /**
     * Copies the cursor's current row; a null cursor leaves every field at its default.
     */
    public BaseItem(Cursor cursor) {
        this.fillFromCursor(cursor);
    }

    /**
     * Throws JSONException when a required member is missing, as described for fillFromJSON.
     */
    public BaseItem(JSONObject json) throws JSONException {
        fillFromJSON(json);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must take the same
     * position in both, or every later value lands in the wrong field.
     */
    protected BaseItem(Parcel in) {
        key = in.readString();
        title = in.readString();
        type = in.readInt();
        style = in.readString();
        parent = in.readString();
        iconSquare = in.readString();
        iconMap = in.readString();
        iconFull = in.readString();
        summary = in.readString();
        position = in.readInt();
        // readValue restores the boxed Doubles, including null; the order here is longitude,
        // latitude, then altitude.
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        altitude = (Double) in.readValue(Double.class.getClassLoader());
        nimages = in.readInt();
        nvideos = in.readInt();
        naudios = in.readInt();
        rating = in.readInt();
        depth = in.readInt();
        isfave = in.readByte() != 0;
        long tmpStartDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpExpirationDate = in.readLong();
        expirationDate = tmpExpirationDate == -1 ? null : new Date(tmpExpirationDate);
        categoryTitle = in.readString();
        externalId = in.readInt();
        availabilityStatus = in.readInt();
        augmentedReality = in.readInt();
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel; it always creates the base class.
     */
    public static final Creator<BaseItem> CREATOR = new Creator<BaseItem>() {
        @Override
        public BaseItem createFromParcel(Parcel in) {
            return new BaseItem(in);
        }

        @Override
        public BaseItem[] newArray(int size) {
            return new BaseItem[size];
        }
    };

    /**
     * title, summary, url and the ico object with all three icon members are required and throw
     * JSONException when absent, while style falls back to the empty string and coordinates are
     * optional. type, position and the counters are not read here, so they keep their current
     * values.
     */
    public void fillFromJSON(JSONObject json) throws JSONException {
        title = json.getString(JSON_TITLE);
        style = json.optString(JSON_STYLE, "");
        summary = json.getString(JSON_SUMMARY);
        key = json.getString(JSON_KEY);

        JSONObject ico = json.getJSONObject(JSON_ICON);
        iconMap = ico.getString(JSON_ICONMAP);
        iconSquare = ico.getString(JSON_ICONSQUARE);
        iconFull = ico.getString(JSON_ICONFULL);

        // A missing lat, long or alt inside coordinates gives NaN from optDouble, which isPoi then
        // rejects; without a coordinates object the previous values stay.
        if (json.optJSONObject(JSON_COORDINATES) != null) {

            JSONObject coord = json.optJSONObject(JSON_COORDINATES);
            latitude = coord.optDouble(JSON_LATITUDE);
            longitude = coord.optDouble(JSON_LONGITUDE);
            try {
                altitude = coord.optDouble(JSON_ALTITUDE);
            } catch (Exception e) {
                M2ALog.w(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Every column is looked up by name, so the cursor must include all the COL_ columns read
     * here; dates arrive as text and pass through parseDate, which returns null for blank text.
     */
    protected void fillFromCursor(Cursor cursor) {
        if (cursor != null) {
            key = cursor.getString(cursor.getColumnIndex(COL_KEY));
            parent = cursor.getString(cursor.getColumnIndex(COL_PARENT));
            title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
            type = cursor.getInt(cursor.getColumnIndex(COL_TYPE));
            style = cursor.getString(cursor.getColumnIndex(COL_STYLE));
            iconSquare = cursor.getString(cursor.getColumnIndex(COL_ICONSQUARE));
            iconMap = cursor.getString(cursor.getColumnIndex(COL_ICONMAP));
            iconFull = cursor.getString(cursor.getColumnIndex(COL_ICONFULL));
            summary = cursor.getString(cursor.getColumnIndex(COL_SUMMARY));
            rating = cursor.getInt(cursor.getColumnIndex(COL_RATING));
            position = cursor.getInt(cursor.getColumnIndex(COL_POSITION));
            latitude = cursor.getDouble(cursor.getColumnIndex(COL_LAT));
            altitude = cursor.getDouble(cursor.getColumnIndex(COL_ALT));
            longitude = cursor.getDouble(cursor.getColumnIndex(COL_LONG));
            nimages = cursor.getInt(cursor.getColumnIndex(COL_NIMAGES));
            nvideos = cursor.getInt(cursor.getColumnIndex(COL_NVIDEOS));
            naudios = cursor.getInt(cursor.getColumnIndex(COL_NAUDIOS));
            startDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_STARTDATE)));
            endDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_ENDDATE)));
            expirationDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_EXPIRATION_DATE)));
            externalId = cursor.getInt(cursor.getColumnIndex(COL_EXT_ID));
            augmentedReality = cursor.getInt(cursor.getColumnIndex(COL_AUGMENTED_REALITY));
            availabilityStatus = cursor.getInt(cursor.getColumnIndex(COL_AVAILABILITY_STATUS));
            isfave = cursor.getInt(cursor.getColumnIndex(COL_FAVE)) == 1;
        }
    }

    /**
     * Because every pair compares equal, a stable sort such as Collections.sort leaves the list in
     * its existing order.
     */
    @Override
    public int compareTo(BaseItem item) {
        // Items are not ordered by comparison; each one keeps its position
        return 0;
    }

    /**
     * Every list kind counts, including TYPE_CATEGORY; TYPE_LINK, TYPE_POI, TYPE_EVENT, TYPE_STORY
     * and TYPE_FAVOURITE return false.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isList(int type) {
        if (type == TYPE_CATEGORY) return true;
        if (type == TYPE_ITEMLIST) return true;
        if (type == TYPE_POILIST) return true;
        if (type == TYPE_RSSLIST) return true;
        if (type == TYPE_GEORSSLIST) return true;
        if (type == TYPE_EVENTLIST) return true;
        return type == TYPE_MIXEDLIST;
    }

    public boolean isList() {
        return isList(type);
    }

    /**
     * True for POI, mixed, event and geo RSS lists; category, item and plain RSS lists return
     * false.
     */
    public static boolean isPoiList(int type) {
        return (type == TYPE_POILIST || type == TYPE_MIXEDLIST || type == TYPE_EVENTLIST
                || type == TYPE_GEORSSLIST);
    }

    /**
     * The result comes from the coordinates, not the type: NaN in either value, as optDouble gives
     * for a missing member, or the exact pair 0.0, 0.0 means no place. For example, latitude 0.0
     * with longitude 12.5 still counts as a place.
     */
    public boolean isPoi() {
        return ((!Double.isNaN(longitude) && !Double.isNaN(latitude))
                && !(longitude == 0.0 && latitude == 0.0));
    }

    public boolean isEvent() {
        return type == TYPE_EVENT;
    }

    public boolean isStory() {
        return type == TYPE_STORY;
    }

    public boolean isLink() {
        return type == TYPE_LINK;
    }

    /**
     * Both plain and geo RSS lists count.
     */
    public static boolean isRss(int type) {
        return type == TYPE_RSSLIST || type == TYPE_GEORSSLIST;
    }

    /**
     * Returns null for items without a usable position; the title is passed as the Location
     * provider name.
     */
    public Location getLocation() {
        Location loc = null;
        if (isPoi()) {
            loc = new Location(title);
            loc.setLongitude(longitude);
            loc.setLatitude(latitude);
            loc.setAltitude(altitude);
        }
        return loc;
    }

    /**
     * Builds a multi-line dump with one field per line, intended for logging.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        String NL = System.getProperty("line.separator");

        result.append(this.getClass().getName() + " {")
                .append(NL)
                .append(" Title: " + title + NL)
                .append(" Key: " + key + NL)
                .append(" Parent: " + parent + NL)
                .append(" IconSquare: " + iconSquare + NL)
                .append(" IconMap: " + iconMap + NL)
                .append(" IconFull: " + iconFull + NL)
                .append(" Summary: " + summary + NL)
                .append(" Type: " + type + NL)
                .append(" Style: " + style + NL)
                .append(" Position: " + position + NL)
                .append(" Longitude: " + longitude + NL)
                .append(" Latitude: " + latitude + NL)
                .append(" Rating: " + rating + NL)
                .append(" Fave: " + isfave + NL)
                .append(" Images: " + nimages + NL)
                .append(" Videos: " + nvideos + NL)
                .append(" Audios: " + naudios + NL)
                .append(" StartDate: " + startDate + NL)
                .append(" EndDate: " + endDate + NL)
                .append(" ExpirationDate: " + expirationDate + NL)
                .append(" IsPoi: " + isPoi() + NL)
                .append(" IsList: " + isList(type) + NL)
                .append(" availabilityStatus: " + availabilityStatus);

        result.append("}");
        return result.toString();
    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the row comes from
     * getContentValues.
     */
    public long insert(SQLiteDatabase db) {
        ContentValues values = getContentValues();
        return db.insert("lookuptable", null, values);
    }

    /**
     * Matches rows by COL_KEY, so key must identify the stored row; every column in
     * getContentValues is overwritten.
     */
    public void update(SQLiteDatabase db) {
        M2ALog.d(TAG, "update()");
        ContentValues values = getContentValues();
        db.update("lookuptable", values, COL_KEY + "=?", new String[]{key});
    }

    /**
     * Dates become text through dateToString, so fillFromCursor can read them back with parseDate.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, key);
        values.put(COL_DEPTH, depth);
        values.put(COL_PARENT, parent);
        values.put(COL_TITLE, title);
        values.put(COL_TYPE, type);
        values.put(COL_STYLE, style);
        values.put(COL_SUMMARY, summary);
        values.put(COL_POSITION, position);
        values.put(COL_ICONSQUARE, iconSquare);
        values.put(COL_ICONFULL, iconFull);
        values.put(COL_ICONMAP, iconMap);
        values.put(COL_LAT, latitude);
        values.put(COL_ALT, altitude);
        values.put(COL_LONG, longitude);
        values.put(COL_RATING, rating);
        values.put(COL_NAUDIOS, naudios);
        values.put(COL_NVIDEOS, nvideos);
        values.put(COL_NIMAGES, nimages);
        values.put(COL_STARTDATE, dateToString(startDate));
        values.put(COL_ENDDATE, dateToString(endDate));
        values.put(COL_EXPIRATION_DATE, dateToString(expirationDate));
        values.put(COL_RATING, rating);
        values.put(COL_EXT_ID, externalId);
        values.put(COL_AUGMENTED_REALITY, augmentedReality);
        values.put(COL_AVAILABILITY_STATUS, availabilityStatus);
        return values;
    }

    /**
     * Null or blank input gives null, and text that does not match the pattern is logged and also
     * gives null, so callers must handle a null Date.
     */
    public static Date parseDate(String date) {
        Date d = null;
        if (date != null && date.trim().length() > 0) {
            // The trailing Z is a quoted literal, so it is matched as a plain character and the
            // time is read in the device's default time zone rather than UTC. A new formatter is
            // built on every call because SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                d = dateParser.parse(date);
            } catch (ParseException e) {
                com.fenlara.lib.util.Log.e("Error parsing date: " + e.getMessage());
            }
        }
        return d;
    }

    /**
     * The inverse of parseDate, using the same pattern; null becomes the empty string, which
     * parseDate turns back into null.
     */
    public static String dateToString(Date date) {
        if (date == null) return "";
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return dateParser.format(date);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor exactly; null dates are written as -1 and
     * the boolean as a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(style);
        dest.writeString(parent);
        dest.writeString(iconSquare);
        dest.writeString(iconMap);
        dest.writeString(iconFull);
        dest.writeString(summary);
        dest.writeInt(position);
        // writeValue keeps the boxed Doubles, so a null coordinate is preserved.
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeValue(altitude);
        dest.writeInt(nimages);
        dest.writeInt(nvideos);
        dest.writeInt(naudios);
        dest.writeInt(rating);
        dest.writeInt(depth);
        dest.writeByte((byte) (isfave ? 1 : 0));
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : -1);
        dest.writeString(categoryTitle);
        dest.writeInt(externalId);
        dest.writeInt(availabilityStatus);
        dest.writeInt(augmentedReality);
    }
}
