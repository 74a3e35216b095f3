/*
 * Hosts an augmented-reality camera screen. It pushes a list of points of interest, given as JSON
 * text, into a JavaScript world and reacts to URLs that world invokes. Callers launch it through
 * buildIntent; onCreate reads back the JSON and the business object, and the license key is read
 * on demand. Each onStart looks up the architect view and then sends the JSON. A progress dialog
 * stays up until the world loads, fails, or reports loaded or far-away points. Invoked URLs are
 * decoded by the business object and dispatched to a detail view, an alert or the dialog.
 */
package com.fenlara.wikitudelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenlara.m2acore.M2aGlobalConstants;
import com.fenlara.m2acore.augreality.AugRBusiness;
import com.fenlara.m2acore.augreality.AugRealityController;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import java.net.URI;

public class EvvivoNewActivity extends AbstractArchitectCamActivity implements  ArchitectView.ArchitectWorldLoadedListener,
        AugRealityController{
    /**
     * Extra key for the license key. It is written in buildIntent and read in
     * getEvvivoSDKLicenseKey, while the other two extra keys come from the shared constants.
     */
    private static final String LICENSE_KEY_PARAM = "license_key_param";

    private static String TAG = EvvivoNewActivity.class.getSimpleName();

    /*UI elements*/
    protected ArchitectView architectView;

    /*UI objects, such as adapters, controllers, ect.*/
    private M2AProgressDialogController progressWaitingDialogController;

    /**
     * Raw JSON for the points, read from the launch intent. It stays null when the intent carries
     * no extras, and drawPois then shows the empty warning instead of loading.
     */
    @Nullable
    protected String poisListJsonString;

    /**
     * Parceled business object read in onCreate; urlWasInvoked uses it to decode world URLs and to
     * open detail views.
     */
    private AugRBusiness evvivoBusiness;

    public static void launch(Activity src, AugRBusiness evvivoBusiness, String poisListJsonString, String licenseKey){
        Intent intent = buildIntent(src, evvivoBusiness, poisListJsonString, licenseKey);
        src.startActivity(intent);
    }

    /**
     * The "pois_json_list" and LICENSE_KEY_PARAM keys must match those read back in onCreate and
     * getEvvivoSDKLicenseKey. The business object is read back with getParcelable, so it has to
     * be Parcelable.
     */
    public static Intent buildIntent(Activity src, AugRBusiness evvivoBusiness, String poisListJsonString, String licenseKey){
        M2ALog.d(TAG, "buildIntent()");
        Intent intent = new Intent(src, EvvivoNewActivity.class);
        intent.putExtra(M2aGlobalConstants.BUNDLE_EVVIVO_BUSINESS_PARAM, evvivoBusiness);
        intent.putExtra(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM, poisListJsonString);
        intent.putExtra(LICENSE_KEY_PARAM, licenseKey);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Extras are only read when present; otherwise the JSON and business fields stay null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            poisListJsonString = getIntent().getExtras().getString(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM);
            evvivoBusiness = getIntent().getExtras().getParcelable(M2aGlobalConstants.BUNDLE_EVVIVO_BUSINESS_PARAM);
        }

        // Created here, before onStart, because drawPois and the load and URL callbacks show or
        // hide this dialog.
        progressWaitingDialogController = new M2AProgressDialogController(this);
    }

    //******abstract implementation ARCH Core
    @Override
    protected StartupConfiguration.CameraPosition getCameraPosition() {
        return StartupConfiguration.CameraPosition.DEFAULT;
    }

    @Override
    protected boolean hasGeo() {
        return true;
    }

    @Override
    protected boolean hasIR() {
        return false;
    }

    //******abstract implementation Sample Core
    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // init must run before drawPois, because load ends in architectView.callJavascript, which
        // needs the view looked up here. Both run on every start, so the JSON is sent again each
        // time the activity comes back to the foreground.
        init();

        drawPois();
    }

    /**
     * Looks up the architect view.
     */
    private void init() {
        M2ALog.d(TAG, "init()");
        architectView = this.findViewById(getArchitectViewId());
    }

    /**
     * Null, blank or whitespace-only JSON skips loading: the dialog is hidden and a warning is
     * shown as a toast and logged. Otherwise the dialog stays up until a world or URL callback
     * hides it.
     */
    protected void drawPois() {
        M2ALog.d(TAG, "drawPois()");
        if (poisListJsonString != null && !poisListJsonString.trim().isEmpty()) {
            progressWaitingDialogController.show();
            load(poisListJsonString);
        } else {
            progressWaitingDialogController.hide();
            M2AToastHelper.showWarningToast(EvvivoNewActivity.this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }

    @Override
    public void load(String jsonPoiListString) {
        M2ALog.d(TAG, "load()");
        // load is public and checks again with TextUtils.isEmpty. Unlike drawPois, it does not
        // trim, so whitespace-only text passes through to loadJsonPoiList.
        if (!TextUtils.isEmpty(jsonPoiListString)) {
            M2ALog.v(TAG, jsonPoiListString);

            loadJsonPoiList(jsonPoiListString);
        }else{
            M2AToastHelper.showWarningToast(EvvivoNewActivity.this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }

    @Override
    public void clear() {
        architectView.callJavascript("World.removeMarker();");
    }

    private void loadJsonPoiList(String json) {
        M2ALog.d(TAG, "loadJsonPoiList()");
        // The JSON is spliced into the script unquoted, so it must itself be a valid JavaScript
        // expression: for [{"id":1}] the call becomes World.loadPoisFromJsonData([{"id":1}]);.
        // Percent signs in it are not interpreted, because it is a format argument and not the
        // pattern.
        architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", json));
    }

    @Override
    public String getARchitectWorldPath() {
        M2ALog.d(TAG, "getARchitectWorldPath()");
        return EvvivoConstants.WORLD_URL;
    }

    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        M2ALog.d(TAG, "getUrlListener()");
        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String uri) {
                M2ALog.d(TAG,"urlWasInvoked: " + uri);
                // getQuery returns the decoded part after the question mark, or null when the URL
                // has none. URI.create throws IllegalArgumentException for malformed text.
                String query = URI.create(uri).getQuery();
                // Relies on evvivoBusiness having been read from the intent in onCreate.
                Pair<String, String> queryPair = evvivoBusiness.retrieveQueryTagAndValue(query);
                // Stays false unless one of the three listed cases handles the URL. A null pair, a
                // null case or any other case all report the URL as not handled.
                boolean actionIsInvoked = false;
                if(queryPair != null) {
                    AugRBusiness.URL_REDIRECT_CASES actualRedirectCase = evvivoBusiness.retrieveActionFromTag(queryPair);
                    if (actualRedirectCase != null) {
                        switch (actualRedirectCase) {
                            case POI_DETAIL:
                                actionIsInvoked = evvivoBusiness.redirectActionInDetailView(EvvivoNewActivity.this, queryPair);
                                break;
                            case ALERT_POIS_FAR:
                                actionIsInvoked = redirectActionPOIsFar();
                                break;
                            case LOADED_POIS:
                                actionIsInvoked = redirectActionLoadedPOIs();
                                break;
                            default:
                                break;
                        }
                    }
                }
                return actionIsInvoked;
            }


        };
    }

    @Override
    public int getContentViewId() {
        M2ALog.d(TAG, "getContentViewId()");
        return R.layout.act_evvivo;
    }

    @Override
    public String getEvvivoSDKLicenseKey() {
        M2ALog.d(TAG, "getEvvivoSDKLicenseKey()");
        // Returns null when the intent has no extras. With extras, a missing or blank key falls
        // back to the test_key string resource.
        String licenseKey = null;
        if(getIntent() != null && getIntent().getExtras() != null) {
            licenseKey = getIntent().getExtras().getString(LICENSE_KEY_PARAM);
            if(licenseKey == null || licenseKey.trim().isEmpty()){
                licenseKey = getString(R.string.test_key);
            }
        }
        return licenseKey;
    }

    @Override
    public int getArchitectViewId() {
        M2ALog.d(TAG, "getArchitectViewId()");
        return R.id.architectView;
    }

    @Override
    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(LocationListener locationListener) {
        M2ALog.d(TAG, "getLocationProvider()");
        // A new provider is created on each call, bound to this activity and to the listener the
        // parent passes in.
        return new LocationProvider(this, locationListener);
    }

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        M2ALog.d(TAG, "getSensorAccuracyListener()");
        return null;
    }

    @Override
    public float getInitialCullingDistanceMeters() {
        M2ALog.d(TAG, "getInitialCullingDistanceMeters()");
        // you need to adjust this in case your POIs are more than 50km away from user here while loading or in JS code (compare 'AR.context.onLocationChanged')
        return 50000;
    }

    /**
     * loading callbacks for world loading success/fail, implementation is required
     */
    @Override
    public void worldWasLoaded(String url) {
        M2ALog.d(TAG, "worldWasLoaded()");
        progressWaitingDialogController.hide();
    }

    @Override
    public void worldLoadFailed(int errorCode, String errorMessage, String failingUrl) {
        M2ALog.d(TAG, String.format("worldLoadFailed(), %s, %s", errorMessage, failingUrl));
        // Failure only logs and hides the dialog, so a failed load does not leave the dialog
        // showing; no message reaches the user.
        progressWaitingDialogController.hide();
    }

    /**
     * Handles the LOADED_POIS case by hiding the progress dialog and reporting the URL as handled.
     */
    private boolean redirectActionLoadedPOIs() {
        M2ALog.d(TAG, "redirectActionLoadedPOIs()");
        progressWaitingDialogController.hide();
        return true;
    }

    /**
     * Handles the ALERT_POIS_FAR case: it shows the far-points message in an alert, hides the
     * progress dialog and reports the URL as handled.
     */
    private boolean redirectActionPOIsFar() {
        M2AAlertDialogHelper.getBuilder(this)
                .setMessage(getString(R.string.alert_pois_far_msg))
                .create()
                .show();
        progressWaitingDialogController.hide();
        return true;
    }

    /**
     * Returns false in three cases: the API level is 15 (ICE_CREAM_SANDWICH_MR1) or lower, any of
     * the camera, gyroscope, location, accelerometer or compass features is missing, or
     * M2ADeviceHelper.isDeviceSupportingGLV2 returns false. The result is logged either way.
     */
    static boolean isDeviceCompatible(@NonNull Activity activitySrc) {
        boolean res = true;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ||
                !M2ADeviceHelper.areDeviceFeaturesAvailable(activitySrc, PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE,
                        PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS) ||
                !M2ADeviceHelper.isDeviceSupportingGLV2(activitySrc)) {
            res = false;
        }
        if(res){
            M2ALog.d(TAG,"The device is compatible with evvivo");
        }else{
            M2ALog.d(TAG,"The device is not compatible with evvivo");
        }
        return res;
    }
}
