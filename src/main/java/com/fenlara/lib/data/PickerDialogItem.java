package com.fenlara.lib.data;

import android.support.annotation.NonNull;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Wraps a BaseItem with selection state in which null means "not set".
 */
public class PickerDialogItem {

    private static final String TAG = PickerDialogItem.class.getName();

    // ----- Selection state; null means not set -----
    public String key;
    //1. selection made by click
    public Boolean isSelectedByClick;
    //2. selection coming from the map
    public Boolean isSelectedByMap;


    private final BaseItem baseItem;

    /**
     * The key is copied once, so later changes to baseItem.key are not reflected here.
     */
    public PickerDialogItem(@NonNull BaseItem baseItem) {
        this.baseItem = baseItem;
        this.key = baseItem.key;
    }

    public BaseItem getBaseItem() {
        return baseItem;
    }

    /**
     * When both flags are null the result is false. The fave override applies only when a map
     * selection is set, and it never overrides a click.
     */
    public boolean isSelected() {
        boolean res = false;
        if (isSelectedByClick != null) {
            res = isSelectedByClick;
        }
        // A click selection takes precedence over the map selection
        else if (isSelectedByMap != null) {
            // Favourite items always count as selected
            if (getBaseItem().isfave) {
                res = true;
            } else {
                res = isSelectedByMap;
            }
        }
        M2ALog.v(TAG, String.format("isSelected(), item: %s, isSelected: %s", getBaseItem().title, res));
        return res;
    }


}
