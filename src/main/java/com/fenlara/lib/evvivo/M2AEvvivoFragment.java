/*
 * Hosts the augmented-reality view inside a section. The item list, with any favourites appended,
 * comes from the fragment arguments. On start the business object checks permissions. A grant
 * calls doActionPostPermissionCallback, and addOverlayList then shows a progress dialog and
 * converts the items to JSON in the background. The conversion callback hides the dialog and
 * passes the JSON to loadPoiListJson, which reloads the live child view or creates a new one. The
 * child view is held weakly; while it is still alive, a later start skips the permission check and
 * reconverts the list directly. Lists delivered to loadPoiItemCallback go through the same path
 * after non-point items are dropped and the old data is cleared.
 */
package com.fenlara.lib.evvivo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.dialogs.CategoryPickerDialog;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.map.M2AMapBusiness;
import com.fenlara.m2acore.M2aGlobalConstants;
import com.fenlara.m2acore.augreality.AugRealityController;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.m2acore.interfaces.PoiItemLoadable;
import com.fenlara.wikitudelib.EvvivoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class M2AEvvivoFragment<T extends Fragment & AugRealityController> extends SectionFragment
        implements EvvivoBeansAdapter.EvvivoDateConverterCallback,
        PermissionHelper.FragmentActionAfterCheckingPermissionCallback, PoiItemLoadable<BaseItem, Itinerary> {

    private static final String TAG = M2AEvvivoFragment.class.getName();

    /**
     * Shares its list with this fragment. addOverlayList assigns the list to it, and clearData
     * empties that list in place.
     */
    private M2AAugRBusiness m2AAugRBusiness;

    /**
     * Weak, so this fragment does not keep the view alive. It stays null until the first JSON load
     * creates the view.
     */
    @Nullable
    private WeakReference<T> augRealityFragRef;

    @Nullable
    private ArrayList<BaseItem> baseItemList;

    private M2AProgressDialogController progressWaitingDialogController;

    /**
     * Passed to the category picker. It is set by supplied favourites or by any item marked
     * isfave, and it is recomputed only in loadPoiItemCallback.
     */
    private boolean isMapItemFav;




    /**
     * Stores both lists in the given bundle, so the caller's bundle is modified; a null bundle is
     * replaced by a new one. A null list is stored as null, and retrieveData later reads both
     * lists back.
     */
    public static M2AEvvivoFragment newInstance (Bundle bundle
            , @Nullable ArrayList<BaseItem> baseItemList, ArrayList<BaseItem> baseItemListFavourites) {
        M2ALog.d(TAG, "newInstance()");

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM, baseItemList);
        bundle.putParcelableArrayList(M2aGlobalConstants.EXTRA_FAVOURITES_PARAM, baseItemListFavourites);

        M2AEvvivoFragment fragment = new M2AEvvivoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        progressWaitingDialogController = new M2AProgressDialogController(getActivity());

        // Must run before the business object is created, so the business object receives the
        // merged list.
        retrieveData(getArguments());

        m2AAugRBusiness = new M2AAugRBusiness(baseItemList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.fragment_evvivo, container, false);
    }


    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();
        // On the first start, or after the view was collected, the code goes through the
        // permission check. Otherwise it skips the check and reloads the overlay with the current
        // list.
        if (augRealityFragRef == null || augRealityFragRef.get() == null) {
            m2AAugRBusiness.launchAugRWithPermissionsChecks(this);
        } else {
            addOverlayList(baseItemList);
        }
    }


    @Override
    public void onPause() {
        M2ALog.d(TAG, "onPause()");
        super.onPause();
    }


    @Override
    public void onStop() {
        M2ALog.d(TAG, "onStop()");
        super.onStop();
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
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        M2ALog.d(TAG, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.menu_evvivo, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        M2ALog.d(TAG, "onOptionsItemSelected()");
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case (R.id.menu_category_picker):
                // Only the category picker is handled, yet every selection returns true and so is
                // reported as consumed.
                CategoryPickerDialog.launchFromFragment(this, getFragmentManager(), baseItemList, isMapItemFav);
                break;
        }

        return true;
    }


    private void retrieveData(@Nullable Bundle arguments) {

        M2ALog.d(TAG, "retrieveData()");

        if (arguments != null) {

            baseItemList = arguments.getParcelableArrayList(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM);

            ArrayList<BaseItem> favouriteBaseItemList = arguments.getParcelableArrayList(M2aGlobalConstants.EXTRA_FAVOURITES_PARAM);
            if (favouriteBaseItemList != null && !favouriteBaseItemList.isEmpty()) {

                // Any favourite forces the flag on. Favourites are appended after the regular
                // items, in a copy, so the arguments keep the list as passed.
                isMapItemFav = true;
                if (baseItemList == null) {
                    baseItemList = new ArrayList<>();
                } else {
                    baseItemList = new ArrayList<>(baseItemList);
                }
                // For example, 3 regular items and 2 favourites give a 5-item list with the
                // regular items first.
                baseItemList.addAll(favouriteBaseItemList);
            }

        }
    }


    public void clearData() {

        M2ALog.d(TAG, "clearData()");

        // Empties the list object in place. loadPoiItemCallback reassigns this fragment's list
        // before calling here, so there only the previous list is emptied.
        if (m2AAugRBusiness.baseItemList != null) {
            m2AAugRBusiness.baseItemList.clear();
        }

        if (augRealityFragRef != null && augRealityFragRef.get() != null) {
            augRealityFragRef.get().clear();
        }
    }


    @Override
    public void convertFromBaseItemToJsonCallback(String json) {
        M2ALog.d(TAG, "convertFromBaseItemToJsonCallback()");

        // Runs when the background conversion ends and hides the dialog that addOverlayList
        // showed.
        progressWaitingDialogController.hide();
        loadPoiListJson(json);
    }


    public void loadPoiListJson(String json) {

        M2ALog.d(TAG, "loadPoiListJson()");


        // Reuses the live view fragment. Otherwise one is created from the JSON and the key, on a
        // device that can show it.
        if (augRealityFragRef != null && augRealityFragRef.get() != null) {
            augRealityFragRef.get().load(json);
        } else if (EvvivoFragment.isDeviceCompatible(getActivity())) {
            // The child fragment manager nests the view inside this fragment's
            // fl_evvivo_container. The key comes from the augmentedRealityKey string resource.
            augRealityFragRef = new WeakReference<>((T) m2AAugRBusiness.retrieveAndBuildAugRealityFragment(
                    getChildFragmentManager(), json, getString(R.string.augmentedRealityKey)));
        } else {
            M2AAlertDialogHelper.buildWarningDialog(getActivity(), getString(R.string.warn_device_not_compatible_msg), null, null, null);
        }

    }


    // callback 1/2
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        M2ALog.d(TAG, String.format("onRequestPermissionsResult() requestCode: %s", requestCode));
        if (grantResults.length > 0 && PermissionHelper.verifyPermissions(grantResults)) {
            // The request code is passed on, but doActionPostPermissionCallback ignores it.
            doActionPostPermissionCallback(requestCode);
        } else if (grantResults.length > 0) {
            // If any permission is refused, a warning is shown and the section is left (after
            // which the fragment has no context). A cancelled request (empty results: the one
            // onStart makes while the first is still open) waits for the open one's answer.
            M2AToastHelper.showToast(getActivity(), getString(R.string.warning_msg_permission_needed));
            navigationMainActivity.onBackPressed();
        }
    }

    // callback 2/2
    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        addOverlayList(baseItemList);
    }


    /**
     * A null list skips the dialog and the conversion and calls loadPoiListJson(null) directly, so
     * the view is created or reloaded with null.
     */
    private void addOverlayList(ArrayList<BaseItem> baseItemList) {
        M2ALog.d(TAG, "addOverlayList()");
        if (baseItemList != null){

            // The business object must hold the same list, so that a later tap on a point finds
            // its item by key.
            m2AAugRBusiness.baseItemList = baseItemList;
            progressWaitingDialogController.show();
            checkFavouritesPresence(baseItemList);
            EvvivoBeansAdapter.executeConversionFromBaseItemToJson(getActivity(), baseItemList, this);
        }else{
            loadPoiListJson(null);
        }
    }

    /**
     * Only turns the flag on, and stops at the first favourite.
     */
    private void checkFavouritesPresence(@NonNull ArrayList<BaseItem> itemArrayList) {
        M2ALog.d(TAG, "checkFavouritesPresence()");

        for (BaseItem item : itemArrayList) {
            if (item.isfave) {
                isMapItemFav = true;
                break;
            }
        }
    }


    /**
     * keeps only the poi items of the new list and reloads the augmented reality overlay with them
     */
    @Override
    public void loadPoiItemCallback(@Nullable List<BaseItem> poiItemArrayList, @Nullable List<Itinerary> poiItineraryArrayList, List<BaseItem> faveList) {
        M2ALog.d(TAG, "loadPoiItemCallback()");
        // The cast accepts an ArrayList or null. Any other List implementation throws
        // ClassCastException.
        this.baseItemList = M2AMapBusiness.removeNonPoiItems((ArrayList<BaseItem>) poiItemArrayList);

        isMapItemFav = faveList != null && !faveList.isEmpty();

        // The warning appears only when there are neither points nor itineraries. The overlay is
        // reloaded either way.
        if ( (baseItemList == null || baseItemList.isEmpty()) && (poiItineraryArrayList == null || poiItineraryArrayList.isEmpty())) {
            M2AToastHelper.showToast(getActivity(), getString(R.string.warning_pois_empty_msg));
        }

        clearData();

        addOverlayList(baseItemList);
    }


    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");

        M2ATrackersScreenBusiness trackersScreenBusiness = new M2ATrackersScreenBusiness();
        trackersScreenBusiness.trackEvvivo();
    }

}
