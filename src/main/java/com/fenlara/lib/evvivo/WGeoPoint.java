/*
 * Maps BaseItem objects onto the geo-point bean the augmented-reality world consumes, turning
 * numeric fields into strings and resolving the availability state into an asset icon path and a
 * localized label.
 */
package com.fenlara.lib.evvivo;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.wikitudelib.beans.EvvivoGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class WGeoPoint extends EvvivoGeoPoint {


    public static class Builder {

        /**
         * Reads the label through the application instance; an availabilityStatus below zero or
         * past the last enum constant throws ArrayIndexOutOfBoundsException.
         */
        public static WGeoPoint build(BaseItem itemToConvert) {
            WGeoPoint evvivoGeoPoint = new WGeoPoint();
            evvivoGeoPoint.setImage(itemToConvert.iconMap);
            evvivoGeoPoint.setAltitude(String.valueOf(itemToConvert.altitude));
            evvivoGeoPoint.setLatitude(String.valueOf(itemToConvert.latitude));
            evvivoGeoPoint.setLongitude(String.valueOf(itemToConvert.longitude));
            evvivoGeoPoint.setAvailabilityStatus(String.valueOf(itemToConvert.availabilityStatus));
            evvivoGeoPoint.setTitle(itemToConvert.title);
            evvivoGeoPoint.setSubtitle(itemToConvert.summary);
            // String.valueOf turns a null key into the text "null".
            evvivoGeoPoint.setMyId(String.valueOf(itemToConvert.key));

            // availabilityStatus is used as an index into the availability states
            AvailableView.AVAILABILITY_STATUS availability = AvailableView.AVAILABILITY_STATUS.values()[itemToConvert.availabilityStatus];
            evvivoGeoPoint.setAvailabilityIcon(availability.assetDrawableAddress);
            evvivoGeoPoint.setAvailabilityLabel(M2aApp.getInstance().getString(availability.textRes));


            // A null iconMap stays null: no image.
            evvivoGeoPoint.setImage(itemToConvert.iconMap);

            return evvivoGeoPoint;
        }

        public static List<WGeoPoint> buildFromListToList(List<BaseItem> itemsToConvert) {
            // Keeps input order with one point per item; an exception from any item aborts the
            // whole list.
            ArrayList<WGeoPoint> results = new ArrayList<WGeoPoint>(itemsToConvert.size());
            for (int i = 0; i < itemsToConvert.size(); i++) {
                BaseItem item = itemsToConvert.get(i);
                WGeoPoint point = build(item);
                results.add(point);
            }
            return results;
        }
    }
}
