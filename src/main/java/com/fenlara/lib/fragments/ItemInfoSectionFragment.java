/*
 * Shows the detail screen for one item. The item passed to newInstance travels in the arguments
 * and is read back in onCreate. onViewCreated looks up the full Item and its parent Category
 * through DataAdapter by key and builds the item presenter and a gate overlay over the view. The
 * player is stopped on pause only while NavigationMainActivity.isAudioStopped is set, and on every
 * destroy.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.presenters.ItemInfoGateOverlayPresenter;
import com.fenlara.lib.presenters.ItemInfoPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;

public class ItemInfoSectionFragment extends SectionFragment {
	private final static String TAG = ItemInfoSectionFragment.class.getSimpleName();
	private BaseItem baseItem;
	private ItemInfoPresenter itemInfoPresenter;

	public ItemInfoSectionFragment() {
		super();
	}

	/**
	 * The caller's bundle is changed in place and its other entries are kept. The item is stored
	 * under "com.fenlara.extra.item", replacing any value already under that key.
	 */
	public static ItemInfoSectionFragment newInstance(@NonNull BaseItem baseItem, @Nullable Bundle bundleItemInfo) throws IllegalAccessException, InstantiationException {
		ItemInfoSectionFragment itemInfoSectionFragment = new ItemInfoSectionFragment();
		if (bundleItemInfo == null) {
			bundleItemInfo = new Bundle();
		}
		// putAll copies buildBundle's single entry, so the item sits under the key that onCreate
		// reads.
		bundleItemInfo.putAll(buildBundle(baseItem));
		itemInfoSectionFragment.setArguments(bundleItemInfo);
		return itemInfoSectionFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Missing arguments or a missing item are only logged: baseItem stays null, and
		// onViewCreated then builds no views.
		final Bundle arguments = this.getArguments();
		
		if (arguments != null) {
			final Serializable itemS = arguments.getSerializable("com.fenlara.extra.item");
			if (itemS != null) {
				baseItem = (BaseItem) itemS;
			} else {
				M2ALog.e(TAG, "WARNING! baseItem is null");
			}
		} else {
			M2ALog.w(TAG, "WARNING! no arguments in the fragment");
		}
		
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.item_info_app_bar, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		M2ALog.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		if(baseItem != null) {
			final DataAdapter dataAdapter = DataAdapter.getInstance(navigationMainActivity);
			// Only the key is taken from baseItem; the full Item is read again from DataAdapter,
			// and nothing is styled if that lookup returns null.
			final Item actualItem = dataAdapter.getItem(baseItem.key);
			
			if(actualItem != null) {
				// The parent category may be null; initGraphicStructures accepts that and hands it
				// to the overlay.
				final Category categoryItem = dataAdapter.getCategory(actualItem.parent);
				initGraphicStructures((ViewGroup) view, actualItem, categoryItem);
			}
		}
	}

	@Override
	public void onStart() {
		M2ALog.d(TAG, "onStart");
		super.onStart();
		// The event goes only to the adjust tracker, and only when the adjust_event_poi string
		// resource is non-empty.
		if(!getString(R.string.adjust_event_poi).isEmpty()){
			final M2ATrackersEventBusiness m2ATrackersEBusiness = new M2ATrackersEventBusiness();
			m2ATrackersEBusiness.trackEvent(getString(R.string.adjust_event_poi), null, null, null, null, M2AddonsConstants.TRACKER_NAMES.adjust);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		M2ALog.d(TAG, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_item_info, menu);
	}

	@Override
	public void onPause() {
		M2ALog.d(TAG, "onPause()");
		super.onPause();
		// Pausing stops the player only while the activity's isAudioStopped flag is set; otherwise
		// the player is not touched here.
		if(itemInfoPresenter!=null && NavigationMainActivity.isAudioStopped){
			itemInfoPresenter.stopPlayer();
		}
	}

	@Override
	public void onDestroy() {
		M2ALog.d(TAG, "onDestroy()");
		super.onDestroy();
		// itemInfoPresenter stays null when onViewCreated built no views, so the check skips that
		// case.
		if(itemInfoPresenter!=null){
			itemInfoPresenter.stopPlayer();
		}
	}

	private void initGraphicStructures(ViewGroup view, Item item, @Nullable Category categoryItem) {
		if(item != null) {
			M2ALog.d(TAG, "initGraphicStructures with item: " + item.title);
			// Kept in a field so that onPause and onDestroy can stop its player; the overlay also
			// receives it.
			itemInfoPresenter = new ItemInfoPresenter(navigationMainActivity, view);
			itemInfoPresenter.stylizeFromItemDatas(item);
			
			final ItemInfoGateOverlayPresenter overlayHelper = ItemInfoGateOverlayPresenter.Builder.build(navigationMainActivity, view);
			overlayHelper.stylizeFromItemData(categoryItem, item, navigationMainActivity.getSectionNavigator(), itemInfoPresenter);
		}else {
			M2ALog.w(TAG, "WARNING! item is null");
		}
	}

	/**
	 * Writes the key that onCreate reads, so the two must stay in sync.
	 */
	public static Bundle buildBundle(BaseItem item) {
		Bundle b = new Bundle();
		b.putSerializable("com.fenlara.extra.item", item);
		return b;
	}

	@Override
	public void trackSection() {
		M2ALog.d(TAG, "trackSection()");
		new M2ATrackersScreenBusiness().trackItemInfo(baseItem);
	}
}
