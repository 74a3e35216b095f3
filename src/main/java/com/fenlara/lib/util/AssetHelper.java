/*
 * Provides helpers for bundled assets, a disk cache of downloaded media, and resizing of image
 * URLs for density-aware servers. A lazily created singleton takes screen density, a server list
 * and a cache root from the first Context. Downloads are keyed by a hex hash of the URL and stored
 * under a one-character subfolder. Image URLs are rewritten to a density-scaled size before
 * keying, but only when a Wi-Fi check passes, so cacheExists and cacheMediaToFile must see the
 * same connection state to agree on a file. Static methods read assets and decide from the tabs
 * configuration whether favourites are supported.
 */
package com.fenlara.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.imageutil.Utils;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.widget.menu.M2AMenuConstants;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetHelper {

    private static final String TAG = "Asset";

    // Networking
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
    /**
     * Name of the faves menu section; a tab whose type contains this string turns favourites on.
     */
    private static final String FAVES_SECTION = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.faves.name();
    private static AssetHelper helper;
    /**
     * Null means not yet worked out; once it is true or false, hasFavourites never reads the
     * config again.
     */
    private static Boolean hasFavouritesCachedValued;
    /**
     * Matches a trailing size suffix such as "=s200" or "=s200.jpg" at the very end of a URL.
     */
    private static final Pattern urlDensityPattern = Pattern.compile("=s[\\d]+(\\.[\\w]+)?$");
    /**
     * Any run of digits; used both to pull the size number out of the suffix and to replace it.
     */
    private static final Pattern densityNumberPattern = Pattern.compile("[\\d]+");
    /**
     * Base size used when a density-aware URL has no size suffix; it is multiplied by density
     * before use.
     */
    private static final int DEFAULT_IMAGE_SIZE = 640;
    /**
     * Display density scale factor, for example 2.0, used to multiply requested image sizes.
     */
    private float density;
    private String[] densityAwareUrls;
    private String cacheRoot;
    private ConnectivityManager connectivityManager;

    private AssetHelper(Context context) {
        densityAwareUrls = context.getResources().getStringArray(R.array.density_aware_image_servers);
        density = context.getResources().getDisplayMetrics().density;
        cacheRoot = getCacheRoot(context);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Creates the instance on the first call only, so that call's Context fixes density, servers
     * and cache root for the life of the process.
     */
    public static AssetHelper getInstance(Context context) {
        if (helper == null) {
            helper = new AssetHelper(context);
        }
        return helper;
    }

    public static InputStream getItinerary(Context context, String urlString) {
        InputStream inputStream = null;

        // Bundled itineraries are looked up by the hash of their URL, as itineraries/<hash>, so no
        // network access is involved.
        String fileName = "itineraries" + File.separatorChar + AssetHelper.hashKey(urlString);

        try {
            android.util.Log.d(TAG, "Requested itinerary: " + urlString);
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            M2ALog.e(TAG, "Error getting bundled itinerary file: " + e.getMessage());
        }

        // Null when the asset is missing; otherwise the caller owns the stream and must close it.
        return inputStream;
    }

    @TargetApi(VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (Utils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        // Before Gingerbread the platform cannot answer, so storage is treated as removable, which
        // makes getCacheRoot depend on the mount state alone.
        return true;
    }

    public static String assetToString(Context context, String fileName) {
        String string = null;

        Writer writer = new StringWriter();
        try {
            InputStream is = context.getAssets().open(fileName);

            char[] buffer = new char[1024];
            // Decodes the asset as UTF-8 and copies it into the StringWriter in 1024-char chunks.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            is.close();
            string = writer.toString();
        } catch (IOException e) {
            M2ALog.e(TAG, "Error reading asset: " + e.getMessage());
        }

        // Null if the asset could not be opened or read.
        return string;
    }

    /**
     * Gives a fixed-length key usable as a file name: 32 lowercase hex characters from MD5, or the
     * decimal String.hashCode if MD5 is unavailable. A null key throws NullPointerException.
     */
    public static String hashKey(String key) throws NullPointerException {
        String cacheKey = null;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0–255, so byte -1 gives "ff" rather
            // than a negative value.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                //appending a leading zero if the hex number is single digit
                //as it will break the uniqueness otherwise
                stringBuilder.append('0');
            }

            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    public static boolean hasFavourites(Context context) {
        // Reads the asset only while no answer has been cached.
        if (hasFavouritesCachedValued == null) {
            try {
                // Each element of the tabs config array is expected to be an object with a string
                // "type".
                JSONArray jsonTabs = new JSONArray(AssetHelper.assetToString(context, "tabs/config.json"));
                for (int i = 0; i < jsonTabs.length(); i++) {
                    try {
                        JSONObject json = jsonTabs.getJSONObject(i);
                        String type = json.getString("type");
                        if (type.contains(FAVES_SECTION)) {
                            hasFavouritesCachedValued = true;
                            break;
                        } else {
                            // The loop continues after a non-match, so a later faves tab still
                            // sets true and ends the loop.
                            hasFavouritesCachedValued = false;
                        }
                    } catch (JSONException e) {
                        // A bad element is logged and skipped. If every element fails or the array
                        // is empty, the value stays null and the config is read again on the next
                        // call.
                        M2ALog.e(TAG, "Error parsing tabs/config.json at hasFavourites: " + e.getMessage());
                    }
                }
            } catch (JSONException e1) {
                M2ALog.e(TAG, "Error reading file tabs/config.json at hasFavourites: " + e1.getMessage());
            }
        }

        // An answer that is still null is reported as false.
        return hasFavouritesCachedValued != null && hasFavouritesCachedValued;
    }

    /**
     * Applies the same image URL rewrite as cacheMediaToFile, so the answer refers to the file a
     * download would create now; type must not be null.
     */
    public boolean cacheExists(String urlString, String type) {
        boolean cacheExists = false;

        if (urlString != null) {
            URL imageUrl = null;
            try {
                imageUrl = new URL(type.equals(Media.TYPE_IMAGE) ? getDensityAwareUrl_withConnectionChecksToResize(urlString) : urlString);
            } catch (MalformedURLException e) {
                Log.w(TAG, "Malformed URL: " + urlString);
                // A URL that is not well formed counts as not cached.
                return cacheExists;
            }
            File cacheFile = getCacheFileFromUrl(imageUrl.toString());
            if (cacheFile != null) {
                cacheExists = cacheFile.exists();
            }
        }
        return cacheExists;
    }

    public void cacheImage(String imageUrl) {
        cacheMedia(imageUrl, Media.TYPE_IMAGE);
    }

    /**
     * Logs and swallows every exception from the download, so callers see no failure and the media
     * is simply left uncached.
     */
    public void cacheMedia(String urlString, @NonNull String type) {
        try {
            cacheMediaToFile(urlString, type);
        } catch (NullPointerException e) {
            M2ALog.e(urlString + " has caused null pointer exception: ", Log.getStackTraceString(e));
        } catch (Exception e) {
            M2ALog.e(TAG, "Error caching: " + Log.getStackTraceString(e));
        }
    }

    public File cacheMediaToFile(String url, String type) throws NullPointerException, IOException {
        // Only image URLs are resized, and only under the Wi-Fi check, so the same image can map
        // to different cache keys.
        String urlString = (type.equals(Media.TYPE_IMAGE)) ? getDensityAwareUrl_withConnectionChecksToResize(url) : url;

        // A string that already names an existing local file is returned as is, with no hashing or
        // download.
        File cacheFile = new File(urlString);

        if (!cacheFile.exists()) {
            cacheFile = getCacheFileFromUrl(urlString);
            // Downloads only when the cache file is missing, so an already cached file is never
            // fetched again.
            if (cacheFile != null && !cacheFile.exists()) {
                OutputStream outputStream;

                android.util.Log.i(TAG, "---------> cache exists: " + cacheFile.exists() + " with address: " + cacheFile + " from: " + urlString);

                // Create our own http-client with custom timeouts
                OkHttpClient client = new OkHttpClient();
                // Connect and read each give up after CONNECTION_TIMEOUT milliseconds, that is 10
                // seconds.
                client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
                client.setReadTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);

                Request request = new Request.Builder()
                        .url(urlString)
                        .build();
                // Blocking call, so this method must run off the main thread.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    outputStream = new FileOutputStream(cacheFile);

                    // Copies the body in 4 KB chunks until read returns 0 or -1.
                    byte[] buffer = new byte[4 * 1024];
                    int bufferLength = 0;
                    try {
                        while ((bufferLength = is.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bufferLength);
                        }

                        outputStream.flush();
                    } catch (IOException e) {
                        // A broken download leaves no part of the file in the cache.
                        outputStream.close();
                        cacheFile.delete();
                        throw e;
                    } finally {
                        outputStream.close();
                        is.close();
                        response.body().close();
                    }

                    // Check cached file is not corrupted (bytes = 0)
                    if (cacheFile.length() == 0) {
                        android.util.Log.d(TAG, "Invalid cache, removing: " + cacheFile);
                        // An empty file would otherwise pass the exists checks here and in
                        // cacheExists forever, so it is removed.
                        if (cacheFile.exists()) cacheFile.delete();
                    } else {
                        android.util.Log.d(TAG, "Cached: " + cacheFile);
                    }
                } else {
                    // A failed response is only closed; no file is written, and the returned File
                    // does not exist.
                    response.body().close();
                }
            }
        }

        // The File returned may not exist after a failed request, and is null when the cache
        // folder could not be made, so callers should check both.
        return cacheFile;
    }

    public File getAudioFileFromUrl(String audioUrl) {
        return getCacheFileFromUrl(audioUrl);
    }

    public File getCacheFileFromUrl(String url) {
        File cacheFile = null;

        if (!TextUtils.isEmpty(url)) {
            String cacheDirName = AssetHelper.hashKey(url);

            // Spreads files over subfolders named by the first hash character; for example hash
            // "3fa1…" goes to <root>/3/3fa1…. With the hashCode fallback that character is a digit
            // or '-'.
            File cacheDir = new File(cacheRoot + File.separatorChar + cacheDirName.charAt(0));
            // Yields null rather than a path when the folder is missing and cannot be created.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                cacheFile = new File(cacheDir.getAbsolutePath() + File.separatorChar + cacheDirName);
            }
        }
        return cacheFile;
    }

    private String getCacheRoot(Context context) {
        File cacheRoot = null;
        // External cache is used when it is mounted or built in. If neither holds, or
        // getExternalCacheDir returns null, the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !AssetHelper.isExternalStorageRemovable()) {
            cacheRoot = context.getExternalCacheDir();
        }

        if (cacheRoot == null) {
            cacheRoot = context.getCacheDir();
        }

        return cacheRoot.getAbsolutePath();
    }

    /**
     * Check if device has Internet connection
     *
     * @param context Calling Context
     * @return Connection status
     */
    private boolean checkConnection(Context context) {
        // Check connectivity before attempting image caching
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Connecting counts as connected, so a network still being set up returns true.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void manageErrorOnImageLoaded(String imageUri) {
        if (!TextUtils.isEmpty(imageUri)) {
            M2ALog.e(TAG, "manageErrorOnImageLoaded: " + imageUri);
            try {
                String fileDestPath = URI.create(imageUri).getPath();
                File imageFile = new File(fileDestPath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }


    /* START OF BITMAP TASK */

    /**
     * Public interface to fetch an image via URL as a Bitmap on a background task.
     * This will fetch the image if necessary and cache it to disk.
     *
     * @param context   The calling Context
     * @param urlString The URL of the image
     * @param imageView {@link ImageView} to set the image in OnPostExecute
     * @param setter    {@link AssetHelper.ImageSetter} Optional callback in case OnPostExecute requires
     *                  special handling
     */
    public void fetchBitmapOnThread(@NonNull final Context context, @NonNull final String urlString, @NonNull final ImageView imageView, @Nullable final AssetHelper.ImageSetter setter) {
        // Defaults the scale type to CENTER_CROP.
        fetchBitmapOnThread(context, urlString, imageView, setter, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Public interface to fetch an image via URL as a Bitmap on a background task.
     * This will fetch the image if necessary and cache it to disk.
     *
     * @param context          The calling Context
     * @param urlString        The URL of the image
     * @param imageView        {@link ImageView} to set the image in OnPostExecute
     * @param setter           {@link ImageSetter} Optional callback in case OnPostExecute requires
     *                         special handling
     * @param scaleType        Optional scale type to apply to the loaded image
     */
    public void fetchBitmapOnThread(
            @NonNull final Context context,
            @NonNull final String urlString,
            @NonNull final ImageView imageView,
            @Nullable final AssetHelper.ImageSetter setter,
            @Nullable final ImageView.ScaleType scaleType) {

        // The download runs on the images thread pool. onPostExecute runs on the main thread and
        // loads the image only when a non-empty URI came back.
        final AsyncTask<Void, Void, Void> bitmapTask = new AsyncTask<Void, Void, Void>() {
            String iconUri;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    iconUri = AssetHelperNew.retrieveAndCacheMedia(urlString, Media.TYPE_IMAGE);
                } catch (IOException e) {
                    // On IOException iconUri stays null, and the ImageView is left untouched.
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!TextUtils.isEmpty(iconUri) && imageView != null) {
                    GraphicUtils.loadImage(iconUri, imageView, scaleType, setter);
                }
            }
        };

        bitmapTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    /**
     * If network is available, Density Aware urls will be transformed before caching,
     * @param urlString Original image url string
     * @return Density Aware image url, if network is available and server is density-aware
     */
    private String getDensityAwareUrl_withConnectionChecksToResize(String urlString) {
        // Passes TYPE_WIFI, so the resize happens only when NetworkHelper reports that type
        // online; otherwise the URL is kept unchanged.
        return NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI) ? getDensityAwareUrl(urlString) : urlString;
    }

    /**
     * Parses image url, search for density-aware extension and modifies it to maximum device available size
     *
     * @param urlString Original image url string
     * @return Density Aware image url, if server is density-aware
     */
    private String getDensityAwareUrl(String urlString) {
        // URLs from servers that are not in the list are returned unchanged.
        if (isUrlDensityAware(urlString)) {
            Matcher matcher = urlDensityPattern.matcher(urlString);
            if (matcher.find()) {
                // Contains density-aware size
                String densityPart = matcher.group();
                // For example, with density 2.0 and "…=s200.jpg", the suffix is "=s200.jpg" and
                // the number 200 scales to 400, giving "…=s400.jpg".
                matcher = densityNumberPattern.matcher(densityPart);
                int densitySize;
                matcher.find();
                try {
                    densitySize = Integer.parseInt(matcher.group());
                } catch (Exception e) {
                    // An unparsable size becomes 0, which leaves the URL unchanged.
                    densitySize = 0;
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }
                if (densitySize > 0) {
                    densitySize = (int) (densitySize * density);
                    densityPart = densityPart.replaceAll(densityNumberPattern.pattern(), Integer.toString(densitySize));
                    // The suffix holds no '$' or backslash, so replaceAll inserts it literally in
                    // place of the old suffix.
                    urlString = urlString.replaceAll(urlDensityPattern.pattern(), densityPart);
                }
            } else {
                // Does not contain density-aware size
                int densitySize = (int) (DEFAULT_IMAGE_SIZE * density);
                // For example, density 1.5 gives 640 * 1.5 = 960 and a "=s960" suffix.
                urlString = urlString + "=s" + densitySize;
            }
        }
        return urlString;
    }

    /**
     * Callback passed through to GraphicUtils.loadImage for callers that set the drawable
     * themselves.
     */
    public interface ImageSetter {
        void setImage(ImageView imageView, Drawable drawable);
    }

    /**
     * Plain substring match: true if the URL contains any entry of the density_aware_image_servers
     * array. A null or empty URL gives false.
     */
    public boolean isUrlDensityAware(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String densityServer : densityAwareUrls) {
                if (url.contains(densityServer)) {
                    return true;
                }
            }
        }
        return false;
    }

}
