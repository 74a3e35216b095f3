package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.models.LMMapStyle;

public class MapTypeBusiness {

    private static final String TAG = MapTypeBusiness.class.getName();

    public static void retrieveTypeFromJsonAsync(final String json, final LMMapCustomizable mapCustomizable) {
        M2ALog.d(TAG, "retrieveTypeFromJsonAsync()");

        new AsyncTask<Void, Void, Void>() {
            /** Parsed from this call's JSON, so each map gets the style it was given. */
            private LMMapStyle mapStyle;

            @Override
            protected Void doInBackground(Void[] params) {
                M2ALog.d(TAG, "doInBackground()");

                Thread.currentThread().setName("retrieveTypeFromJsonAsync");

                try {
                    mapStyle = LMMapStyle.Builder.build(json);
                } catch (JsonSyntaxException e) {
                    M2ALog.e(TAG, "Malformed map style: " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                M2ALog.d(TAG, "onPostExecute()");

                super.onPostExecute(o);

                // Hand the parsed style to the caller
                if (mapStyle != null && mapCustomizable != null) {
                    // If parsing yields null or fails, no callback happens at all.
                    mapCustomizable.retrieveMapTypeCallback(mapStyle);
                }
            }
        }.execute();
    }

}
