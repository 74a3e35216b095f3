/*
 * Fetches availability status for a category's items off the main thread, merges it into those
 * items, saves them to the database, and reports them to a callback.
 * retrieveAvailabilityInfoAndUpdateUI gives RetrieveAvailabilityInfoTask the category's
 * availability URL and its item list. doInBackground downloads and merges through the base class's
 * helpers, then onPostExecute starts the database update and notifies the callback if it can still
 * be reached.
 */
package com.fenlara.lib.business;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;

import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.interfaces.AvailabilityInfoCallback;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.tasks.database_tasks.UpdateAvailableInfoOnDatabaseTask;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class RetrieveAvailabiltyAndRefreshDBForCategoryItemsBusiness extends RetrieveAvailabiltyBusiness {
    private static final String TAG = RetrieveAvailabiltyAndRefreshDBForCategoryItemsBusiness.class.getName();

    public void retrieveAvailabilityInfoAndUpdateUI(Category category, @NonNull AvailabilityInfoCallback availabilityInfoOb, @NonNull BaseItemList baseItemList, @NonNull DataAdapter dataAdapter, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "retrieveAvailabilityInfoAndUpdateUI()");
        // category is dereferenced without a check, so it must not be null. The merge changes the
        // objects of baseItemList.get() in place.
        RetrieveAvailabilityInfoTask retrieveAvailabilityInfoTask = new RetrieveAvailabilityInfoTask(category.availability, availabilityInfoOb, baseItemList.get(), dataAdapter);
        retrieveAvailabilityInfoTask.setProgressBar(progressBar);
        retrieveAvailabilityInfoTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner class, so it can call the base class's download and merge methods; it keeps a
     * reference to the outer instance while it runs.
     */
    private class RetrieveAvailabilityInfoTask extends ProgressAsyncTask<Void, Void, Void> {
        private final String TAG = RetrieveAvailabilityInfoTask.class.getSimpleName();
        private final String availabilityUrl;
        /**
         * Held weakly so a finished screen is not kept alive by a running download; the callback
         * is skipped if it has been collected.
         */
        private final WeakReference<AvailabilityInfoCallback> availabilityInfoObWeakref;

        private List<AvailableItem> availableItemList;
        private List<BaseItem> baseItemList;
        private final DataAdapter dataAdapter;

        RetrieveAvailabilityInfoTask(@NonNull String availabilityUrl, @NonNull AvailabilityInfoCallback availabilityInfoOb, List<BaseItem> baseItemList, @NonNull DataAdapter dataAdapter) {
            this.availabilityUrl = availabilityUrl;
            this.availabilityInfoObWeakref = new WeakReference<>(availabilityInfoOb);
            this.baseItemList = baseItemList;
            this.dataAdapter = dataAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");
            availableItemList = retrieveAvailableStatusForItemList(availabilityUrl);
            // Merges only when the download returned a list and there is at least one item;
            // otherwise the items pass through unchanged.
            if (availableItemList != null && !(baseItemList.size() == 0 || availableItemList == null)) {
                baseItemList = mergeAvailableInformations(availableItemList, baseItemList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            M2ALog.d(TAG, "onPostExecute()");
            // Runs even when the download failed, so the database then receives the items
            // unmerged.
            UpdateAvailableInfoOnDatabaseTask.launch(dataAdapter, baseItemList);

            AvailabilityInfoCallback availabilityInfoCallback = availabilityInfoObWeakref.get();
            if (availabilityInfoCallback != null) {
                availabilityInfoCallback.refreshAvailabilityInfoCallback(availabilityUrl, baseItemList);
            }

            super.onPostExecute(aVoid);
        }
    }
}
