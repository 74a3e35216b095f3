/*
 * Drives one progress indicator through start, percentage and end calls. The target is either an
 * inline ProgressBar or a ProgressDialog hosted by a DialogFragment, and instances come only from
 * the Builder factories. For the dialog target, startProgress must come first: it shows the
 * fragment and captures the dialog that later calls update and dismiss.
 */
package com.fenlara.m2acore.maps;

import android.app.ProgressDialog;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

public class LMOfflineMapProgressDelegate {

    private FragmentManager fragmentManager;
    private DialogFragment progressDialogFragment;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;

    private LMOfflineMapProgressDelegate() {
    }

    @MainThread
    public void startProgress() throws Exception {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The isVisible check keeps a repeated startProgress from showing the fragment twice.
        if (progressDialogFragment != null && !progressDialogFragment.isVisible()) {
            progressDialogFragment.show(fragmentManager, "progressDialog");
            // Runs the show transaction now so that getDialog() returns the created dialog instead
            // of null. The cast needs the fragment to create a ProgressDialog.
            fragmentManager.executePendingTransactions();
            progressDialog = (ProgressDialog) progressDialogFragment.getDialog();
        }
    }

    /**
     * The value is passed through unchanged, so its meaning depends on the indicator's max; with
     * the default max of 100, a value of 40 shows 40%.
     */
    public void setPercentage(int percentage) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percentage);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(percentage);
        }
    }

    /**
     * Hides the bar and dismisses the dialog but leaves both references set.
     */
    public void endProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.dismiss();
        }
    }

    /**
     * Builder
     */

    public static class Builder {

        public static LMOfflineMapProgressDelegate build(View parentView, @IdRes int progressId) {
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();

            // findViewById returns null when the id is absent, and then every progress call does
            // nothing.
            res.progressBar = parentView.findViewById(progressId);

            return res;
        }

        public static LMOfflineMapProgressDelegate build(@NonNull ProgressBar progressBar) {
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();

            res.progressBar = progressBar;

            return res;
        }

        public static LMOfflineMapProgressDelegate build(@NonNull DialogFragment progressDialog, FragmentManager fragmentManager) {
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();

            res.fragmentManager = fragmentManager;
            res.progressDialogFragment = progressDialog;

            return res;
        }
    }

}
