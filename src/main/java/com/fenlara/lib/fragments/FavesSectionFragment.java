/*
 * Shows the stored favorite items in a list. onViewCreated finds the list view, and then
 * onActivityCreated starts FavesTask, which reads the favorites through DataAdapter in
 * doInBackground. The task receives this fragment as its DatabaseRetrieverCallbackI. The
 * overridden adapter and click-listener hooks both write to listView, so they rely on
 * onViewCreated having set it first.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.m2acore.helpers.M2ALog;

public class FavesSectionFragment extends ListSectionFragment {
	private final static String TAG = FavesSectionFragment.class.getSimpleName();
	private ListView listView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onCreateView()");
		return inflater.inflate(R.layout.fragment_faves, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		initListGraphicsStructures(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		M2ALog.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onViewCreated, so listView is already set when the task
		// starts.
		new FavesTask(this).execute();
	}

	@Override
	public void initListGraphicsStructures(View v) {
		M2ALog.d(TAG, "initListGraphicsStructures()");
		listView = v.findViewById(android.R.id.list);
	}

	@Override
	protected void bindListToItemClickListener() {
		M2ALog.d(TAG, "bindListToItemClickListener()");
		listView.setOnItemClickListener(this);
		// Lets the list take part in nested scrolling, so a scrolling parent can react as the list
		// scrolls.
		ViewCompat.setNestedScrollingEnabled(listView, true);
	}

	@Override
	protected void setListAdapter(BaseItemAdapter itemListAdapter) {
		M2ALog.d(TAG, "setListAdapter()");
		listView.setAdapter(itemListAdapter);
	}

	@Override
	public void trackSection() {
		M2ALog.d(TAG, "trackSection()");
		new M2ATrackersScreenBusiness().trackFaves();
	}

	public class FavesTask extends DbItemsListTask {
		/**
		 * Initialized when the task is constructed in onActivityCreated, while the fragment is
		 * attached, so getContext() returns a context here; doInBackground uses only this adapter.
		 */
		DataAdapter dataAdapter = DataAdapter.getInstance(getContext());

		FavesTask(DatabaseRetrieverCallbackI callbackI) {
			super(callbackI);
		}

		@Override
		protected BaseItemList doInBackground(Object... params) {
			M2ALog.d(FavesSectionFragment.TAG, "doInBackground()");
			// Renames the worker thread so it shows as FavesTask in debuggers and thread dumps.
			Thread.currentThread().setName("FavesTask");
			return dataAdapter.getFaves();
		}
	}
}
