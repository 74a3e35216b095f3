/*
 * Loads the RSS list of one category in the background and reuses the parent's callback delivery.
 * Unlike the parent, params[0] is a Category object rather than a key, and no sort order is read.
 */
package com.fenlara.lib.tasks.database_tasks;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * RSS specific version of {@link DbItemsListTask}.
 */
public class RssDbItemsListTask extends DbItemsListTask {

    private static final String TAG = RssDbItemsListTask.class.getName();


    public RssDbItemsListTask(DatabaseRetrieverCallbackI callback) {
        super(callback);
    }

    @Override
    protected
    BaseItemList doInBackground(Object... params) {
        M2ALog.d(TAG, "doInBackground()");

        Thread.currentThread().setName(TAG);

        // Set on the inherited field so the parent's onPostExecute reports this category together
        // with the list.
        category = (Category) params[0];

        M2aApp context = M2aApp.getInstance();

        BaseItemList list = null;
        // Without an application instance the task returns null, and the callback gets a null
        // list.
        if (context != null) {
            list = DataAdapter.getInstance(context).getRssList(category);
        }

        return list;
    }
}
