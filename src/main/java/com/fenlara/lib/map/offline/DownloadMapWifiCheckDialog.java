/*
 * A DialogFragment shows a titled warning with the description given to newInstance and two
 * buttons, start and cancel. The caller creates it with newInstance and sets both listeners before
 * showing it. onCreateDialog wires the click listener to both buttons, and onCancel passes back
 * presses and outside touches on to the cancel listener.
 */
package com.fenlara.lib.map.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

/**
 * Asks before an offline map download while the device is not on Wi-Fi. Both buttons go to the
 * click listener, which tells them apart by which; closing the dialog otherwise goes to the
 * cancel listener.
 */
public class DownloadMapWifiCheckDialog extends DialogFragment {

    private static final String ARG_DESCRIPTION = "description";

    /**
     * Neither listener is kept in the arguments, so both are null after recreation. With a null
     * click listener the buttons only dismiss the dialog.
     */
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    public static DownloadMapWifiCheckDialog newInstance(String description) {
        DownloadMapWifiCheckDialog dialog = new DownloadMapWifiCheckDialog();
        // The description goes in the arguments so it survives recreation, unlike the listeners.
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        dialog.setArguments(args);
        return dialog;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.dialog_wifi_check_title)
                .setMessage(getArguments().getString(ARG_DESCRIPTION))
                .setPositiveButton(R.string.dialog_downloader_offline_map_start, clickListener)
                .setNegativeButton(R.string.dialog_downloader_offline_map_cancel, clickListener)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional. Button presses do not arrive here, only cancels.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
