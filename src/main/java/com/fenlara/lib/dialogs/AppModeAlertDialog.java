/*
 * A DialogFragment asks for the guide's run mode and saves the answer in preferences. launch
 * creates the fragment, gives it the process to stop, and shows it under TAG. onCreateDialog
 * inflates the message layout and builds the alert around it, and onCreateView returns that same
 * view. Both buttons record that the alert has been answered. The online button also records the
 * initialization as skipped and terminates the process, while the offline button records it as not
 * skipped and leaves the process running.
 */
package com.fenlara.lib.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

/**
 * Asks, while the first run downloads the big images, whether the guide runs online (images load
 * when shown, so the downloads stop) or offline (every image is downloaded now). Its message is
 * the fragment's view, so the fragment is visible while the alert shows.
 */
public class AppModeAlertDialog extends DialogFragment {
    private static final String TAG = AppModeAlertDialog.class.getName();

    /**
     * Set only by launch and never put in the arguments, so a fragment the system recreates holds
     * null here.
     */
    private TerminableProcess process;
    private View message;

    public static DialogFragment launch(FragmentManager fragmentManager, TerminableProcess process) {
        AppModeAlertDialog dialog = new AppModeAlertDialog();
        dialog.process = process;
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the alert holds it. onCreateView returns this field, so
        // it relies on this method having run first.
        message = getActivity().getLayoutInflater().inflate(R.layout.app_mode_dialog, null);
        return M2AAlertDialogHelper.getBuilder(getActivity())
                .setTitle(R.string.app_mode_title)
                .setView(message)
                .setPositiveButton(R.string.app_mode_online, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2APreferenceHelper.saveInitializationAsSkipped(getContext(), true);
                        M2APreferenceHelper.setInitializzationAlertState(getContext(), true);
                        // Null after recreation, or when launch was given none; the preferences
                        // are still saved.
                        if (process != null) {
                            process.terminate();
                        }
                    }
                })
                .setNegativeButton(R.string.app_mode_offline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2APreferenceHelper.saveInitializationAsSkipped(getContext(), false);
                        M2APreferenceHelper.setInitializzationAlertState(getContext(), true);
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return message;
    }
}
