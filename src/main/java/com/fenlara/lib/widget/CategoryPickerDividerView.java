/*
 * Header row of the category picker list. It inflates the divider layout into itself and shows one
 * title, taken from a BaseItem or set directly.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

public class CategoryPickerDividerView extends LinearLayout {

    private final TextView titleView;

    public CategoryPickerDividerView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.category_picker_divider, this, true);

        titleView = findViewById(R.id.title);
    }

    /**
     * A null item is ignored, so the title shown before stays in place.
     */
    public void setItem(BaseItem baseItem) {
        if (baseItem != null) {
            setTitle(baseItem.title);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
