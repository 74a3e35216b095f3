/*
 * Converts the shared coordinate and map-style models into Google Maps LatLng and LatLngBounds
 * values for the camera logic. Single coordinates map field by field. Bounds are built with
 * LatLngBounds.Builder, either from a style's region box or from a list of coordinates.
 */
package it.lastminute.onlinemaps.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.maps.adapters.LatLngAdapter;
import com.fenlara.m2acore.maps.models.LMMapBounds;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

public class OnlineMapLatLngAdapter extends LatLngAdapter<LatLng, LatLngBounds> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public LatLng getLatLngFromPoiCoord(@NonNull LMPoiCoord lmPoiCoord) {
        return new LatLng(lmPoiCoord.latitude, lmPoiCoord.longitude);
    }


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public LatLngBounds getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle) {
        // Returns null when the style has no region bounds. Otherwise the builder includes the
        // north-west and south-east corners and returns the smallest box holding both. For
        // example, north 46, west 9, south 44, east 12 gives latitudes 44 to 46 and longitudes 9
        // to 12.
        LatLngBounds res = null;
        if (mapStyle.getRegionBounds() != null) {
            LMMapBounds regionBounds = mapStyle.getRegionBounds();
            res = new LatLngBounds.Builder()
                    .include(new LatLng(regionBounds.getLatNorth().doubleValue(), regionBounds.getLonWest().doubleValue()))
                    .include(new LatLng(regionBounds.getLatSouth().doubleValue(), regionBounds.getLonEast().doubleValue()))
                    .build();
        }
        return res;
    }


    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public LatLngBounds buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> lmPoisCoords) {
        LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
        LatLngBounds latLngBounds = null;
        // Null and empty lists return null without calling build, since LatLngBounds.Builder.build
        // throws IllegalStateException when no point was included. A single coordinate gives a box
        // of zero size.
        if (lmPoisCoords != null && !lmPoisCoords.isEmpty()) {
            for (int i = 0; i < lmPoisCoords.size(); i++) {
                LMPoiCoord lmPoiCoord = lmPoisCoords.get(i);
                LatLng latLng = getLatLngFromPoiCoord(lmPoiCoord);
                latlngBuilder.include(latLng);
            }

            latLngBounds = latlngBuilder.build();
        }

        return latLngBounds;
    }
}
