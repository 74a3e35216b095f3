/*
 * Turns the app's points, itineraries and map styles into Google Maps camera updates and animates
 * a GoogleMap with them. The three buildCameraMovement overloads make a position-and-zoom move, a
 * fit-to-bounds move or a target-only move. The centering methods pick one of these from the data
 * they receive. correctCameraBounds gathers coordinates on a background AsyncTask and applies the
 * animation back on the main thread; the other methods animate at once. The injected adapter
 * builds the bounds derived from points and styles.
 */
package it.lastminute.onlinemaps.business;

import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapCameraBusiness;
import com.fenlara.m2acore.maps.business.MapPOIsCoordsBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;

import java.util.ArrayList;

public class OnMapCameraBusiness extends MapCameraBusiness<CameraUpdate, GoogleMap, LatLngBounds> {
    private static final String TAG = OnMapCameraBusiness.class.getName();

    /**
     * Converts coordinates and styles into Google bounds for correctCameraBounds and
     * centerMapInBounds.
     */
    private final OnlineMapLatLngAdapter latLngAdapter;

    public OnMapCameraBusiness(@NonNull OnlineMapLatLngAdapter latLngAdapter) {
        this.latLngAdapter = latLngAdapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CameraUpdate buildCameraMovement(double lat, double lon, int zoomLevel) {
        M2ALog.d(TAG, "buildCameraMovement()");
        CameraPosition cameraPos = new CameraPosition.Builder()
                .zoom(zoomLevel)
                .target(new LatLng(lat, lon))
                .build();
        return CameraUpdateFactory.newCameraPosition(cameraPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CameraUpdate buildCameraMovement(LatLngBounds latLngBounds) {
        M2ALog.d(TAG, "buildCameraMovement()");
        // Fits the bounds with 100 pixels of padding on each side. Google Maps throws
        // IllegalStateException for this kind of update if the map has not been laid out yet.
        return CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CameraUpdate buildCameraMovement(double lat, double lon) {
        M2ALog.d(TAG, "buildCameraMovement()");
        // Only the target changes; zoom, tilt and bearing keep the map's current values.
        return CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
    }

    @Override
    public void correctCameraBounds(@Nullable final GoogleMap googleMap, final ArrayList<LMPoiItem> poiList, final ArrayList<LMItineraryItem> itineraryList, final int zoomLevel) {
        M2ALog.d(TAG, "correctCameraBounds()");
        // Coordinate gathering runs off the main thread, and the map is only touched in
        // onPostExecute. The googleMap reference is checked there, when the result is ready, not
        // at call time.
        AsyncTask<Void, Void, CameraUpdate> asyncTask = new AsyncTask<Void, Void, CameraUpdate>() {
            @Override
            protected CameraUpdate doInBackground(Void... params) {
                Thread.currentThread().setName("retrievePOIsAndItinerariesCoordinates");
                M2ALog.d(TAG, "doInBackground()");
                ArrayList<LMPoiCoord> lmPoisCoords;
                CameraUpdate cameraUpdate = null;
                // gather all pois coords
                // retrieve coords list from poiList and itinerary list
                lmPoisCoords = MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(poiList, itineraryList);


                // With several coordinates, the camera fits their bounds. With exactly one, it
                // centers on that point at zoomLevel, since bounds around one point would have no
                // size. With none, cameraUpdate stays null and the map is not moved.
                if (lmPoisCoords != null && lmPoisCoords.size() > 0) {
                    if (lmPoisCoords.size() > 1) {
                        // build the item bounds with the items coords
                        LatLngBounds latLngBounds = latLngAdapter.buildLatLngBoundsFromPoiCoordsList(lmPoisCoords);

                        // move the camera to fit the bounds
                        cameraUpdate = buildCameraMovement(latLngBounds);

                    } else {
                        LMPoiCoord lmPoiCoord = lmPoisCoords.get(0);
                        cameraUpdate = buildCameraMovement(lmPoiCoord.latitude, lmPoiCoord.longitude, zoomLevel);
                    }
                }

                return cameraUpdate;
            }

            @Override
            protected void onPostExecute(CameraUpdate cameraUpdate) {
                M2ALog.d(TAG, "onPostExecute()");
                super.onPostExecute(cameraUpdate);

                if (cameraUpdate != null && googleMap != null) {
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        };

        asyncTask.execute();
    }

    @Override
    public void centerMapFromStyle(final LMMapStyle mapStyle, @Nullable final GoogleMap googleMap) {
        M2ALog.d(TAG, "centerMapFromStyle()");
        // Does nothing for a null map or style. Region bounds take priority; otherwise the style's
        // latitude and longitude strings must both be non-empty before the map is centered on that
        // point.
        if (googleMap != null) {
            if (mapStyle != null) {
                // center map in specific location
                if (mapStyle.hasRegionBounds()) {
                    centerMapInBounds(mapStyle, googleMap);
                } else {
                    if (!TextUtils.isEmpty(mapStyle.getLatitude()) && !TextUtils.isEmpty(mapStyle.getLongitude())) {
                        // take lat, lon and zoom from the map style
                        centerMapInPoint(mapStyle, googleMap);

                    }
                }
            }
        }
    }

    @Override
    protected void centerMapInBounds(LMMapStyle mapStyle, @Nullable GoogleMap googleMap) {
        M2ALog.d(TAG, "centerMapInBounds()");
        // Expects a style that has region bounds, which centerMapFromStyle checks first, and a
        // non-null map.
        LatLngBounds regionLatLonBounds = latLngAdapter.getLatLngBoundsFromMapStyle(mapStyle);
        CameraUpdate cameraUpdate = buildCameraMovement(regionLatLonBounds);
        googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void centerMapInPoint(LMMapStyle mapStyle, @Nullable GoogleMap googleMap) {
        M2ALog.d(TAG, "centerMapInPoint()");
        // Latitude and longitude arrive as text and are parsed here; Double.parseDouble throws
        // NumberFormatException for text that is not a number. For example, "45.46", "9.19" and
        // zoom 12 give a zoom-12 move centered at 45.46, 9.19.
        double lat = Double.parseDouble(mapStyle.getLatitude());
        double lon = Double.parseDouble(mapStyle.getLongitude());
        int zoom = mapStyle.getZoomLevel();
        CameraUpdate cameraUpdate = buildCameraMovement(lat, lon, zoom);
        googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void centerOnMyLocation(FragmentActivity activity, GoogleMap googleMap) {
        M2ALog.d(TAG, "centerOnMyLocation()");
        // getMyLocation returns null when no location is available. In that case only a toast is
        // shown and the camera stays where it is; otherwise the move changes the target and keeps
        // the current zoom.
        Location myLocation = googleMap.getMyLocation();
        if (myLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        } else {
            M2AToastHelper.showToast(activity, activity.getString(R.string.looking_for_gps));
        }
    }
}
