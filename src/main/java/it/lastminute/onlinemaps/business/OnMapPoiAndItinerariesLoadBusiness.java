/*
 * Turns map data into Google Maps objects: itineraries become polylines added directly to a given
 * map, and POIs become MarkerOptions through the inherited marker-building hook. A marker's icon
 * is either a bundled favourite drawable or a bitmap built from the POI's image.
 * getPoiItemFromMarker maps a clicked marker back to its POI by comparing position and title. The
 * generic base is fixed to MarkerOptions, so that is the type the marker hook produces.
 */
package it.lastminute.onlinemaps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OnMapPoiAndItinerariesLoadBusiness extends MapPOIsAndItinerariesLoadBusiness<MarkerOptions> {

    private static final String TAG = OnMapPoiAndItinerariesLoadBusiness.class.getName();

    /**
     * Does nothing if the map or the list is null. The progress bar is shown and hidden within
     * this one synchronous call. Each itinerary becomes exactly one polyline; the added polylines
     * are returned.
     */
    @UiThread
    public ArrayList<Polyline> loadItineraries(ArrayList<LMItineraryItem> itineraryItemArrayList, GoogleMap googleMap, @Nullable ProgressBar progressBar) {
        M2ALog.v(TAG, "loadItineraries()");
        ArrayList<Polyline> polylines = new ArrayList<>();
        if (googleMap != null && itineraryItemArrayList != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Polylines are added in list order, so the returned list lines up index by index with
            // the input itineraries.
            for (LMItineraryItem itinerary : itineraryItemArrayList) {
                LatLng[] latlngList = buildLatLngListFromPoiCoordList(itinerary);
                PolylineOptions polylineOptions = buildPolylineOptions(itinerary, latlngList);
                polylines.add(googleMap.addPolyline(polylineOptions));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        return polylines;
    }

    @NonNull
    private static LatLng[] buildLatLngListFromPoiCoordList(LMItineraryItem itinerary) {
        M2ALog.v(TAG, "buildLatLngListFromPoiCoordList()");
        ArrayList<LMPoiCoord> pointList = itinerary.getPointList();
        // The array is sized to the point count, so an itinerary with no points yields an empty
        // array and a polyline with no vertices.
        LatLng[] latlngList = new LatLng[pointList.size()];
        for (int i = 0; i < pointList.size(); i++) {
            latlngList[i] = new LatLng(pointList.get(i).latitude, pointList.get(i).longitude);
        }
        return latlngList;
    }

    @NonNull
    private static PolylineOptions buildPolylineOptions(@NonNull LMItineraryItem itinerary, @NonNull LatLng[] latlngList) {
        M2ALog.v(TAG, "buildPolylineOptions()");
        PolylineOptions polylineOptions = new PolylineOptions().add(latlngList);
        // The stored color is hex digits without the leading '#': "00FF00" becomes "#00FF00",
        // which is green, while a null color keeps red.
        int itineraryColor = Color.RED;
        if (itinerary.color != null) {
            itineraryColor = Color.parseColor("#" + itinerary.color);
        }
        polylineOptions.color(itineraryColor);
        // Geodesic segments follow great circles, so long legs are drawn curved on the flat map
        // rather than as straight lines.
        polylineOptions.geodesic(true);
        // A thickness of zero or below, such as an unset 0, falls back to a width of 2 screen
        // pixels.
        if (itinerary.thickness > 0) {
            polylineOptions.width(itinerary.thickness);
        } else {
            polylineOptions.width(2);
        }
        return polylineOptions;
    }

    @Nullable
    @Override
    protected MarkerOptions buildMarkerOptions(Context context, LMPoiItem poiItem) {
        M2ALog.v(TAG, "buildMarkerOptions()");
        // The result stays null, meaning no marker, when no icon can be obtained or either
        // coordinate is missing; callers of this hook must accept null.
        MarkerOptions markerOptions = null;
        BitmapDescriptor bitmapDescriptor = retrieveBitmapDescriptorForIcon(context, poiItem);
        if (bitmapDescriptor != null
                && poiItem.getLatitude() != null && poiItem.getLongitude() != null) {
            markerOptions = new MarkerOptions().position(
                    new LatLng(
                            poiItem.getLatitudeD(),
                            poiItem.getLongitudeD())
            )
                    .title(poiItem.getTitle())
                    .icon(bitmapDescriptor);
        }
        return markerOptions;
    }

    private BitmapDescriptor retrieveBitmapDescriptorForIcon(Context context, LMPoiItem item) {
        M2ALog.v(TAG, "retrieveBitmapDescriptorForIcon");
        BitmapDescriptor bitmapDescriptor;
        // Favourites always get the bundled drawable, even if they also carry an image; other POIs
        // depend on their image.
        if (item.isFavourite()) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_favorite);
        } else {
            bitmapDescriptor = retrieveBitmapDescriptorFromUrl(context, item);
        }
        return bitmapDescriptor;
    }

    @Nullable
    private BitmapDescriptor retrieveBitmapDescriptorFromUrl(Context context, LMPoiItem item) {
        M2ALog.v(TAG, "retrieveBitmapDescriptorFromUrl()");
        BitmapDescriptor bitmapDescriptor = null;
        // Without an image the result is null, so a non-favourite POI with no image gets no
        // marker.
        if (!TextUtils.isEmpty(item.getImage())) {
            try {
                // getMarkerBitmap is inherited; an IOException from it is logged and leaves the
                // descriptor null instead of propagating.
                Bitmap markerBitmap = getMarkerBitmap(context, item);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
            } catch (IOException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return bitmapDescriptor;
    }

    @Nullable
    public LMPoiItem getPoiItemFromMarker(List<LMPoiItem> itemsPoiList, Marker marker) {
        M2ALog.v(TAG, "getPoiItemFromMarker()");
        LMPoiItem res = null;
        // A null or empty list gives null.
        if (itemsPoiList != null && !itemsPoiList.isEmpty()) {
            for (LMPoiItem lmPoiItem : itemsPoiList) {
                LatLng markerPos = marker.getPosition();
                double markerLat = markerPos.latitude;
                double markerLong = markerPos.longitude;
                double poiLat = lmPoiItem.getLatitudeD();
                double poiLon = lmPoiItem.getLongitudeD();
                String poiTitle = lmPoiItem.getTitle();
                String markerTitle = marker.getTitle();
                // Exact double equality can match because buildMarkerOptions placed the marker at
                // the POI's own getLatitudeD and getLongitudeD values; the title check tells apart
                // POIs that share a position. The loop does not stop at a match, so when several
                // POIs match, the last one wins.
                if (markerLat == poiLat && markerLong == poiLon && poiTitle.equals(markerTitle)) {
                    res = lmPoiItem;
                }
            }
        }
        return res;
    }
}
