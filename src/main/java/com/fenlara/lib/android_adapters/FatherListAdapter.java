package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows are inflated from one layout; a subclass binds the row's views
 * (bindView) and then fills them (setFields).
 */
public abstract class FatherListAdapter<T> extends BaseAdapter {

    /** Row view lookup for subclasses, kept in the row's tag. */
    public static class ViewHolder extends ViewHolderForAdapters {
    }

    private final LayoutInflater inflater;
    private final int layoutRes;
    protected List<T> objects;

    public FatherListAdapter(Context context, @LayoutRes int layoutRes, List<T> objects) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        bindView(convertView, position);
        setFields(position);
        return convertView;
    }

    protected abstract void bindView(View view, int position);

    protected abstract void setFields(int position);
}
