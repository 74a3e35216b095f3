/*
 * Builds and drives a vertical RecyclerView of picker rows, mixing divider rows with checkable
 * item rows, and reports which items are selected. Builder.build inflates the list and attaches a
 * LinearLayoutManager. Callers then pass rows to fillList, which creates the inner adapter on the
 * first call and swaps its list on later calls. The adapter picks a divider or item holder from
 * each row's BaseItem type and resets item rows' check marks on every bind. getCheckedItemList
 * later walks the adapter's current list to collect the selected items.
 */
package com.fenlara.lib.dialogs.presenters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.dialogs.presenters.holders.CategoryPickerDividerDialogViewHolder;
import com.fenlara.lib.dialogs.presenters.holders.CategoryPickerItemDialogViewHolder;
import com.fenlara.lib.dialogs.presenters.holders.PickerDialogViewHolder;
import com.fenlara.lib.widget.CategoryPickerDividerView;
import com.fenlara.lib.widget.CategoryPickerItemView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPickerDialogPresenter {
	private static final String TAG = CategoryPickerDialogPresenter.class.getName();
	/**
	 * Public so callers can place this view in their own layout; it is set only by Builder.build,
	 * as is layoutManager.
	 */
	public RecyclerView mainView;
	private LinearLayoutManager layoutManager;
	private CategoryPickerDialogAdapter categoryPickerDialogAdapter;

	/**
	 * Private so that instances come only from Builder.build, which sets mainView and
	 * layoutManager before any other method can use them.
	 */
	private CategoryPickerDialogPresenter() {

	}

	/**
	 * Position of the first row at least partly on screen, or RecyclerView.NO_POSITION (-1) when
	 * no rows are laid out.
	 */
	public int getFirstVisibleItemPosition() {
		return layoutManager.findFirstVisibleItemPosition();
	}

	/**
	 * The layout manager reports the attached adapter's count, so this is 0 before the first
	 * fillList.
	 */
	public int getCount() {
		return layoutManager.getItemCount();
	}

	/**
	 * The first call creates the adapter and attaches it to mainView, and later calls swap the
	 * adapter's list. Either way the list is held by reference, not copied, and null shows no
	 * rows.
	 */
	public void fillList(ArrayList<PickerDialogItem> itemList) {
		M2ALog.d(TAG, "fillList()");
		if (categoryPickerDialogAdapter == null) {
			setAdapter(itemList);
		} else {
			categoryPickerDialogAdapter.setList(itemList);
		}

	}

	@Nullable
	private ArrayList<PickerDialogItem> convertBaseItemInPickerDialogItem(List<BaseItem> itemList) {
		M2ALog.d(TAG, "convertBaseItemInPickerDialogItem()");
		ArrayList<PickerDialogItem> res = null;
		if (itemList != null && !itemList.isEmpty()) {
			res = new ArrayList<>(itemList.size());
			for (BaseItem item : itemList) {
				res.add(new PickerDialogItem(item));
			}
		}
		return res;
	}

	@Nullable
	private HashMap<String, PickerDialogItem> convertBaseItemListInMap(ArrayList<BaseItem> selectedItemList) {
		M2ALog.d(TAG, "convertBaseItemListInMap()");
		HashMap<String, PickerDialogItem> res = null;
		if (selectedItemList != null && !selectedItemList.isEmpty()) {
			res = new HashMap<>(selectedItemList.size());
			for (BaseItem item : selectedItemList) {
				res.put(item.key, new PickerDialogItem(item));
			}
		}
		return res;
	}

	/**
	 * setHasStableIds must come before the adapter is attached, because RecyclerView throws if it
	 * changes once the adapter has observers.
	 */
	private void setAdapter(ArrayList<PickerDialogItem> itemList) {
		M2ALog.d(TAG, "setAdapter()");
		categoryPickerDialogAdapter = new CategoryPickerDialogAdapter(itemList);
		categoryPickerDialogAdapter.setHasStableIds(true);
		mainView.setAdapter(categoryPickerDialogAdapter);
	}

	private void checkTheItemSelectedFromMap(ArrayList<PickerDialogItem> itemList, HashMap<String, PickerDialogItem> selectedItemMap) {
		M2ALog.d(TAG, "checkTheItemSelectedFromMap()");
		if (itemList != null && selectedItemMap != null && !itemList.isEmpty() && !selectedItemMap.isEmpty()) {
			for (PickerDialogItem item : itemList) {
				item.isSelectedByMap = (selectedItemMap.get(item.key) != null);
			}
		}
	}

	/**
	 * Empty while no list was filled in. Items are collected in display order, so the result keeps
	 * the list order.
	 */
	public ArrayList<BaseItem> getCheckedItemList() {
		M2ALog.d(TAG, "getCheckedItemList()");
		ArrayList<BaseItem> checkedArrayList = new ArrayList<>();
		List<PickerDialogItem> pickerDialogItemList = categoryPickerDialogAdapter != null ? categoryPickerDialogAdapter.getList() : null;
		for (int position = 0; pickerDialogItemList != null && position < pickerDialogItemList.size(); position++) {
			PickerDialogItem pickerDialogItem = pickerDialogItemList.get(position);
			if (pickerDialogItem.isSelected()) {
				checkedArrayList.add(pickerDialogItem.getBaseItem());
			}
		}
		return checkedArrayList;
	}

	private static class CategoryPickerDialogAdapter extends RecyclerView.Adapter<PickerDialogViewHolder> {
		private List<PickerDialogItem> list;

		CategoryPickerDialogAdapter(ArrayList<PickerDialogItem> list) {
			this.list = list;
		}

		@Override
		public PickerDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			M2ALog.v(TAG, "onCreateViewHolder()");

			PickerDialogViewHolder holder;
			// view type 0 is a divider row
			if (viewType == BaseItem.TYPE_CATEGORY) {
				// Rows are built in code from the parent's context, and PickerDialogViewHolder
				// gives each row its layout params.
				CategoryPickerDividerView convertView = new CategoryPickerDividerView(parent.getContext());
				holder = new CategoryPickerDividerDialogViewHolder(convertView);
			} else {
				// Any other type gets a checkable item row, including the -1 that getItemViewType
				// returns when no list is set.
				CategoryPickerItemView convertView = new CategoryPickerItemView(parent.getContext());
				holder = new CategoryPickerItemDialogViewHolder(convertView);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(PickerDialogViewHolder holder, int position) {
			M2ALog.v(TAG, "onBindViewHolder() with position: " + position);

			if (list != null) {
				PickerDialogItem pickerDialogItem = list.get(position);
				holder.setItem(pickerDialogItem);

				// Only item rows carry a check mark. chooseTheCheck reads the item that setItem
				// just stored, so it must run after setItem, and running it on every bind resets a
				// recycled row to its new item's state.
				if (holder instanceof CategoryPickerItemDialogViewHolder) {
					CategoryPickerItemDialogViewHolder categoryPickerItem = (CategoryPickerItemDialogViewHolder) holder;
					categoryPickerItem.chooseTheCheck();
				}
			}
		}

		@Override
		public int getItemCount() {
			return (list != null) ? list.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			int type = -1;
			if (list != null) {
				type = list.get(position).getBaseItem().type;
			}

			return type;
		}

		public List<PickerDialogItem> getList() {
			return list;
		}

		/**
		 * notifyDataSetChanged rebinds all rows, and stable ids let RecyclerView match rows across
		 * the swap.
		 */
		public void setList(List<PickerDialogItem> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The id is the BaseItem's hashCode widened to long. -1 (RecyclerView.NO_ID) is
			// returned for an empty list or a row without a BaseItem.
			if (list != null && !list.isEmpty()) {
				BaseItem baseItem = list.get(position).getBaseItem();
				if (baseItem != null) {
					return baseItem.hashCode();
				}
			}
			return -1;
		}

	}

	public static class Builder {
		private static final String TAG = Builder.class.getName();

		public Builder() {
		}

		/**
		 * Inflates with no parent and keeps only the RecyclerView inside, so the root's layout
		 * params are not applied. The same vertical, non-reversed manager is stored on the
		 * presenter, which lets getFirstVisibleItemPosition and getCount read the manager the view
		 * lays out with.
		 */
		public CategoryPickerDialogPresenter build(Context ctx) {
			M2ALog.d(TAG, "build()");
			CategoryPickerDialogPresenter categoryPickerDialogPresenter = new CategoryPickerDialogPresenter();

			LayoutInflater inflater = LayoutInflater.from(ctx);

			categoryPickerDialogPresenter.mainView = (RecyclerView) inflater.inflate(R.layout.category_picker_recycler_dialog, null).findViewById(R.id.rv_category_picker_list);
			categoryPickerDialogPresenter.layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
			categoryPickerDialogPresenter.mainView.setLayoutManager(categoryPickerDialogPresenter.layoutManager);

			categoryPickerDialogPresenter.mainView.setFocusableInTouchMode(true);
			categoryPickerDialogPresenter.mainView.setClickable(true);
			// Tells RecyclerView that adapter changes never alter its own size, so it does not
			// re-measure itself on each change.
			categoryPickerDialogPresenter.mainView.setHasFixedSize(true);
			categoryPickerDialogPresenter.layoutManager.setSmoothScrollbarEnabled(true);
			categoryPickerDialogPresenter.mainView.setVerticalScrollBarEnabled(true);

			return categoryPickerDialogPresenter;
		}

	}
}
