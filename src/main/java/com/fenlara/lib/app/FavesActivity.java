package com.fenlara.lib.app;

import android.os.Bundle;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * Favourites tab of the tab-bar app: the favourite items as a list, read again on every return
 * since they are set and unset in the items' pages.
 */
@Deprecated
public class FavesActivity extends GenericListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tabbar_favourites));
    }

    @Override
    public void onResume() {
        super.onResume();
        DbItemsListTask favesTask = new DbItemsListTask(this) {
            @Override
            protected BaseItemList doInBackground(Object... params) {
                return DataAdapter.getInstance(FavesActivity.this).getFaves();
            }
        };
        favesTask.setProgressBar(topBar.progress);
        favesTask.execute();
    }
}
