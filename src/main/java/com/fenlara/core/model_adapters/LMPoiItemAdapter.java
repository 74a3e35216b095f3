package com.fenlara.core.model_adapters;

import android.text.TextUtils;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Builds the map's POIs from the guide's items: the item key is the POI id and the map icon (the
 * square icon when there is none) is the marker image.
 */
public class LMPoiItemAdapter {

    public static ArrayList<LMPoiItem> buildPoiItemListFromBaseItemList(ArrayList<BaseItem> baseItems) {
        ArrayList<LMPoiItem> poiItems = new ArrayList<>(baseItems.size());
        for (BaseItem item : baseItems) {
            String image = TextUtils.isEmpty(item.iconMap) ? item.iconSquare : item.iconMap;
            poiItems.add(new LMPoiItem(item.key, item.title, item.latitude, item.longitude, image, item.isfave));
        }
        return poiItems;
    }
}
