/*
 * Row holder for checkable picker items: setItem stores the item and binds it to the view, after
 * which chooseTheCheck copies the item's selection into the view's check mark.
 */
package com.fenlara.lib.dialogs.presenters.holders;

import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.widget.CategoryPickerItemView;
import com.fenlara.m2acore.helpers.M2ALog;

public class CategoryPickerItemDialogViewHolder extends PickerDialogViewHolder {
	private static final String TAG = CategoryPickerItemDialogViewHolder.class.getName();
	//this object is used for set the check state
	private PickerDialogItem item;

	public CategoryPickerItemDialogViewHolder(CategoryPickerItemView itemView) {
		super(itemView);
	}

	@Override
	public void setItem(PickerDialogItem item) {
		M2ALog.v(TAG, "setItem()");
		this.item = item;
		((CategoryPickerItemView) itemView).setItem(item);
	}

	public void chooseTheCheck() {
		M2ALog.v(TAG, "chooseTheCheck()");
		((CategoryPickerItemView) itemView).setChecked(item.isSelected());
	}

	/**
	 * Reads the view's check mark, which matches the item only after chooseTheCheck has run for
	 * the current item.
	 */
	public boolean isChecked(){
		M2ALog.v(TAG, "isChecked()");
		return ((CategoryPickerItemView)itemView).isChecked();
	}

	public PickerDialogItem getItem() {
		return item;
	}
}
