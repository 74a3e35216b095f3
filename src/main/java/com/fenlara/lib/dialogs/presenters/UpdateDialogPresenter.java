/*
 * Holds the click listener for the update dialog's store button, which opens this app's own
 * listing.
 */
package com.fenlara.lib.dialogs.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Actions of the update dialog.
 */
public class UpdateDialogPresenter {
    private static final String TAG = UpdateDialogPresenter.class.getName();

    /**
     * Opens the app's page in the store app, or the store's web page when no app handles
     * market: links.
     */
    public static class OnClickGotoStoreDialogListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        public OnClickGotoStoreDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both links below name the app by the package name of the running app.
            String packageName = activity.getPackageName();
            try {
                // The market: scheme is tried first so that an installed store app opens. If no
                // activity resolves it, startActivity throws ActivityNotFoundException, and the
                // catch falls back to the web listing for the same package name.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                M2ALog.d(TAG, "No store app: " + e.getMessage());
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
