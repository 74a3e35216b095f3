package com.fenlara.lib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages file at the given URL, a JSON array of {"title", "date"} with dates in
 * BaseItem's format, and stores as unread the messages newer than the newest stored one. When any
 * came, "messagePreferences"/"newMessages" is set; the listener is called on the UI thread either
 * way.
 */
public class MessagesCheckTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = MessagesCheckTask.class.getName();
    private final Context context;
    private final MessageListener listener;

    public interface MessageListener {
        void onMessagesChecked();
    }

    public MessagesCheckTask(Context context, MessageListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... urls) {
        M2ALog.d(TAG, "doInBackground()");
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute();
            if (!response.isSuccessful()) {
                M2ALog.w(TAG, "messages not fetched: HTTP " + response.code());
                return null;
            }
            JSONArray messages = new JSONArray(response.body().string());
            DataAdapter dataAdapter = DataAdapter.getInstance(context);
            String lastDate = dataAdapter.getLastMessageDate();
            boolean newMessages = false;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String date = message.getString("date");
                // The dates share one fixed-width format, so they compare as text.
                if (lastDate == null || date.compareTo(lastDate) > 0) {
                    dataAdapter.insertMessage(new Message(message.getString("title"), date, false));
                    newMessages = true;
                }
            }
            if (newMessages) {
                context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).edit().putBoolean("newMessages", true).apply();
            }
        } catch (Exception e) {
            // Offline, a blank URL or a malformed file: nothing is stored.
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onMessagesChecked();
    }
}
