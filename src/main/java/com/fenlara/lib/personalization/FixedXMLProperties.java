package com.fenlara.lib.personalization;

/**
 * What the bundled guide data ("xmldata") yields for the first-run configuration.
 */
public class FixedXMLProperties {

    /**
     * The kinds of parsed objects; each ordinal keys one set of the parsed map.
     */
    public enum ITEM_TYPE {
        /** Categories, items and media, stored as they are. */
        TYPE_DB_OBJECT,
        /** Categories whose children come from an RSS feed. */
        TYPE_RSS,
        /** Categories with a KML itinerary. */
        TYPE_KML,
        /** Audio track URLs. */
        TYPE_AUDIO,
        /** Icon URLs (list and map icons). */
        TYPE_ICON_IMAGE,
        /** Big image URLs (header images, gallery images and their thumbnails). */
        TYPE_IMAGE
    }
}
