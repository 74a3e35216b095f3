/*
 * Builds or restores the map fragment for a container, picking an offline or online implementation
 * that is loaded by class name and created through its static newInstance factory with the POI
 * items, itineraries, style and last clicked marker key. retrieveAndBuildMapControllerFragment is
 * the entry point: it reuses a fragment already registered under the tag, otherwise it creates one
 * through getMapControllerFragment and then clears the stored clicked key. A separate static
 * helper filters a BaseItem list down to POI items.
 */
package com.fenlara.lib.map;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class M2AMapBusiness {

	private static final String TAG = M2AMapBusiness.class.getName();
	private static final String MAP_FRAGMENT_TAG = "map";

	public LMMapControllerFragment retrieveAndBuildMapControllerFragment(FragmentManager fm,
			ArrayList<LMPoiItem> lMPoiItemList, ArrayList<LMItineraryItem> lMItineraryItemList,
			String mapStyle, boolean isOffline) {

		// Stays null when creation fails, so callers must handle a null result.
		LMMapControllerFragment mapControllerFragi = null;

		// restore or create the map fragment
		Fragment frag = fm.findFragmentByTag(MAP_FRAGMENT_TAG);
		// An existing fragment is returned as is, so the lists, style and offline flag passed in
		// are not applied to it.
		if (frag != null) {

			mapControllerFragi = (LMMapControllerFragment) frag;

		} else {
			try {
				// Must run before the clicked key is cleared, because both factory paths read that
				// key into the map data.
				mapControllerFragi = getMapControllerFragment(isOffline, lMPoiItemList, lMItineraryItemList, mapStyle);
				// The clicked item's key is used by this map only, so later maps do not zoom on it.
				M2APreferenceHelper.saveMapClickedItem(M2aApp.getInstance(), null);

				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fl_map_container, mapControllerFragi, MAP_FRAGMENT_TAG);
				// commit only schedules the transaction, so the returned fragment may not be
				// attached yet when this method returns.
				ft.commit();
			} catch (Exception e) {
				// Any reflection failure, such as a missing implementation class, is logged here
				// and null is returned with nothing added to the container.
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}

		return mapControllerFragi;
	}

	@Nullable
	private LMMapControllerFragment getMapControllerFragment(boolean isOffline, ArrayList<LMPoiItem> lMPoiItemList, ArrayList<LMItineraryItem> lMItineraryItemList, String mapStyle) throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
		LMMapControllerFragment mapControllerFragi;

		if (isOffline) {
			mapControllerFragi = retrieveOfflineMapWithReflection(lMPoiItemList, lMItineraryItemList, mapStyle);			
		} else {
			mapControllerFragi = retrieveOnlineMapWithReflection(lMPoiItemList, lMItineraryItemList, mapStyle);
		}
		return mapControllerFragi;
	}

	@Nullable
	private static LMMapControllerFragment retrieveOfflineMapWithReflection(ArrayList<LMPoiItem> lMPoiItemList, ArrayList<LMItineraryItem> lMItineraryItemList, String mapStyle) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class classe;
		// If this class is not on the classpath, ClassNotFoundException propagates up to the catch
		// in retrieveAndBuildMapControllerFragment.
		classe = Class.forName("it.lastminute.offlinemaps.fragments.OfflineMapFragment");

		// retrieve the "newInstance" method and call a new instance of the fragment
		Method methodNewInstance = classe.getMethod("newInstance", new Class[]{LMMapDatas.class, String.class});

		// May be null when no item was clicked, in which case no marker is preselected.
		String markerSelected = M2APreferenceHelper.getMapClickedItemKey(M2aApp.getInstance());

		LMMapDatas mapControllerDatas = new LMMapDatas(lMPoiItemList, lMItineraryItemList, markerSelected);

		// The null receiver works only because newInstance is static; the result is cast to the
		// common controller type.
		return (LMMapControllerFragment) methodNewInstance.invoke(null, mapControllerDatas, mapStyle);
	}

	@Nullable
	private static LMMapControllerFragment retrieveOnlineMapWithReflection(ArrayList<LMPoiItem> lMPoiItemList, ArrayList<LMItineraryItem> lMItineraryItemList, String mapStyle) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class classe;
		classe = Class.forName("it.lastminute.onlinemaps.fragments.OnlineGMapsFragment");
		
		// retrieve the "newInstance" method and call a new instance of the fragment
		Method methodNewInstance = classe.getMethod("newInstance", new Class[]{LMMapDatas.class, String.class});

		String markerSelected = M2APreferenceHelper.getMapClickedItemKey(M2aApp.getInstance());
		
		LMMapDatas mapControllerDatas = new LMMapDatas(lMPoiItemList, lMItineraryItemList, markerSelected);
		
		return (LMMapControllerFragment) methodNewInstance.invoke(null, mapControllerDatas, mapStyle);
	}
	
	/**
	 * Returns null for null or empty input, otherwise a new list keeping input order, e.g. [poi,
	 * other, poi] gives two items; the input list is left unchanged.
	 */
	public static ArrayList<BaseItem> removeNonPoiItems(ArrayList<BaseItem> poiItems) {

		M2ALog.d(TAG, "removeNonPoiItems");

		ArrayList<BaseItem> poiItemsList = null;

		if(poiItems != null && !poiItems.isEmpty()) {
			poiItemsList = new ArrayList<>(poiItems.size());

			for(BaseItem item : poiItems) {
				if(item.isPoi()) {
				    poiItemsList.add(item);
                }
			}
		}
		return poiItemsList;
	}
}
