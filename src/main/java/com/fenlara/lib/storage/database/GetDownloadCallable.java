/*
 * Wraps one media download so an executor can run it and the caller can resubmit the same object.
 * call caches the file through AssetHelper, then sets toReTry when no file exists and a retry is
 * left. The caller reads isToReTry on the instance call returns.
 */
package com.fenlara.lib.storage.database;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Caches one media file of the first-run configuration. A failed download asks to be run again
 * while it has retries left; the progress advances once the file is cached or given up.
 */
public class GetDownloadCallable implements Callable<GetDownloadCallable> {
    private static final String TAG = GetDownloadCallable.class.getName();

    private final String url;
    private final String mediaType;
    /**
     * Mutable because each failed call uses up one retry.
     */
    private int retriesLeft;
    private final ConfigurationProgressUpdateDelegate progressManager;
    private final FixedXMLProperties.ITEM_TYPE itemType;
    private boolean toReTry;

    public GetDownloadCallable(String url, String mediaType, int retries, ConfigurationProgressUpdateDelegate progressManager,
                               FixedXMLProperties.ITEM_TYPE itemType) {
        this.url = url;
        this.mediaType = mediaType;
        this.retriesLeft = retries;
        this.progressManager = progressManager;
        this.itemType = itemType;
    }

    @Override
    public GetDownloadCallable call() {
        File cached = null;
        try {
            // An IOException is only logged, then handled like a null result.
            cached = AssetHelper.getInstance(M2aApp.getInstance()).cacheMediaToFile(url, mediaType);
        } catch (IOException e) {
            M2ALog.w(TAG, String.format("%s %s not cached: %s", itemType, url, e.getMessage()));
        }
        // Post-decrement with short-circuit: success never consumes a retry. With retries 2,
        // failures see 2 and then 1 and retry, and the third sees 0 and gives up, so there are
        // three attempts in all.
        toReTry = (cached == null || !cached.exists()) && retriesLeft-- > 0;
        if (!toReTry) {
            // Progress advances once per file, either when it is cached or when it is given up,
            // never on a retried attempt.
            progressManager.incrementProgressFromThread();
        }
        return this;
    }

    public boolean isToReTry() {
        return toReTry;
    }
}
