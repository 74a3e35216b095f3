/*
 * Shows a grid of images for one item. newInstance stores the item in the fragment's arguments,
 * and onCreate reads it back and keeps its key for screen tracking. onCreateView builds an
 * ImagesGridSectionPresenter and returns its view as the fragment's root. onActivityCreated then
 * asks that presenter to load the grid for the item, and each onStart reports the screen under a
 * name built from the key.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.presenters.ImagesGridSectionPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

public class ImagesGridSectionFragment extends SectionFragment {
	private static final String TAG = ImagesGridSectionFragment.class.getName();
	public ImagesGridSectionPresenter imagesGridSectionPresenter;
	private BaseItem item;
	private String gaKey;

	public ImagesGridSectionFragment() {
		super();
	}

	public static ImagesGridSectionFragment newInstance(@NonNull BaseItem baseItem) throws IllegalAccessException, InstantiationException {
		M2ALog.d(TAG, "newInstance()");
		ImagesGridSectionFragment imagesGridSectionFragment = new ImagesGridSectionFragment();
		Bundle bundle = buildBundle(baseItem);
		imagesGridSectionFragment.setArguments(bundle);
		return imagesGridSectionFragment;
	}

	/**
	 * Writes the same key that retrieveItemFromBundle reads, so the two must change together.
	 */
	public static Bundle buildBundle(BaseItem item) {
		Bundle b = new Bundle();
		b.putSerializable("com.fenlara.extra.item", item);
		return b;
	}

	/**
	 * Returns null for a null bundle and for a bundle that lacks the key.
	 */
	public static BaseItem retrieveItemFromBundle(@Nullable Bundle bundle) {
		M2ALog.d(TAG, "retrieveItemFromBundle()");
		BaseItem res = null;
		if (bundle != null) {
			res = (BaseItem) bundle.getSerializable("com.fenlara.extra.item");
		}
		return res;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance, since item.key is read right after with no null
		// check on item.
		item = retrieveItemFromBundle(this.getArguments());
		if (item.key != null) {
			gaKey = item.key;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onCreateView()");
		// The presenter must exist before onActivityCreated calls loadData, which the lifecycle
		// order onCreateView then onActivityCreated provides.
		imagesGridSectionPresenter = new ImagesGridSectionPresenter.Builder().build(inflater, container);
		return imagesGridSectionPresenter.mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		M2ALog.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		imagesGridSectionPresenter.loadData(getActivity(), DataAdapter.getInstance(getContext()), item);
	}

	@Override
	public void onStart() {
		M2ALog.d(TAG, "onStart()");
		super.onStart();
		// For a key "abc" the screen name is "[ImageGrid] (abc)". It is sent on every start,
		// including a return to this fragment.
		new M2ATrackersScreenBusiness().trackScreenWithAllTrackers("[ImageGrid] (" + gaKey + ")");
	}

	@Override
	public void trackSection() {
		M2ALog.d(TAG, "trackSection()");
		new M2ATrackersScreenBusiness().trackImagesGrid();
	}
}
