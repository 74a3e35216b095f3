/*
 * Loads a category and its sorted items off the main thread and hands both to a listener.
 * doInBackground asks the shared DataAdapter for a category/items pair, keeps the category in a
 * field and returns the items. onPostExecute then passes that field and the returned list to the
 * callback. The callback is held weakly, so a listener that has already been collected simply gets
 * nothing.
 */
package com.fenlara.lib.tasks.database_tasks;

import android.support.v4.util.Pair;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

import java.lang.ref.WeakReference;

/*
 * Retrieve database information
 */
public class DbItemsListTask extends ProgressAsyncTask {
    private static final String TAG = DbItemsListTask.class.getName();

    /**
     * Held weakly so a running task does not keep the listener alive; callers must keep their own
     * strong reference to it.
     */
    private final WeakReference<DatabaseRetrieverCallbackI> callbackRef;
    private DataAdapter dataAdapter = null;
    /**
     * Written in doInBackground and read in onPostExecute; protected so subclasses can set it as
     * well.
     */
    protected Category category = null;

    public DbItemsListTask(DatabaseRetrieverCallbackI callback) {
        callbackRef = new WeakReference<>(callback);
        dataAdapter = DataAdapter.getInstance(M2aApp.getInstance());
    }

    @Override
    protected
    BaseItemList doInBackground(Object... params) {
        M2ALog.d(TAG, "doInBackground()");

        Thread.currentThread().setName(TAG);

        // params[0] must be the String category key and params[1] the Integer sort order; other
        // types throw ClassCastException.
        String categoryKey = (String) params[0];
        Integer sortOrder = (Integer) params[1];

        Pair<Category, BaseItemList> categoryBaseItemListPair = dataAdapter.retrieveAndSortBaseItemsFromDB(categoryKey, sortOrder);
        category = categoryBaseItemListPair.first;

        return categoryBaseItemListPair.second;
    }

    @Override
    protected void onPostExecute(Object list) {
        M2ALog.d(TAG, "onPostExecute()");

        super.onPostExecute(list);

        BaseItemList baseItems = (BaseItemList) list;

        DatabaseRetrieverCallbackI callback = callbackRef.get();
        if(callback != null) {
            callback.onDatabaseItemsRetrieved(category, baseItems);
        }
    }

    public interface DatabaseRetrieverCallbackI {
        void onDatabaseItemsRetrieved(Category category, BaseItemList baseItems);
    }
}
