package com.fenlara.lib.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

/**
 * List row of a category (a list entry): icon (R.id.icon, loaded by the adapter), title and
 * summary; an empty summary is hidden.
 */
public class MainListCategory extends LinearLayout {

    private final TextView title;
    private final TextView summary;

    public MainListCategory(Context context) {
        this(context, R.layout.main_list_category);
    }

    MainListCategory(Context context, @LayoutRes int layout) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, layout, this);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.summary);
    }

    public void setItem(BaseItem item) {
        title.setText(item.title);
        summary.setText(item.summary);
        summary.setVisibility(TextUtils.isEmpty(item.summary) ? GONE : VISIBLE);
    }
}
