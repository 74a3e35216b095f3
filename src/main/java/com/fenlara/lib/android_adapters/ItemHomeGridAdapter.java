/*
 * Grid adapter that gives each cell a GridCategory view bound to the item at that position, then
 * starts an asynchronous load of the item's square icon into the cell's icon view.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.lib.widget.GridCategory;

public class ItemHomeGridAdapter extends BaseItemAdapter {


	public ItemHomeGridAdapter(@NonNull Context c, BaseItemList list) {
		super(c, list);
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A GridCategory is built only when the grid has no old cell to reuse; reused cells are
		// cast back to GridCategory and rebound.
		if (convertView == null) {
			convertView = new GridCategory(getContext());
		}
		((GridCategory) convertView).setItem(getList().get(position));

		String iconUrl = getList().get(position).iconSquare;

		ImageView imageView = convertView.findViewById(R.id.icon);
		AssetHelperNew.loadImageOnImageViewAsync(iconUrl, imageView);
		return convertView;
	}
}
