/*
 * Parses the bundled guide XML into a multimap keyed by FixedXMLProperties.ITEM_TYPE ordinal.
 * Entries and media go under TYPE_DB_OBJECT, and URLs and categories with feeds or itineraries go
 * under the other types. Builder.build opens the asset stream, and parse reads it once and closes
 * it in its finally block. parse walks the pull events, keeping a stack of open entries and a
 * stack of child counters to derive parent, depth and position. It hands attribute reading to
 * readCategory, readItem, readBaseItem and readMedia. Description and media tags are read only
 * while an item is open.
 */
package com.fenlara.lib.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties.ITEM_TYPE;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the bundled guide data:
 * <pre>
 * &lt;guide lang="en"&gt;
 *   &lt;category key="root" type="0" title="..." style="..."&gt;
 *     &lt;category key="..." type="2" title="..." iconSquare="..." availability="..." itinerary="..." rss="..."&gt;
 *       &lt;item key="..." type="7" title="..." summary="..." latitude="..." longitude="..." startdate="..."
 *             telephone="..." email="..." url="..." bookingLink="..." price="..." hours="..." more="..." address="..."&gt;
 *         &lt;description&gt;html&lt;/description&gt;
 *         &lt;media type="image|audio|video" url="..." thumb="..." caption="..."/&gt;
 *       &lt;/item&gt;
 * </pre>
 * Attributes are named after the lookuptable columns. An entry's parent, depth and position come
 * from where it stands; its image, audio and video counts from its media.
 */
public class FixedXMLParse {
    private static final String TAG = FixedXMLParse.class.getName();

    /**
     * Closed at the end of the first parse call, so an instance serves one parse.
     */
    private final InputStream input;

    private FixedXMLParse(InputStream input) {
        this.input = input;
    }

