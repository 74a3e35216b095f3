/*
 * Hands location fixes from the GPS provider and then the network provider to one listener. On
 * resume, each provider the device has first passes its last known fix, then has the listener
 * subscribed to updates. On pause, the listener is unsubscribed. onResume and onPause are meant to
 * be called in pairs.
 */
package com.fenlara.wikitudelib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Passes the GPS and network fixes to the listener while resumed, starting with the last known
 * ones.
 */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {

    private static final String TAG = LocationProvider.class.getSimpleName();
    /**
     * Minimum time between updates from one provider; the distance threshold passed beside it is
     * 0, so any movement may report.
     */
    private static final long MIN_UPDATE_TIME_MS = 1000;

    private final LocationManager locationManager;
    private final LocationListener locationListener;

    public LocationProvider(Context context, LocationListener locationListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
    }

    @Override
    public void onResume() {
        // One catch covers the whole loop, so a SecurityException from GPS also skips the network
        // provider.
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // a device without this provider has nothing to ask
                if (locationManager.getProvider(provider) != null) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null) {
                        // The cached fix goes out before any update arrives; when both providers
                        // have one, the network fix comes second and is the newer call.
                        locationListener.onLocationChanged(lastKnown);
                    }
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, 0, locationListener);
                }
            }
        } catch (SecurityException e) {
            M2ALog.w(TAG, "No location permission: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        // One call covers both providers, since the same listener was registered with each.
        locationManager.removeUpdates(locationListener);
    }
}
