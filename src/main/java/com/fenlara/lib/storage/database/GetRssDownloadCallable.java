/*
 * Lets the first-run configuration run an RSS refresh on its executor. call hands the category and
 * the shared database to RSSAdapter.refreshIfNeeded, then advances the progress counter once.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;

import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.RSSAdapter;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;

import java.util.concurrent.Callable;

/**
 * Fetches an RSS category's feed at first run and stores its entries.
 */
public class GetRssDownloadCallable implements Callable<Void> {
    private final Category category;
    private final SQLiteDatabase db;
    private final ConfigurationProgressUpdateDelegate progressManager;

    public GetRssDownloadCallable(Category category, SQLiteDatabase db, ConfigurationProgressUpdateDelegate progressManager) {
        this.category = category;
        this.db = db;
        this.progressManager = progressManager;
    }

    @Override
    public Void call() {
        // Whether anything is fetched is decided inside refreshIfNeeded. Progress advances after
        // it returns in every case.
        RSSAdapter.refreshIfNeeded(category, db);
        progressManager.incrementProgressFromThread();
        return null;
    }
}
