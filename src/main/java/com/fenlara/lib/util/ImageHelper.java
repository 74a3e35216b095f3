package com.fenlara.lib.util;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image placement that ImageView's scale types do not offer.
 */
public class ImageHelper {

    /**
     * Scales the image to fill the view's width and aligns its bottom edge with the view's, so a
     * taller image loses its top.
     */
    public static void transformImageToCropBottom(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return;
        }
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2f, viewHeight - imageHeight * scale);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }
}
