/*
 * Shows POIs and itineraries on a map section. It gathers them from the section that opened it and
 * from its arguments, turns them into map models, and passes those to a map controller fragment.
 * Data is read in onCreate. onStart then asks MapTypeBusiness for the style, and the style
 * callback builds the presenter and the controller. Each kind of data is kept in a Pair of map
 * models and their source objects. Later loads and availability results replace those pairs and
 * refresh the controller. The category picker gets the current items, after which the pairs and
 * the activity's shared list are cleared.
 */
package com.fenlara.lib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.business.RetrieveAvailabiltyForItemListBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.dialogs.CategoryPickerDialog;
import com.fenlara.lib.map.M2AMapBusiness;
import com.fenlara.lib.map.dialogs.MapTypeDialog;
import com.fenlara.lib.presenters.M2AMapPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.view_holders.MapInfoOverlayViewHolder;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.interfaces.PoiItemLoadable;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.business.MapTypeBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import java.util.ArrayList;
import java.util.List;

public class M2AMapFragment extends SectionFragment implements ItemDetailLinkable, MapInfoWindowDisplayable, MapPresenterRecoverable, PoiItemLoadable<BaseItem, Itinerary>, RetrieveAvailabiltyForItemListBusiness.RetrieveAvailabilityForItemListCallback, LMMapCustomizable {
    /**
     * Bundle keys written by newInstance; the POI and itinerary lists are parcelable and read back
     * in retrieveAndFilterBaseItems and retrieveItineraries.
     */
    public static final String ARG_POIS = "arg_pois";
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json"; //used for generating the mapStyle passed as @Nullable
    /**
     * Not written by newInstance itself, so it can only arrive through its extras; it holds a
     * serializable BaseItemList whose items are appended after the ARG_POIS items.
     */
    public static final String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";
    private static final String TAG = M2AMapFragment.class.getName();
    private LMMapControllerFragment mapControllerFragment;
    private M2AMapPresenter m2AMapPresenter;
    private MapInfoOverlayViewHolder mapInfoOverlayViewHolder;
    /**
     * Passed to the category picker along with the POI list; fillDataStructures sets it from the
     * items' isfave, and loadPoiItemCallback sets it from its fave list.
     */
    private boolean isMapItemFav;
    /**
     * In both pairs, first holds the map models built by the adapters and second holds the source
     * objects they came from; both start as null and clearData sets them back to null.
     */
    private Pair<ArrayList<LMPoiItem>, ArrayList<BaseItem>> poiItemsPairList = new Pair<>(null, null);
    private Pair<ArrayList<LMItineraryItem>, ArrayList<Itinerary>> itinerariesPairList = new Pair<>(null, null);
    @Nullable
    private String mapStyleJson;
    private LMMapStyle mapStyle;
    /**
     * Looked up once in onCreate by the mapbox addon name; isOfflineMap needs it to be enabled.
     */
    private OfflineMapAddon offlineMapAddon;
    /**
     * These three listeners are handed to the presenter builder in setupPresenter; the first two
     * do nothing while mapControllerFragment is still null.
     */
    private View.OnClickListener myLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            M2ALog.d(TAG, "Centering on current location");
            if (mapControllerFragment!=null) mapControllerFragment.centerOnMyLocation();
        }
    };
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mapControllerFragment!=null) mapControllerFragment.launchMapTypeChooserAlert(MapTypeDialog.newInstance(mapControllerFragment));
        }
    };
    /**
     * Same steps as the menu's category item, but through the section navigator; the list is read
     * before clearData nulls it.
     */
    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<BaseItem> baseItemArrayList = poiItemsPairList.second;
            navigationMainActivity.getSectionNavigator().showPickerCategory(getFragmentManager(), baseItemArrayList, isMapItemFav);
            clearData();
        }
    };

    public M2AMapFragment() {
    }

    /**
     * Extras go in first, so the three fixed keys overwrite any extras with the same names; null
     * lists and a null style are stored as null and read back as absent.
     */
    public static M2AMapFragment newInstance(ArrayList<BaseItem> baseItems, ArrayList<Itinerary> itineraryList, @Nullable String mapStyle, @Nullable Bundle extras) {
        M2AMapFragment fragment = new M2AMapFragment();
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putParcelableArrayList(ARG_POIS, baseItems);
        args.putString(ARG_MAP_STYLE_JSON, mapStyle);
        args.putParcelableArrayList(ARG_ITINERARIES, itineraryList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the pairs, the style and the
        // presenter survive a rotation.
        setRetainInstance(true);
        offlineMapAddon = (OfflineMapAddon) new M2AddonsFactory<>().get(M2AddonsConstants.ADDONS_NAMES.mapbox);
        // Without arguments no data is read, not even the previous section's shared items.
        if (getArguments()!=null){
            retrieveData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();
        // The style is resolved asynchronously from the JSON, which may be null; the rest of the
        // map setup waits for retrieveMapTypeCallback, and the style is requested again on every
        // start.
        MapTypeBusiness.retrieveTypeFromJsonAsync(mapStyleJson, this);
    }

    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) { //called once the map style has been retrieved
        this.mapStyle = mapStyle;
        M2ALog.d(TAG, "retrieveMapTypeCallback()");
        // Uses getView(), so this must arrive after onCreateView; the presenter has to exist
        // before the last line hands it the controller.
        setupPresenter(getView());
        // The controller gets only the map-model halves of the pairs, and either one may be null
        // when no data arrived.
        mapControllerFragment = new M2AMapBusiness().retrieveAndBuildMapControllerFragment(getChildFragmentManager(), poiItemsPairList.first, itinerariesPairList.first, mapStyleJson, isOfflineMap(mapStyle));
        m2AMapPresenter.onActivityStart(mapControllerFragment, getChildFragmentManager(), getActivity());
    }

    public boolean isOfflineMap(@Nullable LMMapStyle mapStyle) {
        // All three must hold: a known style, an enabled mapbox addon and a style of offline type.
        // A null style gives false without touching the addon.
        boolean isOffline = (mapStyle!=null && offlineMapAddon.isEnabled() && mapStyle.isOfflineType());
        M2ALog.d(TAG, String.format("isOfflineMap(): %s", isOffline));
        return isOffline;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        M2ALog.d(TAG, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.menu_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        M2ALog.d(TAG, "onOptionsItemSelected()");
        // Sections stay added under the shown one and get menu clicks first: only the shown one acts.
        if (navigationMainActivity == null || navigationMainActivity.getSectionNavigator().getActiveSection() != this) {
            return false;
        }
        // Handle item selection
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_center_position: {
                if (mapControllerFragment!=null) mapControllerFragment.centerOnMyLocation();
                break;
            }
            case R.id.menu_category_picker: {
                CategoryPickerDialog.launchFromFragment(this, getChildFragmentManager(), poiItemsPairList.second, isMapItemFav);
                // As with the top bar's button, the picker's answer is the next data.
                clearData();
                break;
            }
            default:
                break;
        }
        // For the active section, every item that reaches here, handled or not, is reported as
        // consumed.
        return true;
    }

    private void setupPresenter(View mainView) {
        M2ALog.d(TAG, "setupPresenter()");
        // Offline mode is fixed when the presenter is built, from the style stored just before.
        m2AMapPresenter = M2AMapPresenter.Builder.build(mainView, isOfflineMap(mapStyle), myLocationClickListener, pickCategoryClickListener, null);
        m2AMapPresenter.stylize(mapStyleJson, getChildFragmentManager());
        m2AMapPresenter.setupMapType(mainView, mapTypeClickListener);
        // Kept on the presenter so the refresh calls in the load callbacks can show progress.
        m2AMapPresenter.progressBar = mainView.findViewById(R.id.pb_toolbar_progressbar);
    }

    private void retrieveData() {
        M2ALog.d(TAG, "retrieveData()");
        // Each pair is overridden on its own: with shared POIs and arguments holding only
        // itineraries, the shared POIs stay and the itineraries come from the arguments.
        retrieveDatasFromPreviousSection();
        retrieveDataFromArgs(getArguments()); //if received data, override previous
    }

    private void retrieveDatasFromPreviousSection() {
        M2ALog.d(TAG, "retrieveDatasFromPreviousSection()");
        if (navigationMainActivity!=null && navigationMainActivity.sharedItems!=null){
            BaseItemList sharedItems = navigationMainActivity.sharedItems;
            // Shared items are filtered down to POIs; the shared itineraries are used as they are.
            ArrayList<BaseItem> baseItems = M2AMapBusiness.removeNonPoiItems(sharedItems.get());
            fillDataStructures(baseItems, navigationMainActivity.sharedItinerary);
        }
    }

    private void retrieveDataFromArgs(Bundle arguments) {
        M2ALog.d(TAG, "retrieveDataFromArgs()");
        if (arguments!=null){
            if (TextUtils.isEmpty(mapStyleJson)){ //only read the map style from the arguments if it is not already set
                mapStyleJson = retrieveMapStyleJson(arguments);
            }
            ArrayList<BaseItem> itemArrayList = retrieveAndFilterBaseItems(arguments);
            ArrayList<Itinerary> itinerariesArrayList = retrieveItineraries(arguments);
            fillDataStructures(itemArrayList, itinerariesArrayList);
        }
    }

    @Nullable
    private ArrayList<BaseItem> retrieveAndFilterBaseItems(@NonNull Bundle argBundle) {
        M2ALog.d(TAG, "retrieveAndFilterBaseItems()");
        ArrayList<BaseItem> itemArrayList = null;
        // The ARG_POIS list may be null. Favourites are appended after it, and only a non-empty
        // result is filtered. For example, 2 POIs plus 3 favourites give 5 items before filtering,
        // while null stays null.
        if (argBundle.getParcelableArrayList(ARG_POIS) !=null){
            itemArrayList = argBundle.getParcelableArrayList(ARG_POIS);
        }
        itemArrayList = retrieveFavouritesItems(argBundle, itemArrayList);
        if (itemArrayList !=null && !itemArrayList.isEmpty()){
            itemArrayList  = M2AMapBusiness.removeNonPoiItems(itemArrayList);//filter out non POI items
        }
        return itemArrayList;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveFavouritesItems(@NonNull Bundle argBundle, ArrayList<BaseItem> itemArrayList) {
        M2ALog.d(TAG, "retrieveFavouritesItems()");
        if (argBundle.getSerializable(EXTRA_FAVOURITES) !=null){
            BaseItemList favesItemList = (BaseItemList) argBundle.getSerializable(EXTRA_FAVOURITES);
            // A new list sized to the favourites is made only when no ARG_POIS list came in.
            if (itemArrayList ==null && favesItemList!=null) itemArrayList = new ArrayList<>(favesItemList.size());
            if (favesItemList!=null) itemArrayList.addAll(favesItemList.get());
        }
        return itemArrayList;
    }

    private String retrieveMapStyleJson(@NonNull Bundle arguments) {
        M2ALog.d(TAG, "retrieveMapStyleJson");
        return arguments.getString(ARG_MAP_STYLE_JSON);
    }

    private ArrayList<Itinerary> retrieveItineraries(Bundle argBundle) {
        M2ALog.d(TAG, "retrieveItineraries");
        ArrayList<Itinerary> itinerariesArrayList = null;
        if (argBundle.getParcelableArrayList(ARG_ITINERARIES)!=null){
            itinerariesArrayList = argBundle.getParcelableArrayList(ARG_ITINERARIES);
        }
        return itinerariesArrayList;
    }

    private void fillDataStructures(@Nullable ArrayList<BaseItem> itemArrayList, @Nullable ArrayList<Itinerary> itinerariesArrayList) {
        M2ALog.d(TAG, "fillDataStructures");
        // Pairs are replaced only by non-empty lists. An empty input keeps whatever was stored
        // before, the flag included; otherwise the flag is true only if some item has isfave.
        if(itemArrayList !=null && !itemArrayList.isEmpty()){
            isMapItemFav = false;
            // Both halves of each pair are built from the same input list, so models and source
            // items correspond.
            ArrayList<LMPoiItem> lmPoiItems = LMPoiItemAdapter.buildPoiItemListFromBaseItemList(itemArrayList);
            poiItemsPairList = new Pair<>(lmPoiItems, itemArrayList);
            checkFavouritesPresence(itemArrayList);
        }
        if (itinerariesArrayList!=null && !itinerariesArrayList.isEmpty()){
            ArrayList<LMItineraryItem> lmItineraryItems = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itinerariesArrayList);
            itinerariesPairList = new Pair<>(lmItineraryItems, itinerariesArrayList);
        }
    }

    private void checkFavouritesPresence(@NonNull ArrayList<BaseItem> itemArrayList) {
        M2ALog.d(TAG, "checkFavouritesPresence()");
        // Stops at the first favourite and never sets the flag back to false; fillDataStructures
        // does that beforehand.
        for (BaseItem item : itemArrayList) {
            if (item.isfave) {
                isMapItemFav = true;
                break;
            }
        }
    }

    private void clearData() {
        M2ALog.d(TAG, "clearData");
        // Called from both picker entry points, and from loadPoiItemCallback when both lists come
        // back empty.
        poiItemsPairList = new Pair<>(null, null);
        itinerariesPairList = new Pair<>(null, null);
        navigationMainActivity.cleanSharedList();
    }

    @Override
    public void linkOnItemDetail(final String id) {
        M2ALog.d(TAG, "linkOnItemDetail");
        // The item is read from DataAdapter by id on a background thread, and the detail screen is
        // opened from onPostExecute on the main thread.
        new AsyncTask<Object, Object, Item>() {
            @Override
            protected Item doInBackground(Object[] params) {
                M2ALog.d(TAG, "doInBackground()");
                return DataAdapter.getInstance(M2aApp.getInstance()).getItem(id);
            }

            @Override
            protected void onPostExecute(Item result) {
                M2ALog.d(TAG, "onPostExecute()");
                super.onPostExecute(result);
                navigationMainActivity.showGenericItem(result, null);
            }
        }.execute();
    }

    @Nullable
    @Override
    public LMMapInfoViewHolder getInfoWindow(LMPoiItem item) {
        M2ALog.d(TAG, String.format("getInfoWindow() for item: %s", item.getMyId()));
        // Unlike linkOnItemDetail, this lookup runs on the calling thread.
        Item baseItem = DataAdapter.getInstance(navigationMainActivity).getItem(item.getMyId());
        // One holder is built on first use and refilled for each item, so every returned window
        // shares the same view.
        if (mapInfoOverlayViewHolder==null){
            mapInfoOverlayViewHolder = MapInfoOverlayViewHolder.Builder.build(navigationMainActivity);
        }
        mapInfoOverlayViewHolder.fill(baseItem);
        M2ALog.d(TAG, String.format("getInfoWindow() returning view!=null? %s", mapInfoOverlayViewHolder.viewContainer!=null));
        return mapInfoOverlayViewHolder;
    }

    @Override
    public MapPresenter getMapPresenter() {
        return m2AMapPresenter;
    }

    @Override
    public void loadPoiItemCallback(List<BaseItem> baseItemList, List<Itinerary> poiItineraryArrayList, List<BaseItem> faveList) {
        M2ALog.d(TAG, "loadPoiItemCallback()");
        // The incoming lists must be ArrayList instances because they are cast; only POI items are
        // kept.
        List<BaseItem> filteredBaseItemList = M2AMapBusiness.removeNonPoiItems((ArrayList<BaseItem>) baseItemList);
        // This value lasts only when the filtered list is empty; otherwise fillDataStructures
        // recomputes it from the items' isfave. For example, a non-empty fave list with 3 items
        // and no isfave ends as false.
        isMapItemFav = (faveList!=null && !faveList.isEmpty());
        // When both lists are empty the pairs are nulled, and the fill below changes nothing, so
        // the controller receives null lists.
        if ((filteredBaseItemList ==null || filteredBaseItemList.isEmpty()) && (poiItineraryArrayList ==null || poiItineraryArrayList.isEmpty())){
            M2AToastHelper.showToast(getActivity(), getString(R.string.warning_pois_empty_msg));
            clearData();
        }
        fillDataStructures((ArrayList<BaseItem>) filteredBaseItemList, (ArrayList<Itinerary>) poiItineraryArrayList);
        // Needs mapControllerFragment and m2AMapPresenter from retrieveMapTypeCallback. If only
        // one input was empty, the other pair still holds earlier data and is shown again.
        mapControllerFragment.refreshPOIs(poiItemsPairList.first, true, m2AMapPresenter.progressBar);
        mapControllerFragment.refreshItineraries(itinerariesPairList.first, false, m2AMapPresenter.progressBar);
        //check for availability and retrieve real updated items referred
        if (poiItemsPairList.second!=null){
            // The task reports back to onAvailabilityRetrieved with this fragment as callback.
            RetrieveAvailabiltyForItemListBusiness.launchRetrieveAvailabilityTask(poiItemsPairList.second, DataAdapter.getInstance(getContext()), this);
        }
    }

    @Override
    public void onAvailabilityRetrieved(List<BaseItem> baseItemListUpdated) {
        M2ALog.d(TAG, "onAvailabilityRetrieved()");
        // Only a non-empty updated list replaces the POI pair and resets the favourite flag from
        // its items; itineraries stay as they are.
        fillDataStructures((ArrayList<BaseItem>) baseItemListUpdated, null);
        mapControllerFragment.refreshPOIs(poiItemsPairList.first, true, m2AMapPresenter.progressBar);
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        new M2ATrackersScreenBusiness().trackMap();
    }
}
