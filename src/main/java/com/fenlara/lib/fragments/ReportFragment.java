/*
 * Runs the report section. onCreate builds a ReportStyleBean from the arguments and a
 * ReportBusiness around it. onCreateView builds the presenter, fills it from the bean and restores
 * saved state. Location requests start in onStart and stop in onStop, and the presenter saves its
 * state on each pause. Image results and permission answers are passed on to the business and the
 * presenter, and ReportState holds the form values.
 */
package com.fenlara.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.business.ReportBusiness;
import com.fenlara.lib.data.section_data.ReportStyleBean;
import com.fenlara.lib.presenters.ReportPresenter;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;

public class ReportFragment extends SectionFragment implements FragmentCompat.OnRequestPermissionsResultCallback,
        PermissionHelper.FragmentActionAfterCheckingPermissionCallback {
    private static final String TAG = ReportFragment.class.getName();
    private ReportPresenter reportPresenter;
    private ReportBusiness reportBusiness;
    private ReportStyleBean reportStyleBean;

    public static ReportFragment newInstance(Bundle bundle) throws IllegalAccessException, InstantiationException {
        M2ALog.d(TAG, "newInstance()");
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setArguments(bundle);
        return reportFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The bean is built first because ReportBusiness is created around it.
        reportStyleBean = retrieveTypeBean();
        reportBusiness = new ReportBusiness<>(this, reportStyleBean);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");
        // Relies on reportBusiness from onCreate; restoreState runs after the bean has filled the
        // views.
        reportPresenter = new ReportPresenter.Builder().build(reportBusiness, getContext(), container);
        reportPresenter.fillGraphicStructures(reportStyleBean);
        reportPresenter.restoreState(getContext());
        return reportPresenter.mainView;
    }

    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();
        reportBusiness.launchLocationRequestsWithPermissionCheck();
    }

    @Override
    public void onPause() {
        M2ALog.d(TAG, "onPause()");
        super.onPause();
        // Saved on every pause and read back by restoreState in onCreateView when the view is
        // built again.
        reportPresenter.saveState();
    }

    @Override
    public void onStop() {
        M2ALog.d(TAG, "onStop()");
        super.onStop();
        // onStart asks for the location updates again.
        reportBusiness.stopLocationUpdates(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        M2ALog.d(TAG, String.format("onActivityResult() with requestCode: %s, resultCode: %s", requestCode, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK makes the presenter load its image; a gallery pick gives its path first.
        if (resultCode== Activity.RESULT_OK){ // photo picked up, load it
            if (requestCode == ReportBusiness.PICK_IMAGE_REQUEST)
                reportBusiness.retrievePhotoPath(getContext(), data);
            reportPresenter.loadImage(getContext());
        }
    }

    private ReportStyleBean retrieveTypeBean() {
        M2ALog.d(TAG, "retrieveTypeBean()");
        ReportStyleBean.Builder styleBeanBuilder = new ReportStyleBean.Builder();
        return styleBeanBuilder.buildFromBundle(getArguments());
    }

    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        M2ALog.d(TAG, "doActionPostPermissionCallback()");
        reportBusiness.managePermissionGaranted(this, objects);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        M2ALog.d(TAG, String.format("onRequestPermissionsResult() requestCode: %s", requestCode));
        switch (requestCode) {
            // Codes 1 and 11 are handled alike. The code itself is passed on as the only argument
            // to managePermissionGaranted. Other codes are ignored; a cancelled request (no
            // results) counts as refused.
            case PermissionHelper.CAMERA_PERMISSION_REQUEST:
            case PermissionHelper.LOCATION_PERMISSION_REQUEST: {
                if ( grantResults.length > 0 && PermissionHelper.verifyPermissions(grantResults)) { //user assent to perm, proceeding normal workflow
                    doActionPostPermissionCallback(requestCode);
                } else { //denied
                    M2AToastHelper.showToast(getActivity(), getString(R.string.warning_msg_permission_needed));
                }
                break;
            }
        }
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        new M2ATrackersScreenBusiness().trackReport();
    }

    /**
     * A new state starts with buttonSelected at 1 and no photo path or message.
     */
    public static class ReportState {
        public int buttonSelected = 1; //default
        public String photoPath;
        public String message;
    }
}
