/*
 * Checks two map helpers against a GoogleMap shown in a bare FragmentActivity. OnMapCameraBusiness
 * fits the camera around POIs and itinerary points, or centres on a single point at a given zoom.
 * OnMapPoiAndItinerariesLoadBusiness builds markers only for some POIs. The @Before method adds a
 * SupportMapFragment and waits for both the map and a laid-out view; each test then works on the
 * shared map field.
 */
package it.lastminute.onlinemaps.business;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the map's camera and markers rest on, on a Google map (the stand-in) in a plain
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OnMapBusinessTest {

    private FragmentActivity activity;
    private GoogleMap map;

    @Before
    public void showMap() throws Exception {
        freshApp();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow attaches the fragment at once, so getMapAsync and getView below act on a
        // fragment that is already added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
        AtomicReference<GoogleMap> shown = new AtomicReference<>();
        mapFragment.getMapAsync(shown::set);
        // Waiting for a nonzero width as well as the map means the camera tests run on a map view
        // that has been measured.
        idleUntil(() -> shown.get() != null && mapFragment.getView().getWidth() > 0);
        map = shown.get();
    }

    @Test
    public void cameraFitsPoisPlusItineraryPointsAndZoomsInOnOnePoint() throws Exception {
        OnMapCameraBusiness camera = new OnMapCameraBusiness(new OnlineMapLatLngAdapter());
        ArrayList<LMPoiItem> pois = new ArrayList<>(Arrays.asList(poi("Forum", 41.89, 12.48, null, false),
                poi("Fountain", 41.90, 12.49, null, false), poi("Nowhere", null, null, null, false)));
        ArrayList<LMItineraryItem> route = new ArrayList<>(Arrays.asList(new LMItineraryItem(
                new ArrayList<>(Arrays.asList(new LMPoiCoord(41.89, 12.48), new LMPoiCoord(41.93, 12.52))), null, 0)));
        // The points are Forum 41.89,12.48 and Fountain 41.90,12.49, plus route points 41.89,12.48
        // and 41.93,12.52; Nowhere has null coordinates. The box spans 41.89..41.93 by
        // 12.48..12.52, its centre 41.91, 12.50 is the expected target, and the fitted zoom stays
        // below the 13 passed in.
        camera.correctCameraBounds(map, pois, route, 13);
        // The box of both POIs and the route's points (a POI without position left out).
        idleUntil(() -> map.getCameraPosition().zoom > 2);
        assertTarget(41.91, 12.50);
        assertTrue(map.getCameraPosition().zoom < 13);

        // With one POI and a null route there is no box to fit, so the camera centres on that
        // point at exactly the given zoom of 13.
        camera.correctCameraBounds(map, new ArrayList<>(Arrays.asList(poi("Terrace", 41.8856, 12.4796, null, false))), null, 13);
        idleUntil(() -> map.getCameraPosition().zoom == 13);
        assertTarget(41.8856, 12.4796);
    }

    @Test
    public void onlyPoisWithAnImageOrFavouritesGetAMarker() throws Exception {
        ArrayList<LMPoiItem> pois = new ArrayList<>(Arrays.asList(poi("Forum", 41.89, 12.48, "http://localhost:8089/img/icon_poi.png", false),
                poi("Fountain", 41.90, 12.49, null, false), poi("Museum", 41.91, 12.47, null, true)));
        // loadPOIs passes the markers it builds to the callback, which adds each one to the map;
        // the test waits until any appear on the map.
        new OnMapPoiAndItinerariesLoadBusiness().loadPOIs(activity, pois, markers -> markers.forEach(map::addMarker), null);
        idleUntil(() -> !map.getMarkers().isEmpty());
        // Forum has an image URL and Museum is a favourite, so both get markers; Fountain has
        // neither and is skipped. Forum's icon is a Bitmap, and Museum's is the icon_favorite
        // resource id.
        assertEquals(2, map.getMarkers().size());
        Marker forum = map.getMarkers().get(0);
        Marker museum = map.getMarkers().get(1);
        assertEquals("Forum", forum.getTitle());
        assertTrue(forum.getIconImage() instanceof Bitmap);
        assertEquals("Museum", museum.getTitle());
        assertEquals(R.drawable.icon_favorite, museum.getIconImage());
    }

    private static LMPoiItem poi(String title, Double latitude, Double longitude, String image, boolean favourite) {
        // Builds a POI whose first constructor argument is the title in lower case; null
        // coordinates give a POI with no position.
        return new LMPoiItem(title.toLowerCase(), title, latitude, longitude, image, favourite);
    }

    private void assertTarget(double latitude, double longitude) {
        LatLng target = map.getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-9);
        assertEquals(longitude, target.longitude, 1e-9);
    }
}
