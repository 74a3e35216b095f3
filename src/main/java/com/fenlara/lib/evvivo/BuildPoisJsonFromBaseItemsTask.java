/*
 * Converts a BaseItemList to a JSON string on a background thread and passes it to the
 * EvvivoActivity's fillWithPois on the main thread. The activity is held weakly, so a task still
 * pending does not keep it alive. If the activity is gone, conversion or delivery is skipped.
 */
package com.fenlara.lib.evvivo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenlara.lib.data.BaseItemList;
import com.fenlara.wikitudelib.EvvivoActivity;

import java.lang.ref.WeakReference;

public class BuildPoisJsonFromBaseItemsTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<EvvivoActivity> evvivoActivityRef;
    private final BaseItemList baseItemList;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
     * the value is set before delivery.
     */
    String jsonList = null;

    public BuildPoisJsonFromBaseItemsTask(@NonNull EvvivoActivity evvivoActivity, @NonNull BaseItemList baseItemList) {
        evvivoActivityRef = new WeakReference<>(evvivoActivity);
        this.baseItemList = baseItemList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(evvivoActivityRef.get() != null)
            jsonList = EvvivoBeansAdapter.buildJsonStringFromBaseItem(baseItemList.get());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(evvivoActivityRef.get() != null)
            evvivoActivityRef.get().fillWithPois(jsonList);
    }
}
