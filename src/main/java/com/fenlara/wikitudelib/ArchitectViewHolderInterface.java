package com.fenlara.wikitudelib;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectView;

/**
 * What a screen holding an architect view tells about it: its layout, world, license key,
 * listeners and location source.
 */
public interface ArchitectViewHolderInterface {

    String getActivityTitle();

    /**
     * @return the world page's path under the assets
     */
    String getARchitectWorldPath();

    /**
     * @return the listener of the URLs the world opens, or null for none
     */
    ArchitectView.ArchitectUrlListener getUrlListener();

    int getContentViewId();

    String getEvvivoSDKLicenseKey();

    int getArchitectViewId();

    ILocationProvider getLocationProvider(LocationListener locationListener);

    /**
     * @return the compass accuracy listener, or null for none
     */
    ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    /**
     * @return the distance in metres around the user within which POIs are shown
     */
    float getInitialCullingDistanceMeters();

    /**
     * A source of location fixes that runs between onResume and onPause.
     */
    interface ILocationProvider {

        void onResume();

        void onPause();
    }
}
