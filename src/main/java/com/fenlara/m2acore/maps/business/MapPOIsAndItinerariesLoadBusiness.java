package com.fenlara.m2acore.maps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Builds a map SDK's markers M for the POIs, off the main thread.
 */
public abstract class MapPOIsAndItinerariesLoadBusiness<M> {

    private static final String TAG = MapPOIsAndItinerariesLoadBusiness.class.getName();
    private static final int TIMEOUT_MS = 10000;
    private static final int MARKER_SIZE_DP = 40;

    /**
     * Receives the markers built by loadPOIs, on the main thread.
     */
    public interface PoisLoadedCallback<M> {
        void poisLoadedCallback(ArrayList<M> markers);
    }

    /**
     * The POI's marker, or null when it gets none. Runs off the main thread.
     */
    @Nullable
    protected abstract M buildMarkerOptions(Context context, LMPoiItem poiItem);

    /**
     * Builds the markers in the background, with the progress bar shown meanwhile, and hands
     * those built to the callback. Does nothing without an activity.
     */
    public void loadPOIs(@Nullable FragmentActivity activity, @NonNull final ArrayList<LMPoiItem> poiList, @NonNull final PoisLoadedCallback<M> callback, @Nullable final ProgressBar progressBar) {
        M2ALog.d(TAG, "loadPOIs()");
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<M>>() {
            @Override
            protected void onPreExecute() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<M> doInBackground(Void... params) {
                Thread.currentThread().setName("loadPOIs");
                ArrayList<M> markers = new ArrayList<>(poiList.size());
                for (LMPoiItem poiItem : poiList) {
                    M marker = buildMarkerOptions(context, poiItem);
                    if (marker != null) {
                        markers.add(marker);
                    }
                }
                return markers;
            }

            @Override
            protected void onPostExecute(ArrayList<M> markers) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                callback.poisLoadedCallback(markers);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the POI's image (an http(s) URL or a file:// URI) and scales it to the marker size,
     * keeping its proportions. Blocks, so call it off the main thread.
     */
    protected Bitmap getMarkerBitmap(Context context, LMPoiItem poiItem) throws IOException {
        URLConnection connection = new URL(poiItem.getImage()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        Bitmap bitmap;
        try (InputStream in = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + poiItem.getImage());
        }
        float scale = MARKER_SIZE_DP * context.getResources().getDisplayMetrics().density / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
