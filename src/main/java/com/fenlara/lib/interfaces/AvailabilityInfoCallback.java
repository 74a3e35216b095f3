package com.fenlara.lib.interfaces;

import com.fenlara.lib.data.BaseItem;

import java.util.List;

/**
 * Receives the availability code and its list of booking items together in one call.
 */
public interface AvailabilityInfoCallback {

    /**
     * Setta il tipo di informazione sulla prenotabilita' (se ad appuntamento, online, etc)
     */
    void refreshAvailabilityInfoCallback(String availabilityCode, List<BaseItem> bookingItemList);
}