    public static class Builder {
        /**
         * The parser of the named asset, or null when the app has no such asset.
         */
        public static FixedXMLParse build(String assetName) {
            try {
                // Opened from the application's assets, so the name is relative to the asset root.
                // An IOException, such as a missing asset, is logged and yields null, which
                // callers must check.
                return new FixedXMLParse(M2aApp.getInstance().getAssets().open(assetName));
            } catch (IOException e) {
                M2ALog.e(TAG, "No guide data " + assetName + ": " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * The parsed objects by ITEM_TYPE ordinal.
     *
     * @throws DbGenerator.UnsupportedLanguageException when the guide data is not in dbLang
     */
    public M2aMultiMap<Integer, Object> parse(ConfigurationProgressUpdateDelegate progressManager, String dbLang)
            throws IOException, XmlPullParserException, DbGenerator.UnsupportedLanguageException {
        progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getString(R.string.progress_first_step));
        M2aMultiMap<Integer, Object> parsed = new M2aMultiMap<>();
        // Entries whose end tag has not come yet, innermost on top. Its size is the next entry's
        // depth, and its top supplies the parent key.
        Deque<BaseItem> open = new ArrayDeque<>();
        // One counter per open level plus one for the document level, each holding how many
        // entries that level has had so far.
        Deque<Integer> childCount = new ArrayDeque<>();
        // The document-level counter starts at 0, so the root category gets position 0.
        childCount.push(0);
        // The innermost open entry when it is an Item, so description and media attach to it.
        // Opening a category sets it to null, which makes media tags directly under a category be
        // ignored.
        Item currentItem = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("guide".equals(tag)) {
                        String lang = parser.getAttributeValue(null, "lang");
                        // TextUtils.equals treats two nulls as equal, so a missing lang passes
                        // only when dbLang is also null. Any mismatch ends the parse, and the
                        // finally block still closes the input.
                        if (!TextUtils.equals(lang, dbLang)) {
                            throw new DbGenerator.UnsupportedLanguageException("Guide data in " + lang + ", expected " + dbLang);
                        }
                    } else if ("category".equals(tag) || "item".equals(tag)) {
                        // readCategory may already have added this category under TYPE_RSS or
                        // TYPE_KML. It is the same object, so the parent, depth and position set
                        // below show there too.
                        BaseItem entry = "item".equals(tag) ? readItem(parser) : readCategory(parser, parsed);
                        entry.parent = open.isEmpty() ? null : open.peek().key;
                        entry.depth = open.size();
                        // This level's count becomes the entry's position and is then raised by
                        // one. For example, the third child of a category gets 2 and leaves 3 for
                        // the next sibling.
                        int position = childCount.pop();
                        entry.position = position;
                        childCount.push(position + 1);
                        putUrl(parsed, ITEM_TYPE.TYPE_ICON_IMAGE, entry.iconSquare);
                        putUrl(parsed, ITEM_TYPE.TYPE_ICON_IMAGE, entry.iconMap);
                        putUrl(parsed, ITEM_TYPE.TYPE_IMAGE, entry.iconFull);
                        parsed.putElement(ITEM_TYPE.TYPE_DB_OBJECT.ordinal(), entry);
                        open.push(entry);
                        // A new counter for this entry's own children, pushed after the bump above
                        // so that siblings and children are counted separately.
                        childCount.push(0);
                        currentItem = entry instanceof Item ? (Item) entry : null;
                    } else if ("description".equals(tag) && currentItem != null) {
                        // nextText reads up to the matching end tag and fails on a nested start
                        // tag, so the HTML must arrive as escaped text or CDATA.
                        currentItem.description = parser.nextText();
                    } else if ("media".equals(tag) && currentItem != null) {
                        // Media objects go into the same TYPE_DB_OBJECT set as categories and
                        // items, after their item.
                        parsed.putElement(ITEM_TYPE.TYPE_DB_OBJECT.ordinal(), readMedia(parser, currentItem, parsed));
                    }
                } else if (event == XmlPullParser.END_TAG
                        && ("category".equals(parser.getName()) || "item".equals(parser.getName()))) {
                    // Only category and item end tags pop, matching the two pushes made for each
                    // such start tag.
                    open.pop();
                    childCount.pop();
                    currentItem = null;
                }
            }
        } finally {
            // Runs on success and on every exception, including the language check.
            input.close();
        }
        return parsed;
    }

    /**
     * Reads the common attributes plus availability, itinerary and rss. A category with a
     * non-empty rss or itinerary is also listed under TYPE_RSS or TYPE_KML, and can appear under
     * both.
     */
    private static Category readCategory(XmlPullParser parser, M2aMultiMap<Integer, Object> parsed) {
        Category category = new Category();
        readBaseItem(parser, category);
        category.availability = parser.getAttributeValue(null, Category.COL_AVAILABILITY);
        category.itinerary = parser.getAttributeValue(null, Category.COL_ITINERARY);
        category.rss = parser.getAttributeValue(null, Category.COL_RSS);
        if (!TextUtils.isEmpty(category.rss)) {
            parsed.putElement(ITEM_TYPE.TYPE_RSS.ordinal(), category);
        }
        if (!TextUtils.isEmpty(category.itinerary)) {
            parsed.putElement(ITEM_TYPE.TYPE_KML.ordinal(), category);
        }
        return category;
    }

    /**
     * The contact and visit fields are kept as raw strings. The description and media come later
     * from child tags in parse.
     */
    private static Item readItem(XmlPullParser parser) {
        Item item = new Item();
        readBaseItem(parser, item);
        item.telephone = parser.getAttributeValue(null, Item.COL_TELEPHONE);
        item.email = parser.getAttributeValue(null, Item.COL_EMAIL);
        item.url = parser.getAttributeValue(null, Item.COL_URL);
        item.bookingLink = parser.getAttributeValue(null, Item.COL_BOOKING_LINK);
        item.price = parser.getAttributeValue(null, Item.COL_PRICE);
        item.hours = parser.getAttributeValue(null, Item.COL_HOURS);
        item.more = parser.getAttributeValue(null, Item.COL_MORE);
        item.address = parser.getAttributeValue(null, Item.COL_ADDRESS);
        return item;
    }

