/*
 * List adapter that builds a MainListCategory or MainListItem row, depending on whether the item's
 * view type is a list, and binds the item to it. It then fetches the item's square icon on a
 * thread into the row's icon view. bindView must run before setFields, because setFields reads the
 * icon view that bindView stores in the shared imageView field.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.MainListCategory;
import com.fenlara.lib.widget.MainListItem;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * 
 * Adapter used in a list view to represent POI lists
 *
 */
public class ItemListAdapter extends BaseItemAdapter {

	private static final String TAG = ItemListAdapter.class.getName();

	/**
	 * Icon view of the row bound most recently. bindView sets it and setFields reads it right
	 * after, so it is only meaningful within one getView call.
	 */
	private ImageView imageView;

	public ItemListAdapter(Context context, BaseItemList list) {
		super(context, list);
	}

	@Override
	// creates view for content
	public View getView(int position, View convertView, ViewGroup parent) {
		M2ALog.v(TAG, "getView()");

		int type = getItemViewType(position);
		if (convertView == null) {
			// New rows are built on the application instance, not on the adapter's own context.
			Context ctx =  M2aApp.getInstance();
			if (ctx != null) {
				if (BaseItem.isList(type)) {
					convertView = new MainListCategory(ctx);
				} else {
					convertView = new MainListItem(ctx);
				}
			}

		}
		bindView(convertView, position);
		setFields(position);

		return convertView;
	}

	// binds the item to the row view and picks up its icon view
	private void bindView(View convertView, int position) {
		M2ALog.v(TAG, "bindView()");
		// The row's icon view is looked up here and kept in the field, for the icon fetch in
		// setFields.
		imageView = (ImageView) ViewHolderForAdapters.get(convertView, R.id.icon);

		int type = getItemViewType(position);
		if (BaseItem.isList(type)) {
			((MainListCategory) convertView).setItem(getList().get(position));
		} else {
			((MainListItem) convertView).setItem(getList().get(position));

		}
	}

	/**
	 * Loads the square icon of the item at this position into the icon view that bindView stored
	 * last.
	 */
	private void setFields(int position) {
		M2ALog.v(TAG, "setFields()");
		String imageUrl = getList().get(position).iconSquare;
		AssetHelper.getInstance(getContext()).fetchBitmapOnThread(getContext(), imageUrl, imageView, null, null);

	}
}
