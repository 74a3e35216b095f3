package com.fenlara.lib.widget;

import android.content.Context;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

/**
 * List row of an item (POI, event, story, link): the category row plus the item's availability
 * badge.
 */
public class MainListItem extends MainListCategory {

    private final AvailableView availableView;

    public MainListItem(Context context) {
        super(context, R.layout.main_list_item);
        availableView = findViewById(R.id.availableview);
    }

    @Override
    public void setItem(BaseItem item) {
        super.setItem(item);
        availableView.setAvailabilityStatus(item.availabilityStatus);
    }
}
