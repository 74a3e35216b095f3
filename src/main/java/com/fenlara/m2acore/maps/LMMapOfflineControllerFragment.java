package com.fenlara.m2acore.maps;

/**
 * Base for map fragments that can download their region for offline use. The download dialogs
 * drive it through these calls.
 */
public abstract class LMMapOfflineControllerFragment extends LMMapControllerFragment {

    public abstract void startMapDownload();

    public abstract void stopMapDownload();

    public abstract void showDownloadMapButton();
}
