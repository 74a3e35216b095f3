/*
 * Shows an AR camera screen whose POIs arrive as a JSON string in the launching intent, and
 * provides a Builder that checks permissions and device support before starting such a screen.
 * onCreate looks up the architect view and reads the JSON extra, and onPostCreate then passes that
 * JSON to the world page through a JavaScript call. The Builder holds the calling activity weakly
 * and requests the whole permission set when any permission is missing. It continues from
 * onRequestPermissionsResult, checks device features, and then builds the intent using the same
 * extra key that onCreate reads. The remaining overrides return fixed configuration values for the
 * base activity.
 */
package com.fenlara.wikitudelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.fenlara.m2acore.M2aGlobalConstants;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class EvvivoActivity extends AbstractArchitectCamActivity {

    private static String TAG = EvvivoActivity.class.getSimpleName();
    /**
     * Set by init() through findViewById, so the content view must already be in place when
     * super.onCreate returns. Otherwise this stays null and fillWithPois fails on it.
     */
    protected ArchitectView architectView;
    /**
     * Stays null when the intent has no extras or lacks the JSON key; fillWithPois then shows the
     * empty-list warning.
     */
    protected String poisListJsonString;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the intent is read. Both must finish before onPostCreate, which uses
        // the view and the string.
        init();
        if (getIntent() != null && getIntent().getExtras() != null) {
            poisListJsonString = getIntent().getExtras().getString(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Android calls onPostCreate after onCreate, so both architectView and poisListJsonString
        // are set by the time drawPois runs.
        super.onPostCreate(savedInstanceState);
        // pass all poi information to the Evvivo SDK
        drawPois();
    }

    /**
     * Protected so a subclass can push a different list or change when drawing happens. The
     * default sends whatever the intent carried.
     */
    protected void drawPois() {
        // pass all poi information to the Evvivo SDK
        fillWithPois(poisListJsonString);
    }

    /**
     * The string goes into the script unchanged, so it must be a valid JavaScript expression. For
     * example, [{"id":1}] becomes World.loadPoisFromJsonData([{"id":1}]);.
     */
    public void fillWithPois(String poisListJsonString) {
        // Null and "" take the warning branch. A whitespace-only string does not, since
        // TextUtils.isEmpty does not trim, unlike EvvivoFragment.drawPois.
        if (!TextUtils.isEmpty(poisListJsonString)) {
            // Logs the whole JSON at verbose level, with an empty tag.
            Log.v("", poisListJsonString);
            // The JSON is a format argument, not part of the format string, so any '%' inside it
            // is passed through as is.
            architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", poisListJsonString));
        } else {
            // The user sees a toast and the same text is logged as a warning. Nothing is sent to
            // the page.
            M2AToastHelper.showWarningToast(this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }

    @Override
    protected StartupConfiguration.CameraPosition getCameraPosition() {
        return StartupConfiguration.CameraPosition.DEFAULT;
    }

    @Override
    protected boolean hasGeo() {
        // Geo is on and IR is off, so the screen is location based and does no image recognition.
        return true;
    }

    @Override
    protected boolean hasIR() {
        return false;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public String getARchitectWorldPath() {
        // A relative page path shared with EvvivoFragment through EvvivoConstants.
        return EvvivoConstants.WORLD_URL;
    }

    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {

            @Override
            public boolean urlWasInvoked(String uriString) {


                /* by parsing the url we could map it to a function of the activity */
                Uri invokedUri = Uri.parse(uriString);

                Log.v(this.getClass().getSimpleName(), "url invoked: " + uriString);



                if ("markerselected".equalsIgnoreCase(invokedUri.getHost())) {
                    Toast.makeText(EvvivoActivity.this, "MarkSelected", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        };
    }

    @Override
    public int getContentViewId() {
        /**Set the WebView layout resource which contains one WebViewwhose id is R.id.architectView*/
        return R.layout.act_evvivo;
    }

    /**
     * returns your SDK license key
     */
    @Override
    public String getEvvivoSDKLicenseKey() {
        // The key is read from a string resource, unlike the fragment, which first tries its
        // argument.
        return getString(R.string.test_key);
    }

    @Override
    public int getArchitectViewId() {
        /**The id of the architectWebview defined in your new layout (.xml). */
        return R.id.architectView;
    }

    @Override
    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(final LocationListener locationListener) {

        // Each call creates a new provider that uses this activity as its context and reports
        // fixes to the given listener.
        return new LocationProvider(this, locationListener);
    }

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {

        // No sensor accuracy listener is supplied.
        return null;
    }

    @Override
    public float getInitialCullingDistanceMeters() {
        // you need to adjust this in case your POIs are more than this on state-wide distance
        // when not set the default is 50000.0f
        return 50000.0F;
    }

    private void init() {
        architectView = this.findViewById(getArchitectViewId());
    }

    /**
     * Scans the enum values in declaration order and returns the first whose queryTag equals
     * queryPair.first; for example, ("myId", "42") gives POI_DETAIL. A null first or an unknown
     * tag returns null, and queryPair itself must not be null.
     */
    @Nullable
    protected URL_REDIRECT_CASES retrieveActionFromTag(Pair<String, String> queryPair) {
        URL_REDIRECT_CASES actualRedirectCase = null;
        for (URL_REDIRECT_CASES caso : URL_REDIRECT_CASES.values()) {
            if (caso.queryTag.equals(queryPair.first)) {
                actualRedirectCase = caso;
                break;
            }
        }
        return actualRedirectCase;
    }

    /**
     * Checks runtime permissions, then starts evvivoClass. The activity is held weakly so a
     * pending request does not keep it alive, and each step does nothing once it is gone.
     * Permission results go to the activity, so it has to pass them on to this Builder's
     * onRequestPermissionsResult for the launch to continue.
     */
    public static class Builder<T extends Activity & ActivityCompat.OnRequestPermissionsResultCallback>
            implements ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * startEvvivoWorldWithCheck only starts directly when every entry is already granted;
         * otherwise the whole array is requested at once.
         */
        private static final String[] EVVIVO_PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET};
        private static String TAG = Builder.class.getSimpleName();
        /**
         * onRequestPermissionsResult ignores results carrying any other code.
         */
        protected static int EVVIVO_PERMISSION_REQUEST_CODE = 123;
        /**
         * Every method re-reads this reference and stops quietly once get() returns null.
         */
        private WeakReference<T> activityWithPermissionCallbackRef;
        protected final String poisListJsonString;
        /**
         * Passed straight to the Intent constructor, so it must name an Activity declared in the
         * manifest.
         */
        protected final Class evvivoClass;
        protected final Serializable poisBean;

        public Builder(@NonNull T activityWithPermissionCallback, String poisListJsonString,
                       Class evvivoClass, Serializable poisBean) {
            // Only the activity is held weakly; the JSON, class and bean are held strongly for the
            // Builder's lifetime.
            this.activityWithPermissionCallbackRef = new WeakReference<T>(activityWithPermissionCallback);
            this.poisListJsonString = poisListJsonString;
            this.evvivoClass = evvivoClass;
            this.poisBean = poisBean;
        }

        /**
         * Has three outcomes: a direct launch attempt, a permission request whose outcome comes
         * back later, or nothing if the activity is gone.
         */
        public void startEvvivoWorldWithCheck() {
            T activityWithPermCheck = activityWithPermissionCallbackRef.get();
            if (activityWithPermCheck != null) {
                if (PermissionHelper.hasSelfPermissions(activityWithPermCheck, EVVIVO_PERMISSIONS)) {
                    startEvvivoWorld();
                } else {
                    // The rationale toast comes before the request, and the request is made
                    // whether or not the toast was shown.
                    if (PermissionHelper.shouldShowRequestPermissionRationale(activityWithPermCheck, EVVIVO_PERMISSIONS)) {
                        M2AToastHelper.showToast(activityWithPermCheck, activityWithPermCheck.getString(R.string.warning_msg_permission_needed));
                    }
                    ActivityCompat.requestPermissions(activityWithPermCheck, EVVIVO_PERMISSIONS, EVVIVO_PERMISSION_REQUEST_CODE);
                }

            }
        }

        /**
         * Re-reads the reference because it also runs from the permission callback, which may come
         * after the activity is destroyed.
         */
        private void startEvvivoWorld() {
            Log.d(TAG, "startEvvivoWorld");
            T activityWithPermCheck = activityWithPermissionCallbackRef.get();
            if (activityWithPermCheck != null) {
                if (isDeviceCompatible(activityWithPermCheck)) {
                    launch(activityWithPermCheck);
                } else {
                    // An unsupported device gets a warning dialog, and no intent is built.
                    M2AAlertDialogHelper.buildWarningDialog(activityWithPermCheck,
                            activityWithPermCheck.getString(R.string.warn_device_not_compatible_msg),
                            null, null, null);
                }
            }
        }

        /**
         * Protected so a subclass can add extras or start the screen differently; the activity
         * passed in is already known to be non-null.
         */
        protected void launch(T activityWithPermCheck) {
            Intent startEvvivoActivityIntent = new Intent(activityWithPermCheck, evvivoClass);
            // Extras are added only when present. The JSON key must match the one
            // EvvivoActivity.onCreate reads.
            if (poisBean != null) {
                startEvvivoActivityIntent.putExtra(EvvivoConstants.INTENT_POIS_LIST, poisBean);
            }
            if (!TextUtils.isEmpty(poisListJsonString)) {
                startEvvivoActivityIntent.putExtra(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM, poisListJsonString);
            }
            activityWithPermCheck.startActivity(startEvvivoActivityIntent);
        }

        /**
         * Needs an API level above ICE_CREAM_SANDWICH_MR1, all five features, and OpenGL ES 2
         * support. Because && short-circuits, the device helpers are not called on older API
         * levels, so an API 15 device returns false at once.
         */
        static boolean isDeviceCompatible(@NonNull Activity activitySrc) {
            boolean res = true;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && M2ADeviceHelper.areDeviceFeaturesAvailable(activitySrc,
                    PackageManager.FEATURE_CAMERA,
                    PackageManager.FEATURE_SENSOR_GYROSCOPE,
                    PackageManager.FEATURE_LOCATION,
                    PackageManager.FEATURE_SENSOR_ACCELEROMETER,
                    PackageManager.FEATURE_SENSOR_COMPASS)
                    && M2ADeviceHelper.isDeviceSupportingGLV2(activitySrc)) {
                //OK
            } else {
                res = false;
            }

            if (res) {
                M2ALog.d(TAG, "The device is compatible with evvivo");
            } else {
                M2ALog.d(TAG, "The device is not compatible with evvivo");
            }

            return res;
        }

        /**
         * Only a grant accepted by PermissionHelper.verifyPermissions continues to
         * startEvvivoWorld; a refusal just shows a toast, and the user must start again.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            if (requestCode == EVVIVO_PERMISSION_REQUEST_CODE) {
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    // All required permissions have been granted
                    startEvvivoWorld();
                } else if (activityWithPermissionCallbackRef.get() != null) {
                    M2AToastHelper.showToast(activityWithPermissionCallbackRef.get(), activityWithPermissionCallbackRef.get().getString(R.string.warning_msg_permission_needed));
                }
            }
        }
    }

    /**
     * Maps a URL query parameter name to an action. EvvivoFragment switches over
     * AugRBusiness.URL_REDIRECT_CASES instead, while retrieveActionFromTag here scans these
     * values.
     */
    public enum URL_REDIRECT_CASES {
        POI_DETAIL("myId"),
        ALERT_POIS_FAR("messagePoiDistance"),
        LOADED_POIS("loaded_pois");

        public final String queryTag;

        URL_REDIRECT_CASES(String queryTag) {
            this.queryTag = queryTag;
        }
    }
}
