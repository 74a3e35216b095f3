package com.fenlara.lib.dialogs.presenters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlara.lib.data.PickerDialogItem;

public abstract class PickerDialogViewHolder extends RecyclerView.ViewHolder {

	public PickerDialogViewHolder(View itemView) {
		super(itemView);
		// Rows are built in code without a parent, so each one gets RecyclerView layout params
		// that match the parent in width and wrap their content in height.
		itemView.setLayoutParams(new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
	}

	public abstract void setItem(PickerDialogItem item);
}
