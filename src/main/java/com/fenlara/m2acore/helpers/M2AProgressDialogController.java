/*
 * Wraps one ProgressDialog, created for an activity with the library's wait message, behind show,
 * hide and toggle. Show and hide check isShowing first, so repeated calls do nothing extra, while
 * toggle flips the current state.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import com.fenlara.m2acore.R;

import java.lang.ref.WeakReference;

/**
 * Progress dialog wrapper for an Activity.
 */
public class M2AProgressDialogController {

    private ProgressDialog progressBar;

    public M2AProgressDialogController(@NonNull Activity activity) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // The weak reference is read back at once, so the dialog is created with the activity
        // itself.
        progressBar = new ProgressDialog(activityWeakReference.get());
        progressBar.setMessage(activity.getString(R.string.wait));
    }

    public void show() {
        if (progressBar != null) {
            if (!progressBar.isShowing()) {
                progressBar.show();
            }
        } else {
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
        }
    }

    public void hide() {
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } else {
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
        }
    }

    /**
     * Shows the dialog if it is hidden and dismisses it if it is showing; for example, two calls
     * in a row return it to its first state.
     */
    public void toggle() {
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            } else {
                progressBar.show();
            }
        } else {
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
        }
    }
}
