package com.fenlara.lib.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Texts built from item data.
 */
public class StringHelper {

    /**
     * "start - end" in the device's date format; the start alone when there is no end or the end
     * is the same day.
     */
    public static String eventToString(Date startDate, Date endDate) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String start = format.format(startDate);
        if (endDate == null) {
            return start;
        }
        String end = format.format(endDate);
        return start.equals(end) ? start : start + " - " + end;
    }
}
