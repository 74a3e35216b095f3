package com.fenlara.m2acore.maps;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.business.MapRegionDownloadTask;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import java.io.File;

/**
 * Base for map fragments that can download their region for offline use. The download dialogs
 * drive it through these calls, and it reaches the map screen's buttons and dialogs through the
 * MapOfflinePresenter of its host. The region is the map style's region bounds, from zoom 0 up
 * to its maximumZoom, kept as tiles in the app's files folder OFFLINE_MAP_FOLDER, which the
 * subclass shows on its map.
 */
public abstract class LMMapOfflineControllerFragment extends LMMapControllerFragment {

    private static final String TAG = LMMapOfflineControllerFragment.class.getName();
    private static final String OFFLINE_MAP_FOLDER = "offline_map";

    @Nullable
    private MapRegionDownloadTask downloadTask;

    /**
     * Until the region is downloaded, the download dialog opens by itself as long as it has not
     * been answered (stopping a download makes it unanswered again).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && !M2APreferenceHelper.isOfflineMapDownloaded(getContext())
                && !M2APreferenceHelper.isOfflineMapDownloadPopupShowed(getContext())) {
            retrieveMapOfflinePresenter().showDialogToDownloadOfflineMap(this, getFragmentManager());
        }
    }

    /**
     * Each new view of a downloaded map shows the region.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (M2APreferenceHelper.isOfflineMapDownloaded(getContext())) {
            showOfflineRegion(new File(getContext().getFilesDir(), OFFLINE_MAP_FOLDER));
        }
    }

    /**
     * Shows the tiles stored in the folder, as folder/z/x/y.png, on the map. Called once the map's
     * view and its children exist.
     */
    protected abstract void showOfflineRegion(File folder);

    /**
     * Off Wi-Fi the user is asked first; declining brings the download button back.
     */
    public void startMapDownload() {
        M2ALog.d(TAG, "startMapDownload()");
        if (M2ANetworkHelper.isOnline(getContext(), ConnectivityManager.TYPE_WIFI)) {
            downloadRegion();
            return;
        }
        retrieveMapOfflinePresenter().showWifiAlertToDownloadOfflineMap(getFragmentManager(), getString(R.string.dialog_wifi_check_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            downloadRegion();
                        } else {
                            showDownloadMapButton();
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showDownloadMapButton();
                    }
                });
    }

    /**
     * The progress dialog's stop button calls this; a stopped download is not recorded.
     */
    public void stopMapDownload() {
        M2ALog.d(TAG, "stopMapDownload()");
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    public void showDownloadMapButton() {
        retrieveMapOfflinePresenter().getDownloadButton().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the download button and shows the progress dialog while the tiles download. A
     * finished download is recorded, keeps the button hidden and is shown on the map if its view
     * is still there; a failed one brings the button back.
     */
    private void downloadRegion() {
        M2ALog.d(TAG, "downloadRegion()");
        final MapOfflinePresenter presenter = retrieveMapOfflinePresenter();
        final Context appContext = getContext().getApplicationContext();
        final File folder = new File(appContext.getFilesDir(), OFFLINE_MAP_FOLDER);
        final LMOfflineMapProgressDelegate progress = LMOfflineMapProgressDelegate.Builder.build(
                presenter.buildOfflineMapProgressDialog(this, getFragmentManager()), getFragmentManager());
        LMMapStyle style = LMMapStyle.Builder.build(mapStyleJson);
        presenter.getDownloadButton().setVisibility(View.GONE);

        downloadTask = new MapRegionDownloadTask(getString(R.string.offline_map_tiles_url),
                folder, style.getRegionBounds(),
                Integer.parseInt(style.getMaximumZoom())) {
            @Override
            protected void onProgressUpdate(Integer... percentage) {
                progress.setPercentage(percentage[0]);
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                downloadTask = null;
                progress.endProgress();
                M2APreferenceHelper.saveOfflineMapIsDownloaded(appContext, downloaded);
                presenter.getDownloadButton().setVisibility(downloaded ? View.GONE : View.VISIBLE);
                if (downloaded && getView() != null) {
                    showOfflineRegion(folder);
                }
            }
        };
        try {
            progress.startProgress();
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The presenter of the host that recovers it: the activity, else the parent fragment.
     */
    private MapOfflinePresenter retrieveMapOfflinePresenter() {
        Object host = getActivity() instanceof MapPresenterRecoverable ? getActivity() : getParentFragment();
        return (MapOfflinePresenter) ((MapPresenterRecoverable) host).getMapPresenter();
    }
}
