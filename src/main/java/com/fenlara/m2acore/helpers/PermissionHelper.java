package com.fenlara.m2acore.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import com.fenlara.m2acore.R;

public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getName();

    /**
     * Request Code for the Camera Permission=1
     */
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Request codes come back in onRequestPermissionsResult. Each must differ from the other codes
     * handled by the same activity or fragment.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 11;

    /**
     * Request code for general permission requests
     */
    public static int GENERAL_PERMISSION_REQUEST_CODE = 12;
    /**
     * Nothing here requests these automatically. INTERNET and ACCESS_NETWORK_STATE are normal
     * permissions granted at install, so only the location and storage entries can prompt the
     * user.
     */
    public static String[] MANIFEST_INITIAL_PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionHelper() {
    }

    /**
     * If every permission is already granted, the callback runs at once with the request code.
     * Otherwise the system dialog is shown and the result goes to the activity's
     * onRequestPermissionsResult. A null activity does nothing.
     */
    public static <A extends Activity & ActivityActionAfterCheckingPermissionCallback>
    void checkAndStartOperations(A activityWithPermissionCallback, int permission_request_code,
                                 String... permissions) {
        M2ALog.d(TAG, "checkAndStartOperations() with activity");
        if (activityWithPermissionCallback != null) {
            if (hasSelfPermissions(activityWithPermissionCallback, permissions)) {
                activityWithPermissionCallback
                        .doActionPostPermissionCallback(permission_request_code);
            } else {
                // True if any permission was refused before without "Don't ask again". The toast
                // is shown in addition to the request, not instead of it.
                if (shouldShowRequestPermissionRationale(activityWithPermissionCallback, permissions)) {
                    M2AToastHelper.showToast(activityWithPermissionCallback,
                            activityWithPermissionCallback.getString(R.string.warning_msg_permission_needed));
                }
                ActivityCompat.requestPermissions(activityWithPermissionCallback,
                        permissions, permission_request_code);
            }
        }
    }

    /**
     * Uses Fragment.requestPermissions so that the result goes to the fragment's
     * onRequestPermissionsResult and not the activity's. getContext must not be null, so the
     * fragment has to be attached.
     */
    public static <F extends Fragment & FragmentActionAfterCheckingPermissionCallback>
    void checkAndStartOperations(@NonNull F fragmentWithActionPostPermissionCallback,
                                 int permissionRequestCode,
                                 @NonNull String... permissions) {
        M2ALog.d(TAG, "checkAndStartOperations() with fragment");
        if (hasSelfPermissions(fragmentWithActionPostPermissionCallback.getContext(), permissions)) {
            fragmentWithActionPostPermissionCallback.
                    doActionPostPermissionCallback(permissionRequestCode);
        } else {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            if (shouldShowRequestPermissionRationale(fragmentWithActionPostPermissionCallback, permissions)) {
                M2AToastHelper.showToast(fragmentWithActionPostPermissionCallback.getActivity(),
                        fragmentWithActionPostPermissionCallback.getString(R.string.warning_msg_permission_needed));
            }
            // Request the permission. The result will be received in onRequestPermissionsResult
            fragmentWithActionPostPermissionCallback.requestPermissions(permissions, permissionRequestCode);
        }
    }

    /**
     * Check the given permissions
     *
     * @param grantPermissions the grant results to check
     * @return true if all of them are granted
     */
    public static boolean verifyPermissions(int... grantPermissions) {
        // An empty array returns true. A cancelled request delivers empty results, so callers must
        // check the length first.
        for (int result : grantPermissions) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the Context has the given <b>Permissions</b>
     *
     * @param context the context to check
     * @param permissions the permissions to check
     * @return true if all of them are granted
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Stops at the first denied permission. An empty list counts as all granted, so the
        // callback runs without any request.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission)
                    != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    public interface ActivityActionAfterCheckingPermissionCallback
            extends ActivityCompat.OnRequestPermissionsResultCallback {
        /**
         * If we enter this method means that the permissions were granted
         */
        void doActionPostPermissionCallback(Object... optionalParameter);
    }

    public interface FragmentActionAfterCheckingPermissionCallback {
        /**
         * If we enter this method means that the permissions were granted
         */
        void doActionPostPermissionCallback(Object... optionalParameter);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               String... permissions) {
        // True as soon as any one of the permissions needs a rationale.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,
                                                               String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
