/*
 * Shows a non-cancellable prompt asking whether to download the offline map, and sends the user's
 * choice to the offline map controller fragment. newInstance stores that controller as the
 * dialog's target fragment, onAttach reads it back into a field, and the two button listeners act
 * through that field. Both buttons record a tracker event. When the controller is present, each
 * button also saves a preference saying the popup has been shown. The dialog icon is the download
 * drawable laid over an oval filled with the activity's accent colour.
 */
package com.fenlara.lib.map.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Offline map download dialog interface
 */
public class DownloadMapDialog extends DialogFragment {

    private static final int TARGET_FRAG_REQUEST_CODE = 123;
    private static final String TAG = DownloadMapDialog.class.getName();

    /**
     * Set in onAttach and null when no target fragment was given. In that case the positive button
     * does nothing, and the negative button only logs and tracks.
     */
    private LMMapOfflineControllerFragment offlineMapFragment;

    /**
     * Create a new instance of DialogFragment for the offline map download.
     *
     * @return new instance of DialogFragment
     */
    public static DownloadMapDialog newInstance(@NonNull LMMapOfflineControllerFragment targetFragment) {
        DownloadMapDialog dialog = new DownloadMapDialog();
        // Keeping the controller as the target fragment, not as a constructor argument, lets the
        // fragment manager restore the link when the dialog is recreated; onAttach then reads it
        // again.
        dialog.setTargetFragment(targetFragment, TARGET_FRAG_REQUEST_CODE);
        return dialog;
    }

    /**
     * New interface to handle different behavior when dialog button were pressed
     */
    public interface DownloadRegionDialogListener {
        /**
         * Method to pass region name to parent fragment
         *
         * @param regionName name of offline region
         */
        void onDownloadRegionDialogPositiveClick(String regionName);
    }

    // Request the current offline map controller fragment
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() != null) {
            // The cast throws ClassCastException if the target fragment is any other type, so
            // callers must go through newInstance with a controller.
            offlineMapFragment = (LMMapOfflineControllerFragment) getTargetFragment();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the {@link AlertDialog.Builder} class for convenient dialog construction
        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme);

        // The icon is built before the builder chain because setIcon needs a finished drawable.
        LayerDrawable popupIcon = getPopupIcon();

        // Because of setCancelable(false), back presses and outside taps do not close the dialog,
        // so the user leaves it through one of the two buttons.
        builder.setTitle(getString(R.string.dialog_downloader_offline_map))
                .setIcon(popupIcon)
                .setCancelable(false)
                .setMessage(getString(R.string.dialog_downloader_offline_map_msg))
                .setPositiveButton(getString(R.string.dialog_downloader_offline_map_start),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Start the download on the offline map fragment
                                if (offlineMapFragment != null) {
                                    // The download is started before the event is tracked and the
                                    // popup is flagged as shown, so the flag is only saved once
                                    // the controller has been asked to download.
                                    offlineMapFragment.startMapDownload();
                                    new M2ATrackersEventBusiness().trackOfflineMapStartDownloadAction();
                                    // Store status that dialog has already displayed
                                    M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(
                                            M2aApp.getInstance().getBaseContext(), true);
                                }
                            }
                        })
                .setNegativeButton(R.string.dialog_downloader_offline_map_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logging and tracking happen even without a controller; only
                                // restoring the download button and saving the flag depend on it.
                                M2ALog.d(TAG, "Download offline map cancelled.");
                                new M2ATrackersEventBusiness().trackOfflineMapNoDownloadAction();
                                if (offlineMapFragment != null) {
                                    // Showing the download button again gives the user a way to
                                    // start the download later, after declining here.
                                    offlineMapFragment.showDownloadMapButton();
                                    // Store status that dialog has already displayed
                                    M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(
                                            M2aApp.getInstance().getBaseContext(), true);
                                }
                            }
                        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @NonNull
    private LayerDrawable getPopupIcon() {
        Drawable drawableDownload = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dialog_offlinemap, null);

        // The oval has no bounds of its own; inside the LayerDrawable it takes the bounds of the
        // whole icon.
        ShapeDrawable drawableColor = new ShapeDrawable(new OvalShape());
        int fetchAccentColor = GraphicUtils.fetchAccentColor(getActivity());
        drawableColor.getPaint().setColor(fetchAccentColor);

        // Layer 0 is drawn first, so the coloured oval sits behind the download icon; reversing
        // the order would hide the icon.
        Drawable[] downloadLayers = new Drawable[2];
        downloadLayers[0] = drawableColor;
        downloadLayers[1] = drawableDownload;

        return new LayerDrawable(downloadLayers);
    }
}
