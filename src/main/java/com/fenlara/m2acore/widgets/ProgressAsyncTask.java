/*
 * Hides and shows a progress indicator around an AsyncTask run. Before the background work starts
 * it makes the ProgressBar visible or shows the ProgressDialog. After the result arrives it
 * reverses that. The bar wins over the dialog, and the setters must be called before execute(),
 * since onPreExecute reads the fields only once.
 */
package com.fenlara.m2acore.widgets;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public abstract class ProgressAsyncTask<T, J, K> extends AsyncTask<T, J, K> {

    protected ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * If both a bar and a dialog are set, only the bar is used and the dialog is never shown. With
     * neither set, nothing happens.
     */
    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * A subclass that overrides this without calling super leaves the indicator on screen. The
     * result itself is ignored here.
     */
    @Override
    protected void onPostExecute(K result) {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
