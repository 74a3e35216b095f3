/*
 * Contract for opening a map section that shows an optional item list and optional itineraries.
 */
package com.fenlara.core.interfaces;

import android.support.annotation.Nullable;

import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;

import java.util.ArrayList;

public interface MapSectionNavigable {

    public void showMap(@Nullable BaseItemList itemList, @Nullable ArrayList<Itinerary> itineraries);
}
