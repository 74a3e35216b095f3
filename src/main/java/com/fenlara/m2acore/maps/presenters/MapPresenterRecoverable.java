package com.fenlara.m2acore.maps.presenters;

/**
 * Implemented by the activity or parent fragment that owns the map screen's presenter.
 */
public interface MapPresenterRecoverable {

    MapPresenter getMapPresenter();
}
