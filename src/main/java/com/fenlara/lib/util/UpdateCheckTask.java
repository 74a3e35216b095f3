/*
 * Fetches a JSON summary on a background thread from the URL in the summary_url string resource.
 * It compares the summary's android.latestBuild value with the installed versionCode. It then
 * calls exactly one subclass hook, onUpdate or onNoUpdate, on the main thread. The context is held
 * weakly so the task does not keep it alive. A lost context, a blank URL, no network or any failed
 * request or parse ends in onNoUpdate.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class UpdateCheckTask<C extends Context> extends AsyncTask<Void, Void, JSONObject> {

    private final String TAG = UpdateCheckTask.class.getName();

    private WeakReference<C> weakContext;

    public UpdateCheckTask(C context) {
        weakContext = new WeakReference<>(context);
    }

    protected abstract void onNoUpdate();

    protected abstract void onUpdate();

    @Override
    protected JSONObject doInBackground(Void... voids) {

        // The result stays null when the context is gone, the device is offline or the URL is
        // blank. onPostExecute reads null as no update.
        JSONObject obj = null;
        if (weakContext.get() != null) {
            String sUrl = weakContext.get().getString(R.string.summary_url);

            if (NetworkHelper.isOnline() && sUrl != null && ! sUrl.trim().isEmpty()) {

                try {

                    // The object is set to empty before the request. Any failure below, including
                    // a non-success status, therefore returns an empty object rather than null.
                    // onPostExecute then finds no "android" key and reports no update.
                    obj = new JSONObject();

                    OkHttpClient client = new OkHttpClient();
                    // Connecting and reading each time out after 10 seconds; a timeout throws and
                    // is caught below.
                    client.setConnectTimeout(10000L, TimeUnit.MILLISECONDS);
                    client.setReadTimeout(10000L, TimeUnit.MILLISECONDS);

                    Request request = new Request.Builder()

                            .url(sUrl)
                            .build();

                    Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {

                        InputStream is = response.body().byteStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader buffer = new BufferedReader(isr, 2048);
                        StringBuilder res = new StringBuilder();


                        String s;
                        try {
                            while ((s = buffer.readLine()) != null) {
                                res.append(s);

                            }
                            obj = new JSONObject(res.toString());
                        } finally {
                            is.close();
                            isr.close();
                            buffer.close();
                        }
                    } else {
                        // On a non-success status the body is closed unread, which releases the
                        // connection.
                        response.body().close();
                    }

                } catch (Exception e) {
                    M2ALog.e(TAG, "Error getting summary.json:   " + android.util.Log.getStackTraceString(e));
                }
            }
        }
        return obj;

    }

    /**
     * Checks if the local version is older than the server version
     */
    @Override
    protected void onPostExecute(JSONObject obj) {

        // These defaults make the comparison false when data is missing. With a null result or a
        // lost context, 0 is compared with MAX_VALUE. If the package lookup fails, curVersion
        // stays MAX_VALUE, which no build number can exceed.
        int curVersion = Integer.MAX_VALUE;
        int newVersion = 0;

        if (obj != null && weakContext.get() != null) {
            try {
                curVersion = weakContext.get().getPackageManager().getPackageInfo(weakContext.get().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // can be ignored
            }

            // Starting from the installed version means a missing or unparsable latestBuild
            // compares equal and gives no update. Example: installed 41 and latestBuild 42 calls
            // onUpdate; latestBuild 41 or 40 calls onNoUpdate.
            newVersion = curVersion;
            try {
                newVersion = obj.getJSONObject("android").getInt("latestBuild");

            } catch (Exception e) {
                M2ALog.w(TAG, "Cannot parse the update code: " + e.getLocalizedMessage());
            }
        }

        boolean updateExists = false;
        if (newVersion > curVersion) {
            updateExists = true;
        }

        if (updateExists) {
            onUpdate();
        } else {
            onNoUpdate();
        }

    }

    public WeakReference<C> getWeakContext() {
        return weakContext;
    }

    public void setWeakContext(WeakReference<C> weakContext) {
        this.weakContext = weakContext;
    }
}
