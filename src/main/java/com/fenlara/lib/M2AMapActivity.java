/*
 * Sets up the map screen in two steps. onCreate reads the style JSON and the intent's items and
 * itineraries, then asks for the map type asynchronously. retrieveMapTypeCallback then builds the
 * presenter, its buttons and the map controller fragment once the style is known. A category
 * picker result goes through the same readData path and refreshes the fragment in place. Info
 * windows and detail taps look items up again by id in DataAdapter.
 */
package com.fenlara.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.lib.map.M2AMapBusiness;
import com.fenlara.lib.map.dialogs.MapTypeDialog;
import com.fenlara.lib.presenters.M2AMapPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.lib.view_holders.MapInfoOverlayViewHolder;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.business.MapTypeBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import java.util.ArrayList;

/**
 * Map screen of the tab-bar app: the map tab's style (extra com.fenlara.extra.options), the POIs
 * and itineraries of its intent (or of the category picker's answer, which has the same extras),
 * an info window tap opening the item in MainActivity.
 */
@Deprecated
public class M2AMapActivity extends FragmentActivity implements LMMapCustomizable, ItemDetailLinkable,
        MapInfoWindowDisplayable, MapPresenterRecoverable {

    /**
     * The raw options JSON of the intent, used for the map type lookup and passed again to the
     * presenter and the fragment.
     */
    private String mapStyleJson;
    /**
     * Replaced by every readData call, so it always holds the data of the latest intent or picker
     * result.
     */
    private ArrayList<BaseItem> items;
    private ArrayList<Itinerary> itineraries;
    /**
     * Passed to the category picker so that it knows whether the map is showing favourites.
     */
    private boolean isMapItemFav;
    /**
     * Null until retrieveMapTypeCallback runs; the button listeners and onActivityResult use it,
     * so they depend on that callback having run first.
     */
    private LMMapControllerFragment mapControllerFragment;
    private M2AMapPresenter mapPresenter;
    /**
     * Built on the first info window request, then reused and refilled for each POI.
     */
    private MapInfoOverlayViewHolder infoOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
        // the tab app's screens have their NavBar; the toolbar is the drawer app's
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // Read before the async lookup because both that lookup and the later stylize call need
        // it.
        mapStyleJson = getIntent().getStringExtra(M2AConstants.EXTRA_OPTIONS_PARAM);
        readData(getIntent());
        // The rest of the setup waits for retrieveMapTypeCallback, which is called on this
        // activity.
        MapTypeBusiness.retrieveTypeFromJsonAsync(mapStyleJson, this);
    }

    /** The POIs among the items and favourites of the intent, and its itineraries. */
    @SuppressWarnings("unchecked")
    private void readData(Intent data) {
        // Both extras are optional; a missing one adds nothing to items.
        BaseItemList pois = (BaseItemList) data.getSerializableExtra(M2AMapFragment.ARG_POIS);
        BaseItemList faves = (BaseItemList) data.getSerializableExtra(M2AMapFragment.EXTRA_FAVOURITES);
        items = new ArrayList<>();
        if (pois != null) {
            items.addAll(pois.get());
        }
        if (faves != null) {
            items.addAll(faves.get());
        }
        // The filter runs after the merge, so it applies to favourites as well as POIs.
        items = M2AMapBusiness.removeNonPoiItems(items);
        itineraries = (ArrayList<Itinerary>) data.getSerializableExtra(M2AMapFragment.ARG_ITINERARIES);
        // For example, an intent with only ARG_POIS gives false, and one carrying
        // EXTRA_FAVOURITES, even an empty list, gives true.
        isMapItemFav = faves != null;
    }

    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
        // A null style short-circuits to online without looking up the addon; offline needs both
        // an offline style and an enabled mapbox addon.
        boolean offline = mapStyle != null && mapStyle.isOfflineType()
                && ((OfflineMapAddon) new M2AddonsFactory<>().get(M2AddonsConstants.ADDONS_NAMES.mapbox)).isEnabled();
        View mainView = findViewById(android.R.id.content);
        // The first listener centres the map on the user's location. The second opens the category
        // picker with the current items, and the picker's answer comes back through
        // onActivityResult.
        mapPresenter = M2AMapPresenter.Builder.build(mainView, offline, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapControllerFragment.centerOnMyLocation();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryPickerActivity.launch(M2AMapActivity.this, items == null ? null : new BaseItemList(items), isMapItemFav);
            }
        }, null);
        // The presenter is styled before the fragment exists, so its views are ready when
        // onActivityStart links the two.
        mapPresenter.stylize(mapStyleJson, getSupportFragmentManager());
        mapPresenter.setupMapType(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapControllerFragment.launchMapTypeChooserAlert(MapTypeDialog.newInstance(mapControllerFragment));
            }
        });
        // Itineraries missing from the intent reach the fragment as null rather than as an empty
        // list.
        mapControllerFragment = new M2AMapBusiness().retrieveAndBuildMapControllerFragment(getSupportFragmentManager(),
                items == null ? null : LMPoiItemAdapter.buildPoiItemListFromBaseItemList(items),
                itineraries == null ? null : LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraries),
                mapStyleJson, offline);
        mapPresenter.onActivityStart(mapControllerFragment, getSupportFragmentManager(), this);
    }

    /** The category picker's answer (code 1): its categories' POIs and itineraries replace the shown ones. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the shown POIs and itineraries as they were.
        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            readData(data);
            // readData has already replaced items and itineraries, so both refreshes show only the
            // picker's choice.
            mapControllerFragment.refreshPOIs(items == null ? null : LMPoiItemAdapter.buildPoiItemListFromBaseItemList(items),
                    true, mapPresenter.progressBar);
            mapControllerFragment.refreshItineraries(itineraries == null ? null
                    : LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraries), false, mapPresenter.progressBar);
        }
    }

    /**
     * Hands the item to the host MainActivity, so its detail opens as a child screen there; the id
     * is the POI id, which LMPoiItemAdapter sets to the item key.
     */
    @Override
    public void linkOnItemDetail(String id) {
        ((MainActivity) getParent()).showGenericItem(DataAdapter.getInstance(this).getItem(id));
    }

    @Override
    public LMMapInfoViewHolder getInfoWindow(LMPoiItem item) {
        if (infoOverlay == null) {
            infoOverlay = MapInfoOverlayViewHolder.Builder.build(this);
        }
        // The item is read again from the database by the POI id, which is the item key, so the
        // overlay shows stored data rather than the POI's fields.
        infoOverlay.fill(DataAdapter.getInstance(this).getItem(item.getMyId()));
        return infoOverlay;
    }

    @Override
    public MapPresenter getMapPresenter() {
        return mapPresenter;
    }
}