    /**
     * A missing numeric attribute becomes 0 and a missing text attribute null. A malformed number
     * throws NumberFormatException, which parse lets through.
     */
    private static void readBaseItem(XmlPullParser parser, BaseItem entry) {
        entry.key = parser.getAttributeValue(null, BaseItem.COL_KEY);
        entry.type = intAttribute(parser, BaseItem.COL_TYPE);
        entry.title = parser.getAttributeValue(null, BaseItem.COL_TITLE);
        entry.summary = parser.getAttributeValue(null, BaseItem.COL_SUMMARY);
        entry.style = parser.getAttributeValue(null, BaseItem.COL_STYLE);
        entry.iconSquare = parser.getAttributeValue(null, BaseItem.COL_ICONSQUARE);
        entry.iconMap = parser.getAttributeValue(null, BaseItem.COL_ICONMAP);
        entry.iconFull = parser.getAttributeValue(null, BaseItem.COL_ICONFULL);
        entry.rating = intAttribute(parser, BaseItem.COL_RATING);
        entry.latitude = doubleAttribute(parser, BaseItem.COL_LAT);
        entry.longitude = doubleAttribute(parser, BaseItem.COL_LONG);
        entry.altitude = doubleAttribute(parser, BaseItem.COL_ALT);
        entry.startDate = BaseItem.parseDate(parser.getAttributeValue(null, BaseItem.COL_STARTDATE));
        entry.endDate = BaseItem.parseDate(parser.getAttributeValue(null, BaseItem.COL_ENDDATE));
        entry.expirationDate = BaseItem.parseDate(parser.getAttributeValue(null, BaseItem.COL_EXPIRATION_DATE));
        entry.externalId = intAttribute(parser, BaseItem.COL_EXT_ID);
        entry.augmentedReality = intAttribute(parser, BaseItem.COL_AUGMENTED_REALITY);
    }

    /**
     * Numbers each media within its item by type, from 0 in document order: the first image gets 0
     * and raises nimages to 1. Image URL and thumbnail are queued as big images and an audio URL
     * as audio. Video URLs are not queued, and an unknown type counts nothing and leaves position
     * unset.
     */
    private static Media readMedia(XmlPullParser parser, Item item, M2aMultiMap<Integer, Object> parsed) {
        Media media = new Media();
        media.itemKey = item.key;
        media.type = parser.getAttributeValue(null, Media.COL_TYPE);
        media.url = parser.getAttributeValue(null, Media.COL_URL);
        media.thumb = parser.getAttributeValue(null, Media.COL_THUMB);
        media.caption = parser.getAttributeValue(null, Media.COL_CAPTION);
        if (Media.TYPE_IMAGE.equals(media.type)) {
            media.position = item.nimages++;
            putUrl(parsed, ITEM_TYPE.TYPE_IMAGE, media.url);
            putUrl(parsed, ITEM_TYPE.TYPE_IMAGE, media.thumb);
        } else if (Media.TYPE_AUDIO.equals(media.type)) {
            media.position = item.naudios++;
            putUrl(parsed, ITEM_TYPE.TYPE_AUDIO, media.url);
        } else if (Media.TYPE_VIDEO.equals(media.type)) {
            media.position = item.nvideos++;
        }
        return media;
    }

    /**
     * Skips null and empty strings, so an absent attribute adds nothing.
     */
    private static void putUrl(M2aMultiMap<Integer, Object> parsed, ITEM_TYPE type, String url) {
        if (!TextUtils.isEmpty(url)) {
            parsed.putElement(type.ordinal(), url);
        }
    }

    /**
     * For example, type="7" gives 7, while an absent or empty attribute gives 0.
     */
    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * Absent or empty gives 0.0, which readBaseItem uses for an unset coordinate.
     */
    private static double doubleAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return TextUtils.isEmpty(value) ? 0.0 : Double.parseDouble(value);
    }
}
