package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.models.LMMapStyle;

public class MapTypeBusiness {

    private static final String TAG = MapTypeBusiness.class.getName();

    /**
     * Process-wide cache of the style parsed last and the JSON it came from; another JSON (another
     * map entry) is parsed again.
     */
    private static LMMapStyle mapStyle;
    private static String mapStyleJson;

    public static void retrieveTypeFromJsonAsync(final String json, final LMMapCustomizable mapCustomizable) {
        M2ALog.d(TAG, "retrieveTypeFromJsonAsync()");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                M2ALog.d(TAG, "doInBackground()");

                Thread.currentThread().setName("retrieveTypeFromJsonAsync");

                if (mapStyle == null || !TextUtils.equals(json, mapStyleJson)) {
                    mapStyle = LMMapStyle.Builder.build(json);
                    mapStyleJson = json;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                M2ALog.d(TAG, "onPostExecute()");

                super.onPostExecute(o);

                // Hand the parsed style to the caller
                if (mapStyle != null && mapCustomizable != null) {
                    // If parsing yields null, no callback happens at all.
                    mapCustomizable.retrieveMapTypeCallback(mapStyle);
                }
            }
        }.execute();
    }

}
