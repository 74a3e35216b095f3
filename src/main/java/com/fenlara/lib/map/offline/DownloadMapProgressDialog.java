/*
 * Shows a non-cancellable horizontal progress dialog while the offline map downloads. The
 * controller fragment is stored as the target fragment by newInstance and read back in onAttach,
 * as in the download prompt. Its only button stops the download, restores the download button, and
 * clears the flag that marks the download popup as shown.
 */
package com.fenlara.lib.map.offline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Offline map download progress dialog interface.
 */
public class DownloadMapProgressDialog extends DialogFragment {

    private static final int TARGET_FRAG_REQUEST_CODE = 123;

    private LMMapOfflineControllerFragment offlineMapFragment;

    /**
     * Create a new instance of DialogFragment class
     *
     * @return new instance of DialogFragment
     */
    public static DownloadMapProgressDialog newInstance(@NonNull LMMapOfflineControllerFragment targetFragment) {
        DownloadMapProgressDialog dialog = new DownloadMapProgressDialog();
        dialog.setTargetFragment(targetFragment, TARGET_FRAG_REQUEST_CODE);
        return dialog;
    }

    // Request the current offline map controller fragment
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() != null) {
            // The field is left null when no target was set, and the cancel listener calls it
            // without a check, so the dialog must be created through newInstance.
            offlineMapFragment = (LMMapOfflineControllerFragment) getTargetFragment();
        }
    }

    @Override
    @NonNull
    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.M2ADialogTheme);
        dialog.setTitle(getActivity().getString(R.string.dialog_progress_offline_map_title));
        dialog.setMessage(getActivity().getString(R.string.dialog_progress_offline_map_desc));
        // Set dialog param
        dialog.setCancelable(false);
        // The horizontal style draws a determinate bar rather than a spinner.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Set Cancel button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getActivity().getString(R.string.dialog_progress_offline_map_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Track offline map cancel stop download action
                        new M2ATrackersEventBusiness().trackOfflineMapStopDownloadAction();
                        // The download is stopped before the download button is shown again, so
                        // the button only reappears once no download is running.
                        offlineMapFragment.stopMapDownload();
                        offlineMapFragment.showDownloadMapButton();
                        // Save status of offline map download popup
                        M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(getContext(), false);
                    }
                });
        return dialog;
    }
}
