/*
 * Inflates the messages screen and keeps its list view filled. Builder.build inflates the layout
 * without attaching it and binds the list, its empty view and the progress bar; the caller adds
 * mainView to a parent. fillGraphicStructures creates the adapter on its first call and afterwards
 * only swaps the adapter's items. MessageAdapter draws each row, styling title, date, icon and
 * header by read state.
 */
package com.fenlara.lib.presenters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Message;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.List;

public class MessagesPresenter {

	private static final String TAG = MessagesPresenter.class.getName();
	private static final int LAYOUT_RESOURCE = R.layout.fragment_messages;
	public View mainView;
	private ListView listView;
	public ProgressBar progressBar;
	private MessageAdapter adapter;

	protected void bindGraphicStructures(@NonNull View mainView) {
		M2ALog.d(TAG, "bindGraphicStructures()");

		this.mainView = mainView;
		listView = mainView.findViewById(R.id.messagesListView);
		// The list shows this view whenever the adapter holds no items.
		listView.setEmptyView(mainView.findViewById(R.id.emptyView));
		progressBar = mainView.findViewById(R.id.pb_toolbar_progressbar);
	}

	public void fillGraphicStructures(
			final Context context,
			final List<Message> messageList
	) {
		M2ALog.d(TAG, "fillGraphicStructures()");
		// The first call needs a non-null context to create the adapter; every later call goes to
		// setMessageList, whatever context it passes.
		if (context != null && adapter == null) {
			// ArrayAdapter keeps this list as its backing store, so the clear() in setMessageList
			// later empties this same list object.
			adapter = new MessageAdapter(context, R.layout.messages_item, messageList);
			listView.setAdapter(adapter);
		} else {
			adapter.setMessageList(messageList);
		}
	}

	public class MessageAdapter extends ArrayAdapter<Message> {

		public MessageAdapter(Context context, int resource, List<Message> objects) {
			super(context, resource, objects);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Recycled rows are reused; only a fresh row is inflated, with no parent, so the list
			// sets its layout params.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.messages_item, null);
			}
			Message m = getItem(position);

			TextView titleTextView = v.findViewById(R.id.title);
			final TextView dateTextView = v.findViewById(R.id.date);
			final ImageView messageIcon = v.findViewById(R.id.icon);
			final LinearLayout headerView = v.findViewById(R.id.header);

			titleTextView.setText(m.getTitle());
			dateTextView.setText(m.getFormattedDateString());

			// Read rows hide the icon but keep its space (INVISIBLE) and use grey text; unread
			// rows show it with a black title and white date.
			if (m.isRead()) {
				messageIcon.setVisibility(View.INVISIBLE);
				titleTextView.setTextColor(0xff8b8b8b);
				dateTextView.setTextColor(0xffaaaaaa);
				headerView.setBackgroundResource(R.drawable.message_header_read_bg);
			} else {
				messageIcon.setVisibility(View.VISIBLE);
				titleTextView.setTextColor(0xff000000);
				dateTextView.setTextColor(0xffffffff);
				headerView.setBackgroundResource(R.drawable.message_header_bg);
			}
			return v;
		}

		public void setMessageList(List<Message> messageList) {
			// Replaces the list ArrayAdapter reads; each call notifies the list view.
			clear();
			addAll(messageList);
		}
	}

	static public class Builder {

		private static final String TAG = Builder.class.getName();

		public MessagesPresenter build(Activity activity, ViewGroup containerView) {

			M2ALog.d(TAG, "build()");

			// Not attached to the container; the container only supplies layout params for the
			// inflated root.
			final View mainView = LayoutInflater.from(activity).inflate(LAYOUT_RESOURCE, containerView, false);

			MessagesPresenter messagesPresenter = new MessagesPresenter();
			messagesPresenter.bindGraphicStructures(mainView);
			return messagesPresenter;
		}
	}
}
