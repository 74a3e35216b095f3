package com.fenlara.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

/**
 * Cell of the home grid: icon (R.id.icon, loaded by the adapter) above the title; it keeps the
 * item it shows, which a tap opens.
 */
public class GridCategory extends LinearLayout {

    private final TextView title;
    private BaseItem item;

    public GridCategory(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.grid_category, this);
        title = findViewById(R.id.title);
    }

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
        title.setText(item.title);
    }
}
