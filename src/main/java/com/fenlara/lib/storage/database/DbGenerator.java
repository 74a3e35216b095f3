/*
 * Provides a fixed pool of five threads and acts as a TerminableProcess whose terminating state is
 * simply whether that pool has been shut down. It also has a helper that writes a parsed object
 * into SQLite according to its runtime type, and a loop that drains a completion service and
 * resubmits downloads that ask to be retried. It declares the checked exception used for an
 * unsupported language.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DbGenerator implements TerminableProcess {

    private static final String TAG = DbGenerator.class.getName();

    /**
     * Number of worker threads in the fixed pool, so at most five tasks run at once.
     */
    private static final int NTHREDS = 5;

    Queue<Future> futureQueue = new LinkedList<>();

    Set<Object> downloaded = new HashSet<>();

    private ThreadPoolExecutor m2a_downloader_thread_pool_executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);

    /**
     * Checked exception; callers catch it together with the XML parsing errors.
     */
    public static class UnsupportedLanguageException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnsupportedLanguageException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Dispatches on runtime type. BaseItem is tested first, so an object that is both uses
     * BaseItem's insert. Objects of any other type are skipped without error.
     */
    private static void commit(Object obj, SQLiteDatabase db) {
        if (obj instanceof BaseItem) {
            ((BaseItem) obj).insert(db);
        } else if (obj instanceof Media) {
            ((Media) obj).insert(db);
        }
    }

    /**
     * Loops until every pending future has completed without asking for a retry, or until the pool
     * is shut down. A failed task is logged and dropped, not retried.
     */
    private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futureList, CompletionService<GetDownloadCallable> ecs, TerminableProcess terminableProcess) throws InterruptedException {
        while (!futureList.isEmpty() && !terminableProcess.isTerminating()) {
            // Blocks until some task submitted through this completion service finishes. Only
            // futures from this service can be returned.
            Future<GetDownloadCallable> downloadItemBeanFuture = ecs.take();
            futureList.remove(downloadItemBeanFuture);
            try {
                GetDownloadCallable objectToRetry = downloadItemBeanFuture.get();
                // The same callable is resubmitted, and its new future replaces the old one in the
                // list. The loop therefore runs once more per retry.
                if (objectToRetry.isToReTry())
                    futureList.add(ecs.submit(objectToRetry));
            } catch (InterruptedException | ExecutionException e) {
                M2ALog.e(TAG,Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void terminate() {
        M2ALog.d(TAG, "terminate");
        // shutdown stops new submissions, and purge clears cancelled tasks from the queue.
        // shutdownNow then drains whatever is still queued and interrupts the running workers.
        this.m2a_downloader_thread_pool_executor.shutdown();
        this.m2a_downloader_thread_pool_executor.purge();
        this.m2a_downloader_thread_pool_executor.shutdownNow();
    }

    @Override
    public boolean isTerminating() {
        // Becomes true at the first shutdown call, even while tasks are still running.
        return m2a_downloader_thread_pool_executor.isShutdown();
    }
}
