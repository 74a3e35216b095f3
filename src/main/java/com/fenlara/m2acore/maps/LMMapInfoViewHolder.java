package com.fenlara.m2acore.maps;

import android.view.View;

/**
 * Holds the view a map shows as a POI's info window.
 */
public abstract class LMMapInfoViewHolder {

    public View viewContainer;
}
