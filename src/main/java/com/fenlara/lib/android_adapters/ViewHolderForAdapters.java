package com.fenlara.lib.android_adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a recycled row in the row's tag, so each id is looked up only once.
 */
public class ViewHolderForAdapters {

    @SuppressWarnings("unchecked")
    public static View get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }
}
