/*
 * Converts a list of BaseItem objects into one JSON string of geo points, either directly through
 * buildJsonStringFromBaseItem or on an AsyncTask whose result reaches EvvivoDateConverterCallback
 * on the UI thread. Each item's icon is first refreshed through the asset cache and written back
 * into the caller's own items, then every item becomes a WGeoPoint and the list is serialised.
 * Failures are logged, not thrown, so callers must accept a null string.
 */
package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2AJsonHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.List;

class EvvivoBeansAdapter {

    private static final String TAG = EvvivoBeansAdapter.class.getSimpleName();

    /**
     * Returns at once; the callback later gets the JSON, or null if conversion failed or the
     * activity was gone when the task started.
     */
    static void executeConversionFromBaseItemToJson(@NonNull Activity activity, @NonNull List<BaseItem> baseItemList, EvvivoDateConverterCallback evvivoDateConverterCallback) {
        M2ALog.d(TAG, "executeConversionFromBaseItemToJson()");
        new ConvertFromBaseItemsToJsonTask(activity, baseItemList, evvivoDateConverterCallback).execute();
    }

    static String buildJsonStringFromBaseItem(List<BaseItem> baseItemList) {
        M2ALog.d(TAG, "buildJsonStringFromBaseItem()");

        String jsonList = null;

        for (int i = 0; i < baseItemList.size(); i++) {
            BaseItem item = baseItemList.get(i);

            // Each iconMap is replaced in place; if caching throws, that item keeps its old
            // iconMap and the loop goes on.
            try {
                item.iconMap = AssetHelperNew.retrieveAndCacheIcons(item.iconMap, Media.TYPE_IMAGE);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }

        // Any failure here, such as an availabilityStatus outside the enum range, discards the
        // whole list and leaves the result null.
        try {
            List<WGeoPoint> wGeoPoints = WGeoPoint.Builder.buildFromListToList(baseItemList);
            jsonList = M2AJsonHelper.buildJsonStringFromItems(wGeoPoints);
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        return jsonList;
    }

    private static class ConvertFromBaseItemsToJsonTask extends AsyncTask<Void, Void, Void> {

        private final String TAG = ConvertFromBaseItemsToJsonTask.class.getSimpleName();

        String jsonList = null;
        private final List<BaseItem> baseItemList;
        private final WeakReference<Activity> activitiWeakRef;
        private final EvvivoDateConverterCallback evvivoDateConverterCallback;

        ConvertFromBaseItemsToJsonTask(@NonNull Activity activity, @NonNull List<BaseItem> baseItemList, EvvivoDateConverterCallback evvivoDateConverterCallback) {
            this.baseItemList = baseItemList;
            this.activitiWeakRef = new WeakReference<>(activity);
            this.evvivoDateConverterCallback = evvivoDateConverterCallback;
        }


        @Override
        protected Void doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");

            // If the activity has been collected, conversion is skipped and jsonList stays null,
            // yet onPostExecute still calls the callback.
            if (activitiWeakRef.get() != null) {
                jsonList = buildJsonStringFromBaseItem(baseItemList);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            M2ALog.d(TAG, "onPostExecute()");

            super.onPostExecute(aVoid);

            // Runs on the UI thread after doInBackground, which set jsonList.
            evvivoDateConverterCallback.convertFromBaseItemToJsonCallback(jsonList);
        }
    }

    interface EvvivoDateConverterCallback {
        void convertFromBaseItemToJsonCallback(String jsonList);
    }
}
