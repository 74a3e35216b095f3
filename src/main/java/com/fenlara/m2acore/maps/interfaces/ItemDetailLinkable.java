package com.fenlara.m2acore.maps.interfaces;

/**
 * Opens the detail of the item a map POI stands for.
 */
public interface ItemDetailLinkable {

    void linkOnItemDetail(String id);
}
