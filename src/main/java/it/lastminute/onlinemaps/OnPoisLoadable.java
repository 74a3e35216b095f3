package it.lastminute.onlinemaps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;

/**
 * Receives the Google Maps markers built for the POIs.
 */
public interface OnPoisLoadable extends MapPOIsAndItinerariesLoadBusiness.PoisLoadedCallback<MarkerOptions> {
}
