package com.fenlara.lib.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.fenlara.lib.R;

/**
 * The availability badge of an item; hidden while there is no value.
 */
public class AvailableView extends AppCompatTextView {

    /**
     * The database and the availability servers store the ordinal. assetDrawableAddress is the
     * marker icon of the AR world (relative to the world's folder).
     */
    public enum AVAILABILITY_STATUS {
        NO_VALUE("assets/ico_unknown_annotation.png", R.string.availability_no_value, R.color.availability_no_value),
        AVAILABLE("assets/ico_available_annotation.png", R.string.availability_available, R.color.availability_available),
        LIMITED("assets/ico_limited_annotation.png", R.string.availability_limited, R.color.availability_limited),
        UNAVAILABLE("assets/ico_unavailable_annotation.png", R.string.availability_unavailable, R.color.availability_unavailable);

        public final String assetDrawableAddress;
        @StringRes
        public final int textRes;
        final int colorRes;

        AVAILABILITY_STATUS(String assetDrawableAddress, int textRes, int colorRes) {
            this.assetDrawableAddress = assetDrawableAddress;
            this.textRes = textRes;
            this.colorRes = colorRes;
        }
    }

    public AvailableView(Context context) {
        super(context);
    }

    public AvailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the label of the status ordinal on its colour; NO_VALUE or an unknown ordinal hides
     * the badge.
     */
    public void setAvailabilityStatus(int status) {
        if (status <= 0 || status >= AVAILABILITY_STATUS.values().length) {
            setVisibility(View.GONE);
            return;
        }
        AVAILABILITY_STATUS availability = AVAILABILITY_STATUS.values()[status];
        setText(availability.textRes);
        setBackgroundResource(availability.colorRes);
        setVisibility(View.VISIBLE);
    }
}
