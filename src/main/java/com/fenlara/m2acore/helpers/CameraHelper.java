package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {

    private static final String TAG = CameraHelper.class.getName();
    /**
     * Comes back in onActivityResult. It equals PermissionHelper.CAMERA_PERMISSION_REQUEST, but
     * that one is delivered to onRequestPermissionsResult instead.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The manifest's FileProvider has the app's package name plus this as its authority: the
     * camera and mail apps get a content:// Uri, as a file:// one may not leave the app.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Start the intent for the MediaStore.ACTION_IMAGE_CAPTURE
     *
     * @param activity the activity that starts the capture
     * @param photoFailsMsg message shown when no camera app is available
     * @return the path of the file the photo will be saved to, or null
     */
    public static String takePhotoAndRetrieveAddress(@NonNull Activity activity, String photoFailsMsg) {
        M2ALog.d(TAG, "takePhotoAndRetrieveAddress()");
        String currentPhotoPath = null;
        // Without the resolveActivity check, startActivityForResult would throw
        // ActivityNotFoundException on a device with no camera app.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // On failure the error is only logged. photoFile stays null and the method returns
                // null without starting the camera.
                M2ALog.e(TAG, Log.getStackTraceString(ex));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera app writes the full-size photo to this file. It
                // does not return a thumbnail in the result data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, photoFile));
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                // The path is returned as soon as the camera starts. The file already exists but
                // is empty, and it stays empty if the user cancels.
                currentPhotoPath = photoFile.getAbsolutePath();
            }
        } else {
            M2AToastHelper.showWarningToast(activity, photoFailsMsg);
        }
        return currentPhotoPath;
    }

    /**
     * Start the intent for the MediaStore.ACTION_IMAGE_CAPTURE
     *
     * @param fragment the fragment that starts the capture
     * @param photoFailsMsg message shown when no camera app is available
     * @return the path of the file the photo will be saved to, or null
     */
    public static String takePhotoAndRetrieveAddress(@NonNull Fragment fragment, String photoFailsMsg) {
        M2ALog.d(TAG, "takePhotoAndRetrieveAddress()");
        String currentPhotoPath = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                M2ALog.e(TAG, Log.getStackTraceString(ex));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + FILE_PROVIDER_SUFFIX, photoFile));
                // Started through the fragment so that the result reaches the fragment's own
                // onActivityResult.
                fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                currentPhotoPath = photoFile.getAbsolutePath();
            }
        } else {
            M2AToastHelper.showWarningToast(fragment.getActivity(), photoFailsMsg);
        }
        return currentPhotoPath;
    }

    /**
     * The name is "IMG_" plus a yyyyMMdd_HHmmss timestamp. The fixed Locale keeps the digits the
     * same whatever the device locale is. createTempFile adds a random number before ".jpg", so
     * two photos in the same second still get different files.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY)
                .format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        // Shared public Pictures directory on external storage. Writing here needs
        // WRITE_EXTERNAL_STORAGE, which is listed in
        // PermissionHelper.MANIFEST_INITIAL_PERMISSIONS.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored. If the directory cannot be created, createTempFile
        // throws IOException, and the callers turn that into a null path.
        storageDir.mkdirs();
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }
}
