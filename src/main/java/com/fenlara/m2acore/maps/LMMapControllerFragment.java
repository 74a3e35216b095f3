/*
 * Abstract base fragment for a map screen. In onCreate it reads POIs, itineraries, a selected POI
 * id and a style JSON from its arguments into protected fields, and subclasses draw them through
 * the abstract refresh and clear methods. The map type is kept as an enum ordinal. The style JSON
 * is parsed off the main thread by MapTypeBusiness, which calls back on a given LMMapCustomizable.
 * Subclasses call the two init methods to find the info-window and item-detail helpers on the host
 * activity or parent fragment, and each throws if neither implements the needed interface.
 */
package com.fenlara.m2acore.maps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapTypeBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public abstract class LMMapControllerFragment extends Fragment implements LMMapCustomizable {

    private static final String TAG = LMMapControllerFragment.class.getName();

    public static final String ARG_POIS = "arg_pois";
    /**
     * When present and non-empty, this key takes precedence over ARG_POIS in retrieveData.
     */
    public static final String ARG_POIS_JSON = "arg_pois_json";
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_SELECTED_POI = "arg_selected_poi";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";

    /**
     * These are mutable statics shared by every instance, so assigning one changes it for all map
     * fragments.
     */
    public static int MAP_ZOOM_LEVEL = 13;
    public static int MAP_ZOOM_SELECTED_ITEM_LEVEL = 15;

    public enum MAP_TYPE {
        STYLE_MAP,
        STYLE_SATELLITE
    }

    /**
     * Stores an ordinal, so 0 means STYLE_MAP and 1 means STYLE_SATELLITE; reordering the enum
     * changes what stored values mean.
     */
    public int currentMapType = MAP_TYPE.STYLE_MAP.ordinal();
    public LMMapStyle mapStyle;

    @Nullable
    protected ArrayList<LMPoiItem> poiList;
    @Nullable
    protected ArrayList<LMItineraryItem> itineraryList;
    @Nullable
    protected LMPoiItem selectedItem;
    @Nullable
    protected ProgressBar progressBar;
    @Nullable
    protected String mapStyleJson;

    // Interface used to control the Map
    protected MapInfoWindowDisplayable mapInfoWindowHelper;
    protected ItemDetailLinkable itemDetailLinkHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        M2ALog.d(TAG, "onCreate()");

        // Retrieve information
        retrieveData();
    }

    /**
     * Uses the given JSON, not this fragment's mapStyleJson field. The result arrives later on the
     * main thread through mapCustomizable.retrieveMapTypeCallback, and only if parsing produced a
     * style.
     */
    public void retrieveMapStyleAsync(@NonNull LMMapCustomizable mapCustomizable, @NonNull String mapStyleJson) {
        M2ALog.d(TAG, "retrieveMapStyleAsync()");

        // Retrieve Map Style
        MapTypeBusiness.retrieveTypeFromJsonAsync(mapStyleJson, mapCustomizable);
    }

    public void setSatelliteType() {
        currentMapType = MAP_TYPE.STYLE_SATELLITE.ordinal();
    }

    public void setNormalType() {
        currentMapType = MAP_TYPE.STYLE_MAP.ordinal();
    }

    /**
     * Shows the chooser only when online and shows a warning toast otherwise; when the fragment
     * has no activity, nothing happens.
     */
    public void launchMapTypeChooserAlert(@NonNull DialogFragment chooserTypeAlert) {
        M2ALog.d(TAG, "launchMapTypeChooserAlert()");

        FragmentActivity activity = getActivity();

        if (activity != null) {

            // Check Network
            boolean isOnline = M2ANetworkHelper.isOnline(activity);

            if (isOnline) {
                chooserTypeAlert.show(activity.getSupportFragmentManager(), "alertDialog");
            } else {
                M2AToastHelper.showWarningToast(activity, getString(R.string.map_change_map_type_msg));
            }

        }
    }

    /**
     * The activity wins over the parent fragment. If the fragment is detached, getActivity() is
     * null, so the parent is tried and the method throws if the parent does not implement the
     * interface either.
     */
    protected void initMapInfoOverlayStructures() {
        M2ALog.d(TAG, "initMapInfoOverlayStructures()");

        if (getActivity() instanceof MapInfoWindowDisplayable) {
            mapInfoWindowHelper = (MapInfoWindowDisplayable) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof MapInfoWindowDisplayable) {
            mapInfoWindowHelper = (MapInfoWindowDisplayable) getParentFragment();
        } else {
            throw new NoInfoWindowHelperException();
        }
    }

    /**
     * Uses the same lookup order and failure rule as initMapInfoOverlayStructures, for
     * ItemDetailLinkable.
     */
    protected void initItemDetailLinkator() {
        M2ALog.d(TAG, "initItemDetailLinkator()");

        if (getActivity() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable) getParentFragment();
        } else {
            throw new NoLinkableHelperException();
        }
    }

    public void retrieveData() {
        M2ALog.d(TAG, "retrieveData()");

        // Check if retrieve info from arguments
        if (getArguments() != null) {
            String poiListJson = getArguments().getString(ARG_POIS_JSON);

            // An empty or missing JSON string falls back to the parcelable list, which may itself
            // be null.
            if (!TextUtils.isEmpty(poiListJson)) {
                poiList = new LMPoiItem.Builder().buildItemList(poiListJson);
            } else {
                poiList = getArguments().getParcelableArrayList(ARG_POIS);
            }

            itineraryList = getArguments().getParcelableArrayList(ARG_ITINERARIES);

            // Assigns only when the argument exists, so any earlier value of mapStyleJson is kept
            // otherwise.
            if (getArguments().getString(ARG_MAP_STYLE_JSON) != null) {
                mapStyleJson = getArguments().getString(ARG_MAP_STYLE_JSON);
            }

            // Created whenever arguments exist, even without ARG_SELECTED_POI, in which case its
            // id is null; without arguments selectedItem stays null.
            selectedItem = new LMPoiItem();
            selectedItem.setMyId(getArguments().getString(ARG_SELECTED_POI));
        }
    }

    /**
     * True only when both lists are null or empty. For example, an empty poiList with a null
     * itineraryList gives true, while a single POI gives false.
     */
    protected boolean isToCenterDefaultPoint() {
        M2ALog.d(TAG, "isToCenterDefaultPoint()");

        return (poiList == null || poiList.isEmpty()) && (itineraryList == null || itineraryList.isEmpty());
    }

    public abstract void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean needToCenterDefaultPoint, @Nullable ProgressBar progressBar);

    public abstract void refreshItineraries(ArrayList<LMItineraryItem> itineraryList, boolean needToCenterDefaultPoint, @Nullable ProgressBar progressBar);

    public abstract void refreshData(LMMapDatas mapDatas, boolean shouldCenterDefaultPoint, @Nullable ProgressBar progressBar);

    public abstract void centerOnMyLocation();

    public abstract void clearPOIList();

    public abstract void clearItineraryList();

    public abstract void onInfoWindowClick(String iconId);

    /**
     * Exception Types
     */

    public class NoInfoWindowHelperException extends RuntimeException {

    }

    /**
     * These exceptions are non-static inner classes, so each instance holds a reference to the
     * enclosing fragment.
     */
    public class NoLinkableHelperException extends RuntimeException {

    }

}
