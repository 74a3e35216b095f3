/*
 * Backs a report screen: it holds the fragment weakly, collects a photo from the camera or the
 * gallery and the user's GPS position, saves the draft in the activity's preferences, and builds
 * an email intent with the text, a map link and the photo attached. Permission checks go through
 * PermissionHelper, and managePermissionGaranted acts once one is granted, either taking a photo
 * or starting location updates. reportState is the shared draft: it is written by the photo and
 * restore paths and read by sendEmail and saveState. setupLocationManager and stopLocationUpdates
 * work as a pair around the listener they share.
 */
package com.fenlara.lib.business;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fenlara.lib.R;
import com.fenlara.lib.data.section_data.ReportStyleBean;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.m2acore.helpers.CameraHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The fragment type must be a support Fragment and also implement both callback interfaces,
 * because the same object is passed to PermissionHelper.
 */
public class ReportBusiness<T extends Fragment & FragmentCompat.OnRequestPermissionsResultCallback & PermissionHelper.FragmentActionAfterCheckingPermissionCallback> {
    private final static String TAG = ReportBusiness.class.getName();
    /** Request code of the gallery pick, whose result comes back to the fragment. */
    public static final int PICK_IMAGE_REQUEST = 2;
    private final ReportStyleBean reportStyleBean;
    /**
     * Created once in the constructor and then changed in place; restoreState returns this same
     * instance, so the caller and this class share it.
     */
    public ReportFragment.ReportState reportState = null;

    /**
     * Held weakly so this object does not keep a destroyed fragment alive; each method reads it
     * again and skips its work when it is null.
     */
    WeakReference<T> fragmentRef;

    /**
     * These stay 0 until a fix arrives; sendEmail treats 0 in either one as having no location.
     */
    double userCurrentLatitude;
    double userCurrentLongitude;
    /** The listener of the location updates that setupLocationManager started, until they stop. */
    private LocationListener locationListener;

