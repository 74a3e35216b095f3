package com.fenlara.m2acore.maps;

import com.fenlara.m2acore.maps.models.LMMapStyle;

/**
 * Receives the map style once MapTypeBusiness has parsed it.
 */
public interface LMMapCustomizable {

    void retrieveMapTypeCallback(LMMapStyle mapStyle);
}
