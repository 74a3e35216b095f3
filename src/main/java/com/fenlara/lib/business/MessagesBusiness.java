/*
 * Loads the stored messages off the main thread and hands them to a caller's callback, starts a
 * remote check for new messages, and marks every stored message as read. retrieve builds a
 * RetrieveMessageListTask, which reads all messages from the DataAdapter in doInBackground and
 * passes the list to the callback in onPostExecute. setAllMessagesAsReaded updates the database
 * and then clears the "newMessages" flag in the "messagePreferences" preferences on its own
 * thread. No state is kept between calls.
 */
package com.fenlara.lib.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ProgressBar;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

import java.util.List;

public class MessagesBusiness {

    private final static String TAG = MessagesBusiness.class.getName();

    public void retrieve(Context context, @NonNull OnMessageListRetrievingCallback onMessageListRetrievingCallback, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "retrieve()");
        // With a null context nothing starts and the callback is never called, so callers waiting
        // on it get no answer.
        if (context != null)
        {
            RetrieveMessageListTask retrieveMessageListTask = new RetrieveMessageListTask(context,onMessageListRetrievingCallback);
            retrieveMessageListTask.setProgressBar(progressBar);
            // Runs on the shared pool executor rather than the default serial queue, so it does
            // not wait behind other tasks started with plain execute.
            retrieveMessageListTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
        }
    }

    public interface OnMessageListRetrievingCallback{
        void onMessageListRetrievingCallback(List<Message> messageList);
    }

    /**
     * Static nested, so it holds no reference to a MessagesBusiness instance; it holds the context
     * strongly until the task ends.
     */
    private static class RetrieveMessageListTask extends ProgressAsyncTask<Void,Void,Void> {
        private final static String TAG = RetrieveMessageListTask.class.getName();
        private final Context context;
        private final OnMessageListRetrievingCallback onMessageListRetrievingCallback;
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute, which the
         * AsyncTask lifecycle runs afterwards on the main thread.
         */
        private List<Message> messageList;

        public RetrieveMessageListTask(@NonNull Context context, @NonNull OnMessageListRetrievingCallback onMessageListRetrievingCallback){
            this.onMessageListRetrievingCallback = onMessageListRetrievingCallback;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");
            messageList = getMessageList(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            M2ALog.d(TAG, "onPostExecute()");
            onMessageListRetrievingCallback.onMessageListRetrievingCallback(messageList);
        }

        /**
         * Returns null for a null context, otherwise whatever the DataAdapter's getAllMessages
         * returns; it runs on the calling thread, which here is the worker.
         */
        public List<Message> getMessageList(Context context) {
            M2ALog.d(TAG, "getMessageList()");
            List<Message> allMessages = null;
            if (context != null)
                allMessages = DataAdapter.getInstance(context).getAllMessages();
            return allMessages;
        }
    }


    public void checkForMessages(Context context){
        // The context must not be null: unlike retrieve, there is no check before it is used.
        String messagesUrl = context.getResources().getString(R.string.messages_url);

        // The URL is the single argument to execute, and the completion callback is empty, so the
        // caller is not told when the check ends.
        new MessagesCheckTask(context, new MessagesCheckTask.MessageListener() {

            @Override
            public void onMessagesChecked() {

            }
        }).execute(messagesUrl);
    }

    @SuppressLint("CommitPrefEdits")
    public void setAllMessagesAsReaded(final Context context){
        M2ALog.d(TAG, "setAllMessagesAsReaded()");
        // A plain thread keeps the database write and the synchronous commit off the caller's
        // thread; there is no callback, so callers cannot tell when it has finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (context != null)
                    {
                        // The database is updated before the flag; if that call throws, the catch
                        // skips the preference write and "newMessages" keeps its old value.
                        DataAdapter.getInstance(context).setAllMessagesRead();
                        SharedPreferences pref = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
                        pref.edit().putBoolean("newMessages", false).commit();
                    }
                } catch (Exception e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
        thread.start();
    }

}
