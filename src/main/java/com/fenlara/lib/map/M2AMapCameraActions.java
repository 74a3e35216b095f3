/*
 * Moves the Google Maps camera in three ways: fitting bounds around points, snapping to one marker
 * at a fixed zoom, or centring on a default location read from an OptionMap. moveOnItinerary
 * gathers every point of every itinerary into bounds and hands them to centerOnAvaragePoint, which
 * animates to them with pixel padding. The OptionMap path parses latitude, longitude and zoom from
 * strings and clamps the zoom; parse errors are logged rather than thrown.
 */
package com.fenlara.lib.map;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.OptionMap;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;

public class M2AMapCameraActions {

	private static final String TAG = M2AMapCameraActions.class.getSimpleName();
	// Values
	public static int MAP_BOUNDS_PADDING = 150;
	public static int MAP_ZOOM_LEVEL = 13;

	/**
	 * Posiziona la camera sui confini della mappa globale
	 *
	 * @param pGlobalBounds
	 */
	public static void centerOnAvaragePoint(GoogleMap googleMap, LatLngBounds pGlobalBounds) throws IllegalStateException {

		// Does nothing if either argument is null; the declared IllegalStateException is the one
		// moveOnItinerary catches.
		if(pGlobalBounds != null && googleMap != null) {
			// Guarda ai confini dei punti della mappa con un padding (padding in pixel)
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(pGlobalBounds, MAP_BOUNDS_PADDING);
			googleMap.animateCamera(cu);
		}
	}

	/**
	 * Unlike the bounds path, this jumps without animation and shows the marker's info window
	 * afterwards.
	 */
	public static void centerOnPointActions(GoogleMap googleMap, Marker pMarker) {

		if(pMarker != null && googleMap != null) {
			// Set current position's map
			CameraPosition cameraPosition = new CameraPosition.Builder().target(pMarker.getPosition())
					.zoom(MAP_ZOOM_LEVEL).build();
			// Snap current location
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			// Refresh map info window
			pMarker.showInfoWindow();
		}
	}


	public static void moveOnItinerary(ArrayList<Itinerary> listItinerary, GoogleMap mapGoogle){
		if(listItinerary != null&& listItinerary.size()>0){
			//mappa per tenere il centro
			LatLngBounds.Builder builder= new LatLngBounds.Builder();
			//per ogni itinerario recupero le coordinate
			for(Itinerary currentItinerary: listItinerary){
				// Each itinerary's point list must be non-null for this loop.
				ArrayList<Coord> listCoordItinerary=currentItinerary.getPointList();
				for (Coord eachCoord : listCoordItinerary) {
					//per ogni punto, lo aggiungo alla mappa
					builder.include(new LatLng(eachCoord.latitude,eachCoord.longitude));
				}
			}
			try {
				// build throws IllegalStateException when no point was included, for example when
				// every itinerary has an empty point list; the catch below logs it and leaves the
				// camera where it is.
				LatLngBounds global= builder.build();
				centerOnAvaragePoint(mapGoogle,global);
			}catch (IllegalStateException e){
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * A malformed number or a null googleMap ends in a logged exception, leaving the camera
	 * unchanged.
	 */
	public static void centerOnDefaultLocationFromTabBean(OptionMap tabMapBean, GoogleMap googleMap) {
		if (tabMapBean != null){
			try {
				int zoomLevel = retrieveZoomLevelFromTabBean(tabMapBean);
				LatLng latLng = retrieveLatLngFromTabBean(tabMapBean);
				// Without both coordinates the camera is not moved, even if a zoom is set.
				if (latLng != null) {
					// set the map centered
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
					googleMap.moveCamera(cu);
				}
			} catch (NumberFormatException | NullPointerException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	private static LatLng retrieveLatLngFromTabBean(OptionMap optionMapBean) {
		LatLng latLng = null;
		if (optionMapBean != null && !TextUtils.isEmpty(optionMapBean.getLatitude())
				&& !TextUtils.isEmpty(optionMapBean.getLongitude())) {
			// A non-numeric string throws NumberFormatException here, caught by the caller.
			double lat = Double.parseDouble(optionMapBean.getLatitude());
			double lon = Double.parseDouble(optionMapBean.getLongitude());
			latLng = new LatLng(lat, lon);
		}
		return latLng;
	}

	private static int retrieveZoomLevelFromTabBean(OptionMap optionMapBean) throws NumberFormatException {
		// Used when no zoom text is present; parsed values are clamped to 2..21, so "25" gives 21
		// and "1" gives 2.
		int zoomLevel = 3;

		OptionMap.ZoomEntity zoom = optionMapBean.getZoom();
		if (zoom != null && !TextUtils.isEmpty(zoom.getText())) {
			zoomLevel = Integer.parseInt(zoom.getText());
			if (zoomLevel < 2) {
				zoomLevel = 2;
			} else if (zoomLevel > 21) {
				zoomLevel = 21;
			}
		}
		return zoomLevel;
	}
}