    public ReportBusiness(@NonNull T fragment, @NonNull ReportStyleBean reportStyleBean) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.reportStyleBean = reportStyleBean;
        this.reportState = new ReportFragment.ReportState();
    }

    /**
     * Checks the camera permission through the fragment; once it is granted
     * managePermissionGaranted takes the photo.
     * Does nothing if the fragment has been recycled.
     */
    public void launchCameraWithPermissionCheck() {
        M2ALog.d(TAG, "launchCameraWithPermissionCheck()");
        T fragment = fragmentRef.get();
        if (fragment != null)
            PermissionHelper.checkAndStartOperations(fragment, PermissionHelper.CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA);
    }

    /**
     * Asks for both fine and coarse location; setupLocationManager goes ahead if either one is
     * granted.
     */
    public void launchLocationRequestsWithPermissionCheck() {
        M2ALog.d(TAG, "launchLocationRequestsWithPermissionCheck()");
        if (fragmentRef.get() != null) {
            PermissionHelper.checkAndStartOperations(fragmentRef.get(), PermissionHelper.LOCATION_PERMISSION_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * objects[0] must be an Integer request code, or the cast throws. Any code other than the
     * camera request starts location updates, and a null or empty array does nothing.
     */
    public void managePermissionGaranted(ReportFragment reportFragment, Object... objects) {
        M2ALog.d(TAG, "managePermissionGaranted()");
        if (objects != null && objects.length > 0) {
            Integer permissionReq = (Integer) objects[0];
            if (permissionReq.intValue() == PermissionHelper.CAMERA_PERMISSION_REQUEST) {
                // Stores the path that CameraHelper returns, which sendEmail later attaches and
                // saveState saves.
                reportState.photoPath = CameraHelper.takePhotoAndRetrieveAddress(reportFragment, reportFragment.getString(R.string.report_error_camera));
            } else // we suppose it's a location request
                setupLocationManager(reportFragment.getContext());
        }
    }

    /**
     * Only the photo is dropped; the message and the selected button stay in reportState.
     */
    public void clearImageVariables(){
        M2ALog.d(TAG, "clearImageVariables()");
        this.reportState.photoPath = null;
    }

    /**
     * Does nothing when the fragment has been collected or is no longer attached to an activity.
     */
    public void sendEmail(@NonNull String emailText){
        T fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("application/image");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{reportStyleBean.email});

            Resources resources = fragment.getResources();
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.report_subject_label));

            String messageBody = resources.getString(R.string.report_type_label) + "\n" +
                    emailText + "\n";
            // With latitude 45.46 and longitude 9.19, the line ends
            // ".../maps/place/45.46,9.19/@45.46,9.19". A 0 in either coordinate leaves the link
            // out.
            if (userCurrentLatitude != 0. && userCurrentLongitude != 0.) {
                messageBody += resources.getString(R.string.report_maplink) + " https://www.google.it/maps/place/" + userCurrentLatitude + "," + userCurrentLongitude + "/@" + userCurrentLatitude + "," + userCurrentLongitude + "\n";
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            if (reportState.photoPath != null) {
                // The authority is the package name plus CameraHelper's suffix; FileProvider
                // throws IllegalArgumentException unless a provider with that authority covers the
                // file's folder.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + CameraHelper.FILE_PROVIDER_SUFFIX, new File(reportState.photoPath)));
            }
            // Without an app that can handle the intent, the user sees a toast instead of the app
            // crashing.
            try {
                fragment.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getActivity(),
                        R.string.report_error_email, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void saveState(String messageText) {
        M2ALog.d(TAG, "saveState()");

        // The message is stored in reportState even when the fragment is gone; the preferences are
        // written only while it is attached.
        reportState.message = messageText;

        T fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null ) {
            // getPreferences uses one file per activity, so any screen of the same activity that
            // uses these keys shares the values; apply writes them asynchronously.
            SharedPreferences prefs = fragment.getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("buttonSelected", reportState.buttonSelected);
            editor.putString("currentPhotoPath", reportState.photoPath);
            editor.putString("messageText", reportState.message);

            editor.apply();
        }
    }

    /**
     * When the fragment is detached, it returns reportState unchanged. Missing keys default to
     * button 1 and to a null path and message.
     */
    public ReportFragment.ReportState restoreState() {
        M2ALog.d(TAG, "restoreState()");

        T fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            SharedPreferences prefs = fragment.getActivity().getPreferences(Context.MODE_PRIVATE);
            reportState.buttonSelected = prefs.getInt("buttonSelected", 1);
            reportState.photoPath = prefs.getString("currentPhotoPath", null);
            reportState.message = prefs.getString("messageText", null);

            M2ALog.d(TAG, "loaded state successfully ");
        }

        return reportState;
    }

    public void pickImageFromGallery() {
        T fragment = fragmentRef.get();
        if (fragment != null)
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
    }

    /**
     * Looks up the picked image's content Uri in the media store and reads the file path from its
     * DATA column.
     */
    public void retrievePhotoPath(@NonNull Context ctx, @NonNull Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // No row, no column or no path for the picked image: the photo stays as it was.
            if (cursor.moveToFirst() && columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                reportState.photoPath = cursor.getString(columnIndex);
                // If no file exists at that path, the column's string is kept as it is; if one
                // exists, File.getPath gives the same path in normalized form.
                File file = new File(reportState.photoPath);
                if (file.exists()) {
                    reportState.photoPath = file.getPath();
                }
            }
            cursor.close();
        }
    }

    /**
     * Suppresses the lint warning about the location calls, because the permission is checked at
     * runtime just below.
     */
    @SuppressWarnings("ResourceType")
    public void setupLocationManager(Context context) {
        M2ALog.d(TAG, "setupLocationManager()");
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // If neither location permission is granted, or there is no LocationManager, no listener
        // is registered and the coordinates keep their values.
        if (lm != null &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                  || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )) {

            // Seeds the coordinates from the last GPS fix, so sendEmail can add a link before the
            // first update arrives.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                userCurrentLongitude = location.getLongitude();
                userCurrentLatitude  = location.getLatitude();
            }

            // An update is delivered no more often than every 2000 ms, and only after a move of at
            // least 15 metres.
            long MIN_TIME_BW_UPDATES = 2000;
            float MIN_DISTANCE_CHANGE_FOR_UPDATES = 15f;

            // The listener is kept in a field so stopLocationUpdates can remove it. Without an
            // explicit Looper, this call has to be made on a thread with a Looper, such as the
            // main thread.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            M2ALog.d(TAG, "onLocationChanged()");
                            userCurrentLongitude = location.getLongitude();
                            userCurrentLatitude = location.getLatitude();
                            M2ALog.d(TAG, String.format("userCurrentLongitude: %s, userCurrentLatitude: %s", userCurrentLongitude, userCurrentLatitude));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            M2ALog.d(TAG, "onStatusChanged()");
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            M2ALog.d(TAG, "onProviderEnabled()");
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            M2ALog.d(TAG, "onProviderDisabled()");
                        }
                    });
        }
    }

    /** Stops the location updates of setupLocationManager; the screen's next start asks again. */
    public void stopLocationUpdates(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Calling this before setupLocationManager, or a second time, does nothing, because the
        // field is null.
        if (lm != null && locationListener != null) {
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
