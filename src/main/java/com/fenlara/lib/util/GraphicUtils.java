/*
 * Provides static helpers for Picasso image loading with a circular reveal, plus status bar
 * colour, accent colour, screen density and dp/px conversion. An image load takes one of two
 * paths. On the first, Picasso writes into the ImageView and a Callback runs the reveal. On the
 * second, a Target passes the bitmap to an ImageSetter. On either path a failed load reports its
 * URL to AssetHelper's error handler. initImageLoader should run first, so that later Picasso.with
 * calls return the instance that runs on the shared image thread pool.
 */
package com.fenlara.lib.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GraphicUtils {

    private static final String TAG = GraphicUtils.class.getSimpleName();


    /**
     * Installs a Picasso singleton whose work runs on the shared image executor. Picasso lets the
     * singleton be set only once, so this must run once, before any Picasso.with call. A null
     * context leaves Picasso to create its default instance lazily.
     */
    public static void initImageLoader(Context context) {
        if (context != null) {
            Picasso.Builder picassoBuilder = new Picasso.Builder(context);
            picassoBuilder.executor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
            Picasso picasso = picassoBuilder.build();
            Picasso.setSingletonInstance(picasso);
        }
    }

    /**
     * A null or empty URI or a null view does nothing, so the view keeps whatever it shows now.
     * Otherwise the image loads straight into the view through the reveal callback.
     */
    public static void loadImageWithFade(String iconUri, ImageView imageView, ImageView.ScaleType scaleType) {
        if (!TextUtils.isEmpty(iconUri) && imageView != null) {
            loadImageWithPicasso(iconUri, imageView, scaleType);
        }
    }

    /**
     * A null setter lets Picasso write into the view; a non-null setter routes the bitmap through
     * a Target to the setter. Unlike loadImageWithFade there is no guard here, so imageView must
     * be non-null.
     */
    public static void loadImage(String iconUri, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
        if(imageSetter == null)  loadImageWithPicasso(iconUri, imageView, scaleType);
        else loadImageWithSetterWithPicasso(iconUri, imageSetter, imageView, scaleType);
    }


    private static void loadImageWithPicasso(String iconUri, ImageView imageView, ImageView.ScaleType scaleType) {
        // A null scaleType keeps the view's current scale type.
        if(scaleType != null) imageView.setScaleType(scaleType);
        final Picasso picasso = Picasso.with(imageView.getContext());
        picasso.load(iconUri).into(imageView, new M2APicassoLoadImageCallback(iconUri, imageView));
    }


    private static void loadImageWithSetterWithPicasso(String imageUri, AssetHelper.ImageSetter imageSetter, ImageView imageView, ImageView.ScaleType scaleType) {
        if(scaleType != null) imageView.setScaleType(scaleType);
        M2AImageTarget imgTarget = new M2AImageTarget(imageUri, imageView, imageSetter);
        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // it reachable until a callback fires. This replaces any tag already set on the view.
        imageView.setTag(imgTarget);
        Picasso.with(imageView.getContext()).load(imageUri).into(imgTarget);
    }


    private static void loadImageWithImageLoader(String iconUri, ImageView imageView, ImageView.ScaleType scaleType){
    }


    private static void loadImageWithSetterWithImageLoader(String iconUri, Context context, AssetHelper.ImageSetter imageSetter, ImageView imageView) {
    }


    /**
     * Takes the decoded bitmap instead of letting Picasso set it and starts the reveal. It then
     * wraps the bitmap in a BitmapDrawable built with the view's resources and hands it to the
     * setter, which decides how the view shows it.
     */
    private static class M2AImageTarget implements Target {

        private final String imageUrl;

        private final ImageView imageView;

        private final AssetHelper.ImageSetter setter;

        public M2AImageTarget(String imageUrl, ImageView imageView, AssetHelper.ImageSetter setter) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
            this.setter = setter;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            enterReveal(imageView);
            BitmapDrawable bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
            setter.setImage(imageView, bmpDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            M2ALog.d(TAG, "onBitmapFailed: " + imageUrl);
            // The target holds no context of its own, so AssetHelper is reached through the
            // application instance and is given only the failed URL.
            AssetHelper.getInstance(M2aApp.getInstance()).manageErrorOnImageLoaded(imageUrl);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }
    }


    private static class M2APicassoLoadImageCallback implements Callback {

        private final String imageUri;

        private final ImageView imageView;

        public M2APicassoLoadImageCallback(String imageUri, ImageView imageView) {
            this.imageUri = imageUri;
            this.imageView = imageView;
        }

        public M2APicassoLoadImageCallback(String imageUri, AssetHelper.ImageSetter setter, ImageView imageView) {
            this.imageUri = imageUri;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess() {
            // isAttachedToWindow exists only from API 19, hence the KitKat check. enterReveal also
            // requires Lollipop, so on API 19 and 20 the view is left as Picasso set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && imageView.isAttachedToWindow()) {
                enterReveal(imageView);
            }
        }

        @Override
        public void onError() {
            M2ALog.d(TAG, "image onError: " + imageUri);
            AssetHelper.getInstance(M2aApp.getInstance()).manageErrorOnImageLoaded(imageUri);
        }
    }


    public static void changeWindowsStatusBarColor(Activity activity) {
        // Any exception is caught and logged and never reaches the caller. A null activity or a
        // device below Lollipop leaves the status bar unchanged.
        try {
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.drawable.config_color_nav_low));
            }
        } catch (Exception e) {
            M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
        }
    }


    /**
     * Resolves colorAccent through obtainStyledAttributes and returns 0 when no colour value is
     * found. The TypedArray is recycled before returning. context must be non-null.
     */
    public static int fetchAccentColor(Activity context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;

    }

    /**
     * Matches exact densityDpi values: DENSITY_LOW (120) gives "mdpi", DENSITY_MEDIUM (160) gives
     * "hdpi" and DENSITY_HIGH (240) gives "xhdpi". Every other density, such as 320 or 480, and a
     * null activity give "xhdpi".
     */
    public static String retrieveDensitySuffix(Activity mainActivity) {
        String drawableTypeNeeded = "xhdpi";
        if (mainActivity != null) {
            DisplayMetrics metrics = retrieveDisplayMetrics(mainActivity);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) drawableTypeNeeded = "mdpi";
            else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) drawableTypeNeeded = "hdpi";
            else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) drawableTypeNeeded = "xhdpi";
        }
        return drawableTypeNeeded;
    }

    /**
     * Returns null for a null activity; otherwise it fills the metrics from the window's default
     * display. Callers must handle the null case.
     */
    public static DisplayMetrics retrieveDisplayMetrics(Activity mainActivity) {
        DisplayMetrics metrics = null;
        if (mainActivity != null) {
            metrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }


    /**
     * Does nothing below Lollipop or when the view is detached, and the view's visibility is left
     * as it was in both cases. The circle is sized from the measured width and height, so the view
     * must already have been measured.
     */
    public static void enterReveal(final View myView) {
        // previously invisible view
        // get the center for the clipping circle
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && myView.isAttachedToWindow()) {
            // Example: a 200 by 100 view gives centre (100, 50) and final radius hypot(100, 50) ≈
            // 111.8. That reaches the corners, so the whole view ends uncovered.
            int cx = myView.getMeasuredWidth() / 2;
            int cy = myView.getMeasuredHeight() / 2;

            // get the final radius for the clipping circle
            float finalRadius = (float) Math.hypot(cx, cy);

            // create the animator for this view (the start radius is zero)
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
            // The reveal runs for 300 ms.
            anim.setDuration(300);

            // make the view visible and start the animation
            myView.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    // previously visible view
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void exitReveal(final View myView) {
        // Unlike enterReveal, this has no version or attachment check, so callers must be on
        // Lollipop or later. The circle is sized from the laid-out width and height and shrinks
        // from the corners to the centre.
        int cx = myView.getWidth() / 2;
        int cy = myView.getHeight() / 2;

        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(cx, cy);

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view becomes INVISIBLE only when the animation ends, so it keeps its layout
                // space throughout. Until then it stays visible while the shrinking circle clips
                // it.
                myView.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }


    /**
     * Scales by densityDpi / 160, the baseline density. At 480 dpi the factor is 3, so 10 dp gives
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Divides by the same factor, so at 480 dpi 30 px gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
