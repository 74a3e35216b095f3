/*
 * Sizes the image view to its drawable's aspect ratio. The width is taken from the width spec, and
 * the height is scaled from it.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The home banner: as wide as its parent, as high as the banner image's proportions ask.
 */
public class BannerImageView extends AppCompatImageView {

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable, or with one of no intrinsic width (a colour drawable reports -1),
        // normal measuring applies; this also prevents a division by zero below.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps integer precision: a 1080 spec width and a 1200x400
        // image give 1080*400/1200 = 360.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
