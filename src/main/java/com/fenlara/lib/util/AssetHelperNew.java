package com.fenlara.lib.util;

import android.net.Uri;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;

import java.io.File;
import java.io.IOException;

/**
 * Static access to the media cache of AssetHelper for callers without a Context at hand.
 */
public class AssetHelperNew {

    /**
     * Caches the media file and gives a URI Picasso can load: the cached file's, or the URL itself
     * when it could not be cached (null for an item without that media).
     */
    public static String retrieveAndCacheMedia(String url, String mediaType) throws IOException {
        File cached = url == null ? null : AssetHelper.getInstance(M2aApp.getInstance()).cacheMediaToFile(url, mediaType);
        return cached != null && cached.exists() ? Uri.fromFile(cached).toString() : url;
    }

    /**
     * Caches the icon and gives the cached file's path, or the URL when it could not be cached.
     */
    public static String retrieveAndCacheIcons(String iconUrl, String mediaType) throws IOException {
        File cached = AssetHelper.getInstance(M2aApp.getInstance()).cacheMediaToFile(iconUrl, mediaType);
        return cached != null && cached.exists() ? cached.getAbsolutePath() : iconUrl;
    }

    public static void loadImageOnImageViewAsync(String url, ImageView imageView) {
        loadImageOnImageViewAsync(url, imageView, ImageView.ScaleType.CENTER_CROP);
    }

    public static void loadImageOnImageViewAsync(String url, ImageView imageView, ImageView.ScaleType scaleType) {
        if (url != null) {
            AssetHelper.getInstance(imageView.getContext()).fetchBitmapOnThread(imageView.getContext(), url, imageView, null, scaleType);
        }
    }
}
