package com.fenlara.m2acore.maps.presenters;

/**
 * Presenter of a map screen, as handed to the map fragments through MapPresenterRecoverable.
 */
public interface MapPresenter {
}
