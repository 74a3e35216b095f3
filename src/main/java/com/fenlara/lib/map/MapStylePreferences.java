/*
 * Saves and reloads a map style's id and augmented-reality flag as strings in the app's shared
 * preference file. storeMapGeneralStyle writes both values from a MapStyle, and
 * retrieveMapGeneralStyle rebuilds a MapStyle from them only when a style id is stored.
 * retrieveAugmentedRealityPresence reads just the flag as a boolean.
 */
package com.fenlara.lib.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.m2acore.helpers.M2ALog;

public class MapStylePreferences {

	private static final String TAG = MapStylePreferences.class.getName();

	/**
	 * Only this exact string counts as present; any other stored value or no value reads as
	 * absent.
	 */
	public static final String AUGUMENTED_REALITY_IS_PRESENT = "1";

	public static String AUGMENTED_REALITY_PREF = "augmented_reality_pref";
	private static final String STYLEID_PREF = "styleid_pref";

	/**
	 * Set the MapGeneralBean on shared preferences
	 * @param mapStyleBean
	 */
	public static void storeMapGeneralStyle(MapStyle mapStyleBean) {
		// The style id and the augmented reality flag are stored, and mapStyleBean must be
		// non-null.
		String styleId = mapStyleBean.getStyleId();

		// With no application instance nothing is stored and no error is raised.
		if(M2aApp.getInstance() != null) {
			storeStyleIdPresence(M2aApp.getInstance(), styleId);
			storeAugumentedRealityPresence(M2aApp.getInstance(), mapStyleBean.getAugmentedReality());
		}
	}

	// --- AUGMENTED REALITY
	// -----------------------------------------------------------------------------------
	public static void storeAugumentedRealityPresence(Context context, String augmentedReality) {

		SharedPreferences settings = context.getSharedPreferences(M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(AUGMENTED_REALITY_PREF, augmentedReality);
		// commit writes synchronously, while the style id below uses apply, which writes in the
		// background; both go to the same preference file.
		editor.commit();
	}

	// --- STYLEID
	// -----------------------------------------------------------------------------------
	public static void storeStyleIdPresence(Context context, String styleId) {

		SharedPreferences settings = context.getSharedPreferences(M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(STYLEID_PREF, styleId);
		editor.apply();
	}

	// --- RETRIVE
	// -----------------------------------------------------------------------------------

	/**
	 * Retrieve the general bean for the map style
	 * @return the MapStyle bean
	 */
	public static MapStyle retrieveMapGeneralStyle() {

		// Remains null when the application instance is missing or no non-empty style id is
		// stored.
		MapStyle mapStyleBean = null;

		if(M2aApp.getInstance()!= null) {

			SharedPreferences sharedPreferences = M2aApp.getInstance().getSharedPreferences(
					M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);

			String augumentedReality = sharedPreferences.getString(AUGMENTED_REALITY_PREF, null);
			String styleId = sharedPreferences.getString(STYLEID_PREF, null);

			// A stored, non-empty style id is enough, since a style without augmented reality
			// stores no flag; otherwise null is returned.
			if(!TextUtils.isEmpty(styleId)) {
				mapStyleBean = new MapStyle();
				mapStyleBean.setAugmentedReality(augumentedReality);
				mapStyleBean.setStyleId(styleId);
			}
		}

		return mapStyleBean;
	}

	public static boolean retrieveAugmentedRealityPresence() {
		M2ALog.d(TAG, "retrieveAugmentedRealityPresence()");

		SharedPreferences sharedPreferences = M2aApp.getInstance().getSharedPreferences(
				M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);


		String augmentedReality = sharedPreferences.getString(AUGMENTED_REALITY_PREF, null);
		// A missing flag or a value such as "0" gives false; only "1" gives true.
		return augmentedReality != null && augmentedReality.equals(AUGUMENTED_REALITY_IS_PRESENT);
	}

}
