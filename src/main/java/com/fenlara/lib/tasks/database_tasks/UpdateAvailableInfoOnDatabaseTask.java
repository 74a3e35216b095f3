/*
 * Writes a list of items back through a DataAdapter on a background thread. The constructor is
 * private, so launch is the only way in. It builds a task and calls execute(), which runs the task
 * on AsyncTask's default executor, and the task reports no result and has no callback.
 */
package com.fenlara.lib.tasks.database_tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.List;

/**
 * Background task to update BaseItems
 */
public class UpdateAvailableInfoOnDatabaseTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = UpdateAvailableInfoOnDatabaseTask.class.getName();

    private DataAdapter dataAdapter;
    private List<BaseItem> baseItemList;

    private UpdateAvailableInfoOnDatabaseTask(@NonNull DataAdapter dataAdapter,
                                              @NonNull List<BaseItem> baseItemList) {
        this.dataAdapter = dataAdapter;
        this.baseItemList = baseItemList;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        M2ALog.d(TAG, "doInBackground()");

        Thread.currentThread().setName(TAG);

        // Runs on a worker thread with the same list object the caller passed in, so the caller
        // should not change that list while the task runs.
        dataAdapter.updateItems(baseItemList);

        return null;
    }

    public static void launch(@NonNull DataAdapter dataAdapter,
                              @NonNull List<BaseItem> baseItemList) {
        M2ALog.d(TAG, "launch()");

        new UpdateAvailableInfoOnDatabaseTask(dataAdapter, baseItemList).execute();
    }


}
