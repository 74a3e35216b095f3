/*
 * Holds the intent-extra key for a serialized POI list and the world page path both screens load.
 */
package com.fenlara.wikitudelib;

import java.io.File;

public class EvvivoConstants {

    public static final String INTENT_POIS_LIST = "pois_list";
    public static final String WORLD_URL = "4_PointOfInterest_3_MultiplePois" + File.separator + "index.html";

}
