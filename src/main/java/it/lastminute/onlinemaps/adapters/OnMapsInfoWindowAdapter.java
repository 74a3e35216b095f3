package it.lastminute.onlinemaps.adapters;

import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.util.ArrayList;

/**
 * Info windows of the POI markers: the host builds the whole window for the marker's POI, and the
 * camera centres on that POI, keeping its zoom.
 */
public class OnMapsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = OnMapsInfoWindowAdapter.class.getName();

    private final GoogleMap googleMap;
    private final ArrayList<LMPoiItem> poiList;
    private final OnMapPoiAndItinerariesLoadBusiness loadBusiness;
    private final OnMapCameraBusiness cameraBusiness;
    private final MapInfoWindowDisplayable infoWindowDisplayable;

    public OnMapsInfoWindowAdapter(GoogleMap googleMap, ArrayList<LMPoiItem> poiList, OnMapPoiAndItinerariesLoadBusiness loadBusiness, OnMapCameraBusiness cameraBusiness, MapInfoWindowDisplayable infoWindowDisplayable) {
        this.googleMap = googleMap;
        this.poiList = poiList;
        this.loadBusiness = loadBusiness;
        this.cameraBusiness = cameraBusiness;
        this.infoWindowDisplayable = infoWindowDisplayable;
    }

    /**
     * Null (the map's default window) for a marker with no POI or a POI the host has no window
     * for.
     */
    @Nullable
    @Override
    public View getInfoWindow(Marker marker) {
        M2ALog.d(TAG, "getInfoWindow()");
        LMPoiItem poiItem = loadBusiness.getPoiItemFromMarker(poiList, marker);
        if (poiItem == null) {
            return null;
        }
        googleMap.animateCamera(cameraBusiness.buildCameraMovement(poiItem.getLatitudeD(), poiItem.getLongitudeD(), (int) googleMap.getCameraPosition().zoom));
        LMMapInfoViewHolder infoViewHolder = infoWindowDisplayable.getInfoWindow(poiItem);
        return infoViewHolder != null ? infoViewHolder.viewContainer : null;
    }

    /**
     * The whole window comes from getInfoWindow, so there are no separate contents.
     */
    @Nullable
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
