/*
 * Hosts a Google map in a child SupportMapFragment and draws the POIs and itineraries held by the
 * inherited map controller. onCreateView checks Play Services and requests the map asynchronously.
 * onMapReady then stores the map, wires the marker and info-window listeners, starts the style
 * lookup and calls refreshData. POI markers arrive later through poisLoadedCallback, because the
 * loader is given this fragment as its OnPoisLoadable, while itinerary polylines are added
 * synchronously. Both kinds are kept in the markers and polylines lists so each refresh can remove
 * what the previous one drew, and camera moves are delegated to OnMapCameraBusiness.
 */
package it.lastminute.onlinemaps.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.fenlara.m2acore.helpers.M2AGooglePlayHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import it.lastminute.onlinemaps.OnPoisLoadable;
import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnMapsInfoWindowAdapter;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;
import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.util.ArrayList;

public class OnlineGMapsFragment extends LMMapControllerFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnPoisLoadable {

    private static final String TAG = OnlineGMapsFragment.class.getName();

    /**
     * Null until onMapReady; while it is null, refreshData, refreshPOIs, refreshItineraries and
     * poisLoadedCallback do nothing.
     */
    private GoogleMap googleMap;
    private final OnMapCameraBusiness onMapCameraBusiness;
    private final MapSelectedItemBusiness selectedItemBusiness;
    private final OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;
    /**
     * Handles of what this fragment added to the map, kept so clearPOIList and clearItineraryList
     * can remove them.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();

    /**
     * A public no-argument constructor is what Android needs to recreate a fragment; the helpers
     * are built here so they exist before any lifecycle callback. The one loader instance serves
     * both drawing and every info-window adapter.
     */
    public OnlineGMapsFragment() {
        OnlineMapLatLngAdapter mapLatLngAdapter = new OnlineMapLatLngAdapter();
        onMapCameraBusiness = new OnMapCameraBusiness(mapLatLngAdapter);
        selectedItemBusiness = new MapSelectedItemBusiness();
        mapPoiAndItinerariesLoadBusiness = new OnMapPoiAndItinerariesLoadBusiness();
    }

    /**
     * Inputs go into the arguments Bundle under inherited keys, so they survive the fragment being
     * recreated; this overload sets no selected POI.
     */
    public static OnlineGMapsFragment newInstance(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, @Nullable String mapStyleJson) {
        M2ALog.i(TAG, "newInstance");
        OnlineGMapsFragment fragment = new OnlineGMapsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POIS, poiList);
        args.putString(ARG_MAP_STYLE_JSON, mapStyleJson);
        args.putParcelableArrayList(ARG_ITINERARIES, itineraryList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the list overload, plus the key of the POI to zoom on once the map is ready.
     */
    public static OnlineGMapsFragment newInstance(@NonNull LMMapDatas datas, @Nullable String mapStyleJson) {
        M2ALog.d(TAG, "newInstance");
        OnlineGMapsFragment fragment = new OnlineGMapsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POIS, datas.poiList);
        args.putString(ARG_MAP_STYLE_JSON, mapStyleJson);
        args.putParcelableArrayList(ARG_ITINERARIES, datas.itineraryItemArrayList);
        args.putString(ARG_SELECTED_POI, datas.selectedItemKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_online_gmap, container, false);
        FragmentActivity activity = getActivity();
        // Without an activity or usable Play Services the layout is still returned, but no map is
        // requested, so googleMap stays null and later refreshes do nothing.
        if (activity != null && M2AGooglePlayHelper.checkPlayServices(activity)) {
            initMapView();
            initItemDetailLinkator();
            initMapInfoOverlayStructures();
        }
        return view;
    }

