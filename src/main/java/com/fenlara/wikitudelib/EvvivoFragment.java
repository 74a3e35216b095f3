/*
 * Hosts the AR view inside a fragment, passing each lifecycle step to the ArchitectView and
 * drawing a POI list given as a JSON string. newInstance stores the business object, JSON and
 * license key as arguments. onCreate reads them, onViewCreated starts the view with the key,
 * onActivityCreated post-creates it, and onStart loads the world page and builds the location, URL
 * and provider objects. Each onResume resumes the view and provider and calls drawPois, which
 * shows a waiting dialog and hands the JSON to the page. The dialog is hidden when the world loads
 * or fails, when the page reports loaded or far POIs, or when the list is empty.
 */
package com.fenlara.wikitudelib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

import java.io.IOException;
import java.net.URI;

/**
 * load and clear come from AugRealityController, and worldWasLoaded and worldLoadFailed come from
 * the world-loaded listener registered in onViewCreated.
 */
public class EvvivoFragment extends Fragment implements ArchitectView.ArchitectWorldLoadedListener, AugRealityController {

    /**
     * Argument key read back by getEvvivoSDKLicenseKey.
     */
    private static final String LICENSE_KEY_PARAM = "license_key_param";
    private static String TAG = EvvivoFragment.class.getName();
    protected ArchitectView architectView;
    @Nullable
    protected String poisListJsonString;
    /**
     * Holds the most recent non-null fix passed to locationListener.
     */
    protected Location lastKnownLocaton;
    /**
     * The provider and the three listeners below are rebuilt on every onStart.
     */
    protected ArchitectViewHolderInterface.ILocationProvider locationProvider;
    protected LocationListener locationListener;
    protected ArchitectView.ArchitectUrlListener urlListener;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    /**
     * Read from the arguments. urlWasInvoked uses it without a null check, so the fragment must be
     * built by newInstance with a non-null business.
     */
    private AugRBusiness evvivoBusiness;
    /**
     * Created in onCreate. drawPois shows it, and the world callbacks, the LOADED_POIS and
     * ALERT_POIS_FAR actions, and the empty-list branch hide it.
     */
    private M2AProgressDialogController progressWaitingDialogController;

    /**
     * Arguments are stored in the fragment's bundle, so they are available again when the system
     * recreates the fragment.
     */
    public static EvvivoFragment newInstance(AugRBusiness evvivoBusiness, String poisListJsonString, String licenseKey) {
        M2ALog.d(TAG, "newInstance()");
        EvvivoFragment fragment = new EvvivoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(M2aGlobalConstants.BUNDLE_EVVIVO_BUSINESS_PARAM, evvivoBusiness);
        bundle.putString(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM, poisListJsonString);
        bundle.putString(LICENSE_KEY_PARAM, licenseKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            poisListJsonString = getArguments().getString(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM);
            evvivoBusiness = getArguments().getParcelable(M2aGlobalConstants.BUNDLE_EVVIVO_BUSINESS_PARAM);
        }
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        progressWaitingDialogController = new M2AProgressDialogController(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        M2ALog.d(TAG, "onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentViewId(), container, false);
        architectView = view.findViewById(getArchitectViewId());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // architectView.onCreate runs here, before architectView.onPostCreate in
        // onActivityCreated, following the fragment's own lifecycle order.
        StartupConfiguration config = new StartupConfiguration(getEvvivoSDKLicenseKey(), ArchitectView.getSupportedFeaturesForDevice(getActivity()));
        architectView.onCreate(config);
        architectView.registerWorldLoadedListener(this);

        // WebView debugging needs API 19 (KITKAT) and is turned on only for debuggable builds. The
        // flag is static and applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        M2ALog.d(TAG, "onActivityCreated()");
        super.onActivityCreated(bundle);
        architectView.onPostCreate();
    }

    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();

        try {
            // load is called on every onStart, not once per fragment.
            architectView.load(getARchitectWorldPath());
            // An exact float comparison: only a subclass value other than 50000, such as 20000,
            // reaches setCullingDistance.
            if (getInitialCullingDistanceMeters() != 50000.0F) {
                architectView.setCullingDistance(getInitialCullingDistanceMeters());
            }
        } catch (IOException e) {
            // A load failure is only logged, and the rest of onStart still runs.
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    lastKnownLocaton = location;
                    if (architectView != null) {
                        // The altitude overload is used only with altitude and an accuracy under 7
                        // m; for example, 5 m with altitude uses it. A 12 m fix uses the
                        // three-argument call with 12, and a fix with no accuracy is sent with
                        // 1000.
                        if (location.hasAltitude() && location.hasAccuracy() && location.getAccuracy() < 7) {
                            architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                        } else {
                            architectView.setLocation(location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000);
                        }
                    }
                }
            }
        };
        sensorAccuracyListener = getSensorAccuracyListener();
        urlListener = getUrlListener();
        if (urlListener != null) {
            architectView.registerUrlListener(getUrlListener());
        }
        // Created after the listener exists so the provider has somewhere to send fixes; onResume
        // starts it.
        locationProvider = getLocationProvider(locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every step in onResume is undone in the same order in onPause, including the sensor
        // listener.
        if (architectView != null) {
            architectView.onResume();
            if (sensorAccuracyListener != null) {
                architectView.registerSensorAccuracyChangeListener(sensorAccuracyListener);
            }
        }

        if (locationProvider != null) {
            locationProvider.onResume();
        }
        // Runs on every resume, so the POIs are sent again and the dialog reappears each time the
        // fragment returns to the foreground.
        drawPois();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (architectView != null) {
            architectView.onPause();
            if (sensorAccuracyListener != null) {
                architectView.unregisterSensorAccuracyChangeListener(sensorAccuracyListener);
            }
        }
        if (locationProvider != null) {
            locationProvider.onPause();
        }
    }

