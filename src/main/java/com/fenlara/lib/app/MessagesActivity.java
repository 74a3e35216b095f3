package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.fenlara.lib.business.MessagesBusiness;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.presenters.MessagesPresenter;

import java.util.List;

/**
 * Inbox of the tab-bar app (its tab, and the messages button of the home list): the messages,
 * read and unread; leaving it marks them all read.
 */
@Deprecated
public class MessagesActivity extends Activity implements MessagesBusiness.OnMessageListRetrievingCallback {

    private final MessagesBusiness messagesBusiness = new MessagesBusiness();
    private MessagesPresenter messagesPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagesPresenter = new MessagesPresenter.Builder().build(this, null);
        setContentView(messagesPresenter.mainView);
        messagesBusiness.retrieve(this, this, messagesPresenter.progressBar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        messagesBusiness.setAllMessagesAsReaded(this);
    }

    @Override
    public void onMessageListRetrievingCallback(List<Message> messageList) {
        messagesPresenter.fillGraphicStructures(this, messageList);
    }
}
