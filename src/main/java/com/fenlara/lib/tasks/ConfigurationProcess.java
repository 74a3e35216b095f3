/*
 * Runs the app's first-time setup as an AsyncTask. On the UI thread it decides whether the
 * database needs initializing. In the background it parses the bundled XML into sets of objects
 * keyed by item-type ordinal, writes plain objects, RSS feeds and itineraries to the database,
 * then downloads audio, icons, a grid background and large images. All work goes through one fixed
 * pool of five threads, and that pool also serves as the termination flag: once it is shut down,
 * retry loops stop and the setup is not finalized. The skip button ends the work early through
 * that flag, and the completion callback fires from onPostExecute.
 */
package com.fenlara.lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.dialogs.AppModeAlertDialog;
import com.fenlara.lib.parsers.FixedXMLParse;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.storage.database.GetDownloadCallable;
import com.fenlara.lib.storage.database.GetItineraryDownloadCallable;
import com.fenlara.lib.storage.database.GetRssDownloadCallable;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.xmlpull.v1.XmlPullParserException;

public class ConfigurationProcess extends AsyncTask<Void, Void, Void> implements TerminableProcess {
    private static final String TAG = ConfigurationProcess.class.getName();
    private static final int NTHREDS = 5;
    /**
     * May be null, in which case completion is not reported to anyone.
     */
    private ConfigurationProcessCompleteCallback callback;

    private DbHelper dbHelper;
    /**
     * Set only in onPreExecute. If the helper cannot be created it stays false, and doInBackground
     * does nothing.
     */
    private boolean isToInitializeDB;
    /**
     * Boxed timestamp set after initialSetup. trackConfigurationTiming unboxes it, so that method
     * must only run after initialization has started.
     */
    private Long startProcessTime;
    /**
     * Keys are ITEM_TYPE ordinals, and each value is the set of parsed entries of that type.
     */
    private M2aMultiMap<Integer, Object> parsedObjectMap;
    /**
     * Assigned on the UI thread by the runnable posted in showOnlineOfflineAlertAndButton, so it
     * can still be null when the background thread reads it.
     */
    private DialogFragment appModeAlertDialog;

    public interface ConfigurationProcessCompleteCallback {
        void configurationIsCompletedCallback();
    }

    /**
     * Held weakly so the running task does not keep a closed screen in memory. get() returns null
     * once the activity is collected.
     */
    private final WeakReference<Activity> activityRef;
    private ThreadPoolExecutor m2a_downloader_thread_pool_executor;
    private final ConfigurationProgressUpdateDelegate progressManager;

    public ConfigurationProcess(Activity activity, ConfigurationProgressUpdateDelegate progressManager, ConfigurationProcessCompleteCallback callback) {
        // The pool must exist before init(), which installs its rejection handler.
        m2a_downloader_thread_pool_executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);
        init();