    @Override
    public void onDetach() {
        M2ALog.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        M2ALog.d(TAG, "onDestroy()");
        super.onDestroy();
        // The SDK view is released only here, after super.onDestroy.
        if (architectView != null) {
            architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        M2ALog.d(TAG, "onLowMemory()");
        super.onLowMemory();

        if (architectView != null) {
            architectView.onLowMemory();
        }
    }

    /**
     * Rejects null and whitespace-only strings, for example "  ", unlike load, which accepts
     * whitespace. The dialog is shown before the JavaScript call and stays up until a world
     * callback or a page URL hides it.
     */
    protected void drawPois() {
        M2ALog.d(TAG, "drawPois()");

        if (poisListJsonString != null && !poisListJsonString.trim().isEmpty()) {
            progressWaitingDialogController.show();
            load(poisListJsonString);
        } else {
            // Hides a dialog that an earlier call may have left showing.
            progressWaitingDialogController.hide();
            M2AToastHelper.showWarningToast(getActivity(), getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }

    @Override
    public void load(String jsonPoiListString) {
        M2ALog.d(TAG, "load()");
        // Stored even when empty, so the next drawPois from onResume uses this value instead of
        // the argument.
        poisListJsonString = jsonPoiListString;

        if (!TextUtils.isEmpty(jsonPoiListString)) {
            M2ALog.v(TAG, jsonPoiListString);
            loadJsonPoiList(jsonPoiListString);
        } else {
            M2AToastHelper.showWarningToast(getActivity(), getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }

    @Override
    public void clear() {
        // Only the page's markers are removed. poisListJsonString is kept, so the next onResume
        // draws the POIs again.
        architectView.callJavascript("World.removeMarker();");
    }


    /**
     * Logic that calls map function
     * {"loadPoisFromJsonData"} defined in "assets/4_PointOfInterest_3_MultiplePois/index.html"
     * Then the map is built by the javascript engine
     *
     * @param json json data as a String
     */
    private void loadJsonPoiList(String json) {
        M2ALog.d(TAG, "loadJsonPoiList()");
        // Same contract as EvvivoActivity.fillWithPois: the JSON is inserted verbatim as the
        // JavaScript argument.
        architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", json));

    }

    public String getARchitectWorldPath() {
        M2ALog.d(TAG, "getARchitectWorldPath()");

        return EvvivoConstants.WORLD_URL;
    }

    /**
     * Returns false when the URI has no usable pair, when the tag matches no case, or when the
     * chosen action returns false. URI.create throws IllegalArgumentException for a malformed
     * string.
     */
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        M2ALog.d(TAG, "getUrlListener()");

        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String uri) {

                M2ALog.d(TAG, "urlWasInvoked: " + uri);
                String query = URI.create(uri).getQuery();
                Pair<String, String> queryPair = evvivoBusiness.retrieveQueryTagAndValue(query);
                AugRBusiness.URL_REDIRECT_CASES actualRedirectCase;
                boolean actionIsInvoked = false;
                if (queryPair != null) {
                    actualRedirectCase = evvivoBusiness.retrieveActionFromTag(queryPair);
                    if (actualRedirectCase != null) {
                        switch (actualRedirectCase) {
                            case POI_DETAIL:

                                // The detail action decides for itself whether it handled the URL,
                                // using the host activity and the tag-value pair.
                                actionIsInvoked = evvivoBusiness.redirectActionInDetailView(getActivity(), queryPair);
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

    public int getContentViewId() {
        M2ALog.d(TAG, "getContentViewId()");

        /**Set the WebView layout resource which contains one WebViewwhose id is R.id.architectView*/
        return R.layout.act_evvivo;
    }

    /**
     * returns your SDK license key
     */
    public String getEvvivoSDKLicenseKey() {
        M2ALog.d(TAG, "getEvvivoSDKLicenseKey()");

        // getArguments() is not checked here, so the fragment must have arguments. A missing or
        // blank key falls back to the resource key.
        String licenseKey = getArguments().getString(LICENSE_KEY_PARAM);
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            licenseKey = getString(R.string.test_key);
        }
        return licenseKey;
    }

    public int getArchitectViewId() {
        M2ALog.d(TAG, "getArchitectViewId()");

        /**The id of the architectWebview defined in your new layout (.xml). */
        return R.id.architectView;
    }

    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(final LocationListener locationListener) {
        M2ALog.d(TAG, "getLocationProvider()");

        // Uses the host activity as context, so this is valid only while attached, as it is in
        // onStart.
        return new LocationProvider(getActivity(), locationListener);
    }

    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        M2ALog.d(TAG, "getSensorAccuracyListener()");

        // Null means onResume and onPause skip registering and unregistering.
        return null;
    }

    /**
     * set custom distance for drawing POIs
     *
     * @return the distance around the user that points of interest should be drawn
     */
    public float getInitialCullingDistanceMeters() {
        M2ALog.d(TAG, "getInitialCullingDistanceMeters()");

        // you need to adjust this in case your POIs are more than this on state-wide distance
        // when not set the default is 50000.0f
        return 50000.0F;
    }

    @Override
    public void worldWasLoaded(String url) {
        M2ALog.d(TAG, "worldWasLoaded()");
        // Ends the wait drawPois started. The LOADED_POIS action ends it the same way, and
        // whichever comes second has nothing left to hide.
        progressWaitingDialogController.hide();
    }

    @Override
    public void worldLoadFailed(int errorCode, String description, String failingUrl) {
        M2ALog.d(TAG, String.format("worldLoadFailed(), %s, %s", description, failingUrl));

        // The failure is only logged with its description and URL; the user sees no message.
        progressWaitingDialogController.hide();
    }

    private boolean redirectActionLoadedPOIs() {
        M2ALog.d(TAG, "redirectActionLoadedPOIs()");

        progressWaitingDialogController.hide();
        return true;

    }

    /**
     * Shows an alert that POIs are far away, then hides the waiting dialog. It always returns
     * true, so the URL counts as handled.
     */
    private boolean redirectActionPOIsFar() {

        M2AAlertDialogHelper.getBuilder(getActivity())
                .setMessage(getString(R.string.alert_pois_far_msg))
                .create().show();
        progressWaitingDialogController.hide();
        return true;
    }

    /**
     * The same check as Builder.isDeviceCompatible, but public: it needs API 16 or later, the five
     * features and OpenGL ES 2.
     */
    public static boolean isDeviceCompatible(@NonNull Activity activitySrc) {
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

}
