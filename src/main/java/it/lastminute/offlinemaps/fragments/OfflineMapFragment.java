/*
 * Offline map controller that holds no map of its own. onCreateView puts an OnlineGMapsFragment
 * into a FrameLayout as a child fragment. Every map operation (type, POIs, itineraries, camera,
 * info-window clicks, style) is forwarded to that child through map(). showOfflineRegion reaches
 * the Google map two fragment levels down and lays a tile overlay read from the downloaded folder
 * over it. Calls from the inner map for item details and info windows come back here and go to the
 * helpers that the init calls in onCreateView prepare. map() only finds the child after its add
 * transaction has run, so the forwarding methods depend on that order.
 */
package it.lastminute.offlinemaps.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.business.MapRegionDownloadTask;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import it.lastminute.onlinemaps.fragments.OnlineGMapsFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okio.BufferedSource;
import okio.Okio;

/**
 * Offline map controller. The map itself is an OnlineGMapsFragment inside this fragment, given
 * the same arguments, to which the map calls are passed on; the region download comes from
 * LMMapOfflineControllerFragment. The inner map reaches the item detail and the info windows
 * through this fragment, which passes them on to its own host. The downloaded region's tiles lie
 * over the inner map.
 */
public class OfflineMapFragment extends LMMapOfflineControllerFragment implements ItemDetailLinkable, MapInfoWindowDisplayable {

    /**
     * Full class name, used as the log tag.
     */
    private static final String TAG = OfflineMapFragment.class.getName();
    /**
     * Width and height in pixels given to every Tile built from a stored file, the standard Google
     * Maps tile size.
     */
    private static final int TILE_SIZE = 256;

    /**
     * Takes the arguments an OnlineGMapsFragment gets for the same data.
     */
    public static LMMapControllerFragment newInstance(@NonNull LMMapDatas datas, @Nullable String mapStyleJson) {
        M2ALog.d(TAG, "newInstance");
        OfflineMapFragment fragment = new OfflineMapFragment();
        // An OnlineGMapsFragment is built only to take its argument bundle. The inner map created
        // in onCreateView then receives exactly the arguments it would get on its own.
        fragment.setArguments(OnlineGMapsFragment.newInstance(datas, mapStyleJson).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView");
        // Both init calls run on every view creation, before the inner map is added, so the inner
        // map's calls back into this fragment find them done.
        initItemDetailLinkator();
        initMapInfoOverlayStructures();
        FrameLayout view = new FrameLayout(inflater.getContext());
        // This id is the container of the child transaction below, and map() looks the child up by
        // it.
        view.setId(R.id.fl_offline_map);
        // After re-creation the child fragment manager restores the inner map itself. A second map
        // is added only when none is found, so two maps never stack in the container.
        if (map() == null) {
            OnlineGMapsFragment map = new OnlineGMapsFragment();
            map.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fl_offline_map, map).commit();
        }
        return view;
    }

    /**
     * Returns null until the add transaction committed in onCreateView has executed, because
     * commit() is asynchronous.
     */
    private LMMapControllerFragment map() {
        return (LMMapControllerFragment) getChildFragmentManager().findFragmentById(R.id.fl_offline_map);
    }

    /**
     * Each tile is the stored file's image; where none is stored (outside the region or above its
     * zoom) there is no tile.
     */
    @Override
    protected void showOfflineRegion(final File folder) {
        // The SupportMapFragment sits in the inner map's own child manager under id mapview, one
        // level below map().
        SupportMapFragment mapView = (SupportMapFragment) map().getChildFragmentManager().findFragmentById(R.id.mapview);
        // The overlay is added once the Google map is ready. Each call of showOfflineRegion adds
        // another overlay.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
                    @Override
                    public Tile getTile(int x, int y, int zoom) {
                        // tileFile gives the stored file for this zoom and x/y inside the folder.
                        // Try-with-resources closes the source on both paths.
                        try (BufferedSource tile = Okio.buffer(Okio.source(MapRegionDownloadTask.tileFile(folder, zoom, x, y)))) {
                            // The whole file is handed over as the encoded image bytes.
                            return new Tile(TILE_SIZE, TILE_SIZE, tile.readByteArray());
                        } catch (IOException e) {
                            // A missing file makes Okio.source throw FileNotFoundException, an
                            // IOException. NO_TILE, unlike null, tells the map that no tile exists
                            // here and not to ask again.
                            return NO_TILE;
                        }
                    }
                }));
            }
        });
    }

    @Override
    public void setSatelliteType() {
        // The base class's handling runs first, then the inner map, which draws the map, switches
        // its type.
        super.setSatelliteType();
        map().setSatelliteType();
    }

    @Override
    public void setNormalType() {
        super.setNormalType();
        map().setNormalType();
    }

    @Override
    public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        // The markers live on the inner map, so the list, camera flag and progress bar pass
        // through unchanged.
        map().refreshPOIs(poiList, hasCameraToMove, progressBar);
    }

    @Override
    public void refreshItineraries(ArrayList<LMItineraryItem> itineraryList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        map().refreshItineraries(itineraryList, hasCameraToMove, progressBar);
    }

    @Override
    public void refreshData(LMMapDatas mapDatas, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        map().refreshData(mapDatas, hasCameraToMove, progressBar);
    }

    @Override
    public void centerOnMyLocation() {
        map().centerOnMyLocation();
    }

    @Override
    public void clearPOIList() {
        map().clearPOIList();
    }

    @Override
    public void clearItineraryList() {
        map().clearItineraryList();
    }

    @Override
    public void onInfoWindowClick(String iconId) {
        // Goes to the inner map, which owns the markers the icon id refers to.
        map().onInfoWindowClick(iconId);
    }

    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
        map().retrieveMapTypeCallback(mapStyle);
    }

    @Override
    public void linkOnItemDetail(String id) {
        // Reached when the inner map, hosted in this fragment, asks to open an item.
        itemDetailLinkHelper.linkOnItemDetail(id);
    }

    @Nullable
    @Override
    public LMMapInfoViewHolder getInfoWindow(LMPoiItem item) {
        // May be null. The info-window adapter then returns null, so the map shows its default
        // window.
        return mapInfoWindowHelper.getInfoWindow(item);
    }
}