        this.progressManager = progressManager;
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    private void init() {
        M2ALog.d(TAG,"init()");
        // The fixed pool's queue is unbounded, so rejection only happens after shutdown.
        // DiscardOldestPolicy then drops the task silently instead of throwing
        // RejectedExecutionException, so a late submit after terminate() does not crash the
        // background thread.
        this.m2a_downloader_thread_pool_executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    protected void onPreExecute() {
        M2ALog.d(TAG,"onPreExecute()");
        super.onPreExecute();
        Context m2aApp = M2aApp.getInstance().getApplicationContext();
        if (m2aApp != null) {
            try {
                // Runs on the UI thread before doInBackground. On IOException or a null context,
                // dbHelper may stay null and isToInitializeDB stays false.
                dbHelper = new DbHelper(m2aApp);
                isToInitializeDB = dbHelper.hasToRunInitializzation();
            } catch (IOException e) {
                M2ALog.e(TAG,Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        M2ALog.d(TAG,"doInBackground()");
        Thread.currentThread().setName(TAG);
        // If the db isn't empty we neither parse it nor store it.
        if (isToInitializeDB) {
            // The steps run strictly in order: parse, set the progress maximum, fill the database,
            // then audio, icons, the alert, and large images. Each download step blocks until its
            // batch is finished.
            dbHelper.initialSetup();
            startProcessTime = System.currentTimeMillis();
            try {
                /* The class that parse all the objects needed to fill the db */
                FixedXMLParse fixedXMLParse = FixedXMLParse.Builder.build("xmldata");
                if (fixedXMLParse != null) {
                    // The parser reports its own progress through the same delegate and uses the
                    // database's language.
                    parsedObjectMap = fixedXMLParse.parse(progressManager, dbHelper.getDbLang());
                    if (isToInitializeDB && null != parsedObjectMap && !parsedObjectMap.isEmpty()) {
                        // The maximum comes from the whole parsed map, so the later steps advance
                        // against one shared total.
                        setProgressMaxValue(progressManager, parsedObjectMap);
                        /* Filling the db with the data in the xml files */
                        dbFillingProcess();
                        /* Downloading audio */
                        audioDownloadProcess();
                        /* Downloading icons and big images */
                        imagesDownloadingProcess(parsedObjectMap);
                        /* Dismissing the online/offline mode alert */
                        dismissOnlineOfflineAlert();
                        /* Tracking the total configuration time */
                        trackConfigurationTiming();
                        // If the skip button shut the pool down, setup is not finalized. In that
                        // case hasToRunInitializzation can report true again on the next launch.
                        if (!isTerminating()) {
                            dbHelper.finalizeSetup();
                        }
                    }
                }
            } catch (IOException | XmlPullParserException | DbGenerator.UnsupportedLanguageException e) {
                // Parse and language errors end the setup before finalizeSetup. The task still
                // returns normally, so onPostExecute and the callback still run.
                M2ALog.e(TAG, String.format("Error parsing xml: %s",Log.getStackTraceString(e)));
            }catch (InterruptedException e) {
                M2ALog.e(TAG, String.format("Error downloading media: %s",Log.getStackTraceString(e)));
            }
        }

        return null;
    }

    private void setProgressMaxValue(ConfigurationProgressUpdateDelegate progressManager, M2aMultiMap<Integer, Object> parsedObjectMap) {
        M2ALog.d(TAG,"setProgressMaxValue()");
        progressManager.setMaxProgressFromFixedMap(parsedObjectMap);
    }

    private void audioDownloadProcess() throws InterruptedException {
        M2ALog.d(TAG,"audioDownloadProcess()");
        downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO, this, Media.TYPE_AUDIO);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        M2ALog.d(TAG,"onPostExecute()");
        // The downloads are over: the pool's threads end
        m2a_downloader_thread_pool_executor.shutdown();
        if (callback != null){
            // Called on the UI thread. It is not called when the task is cancelled, because
            // onCancelled runs instead of this method.
            callback.configurationIsCompletedCallback();
        }
    }

    private void trackConfigurationTiming() {
        M2ALog.v(TAG,"trackConfigurationTiming()");
        // Covers parsing, database filling and all downloads. For example, a start at 1000 and an
        // end at 46000 report "45000" milliseconds.
        long configurationTime = System.currentTimeMillis() - startProcessTime;
        M2ALog.d(TAG,String.format("CONFIGURATION TOTAL TIME: %s",configurationTime));
        new M2ATrackersEventBusiness().trackEventWithAllTrackers("[configuration]", "Initial configuration process", "configuration total time", String.valueOf(configurationTime), null);
    }

    private void dismissOnlineOfflineAlert() {
        M2ALog.d(TAG,"dismissOnlineOfflineAlert()");
        /* If the initialization has completed and the user hasn't selected the online/offline mode
         * yet, we dismiss the alert and let the app run automatically on the offline/online mode */
        if (appModeAlertDialog != null && appModeAlertDialog.isVisible() && !M2APreferenceHelper.isInitializationAlertClosed(M2aApp.getInstance())) {
            M2ALog.i(TAG, "2-----The alert cancelling");
            appModeAlertDialog.getDialog().cancel();
        }
    }

    private void imagesDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) {
        M2ALog.d(TAG,"imagesDownloadingProcess()");
        try {
            // Icons come first so the alert and skip button appear while the large images are
            // still downloading. An interruption in either step skips the rest of this method, but
            // doInBackground carries on.
            iconsDownloadingProcess(parsedObjectMap);
            // The weak reference may already be cleared; the cast of null is harmless, and the
            // callee then skips only the alert.
            showOnlineOfflineAlertAndButton((FragmentActivity)activityRef.get());
            bigImagesDownloadingProcess(parsedObjectMap);
        } catch (InterruptedException e) {
            M2ALog.e(TAG,Log.getStackTraceString(e));
        }
    }

    private void bigImagesDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) throws InterruptedException {
        M2ALog.d(TAG,"START to download big images ");
        long startDownloadIconsTime = System.currentTimeMillis();
        // The step text changes only when there are large images; downloadMedia itself returns
        // early when the set is missing.
        if (parsedObjectMap != null && parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal()) != null && !parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal()).isEmpty()) {
            progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_fourth_step));
        }
        downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE, this, Media.TYPE_IMAGE);
        M2ALog.d(TAG, String.format("big images downloaded in: %s ms", System.currentTimeMillis() - startDownloadIconsTime));
    }

    /**
     * Interruption while waiting propagates, and the grid background is then not submitted.
     */
    private void iconsDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) throws InterruptedException {
        M2ALog.d(TAG, "START to download icons ");
        if (parsedObjectMap != null && parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal()) != null && !parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal()).isEmpty()) {
            progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_third_step));
        }
        long startDownloadIconsTime = System.currentTimeMillis();
        downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE, this, Media.TYPE_IMAGE);
        M2ALog.d(TAG, String.format("icons downloaded in: %s ms", System.currentTimeMillis() - startDownloadIconsTime));
        /* We have to download also the grid background image */
        downloadGridBackgroundImage();
    }

    private void downloadGridBackgroundImage() {
        M2ALog.d(TAG,"downloadGridBackgroundImage()");
        if (!isCancelled()) {
            String[] bgImages = M2aApp.getInstance().getResources().getStringArray(R.array.layout_grid_background_images);
            // Only the first entry of the resource array is used, and an empty entry is skipped.
            if (bgImages.length > 0) {
                String bgImage = bgImages[0];
                if (!TextUtils.isEmpty(bgImage)) {
                    // Submitted straight to the pool, not through a completion service, so nobody
                    // waits for it and a retry request is ignored. onPostExecute's shutdown still
                    // lets it finish if it is queued.
                    this.m2a_downloader_thread_pool_executor.submit(new GetDownloadCallable(bgImage, Media.TYPE_IMAGE, 1, progressManager, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE));
                }
            }
        }
    }


    /**
     * Blocks until every download of one item type is done, or until terminableProcess reports
     * shutdown. A fresh completion service per call means take() only sees this batch's futures.
     */
    private void downloadMedia(M2aMultiMap<Integer, Object> parsedObjectMap, FixedXMLProperties.ITEM_TYPE fixedItemtype, TerminableProcess terminableProcess, String mediaType) throws InterruptedException {
        M2ALog.d(TAG,"downloadMedia()");
        /* The parsed map may be missing, and the process may have been cancelled in the meantime */
        if (parsedObjectMap == null || isCancelled()) {
            return;
        }
        HashSet<Object> mediaListToDownload = parsedObjectMap.get(fixedItemtype.ordinal());
        if (mediaListToDownload != null && !mediaListToDownload.isEmpty()) {
            CompletionService<GetDownloadCallable> ecs = new ExecutorCompletionService<>(m2a_downloader_thread_pool_executor);
            ArrayList<Future<GetDownloadCallable>> futureList = launchFutureTask(mediaListToDownload, ecs, mediaType, fixedItemtype);
            checkMediaDownload(futureList, ecs, terminableProcess);
        }
    }


    /**
     * Entries of a media set must be Strings; any other type throws ClassCastException and aborts
     * setup. The list is sized to the set, so it starts with one future per entry.
     */
    @NonNull
    private ArrayList<Future<GetDownloadCallable>> launchFutureTask(HashSet<Object> mediaListToDownload, CompletionService<GetDownloadCallable> ecs, String type, FixedXMLProperties.ITEM_TYPE fixedItemtype) {
        M2ALog.d(TAG,"launchFutureTask()");
        ArrayList<Future<GetDownloadCallable>> futureList = new ArrayList<>(mediaListToDownload.size());
        for (Object o : mediaListToDownload) {
            futureList.add(ecs.submit(new GetDownloadCallable((String) o, type, 1, progressManager, fixedItemtype)));
        }
        return futureList;
    }

    private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futureList, CompletionService<GetDownloadCallable> ecs, TerminableProcess terminableProcess) throws InterruptedException {
        M2ALog.d(TAG,"checkMediaDownload()");
        // Resubmit the downloads that have to be retried
        while (!futureList.isEmpty() && !terminableProcess.isTerminating()) {
            // Futures are removed by identity. For example, if three downloads are submitted and
            // one asks for a single retry, take() is called four times before the list empties.
            Future<GetDownloadCallable> downloadItemBeanFuture = ecs.take();
            futureList.remove(downloadItemBeanFuture);
            try {
                GetDownloadCallable objectToRetry = downloadItemBeanFuture.get();
                if (objectToRetry.isToReTry()) {
                    futureList.add(ecs.submit(objectToRetry));
                }
            } catch (InterruptedException | ExecutionException e) {
                M2ALog.e(TAG,Log.getStackTraceString(e));
            }
        }
    }

    private void showOnlineOfflineAlertAndButton(final FragmentActivity activity) {
        M2ALog.d(TAG,"showOnlineOfflineAlertAndButton()");
        // The dialog must be created on the UI thread. The field is assigned later and
        // asynchronously, not when this method returns. With the screen gone there is no alert.
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               appModeAlertDialog = AppModeAlertDialog.launch(activity.getSupportFragmentManager(), ConfigurationProcess.this);
            }
        });
        progressManager.enableSkipButtonFromThread(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping shuts the pool down. Download loops stop, running tasks are
                // interrupted, and finalizeSetup is skipped, but the AsyncTask itself is not
                // cancelled.
                terminate();
            }
        });
    }


    private void dbFillingProcess() {
        M2ALog.d(TAG,"dbFillingProcess()");
        // The TYPE_DB_OBJECT set is iterated without a null check, so the parser is expected to
        // always supply it.
        HashSet<Object> objectsToStoreOnDB = parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT.ordinal());
        if (dbHelper != null && dbHelper.getWritableDatabase() != null && !isCancelled()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All three stores share one writable handle. RSS tasks finish before itinerary tasks
            // start, because each store call blocks in invokeAll.
            storeObjectListOnDB(objectsToStoreOnDB, db);
            storeRssOnDB(db, parsedObjectMap);
            parseAndStoreItinerariesOnDB(db, parsedObjectMap);
        }
    }

    private void storeObjectListOnDB(HashSet<Object> objectsToStoreOnDB, SQLiteDatabase db) {
        M2ALog.d(TAG,"storeObjectListOnDB()");
        for (Object o : objectsToStoreOnDB) {
            commit(o, db);
        }
    }

    @Override
    public void terminate() {
        M2ALog.d(TAG,"terminate");
        this.m2a_downloader_thread_pool_executor.shutdown();
        this.m2a_downloader_thread_pool_executor.purge();
        // Queued tasks are removed rather than run. A completion-service take() on a batch whose
        // queued tasks were removed would never return, which is why the download loops check
        // isTerminating before taking.
        this.m2a_downloader_thread_pool_executor.shutdownNow();
    }

    @Override
    public boolean isTerminating() {
        M2ALog.d(TAG,"isTerminating()");
        // Also true after onPostExecute or onCancelled shut the pool down, not only after the skip
        // button.
        return m2a_downloader_thread_pool_executor.isShutdown();
    }

    @Override
    protected void onCancelled() {
        M2ALog.d(TAG,"onCancelled()");
        super.onCancelled();
        // Runs on the UI thread after cancel(), once doInBackground returns. The helper is closed
        // here, and no completion callback is sent.
        dbHelper.close();
        m2a_downloader_thread_pool_executor.shutdown();
    }

    private void parseAndStoreItinerariesOnDB(SQLiteDatabase db, M2aMultiMap<Integer, Object> parsedObjectMap) {
        M2ALog.d(TAG,"parseAndStoreItinerariesOnDB()");
        if (!isCancelled()) {
            long startParseOfAllItineraries = System.currentTimeMillis();
            HashSet<Object> itinerariesObList = parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_KML.ordinal());
            if (itinerariesObList != null && !itinerariesObList.isEmpty()) {
                progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_second_step));
                ArrayList<GetItineraryDownloadCallable> itineraryCallableTasks = new ArrayList<>(itinerariesObList.size());
                for (Object itineraryOb : itinerariesObList) {
                    // Every entry of the TYPE_KML set must be a Category; its itinerary and key
                    // feed the task, which writes through the shared handle.
                    Category category = (Category) itineraryOb;
                    itineraryCallableTasks.add(new GetItineraryDownloadCallable(category.itinerary, category.key, db, progressManager));
                }
                try {
                    // Blocks until every itinerary task ends. Failures stay inside the returned
                    // futures and are not inspected, so one bad itinerary does not stop the
                    // others.
                    this.m2a_downloader_thread_pool_executor.invokeAll(itineraryCallableTasks);
                } catch (InterruptedException e) {
                    M2ALog.e(TAG,Log.getStackTraceString(e));
                }
            }
            long endParseOfAllItineraries = System.currentTimeMillis();
            // Logged even when there were no itineraries, giving roughly zero milliseconds.
            M2ALog.d(TAG,String.format("ITINERARY PARSE AND STORE PROCESS completed in %s", endParseOfAllItineraries - startParseOfAllItineraries));
        }
    }

    private void storeRssOnDB(SQLiteDatabase db, M2aMultiMap<Integer, Object> parsedObjectMap) {
        M2ALog.d(TAG,"storeRssOnDB()");
        if (!isCancelled()) {
            HashSet<Object> rssObList = parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_RSS.ordinal());
            if (rssObList != null && !rssObList.isEmpty()) {
                ArrayList<GetRssDownloadCallable> rssCallableTasks = new ArrayList<>(rssObList.size());
                for (Object o : rssObList) {
                    // Each entry must be a Category. Its task uses the shared database handle and
                    // reports progress through the delegate.
                    rssCallableTasks.add(new GetRssDownloadCallable((Category) o, db, progressManager));
                }
                try {
                    // Waits for all RSS tasks before dbFillingProcess moves on to itineraries.
                    // Exceptions from individual tasks are not checked.
                    this.m2a_downloader_thread_pool_executor.invokeAll(rssCallableTasks);
                } catch (InterruptedException e) {
                    M2ALog.e(TAG,Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Same dispatch as the database generator's helper: BaseItem first, then Media, and any other
     * type is ignored.
     */
    private static void commit(Object obj, SQLiteDatabase db) {
        if (obj instanceof BaseItem) {
            ((BaseItem) obj).insert(db);
        } else if (obj instanceof Media) {
            ((Media) obj).insert(db);
        }
    }
}
