/*
 * Dialog fragment where the user ticks categories. Arguments carry the distinct parent keys of the
 * given items and a favourite flag. onCreate builds the presenter and business helper;
 * onActivityCreated starts an item-list load whose callback fills the presenter's list;
 * onCreateDialog wraps the presenter's view with a bold uppercase title and OK and Cancel buttons.
 * On OK, the checked items and a progress dialog go to the business helper, which loads a data
 * tree for the target fragment.
 */
package com.fenlara.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.dialogs.presenters.CategoryPickerDialogPresenter;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.CategoryPickerDividerView;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.interfaces.PoiItemLoadable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CategoryPickerDialog extends DialogFragment implements CategoryPickerDialogBusiness.CategoryPickerRetrieveItemListCallback, DialogInterface.OnClickListener {

	private final static String TAG = CategoryPickerDialog.class.getName();
	/**
	 * Argument key for the string array of distinct parent keys.
	 */
	public static final String MAP_ITEM_PARENT_KEYS = "mapItemParentKeys";

	/**
	 * Set from the arguments in onCreate.
	 */
	public boolean isThereFavourite = false;

	private CategoryPickerDialogBusiness categoryPickerDialogBusiness;
	private CategoryPickerDialogPresenter categoryPickerDialogPresenter;

	public CategoryPickerDialog() {

	}

	/**
	 * Shows the dialog in the given manager without setting a target fragment.
	 */
	public static DialogFragment launch(FragmentManager fm, ArrayList<BaseItem> itemList, boolean isThereFavourite) {
		M2ALog.d(TAG, "launch");

		CategoryPickerDialog fragment = CategoryPickerDialog.newInstance(itemList, isThereFavourite);
		fragment.show(fm, "CategoryPickerDialog");
		return fragment;
	}

	public static <T extends SectionFragment & PoiItemLoadable<BaseItem, Itinerary>> DialogFragment launchFromFragment(
			@NonNull T targetFragment, @NonNull FragmentManager fm, @Nullable List<BaseItem> itemList, boolean isThereFavourite) {
		M2ALog.d(TAG, "launchFromFragment");

		CategoryPickerDialog fragment = CategoryPickerDialog.newInstance(itemList, isThereFavourite);

		// onClick reads this back as the receiver of the loaded data tree. A target must belong to
		// the dialog's FragmentManager, so the dialog is shown in the target's own.
		fragment.setTargetFragment(targetFragment, 2323);

		fragment.show(targetFragment.getFragmentManager(), "CategoryPickerDialog");
		return fragment;
	}

	public static CategoryPickerDialog newInstance(@Nullable List<BaseItem> parentItemList, boolean isThereFavourite) {

		M2ALog.d(TAG, "newInstance()");

		Bundle args = new Bundle();

		// A HashSet removes duplicate parents, so items with parents "a", "a", "b" yield two keys
		// in no fixed order. A null or empty list stores no array, and the retrieval then receives
		// null keys.
		if (parentItemList != null && !parentItemList.isEmpty()) {
			HashSet<String> parentKeys = new HashSet<>();
			for (BaseItem item : parentItemList) {
				parentKeys.add(item.parent);
			}

			args.putStringArray(MAP_ITEM_PARENT_KEYS, parentKeys.toArray(new String[parentKeys.size()]));
		}
		// Stored in every case, so onCreate can always read the flag back.
		args.putBoolean("isCategoryFavourite", isThereFavourite);
		CategoryPickerDialog fragment = new CategoryPickerDialog();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		M2ALog.d(TAG, "onCreate()");

		// Built here because onCreateDialog, which runs after onCreate, needs the presenter's
		// mainView.
		categoryPickerDialogPresenter = new CategoryPickerDialogPresenter.Builder().build(getContext());
		categoryPickerDialogBusiness = new CategoryPickerDialogBusiness();

		isThereFavourite = this.getArguments().getBoolean("isCategoryFavourite", false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		M2ALog.d(TAG, "onActivityCreated()");

		super.onActivityCreated(savedInstanceState);

		String[] mapItemKeys = null;

		if (getArguments() != null) {
			mapItemKeys = getArguments().getStringArray(MAP_ITEM_PARENT_KEYS);
		}

		// This fragment is passed as the callback, so results come back through
		// retrieveItemListCallback.
		categoryPickerDialogBusiness.launchRetrieveItemListTask(getContext(), this, DataAdapter.getInstance(getContext()), mapItemKeys);
	}

	@Override
	public void retrieveItemListCallback(ArrayList<PickerDialogItem> rootsItemList) {
		M2ALog.d(TAG, "retrieveItemListCallback()");
		// Fills the list inside the view that onCreateDialog already placed in the dialog.
		categoryPickerDialogPresenter.fillList(rootsItemList);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(getContext(), R.style.M2ADialogTheme_CategoryPicker);

		M2ALog.d(TAG, "onCreateDialog()");

		builder.setView(categoryPickerDialogPresenter.mainView);

		CategoryPickerDividerView titleView = retrieveAndCustomizeCategoryPickerTitle();

		builder.setCustomTitle(titleView);

		// Both buttons share this listener, and onClick acts only on the positive one, so Cancel
		// just dismisses.
		builder.setPositiveButton(getString(R.string.alert_ok), this);

		builder.setNegativeButton(getString(R.string.alert_cancel), this);
		return builder.create();
	}

	@NonNull
	private CategoryPickerDividerView retrieveAndCustomizeCategoryPickerTitle() {
		M2ALog.d(TAG, "retrieveAndCustomizeCategoryPickerTitle()");

		CategoryPickerDividerView titleView = new CategoryPickerDividerView(getContext());
		titleView.getTitleView().setTypeface(null, Typeface.BOLD);
		titleView.setTitle(getString(R.string.category_title).toUpperCase());
		// Adds 10 pixels of bottom padding under the title.
		titleView.setPadding(0, 0, 0, 10);

		return titleView;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			ArrayList<BaseItem> checkedItemList = categoryPickerDialogPresenter.getCheckedItemList();
			// The target is set only by launchFromFragment, whose type bound makes it a
			// PoiItemLoadable.
			PoiItemLoadable itemLoadableFragment = (PoiItemLoadable) this.getTargetFragment();
			// The progress dialog is configured here but not shown; it is handed to the business
			// helper together with the checked items.
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.setIndeterminate(true);
			categoryPickerDialogBusiness.launchRetrieveDataTree(itemLoadableFragment, getContext(), checkedItemList, progressDialog);
			M2ALog.d("SEND CHECKED ITEMLIST ", "");
		}
	}
}
