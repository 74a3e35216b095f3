/*
 * Row holder for divider rows: binding passes the wrapped BaseItem, not the picker wrapper, to the
 * divider view.
 */
package com.fenlara.lib.dialogs.presenters.holders;

import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.widget.CategoryPickerDividerView;

public class CategoryPickerDividerDialogViewHolder extends PickerDialogViewHolder {

	public CategoryPickerDividerDialogViewHolder(CategoryPickerDividerView itemView) {
		super(itemView);
	}

	@Override
	public void setItem(PickerDialogItem item) {
		((CategoryPickerDividerView) itemView).setItem(item.getBaseItem());
	}
}
