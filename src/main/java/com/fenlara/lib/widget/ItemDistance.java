package com.fenlara.lib.widget;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;

/**
 * The distance from the device's last known location to an item, as "350 m" or "1.2 km"; hidden
 * while no location is known (or not allowed) or the item has no position.
 */
public class ItemDistance extends AppCompatTextView {

    public ItemDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(BaseItem item) {
        Location here = BaseItemList.lastKnownLocation(getContext());
        Location there = item.getLocation();
        if (here == null || there == null) {
            setVisibility(View.GONE);
            return;
        }
        float meters = here.distanceTo(there);
        setText(meters < 1000
                ? getContext().getString(R.string.distance_m, Math.round(meters))
                : getContext().getString(R.string.distance_km, meters / 1000));
        setVisibility(View.VISIBLE);
    }
}
