/*
 * Ties an ArchitectView's lifecycle to the activity's: onCreate configures the view and its
 * listeners, onPostCreate loads the world, and onResume and onPause switch the view, sensor
 * listener and location provider on and off together. The three fields are set in onCreate and
 * read by every later callback. The layout, view id, license key, world path and culling distance
 * come from methods the activity implements.
 */
package com.fenlara.wikitudelib;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;

/**
 * Base of the AR screens. It shows the layout that holds the architect view, starts the view
 * with the license key and the features the subclass asks for, loads the world, feeds it the
 * device location and passes the activity's lifecycle on to it. A subclass that is an
 * ArchitectWorldLoadedListener hears when the world has loaded or failed.
 */
public abstract class AbstractArchitectCamActivity extends Activity implements ArchitectViewHolderInterface {

    private static final String TAG = AbstractArchitectCamActivity.class.getSimpleName();

    private ArchitectView architectView;
    private ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    private ArchitectViewHolderInterface.ILocationProvider locationProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        setTitle(getActivityTitle());
        // The layout must hold a view with this id, as every later callback uses architectView
        // with no null check.
        architectView = findViewById(getArchitectViewId());

        // A feature is requested only when the subclass asks for it, then masked by what the
        // device supports; asking for geo and image tracking on a device with geo only leaves just
        // FEATURE_GEO.
        int features = (hasGeo() ? StartupConfiguration.FEATURE_GEO : 0) | (hasIR() ? StartupConfiguration.FEATURE_IMAGE_TRACKING : 0);
        architectView.onCreate(new StartupConfiguration(getEvvivoSDKLicenseKey(),
                features & ArchitectView.getSupportedFeaturesForDevice(this), getCameraPosition()));

        // A null url listener is not registered.
        ArchitectView.ArchitectUrlListener urlListener = getUrlListener();
        if (urlListener != null) {
            architectView.registerUrlListener(urlListener);
        }
        if (this instanceof ArchitectView.ArchitectWorldLoadedListener) {
            architectView.registerWorldLoadedListener((ArchitectView.ArchitectWorldLoadedListener) this);
        }
        sensorAccuracyListener = getSensorAccuracyListener();
        // The provider is handed this listener, so each location it reports is pushed into the
        // architect view.
        locationProvider = getLocationProvider(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // as in EvvivoFragment: the altitude only goes with a fix better than 7 m
                if (location.hasAltitude() && location.hasAccuracy() && location.getAccuracy() < 7) {
                    architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                } else {
                    // A fix with altitude but 12 m accuracy lands here, so its altitude is
                    // dropped; with no accuracy, 1000 is passed instead.
                    architectView.setLocation(location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        architectView.onPostCreate();
        // A world that cannot be read is only logged, and the culling distance is then not set.
        try {
            architectView.load(getARchitectWorldPath());
            // 50000 is the world's own culling distance
            if (getInitialCullingDistanceMeters() != 50000f) {
                architectView.setCullingDistance(getInitialCullingDistanceMeters());
            }
        } catch (IOException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        architectView.onResume();
        // Registered here and removed in onPause, so sensor and location updates reach the view
        // only between onResume and onPause.
        if (sensorAccuracyListener != null) {
            architectView.registerSensorAccuracyChangeListener(sensorAccuracyListener);
        }
        if (locationProvider != null) {
            locationProvider.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        architectView.onPause();
        if (sensorAccuracyListener != null) {
            architectView.unregisterSensorAccuracyChangeListener(sensorAccuracyListener);
        }
        if (locationProvider != null) {
            locationProvider.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        architectView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        architectView.onLowMemory();
    }

    protected abstract StartupConfiguration.CameraPosition getCameraPosition();

    /**
     * hasGeo and hasIR only request features; the device mask in onCreate can still drop them.
     */
    protected abstract boolean hasGeo();

    protected abstract boolean hasIR();
}