    private void initMapView() {
        M2ALog.d(TAG, "initMapView");
        // Skips a second getMapAsync when this instance already holds a map, for example when only
        // its view is recreated. The cast assumes the layout's mapview is a SupportMapFragment.
        if (googleMap == null) {
            FragmentManager myFragmentManager = getChildFragmentManager();
            SupportMapFragment mySupportMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.mapview);
            mySupportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        M2ALog.d(TAG, "onMapReady");
        if (googleMap != null) {
            initGoogleMap(googleMap);
            personalizeMap(mapStyleJson, googleMap);

            // The selected item's id goes into the data so refreshData zooms on that POI; with
            // none selected, the camera fits all items instead.
            String itemId = null;
            if (selectedItem != null) {
                itemId = selectedItem.getMyId();
            }
            refreshData(new LMMapDatas(poiList, itineraryList, itemId), true, progressBar);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        M2ALog.d(TAG, "onMarkerClick");
        // Returning true consumes the click, so the map skips its default of moving to the marker;
        // the info window is opened by hand instead, and a second click leaves it open.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * The field is set first, because the listeners and later refreshes rely on it. The
     * my-location layer is on, when a location permission is granted, but its button is hidden;
     * centering goes through centerOnMyLocation.
     */
    private void initGoogleMap(GoogleMap googleMap) {
        M2ALog.d(TAG, String.format("initGoogleMap: %s", googleMap));
        this.googleMap = googleMap;

        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap, poiList, mapPoiAndItinerariesLoadBusiness, onMapCameraBusiness, mapInfoWindowHelper));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        if (PermissionHelper.hasSelfPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionHelper.hasSelfPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    private void personalizeMap(String mapStyleJson, GoogleMap googleMap) {
        M2ALog.d(TAG, "personalizeMap");
        if (googleMap != null) {
            retrieveMapStyleAsync(this, mapStyleJson);
        }
    }

    @Nullable
    private MapPresenter retrieveExternalMapPresenter() {
        M2ALog.d(TAG, "retrieveExternalMapPresenter");
        // The activity is asked first, then the parent fragment; if neither implements
        // MapPresenterRecoverable, the result is null.
        MapPresenter mapPresenter = null;
        if (getActivity() instanceof MapPresenterRecoverable) {
            MapPresenterRecoverable mapPresenterRecoverable = (MapPresenterRecoverable) getActivity();
            mapPresenter = mapPresenterRecoverable.getMapPresenter();
        } else if (getParentFragment() instanceof MapPresenterRecoverable) {
            MapPresenterRecoverable mapPresenterRecoverable = (MapPresenterRecoverable) getParentFragment();
            mapPresenter = mapPresenterRecoverable.getMapPresenter();
        }
        return mapPresenter;
    }

    @Override
    public void setSatelliteType() {
        M2ALog.d(TAG, "setSatelliteType");
        // The base is updated before the map; googleMap must already be set by onMapReady.
        super.setSatelliteType();
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    @Override
    public void setNormalType() {
        super.setNormalType();
        M2ALog.d(TAG, "setNormalType");
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * clearPOIList removes only the POI markers; the itineraries stay.
     */
    @Override
    public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshPOIs");
        clearPOIList();
        // poiList and the info-window adapter are replaced only for a non-empty list. The adapter
        // is rebuilt because it was constructed with the old list.
        if (googleMap != null && poiList != null && !poiList.isEmpty()) {
            M2ALog.d(TAG, String.format("refreshPOIs: poiSize=%s", poiList.size()));
            this.poiList = poiList;
            googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap, poiList, mapPoiAndItinerariesLoadBusiness, onMapCameraBusiness, mapInfoWindowHelper));
            // No markers are added here; they come back through poisLoadedCallback.
            mapPoiAndItinerariesLoadBusiness.loadPOIs(getActivity(), poiList, this, progressBar);

            if (hasCameraToMove) {
                onMapCameraBusiness.correctCameraBounds(googleMap, poiList, null, MAP_ZOOM_LEVEL);
            }
        }
    }

    @Override
    public void refreshItineraries(ArrayList<LMItineraryItem> itineraryItemArrayList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshItineraries");
        // Old polylines are removed even when the new list is null or empty, but itineraryList is
        // replaced only when there is something to draw.
        clearItineraryList();
        if (googleMap != null && itineraryItemArrayList != null && !itineraryItemArrayList.isEmpty()) {
            M2ALog.d(TAG, String.format("refreshItineraries: itinerairiesSize=%s", itineraryItemArrayList.size()));
            itineraryList = itineraryItemArrayList;
            // Unlike markers, polylines are added synchronously, so their handles can be stored
            // right away.
            polylines.addAll(mapPoiAndItinerariesLoadBusiness.loadItineraries(itineraryItemArrayList, googleMap, progressBar));
            if (hasCameraToMove) {
                onMapCameraBusiness.correctCameraBounds(googleMap, null, itineraryItemArrayList, MAP_ZOOM_LEVEL);
            }
        } else {
            M2ALog.d(TAG, "refreshItineraries: no Itineraries");
        }
    }

    @Override
    public void centerOnMyLocation() {
        M2ALog.d(TAG, "centerOnMyLocation");
        onMapCameraBusiness.centerOnMyLocation(getActivity(), googleMap);
    }

    @Override
    public void refreshData(LMMapDatas datas, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshData");
        if (googleMap != null) {
            // The camera moves once, here, and the refreshes below get hasCameraToMove false so
            // neither moves it again. With no selected key, everything is fitted at the
            // selected-item zoom level; otherwise the camera flies to the selected POI.
            if (hasCameraToMove) {
                if (TextUtils.isEmpty(datas.selectedItemKey)) {
                    onMapCameraBusiness.correctCameraBounds(googleMap, datas.poiList, datas.itineraryItemArrayList, MAP_ZOOM_SELECTED_ITEM_LEVEL);
                } else {
                    zoomOnSelectedItem(datas, datas.selectedItemKey);
                }
            }
            refreshPOIs(datas.poiList, false, progressBar);
            refreshItineraries(datas.itineraryItemArrayList, false, progressBar);
        }
    }

    private void zoomOnSelectedItem(LMMapDatas datas, String selectedItemKey) {
        M2ALog.d(TAG, "zoomOnSelectedItem");
        // This sets the inherited selectedItem, which retrieveMapTypeCallback checks so it leaves
        // the camera on this POI. If no item comes back, or it has no latitude, the camera is not
        // moved.
        selectedItem = selectedItemBusiness.retrieveSelectedItemFromPoiList(datas.poiList, selectedItemKey);
        if (selectedItem != null && selectedItem.getLatitude() != null) {
            CameraUpdate cameraUpdate = onMapCameraBusiness.buildCameraMovement(selectedItem.getLatitudeD(), selectedItem.getLongitudeD(), MAP_ZOOM_SELECTED_ITEM_LEVEL);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void clearPOIList() {
        M2ALog.d(TAG, "clearPOIList");
        // Each marker is removed from the map before the list is emptied; clearing only the list
        // would leave the markers drawn.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    @Override
    public void clearItineraryList() {
        M2ALog.d(TAG, "clearItineraryList");
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    /**
     * The camera stays on a selected POI that refreshData zoomed on. Otherwise a null style, or
     * one without default-point centering, falls back to fitting the current POIs and itineraries.
     */
    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
        M2ALog.d(TAG, "retrieveMapTypeCallback");
        // The style is stored even when the camera is left alone below.
        this.mapStyle = mapStyle;
        if (selectedItem != null && selectedItem.getLatitude() != null) {
            return;
        }
        if (mapStyle != null && isToCenterDefaultPoint()) {
            onMapCameraBusiness.centerMapFromStyle(mapStyle, googleMap);
        } else {
            onMapCameraBusiness.correctCameraBounds(googleMap, poiList, itineraryList, MAP_ZOOM_LEVEL);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        M2ALog.d(TAG, "onInfoWindowClick");
        // The marker is mapped back to its POI by exact position and title; if nothing matches,
        // the click does nothing.
        LMPoiItem poiItemFromMarker = mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
        if (poiItemFromMarker != null) {
            onInfoWindowClick(poiItemFromMarker.getMyId());
        }
    }

    @Override
    public void onInfoWindowClick(String id) {
        M2ALog.d(TAG, "onInfoWindowClick");
        // Both click paths end here with the POI's id.
        itemDetailLinkHelper.linkOnItemDetail(id);
    }

    /**
     * Ignored if the map is not ready or the list is null or empty. The batch replaces the markers
     * shown, so two refreshes whose loads overlap leave no duplicates.
     */
    @Override
    public void poisLoadedCallback(ArrayList<MarkerOptions> markerOptionsList) {
        M2ALog.d(TAG, "poisLoadedCallback");
        if (googleMap != null && markerOptionsList != null && !markerOptionsList.isEmpty()) {
            clearPOIList();
            for (MarkerOptions markerOptions : markerOptionsList) {
                // Each added marker is kept so the next clearPOIList can remove it.
                markers.add(googleMap.addMarker(markerOptions));
            }
        }
    }
}
