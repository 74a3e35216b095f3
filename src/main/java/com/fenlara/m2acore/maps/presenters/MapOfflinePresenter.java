/*
 * Extends MapPresenter, so an implementation can be handed out wherever MapPresenterRecoverable
 * supplies a presenter, with the offline download dialogs and buttons on top.
 */
package com.fenlara.m2acore.maps.presenters;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Presenter of a map screen that offers the offline map download: its buttons and dialogs.
 */
public interface MapOfflinePresenter extends MapPresenter {

    void initMapDownloadStructures(FragmentActivity activity);

    void showDialogToDownloadOfflineMap(LMMapOfflineControllerFragment lmMapOfflineControllerFragment, FragmentManager fragManager);

    /**
     * Takes the description and both listeners, so the caller decides what happens on confirm and
     * on cancel.
     */
    void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager, String description, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener);

    /**
     * Returns the DialogFragment instead of only showing it, so the caller keeps a handle on it.
     */
    DialogFragment buildOfflineMapProgressDialog(LMMapOfflineControllerFragment lmMapOfflineControllerFragment, FragmentManager fragManager);

    View getDownloadButton();

    View getCenterOfflineMapButton();
}
