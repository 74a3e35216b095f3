package com.evvivo.architect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AR SDK's architect view. Here it is a plain WebView, with no camera and no 3D
 * renderer: it shows the world page from the assets and runs the app's JavaScript in it once the
 * page has loaded. Location fixes go to the page's AR.context.onLocationChanged(lat, lon,
 * altitude or null, accuracy), the culling distance to AR.context.scene.cullingDistance. Every
 * architectsdk:// URL the page opens goes to the registered ArchitectUrlListener instead of
 * loading.
 */
public class ArchitectView extends WebView {

    private static final String TAG = ArchitectView.class.getSimpleName();
    private static final String URL_SCHEME = "architectsdk:";

    private StartupConfiguration config;
    private ArchitectUrlListener urlListener;
    private ArchitectWorldLoadedListener worldLoadedListener;
    /** Scripts sent before the world page has loaded; they run, in order, once it has. */
    private final List<String> pendingScripts = new ArrayList<>();
    private boolean worldLoaded;
    private boolean worldFailed;
    private final Map<SensorAccuracyChangeListener, SensorEventListener> sensorListeners = new HashMap<>();

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // the POI images are cached files outside the assets
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WorldClient());
    }

    /**
     * The StartupConfiguration features this device can give: GEO needs location and a compass,
     * IMAGE_TRACKING a camera.
     */
    public static int getSupportedFeaturesForDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        int features = 0;
        if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            features |= StartupConfiguration.FEATURE_GEO;
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            features |= StartupConfiguration.FEATURE_IMAGE_TRACKING;
        }
        return features;
    }

    public void onCreate(StartupConfiguration config) {
        this.config = config;
        Log.i(TAG, "start, license key " + (TextUtils.isEmpty(config.licenseKey) ? "missing" : "given") + ", features " + config.features + ", camera " + config.cameraPosition);
    }

    /**
     * Nothing is left to set up here: the page view is ready once onCreate has run.
     */
    public void onPostCreate() {
    }

    /**
     * Shows the world page found at worldPath under the assets.
     *
     * @throws IOException when the assets hold no such page
     */
    public void load(String worldPath) throws IOException {
        getContext().getAssets().open(worldPath).close();
        worldLoaded = false;
        worldFailed = false;
        loadUrl("file:///android_asset/" + worldPath);
    }

    public void callJavascript(String js) {
        if (!worldLoaded) {
            pendingScripts.add(js);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
        sendLocation(latitude, longitude, String.valueOf(altitude), accuracy);
    }

    public void setLocation(double latitude, double longitude, float accuracy) {
        sendLocation(latitude, longitude, "null", accuracy);
    }

    /**
     * Only a view started with the GEO feature follows the location.
     */
    private void sendLocation(double latitude, double longitude, String altitude, float accuracy) {
        if ((config.features & StartupConfiguration.FEATURE_GEO) != 0) {
            callJavascript("AR.context.onLocationChanged(" + latitude + ", " + longitude + ", " + altitude + ", " + accuracy + ");");
        }
    }

    /**
     * POIs farther than this many metres are not shown; the world page starts at 50000.
     */
    public void setCullingDistance(float meters) {
        callJavascript("AR.context.scene.cullingDistance = " + meters + ";");
    }

    /**
     * One listener at a time: a new one replaces the last.
     */
    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListener = listener;
    }

    public void registerWorldLoadedListener(ArchitectWorldLoadedListener listener) {
        worldLoadedListener = listener;
    }

    /**
     * The listener hears how exact the compass is, as SensorManager.SENSOR_STATUS_ values.
     */
    public void registerSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
        SensorEventListener compassListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                listener.onCompassAccuracyChanged(accuracy);
            }
        };
        sensorListeners.put(listener, compassListener);
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        SensorEventListener compassListener = sensorListeners.remove(listener);
        if (compassListener != null) {
            ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compassListener);
        }
    }

    public void onDestroy() {
        destroy();
    }

    public void onLowMemory() {
        clearCache(false);
    }

    /**
     * Hands the page's architectsdk:// URLs to the url listener and tells the world-loaded
     * listener how loading the page went.
     */
    private class WorldClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(URL_SCHEME)) {
                return false;
            }
            if (urlListener != null) {
                urlListener.urlWasInvoked(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            worldFailed = true;
            if (worldLoadedListener != null) {
                worldLoadedListener.worldLoadFailed(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (worldFailed) {
                return;
            }
            worldLoaded = true;
            for (String js : pendingScripts) {
                callJavascript(js);
            }
            pendingScripts.clear();
            if (worldLoadedListener != null) {
                worldLoadedListener.worldWasLoaded(url);
            }
        }
    }

    public interface ArchitectUrlListener {
        /**
         * @return true when the app handled the URL
         */
        boolean urlWasInvoked(String url);
    }

    public interface ArchitectWorldLoadedListener {
        void worldWasLoaded(String url);

        void worldLoadFailed(int errorCode, String description, String failingUrl);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }
}
