/*
 * A checkable row of the category picker that shows an item's icon and title. The Checkable state
 * lives entirely in the inner checkbox. The checkbox is made non-clickable so that taps reach the
 * row instead. The row's own click listener toggles the checkbox and copies the new state into the
 * bound PickerDialogItem, so setItem must have bound an item before the first click.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.util.AssetHelperNew;

public class CategoryPickerItemView extends LinearLayout implements Checkable, View.OnClickListener {

    private static final String TAG = CategoryPickerItemView.class.getName();
    private final ImageView icon;
    private final TextView titleView;
    private final CheckBox checkBox;
    /**
     * The item last bound by setItem. Every click writes the checkbox state into its
     * isSelectedByClick.
     */
    private PickerDialogItem pickerItem;

    public CategoryPickerItemView(Context context) {
        super(context);
        setClickable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.category_picker_item, this, true);

        checkBox = findViewById(R.id.checkbox);
        // Otherwise the checkbox would take its own taps, and the row listener that records the
        // selection would not run.
        checkBox.setClickable(false);
        icon = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        setOnClickListener(this);
    }

    public void setItem(PickerDialogItem pickerItem) {
        if (pickerItem != null) {
            // A null item is ignored, leaving the previous title, icon and bound item in place.
            this.pickerItem = pickerItem;
            BaseItem baseItem = pickerItem.getBaseItem();
            titleView.setText(baseItem.title);
            // type 11 gets the fixed favourites icon
            if (baseItem.type == BaseItem.TYPE_FAVOURITE) {
                icon.setImageResource(R.drawable.btn_favourited);
            } else {
                // All other items load their square icon asynchronously into the same ImageView.
                AssetHelperNew.loadImageOnImageViewAsync(baseItem.iconSquare, icon);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    @Override
    public void onClick(View v) {
        toggle();
        pickerItem.isSelectedByClick = checkBox.isChecked();
    }
}
