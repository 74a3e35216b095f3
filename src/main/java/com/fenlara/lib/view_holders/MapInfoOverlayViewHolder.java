/*
 * Builder inflates map_info_overlay once into the inherited viewContainer and keeps its four child
 * views. fill then writes an Item's fields into those views. Builder.build must run first, since
 * the view fields are set nowhere else.
 */
package com.fenlara.lib.view_holders;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;

/**
 * The info window of a POI on the map: its icon, title, summary and availability badge. One
 * holder is refilled for every window.
 */
public class MapInfoOverlayViewHolder extends LMMapInfoViewHolder {

    private ImageView icon;
    private TextView title;
    private TextView summary;
    private AvailableView availableView;

    public void fill(Item item) {
        title.setText(item.title);
        summary.setText(item.summary);
        availableView.setAvailabilityStatus(item.availabilityStatus);
        // Handed to AssetHelper.fetchBitmapOnThread. A null iconSquare skips the call and leaves
        // the view as it was.
        AssetHelperNew.loadImageOnImageViewAsync(item.iconSquare, icon);
    }

    public static class Builder {

        public static MapInfoOverlayViewHolder build(Activity activity) {
            MapInfoOverlayViewHolder holder = new MapInfoOverlayViewHolder();
            // With a null parent, the inflated root is not attached anywhere and its layout
            // parameters from the XML are not applied.
            holder.viewContainer = activity.getLayoutInflater().inflate(R.layout.map_info_overlay, null);
            holder.icon = holder.viewContainer.findViewById(R.id.iv_map_info_icon);
            holder.title = holder.viewContainer.findViewById(R.id.tv_map_info_title);
            holder.summary = holder.viewContainer.findViewById(R.id.tv_map_info_summary);
            holder.availableView = holder.viewContainer.findViewById(R.id.av_map_info_availability);
            return holder;
        }
    }
}
