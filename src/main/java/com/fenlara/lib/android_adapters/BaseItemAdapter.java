package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;

/**
 * Adapter over a BaseItemList. The view type of a row is the item's type, so a list can recycle
 * category rows and item rows apart.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    private final Context context;
    private BaseItemList list;

    public BaseItemAdapter(Context context, BaseItemList list) {
        this.context = context;
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public BaseItemList getList() {
        return list;
    }

    public void setList(BaseItemList list) {
        this.list = list;
    }

    /**
     * Sorts the shown list in place (so lists sharing it keep the same order) and redraws it.
     */
    public void sort(int sortOrder) {
        list.sort(context, sortOrder);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    /** Item types run from TYPE_CATEGORY (0) to TYPE_FAVOURITE. */
    @Override
    public int getViewTypeCount() {
        return BaseItem.TYPE_FAVOURITE + 1;
    }
}
