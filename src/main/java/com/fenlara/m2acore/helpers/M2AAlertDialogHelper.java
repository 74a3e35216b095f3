package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;

/**
 * Builders of the app's alert dialogs.
 */
public class M2AAlertDialogHelper {

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder getBuilder(Context context, @StyleRes int themeResId) {
        return new AlertDialog.Builder(context, themeResId);
    }

    /**
     * Shows a warning with one OK button, which runs okListener (or only closes the dialog when it
     * is null); a null title shows none.
     */
    public static AlertDialog buildWarningDialog(Activity activity, String msg, String title,
                                                 DialogInterface.OnClickListener okListener,
                                                 DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = getBuilder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        return dialog;
    }
}
