/*
 * Shows the message list. onCreateView builds the presenter and its view, onActivityCreated asks
 * MessagesBusiness to load the messages with the presenter's progress bar, and the callback hands
 * the list to the presenter. Each pause marks all messages as read.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.business.MessagesBusiness;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.presenters.MessagesPresenter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.List;

public class MessagesFragment extends SectionFragment implements MessagesBusiness.OnMessageListRetrievingCallback {
    private static final String TAG = MessagesFragment.class.getName();
    private MessagesPresenter messagesPresenter;
    private MessagesBusiness messagesBusiness;

    public MessagesFragment() {}

    public static MessagesFragment newInstance(Bundle bundle) {
        MessagesFragment messagesFragment = new MessagesFragment();
        messagesFragment.setArguments(bundle);
        return messagesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        messagesBusiness = new MessagesBusiness();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");
        // Built here because onActivityCreated, which runs later, reads its progressBar.
        messagesPresenter = new MessagesPresenter.Builder().build(getActivity(), container);
        return messagesPresenter.mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // The loaded list comes back through onMessageListRetrievingCallback with this fragment as
        // receiver.
        messagesBusiness.retrieve(getContext(), this, messagesPresenter.progressBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so all messages count as read once the screen has been paused.
        messagesBusiness.setAllMessagesAsReaded(getContext());
    }

    @Override
    public void onMessageListRetrievingCallback(List<Message> messageList) {
        M2ALog.d(TAG, "onMessageListRetrievingCallback()");
        messagesPresenter.fillGraphicStructures(getContext(), messageList);
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        new M2ATrackersScreenBusiness().trackMessages();
    }
}
