/*
 * Business object for the augmented-reality section. It asks PermissionHelper to check location,
 * camera, network and storage permissions under one request code. It builds the view fragment by
 * reflection from a JSON string of points and a key. It also maps a clicked point back to its
 * BaseItem to open the detail view. The public item list is shared with the owning fragment, which
 * reassigns it before each conversion and empties it in clearData, while the detail lookup reads
 * it. Only that list is written to a parcel, so the object can be handed to the reflected factory
 * as its AugRBusiness argument.
 */
package com.fenlara.lib.evvivo;

import android.Manifest;
import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Pair;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.augreality.AugRBusiness;
import com.fenlara.m2acore.augreality.AugRealityController;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

class M2AAugRBusiness<T extends Fragment & AugRealityController> extends AugRBusiness {

    private static final String TAG = M2AAugRBusiness.class.getName();

    /**
     * Every check below passes this whole array with AUG_REALITY_PERMISSION_REQUEST_CODE, so the
     * permissions are requested together rather than one at a time.
     */
    static final String[] EVVIVO_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.CAMERA
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_WIFI_STATE
            , Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.INTERNET
    };

    static int AUG_REALITY_PERMISSION_REQUEST_CODE = 123;

    /**
     * List the detail lookup searches by key. When it is null, redirectActionInDetailView returns
     * false without searching.
     */
    @Nullable
    public List<BaseItem> baseItemList;


    M2AAugRBusiness(@Nullable List<BaseItem> baseItemList) {
        this.baseItemList = baseItemList;
    }



    <F extends Fragment & FragmentCompat.OnRequestPermissionsResultCallback & PermissionHelper.FragmentActionAfterCheckingPermissionCallback>
    void launchAugRWithPermissionsChecks(F m2AEvvivoFragment) {
        // The bounds require the fragment to receive permission results and to offer the
        // after-check callback that PermissionHelper is given.
        PermissionHelper.checkAndStartOperations(m2AEvvivoFragment, AUG_REALITY_PERMISSION_REQUEST_CODE, EVVIVO_PERMISSIONS);
    }

    public <A extends Activity & PermissionHelper.ActivityActionAfterCheckingPermissionCallback>
    void launchAugRWithPermissionsChecks(A m2AEvvivoActivity) {
        // Activity counterpart of the fragment overload, with the same permissions and request
        // code.
        PermissionHelper.checkAndStartOperations(m2AEvvivoActivity, AUG_REALITY_PERMISSION_REQUEST_CODE, EVVIVO_PERMISSIONS);
    }

    /**
     * Places the new fragment in fl_evvivo_container under the tag augRealityFrag, replacing
     * whatever fragment was there. It returns the fragment so the caller can keep a reference to
     * it.
     */
    T retrieveAndBuildAugRealityFragment(@NonNull FragmentManager fragmentManager, String poisListJsonString, String licenseKey){
        M2ALog.d(TAG, "retrieveAndBuildAugRealityFragment()");
        T augRealityFragment = retrieveEvvivoFragmentWithReflection(this, poisListJsonString, licenseKey);
        fragmentManager.beginTransaction()
                .replace(R.id.fl_evvivo_container, augRealityFragment, "augRealityFrag").commit();
        return augRealityFragment;
    }

    @Nullable
    public T retrieveEvvivoFragmentWithReflection(AugRBusiness evvivoBusiness, String poisListJsonString, String evvivoKey) {
        M2ALog.d(TAG, "retrieveEvvivoFragmentWithReflection()");
        String className = "com.fenlara.wikitudelib.EvvivoFragment";
        Class<?> resClass;
        Method methodNewInstance;

        T augRealityFragment = null;

        // Looks up a public static factory newInstance(AugRBusiness, String, String) and invokes
        // it with a null receiver. Each of the four reflection failures is logged, and the method
        // then returns null instead of throwing.
        try {
            resClass = Class.forName(className);
            methodNewInstance = resClass.getMethod("newInstance", AugRBusiness.class, String.class, String.class);
            // The cast to T is unchecked. A wrong return type surfaces only where the caller uses
            // the result as T.
            augRealityFragment = (T) methodNewInstance.invoke(null, evvivoBusiness, poisListJsonString, evvivoKey);
        } catch (ClassNotFoundException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchMethodException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return augRealityFragment;
    }


    /**
     * invoked when user clicks on an item of the poi list overlay it redirects her to a detailed view
     */
    @Override
    public boolean redirectActionInDetailView(Activity navigationMainActivity, Pair<String,String> queryPair) {
        M2ALog.d(TAG, "redirectActionInDetailView: " + queryPair.first + ", " + queryPair.second);
        boolean actionIsInvoked = false;

        // The second value of the pair carries the item key. The first value is only logged.
        String id = queryPair.second;

        //detailed views
        if (baseItemList != null) {
            // The cast requires a NavigationMainActivity. Any other Activity throws
            // ClassCastException here, outside the try in showItemDetails.
            actionIsInvoked = showItemDetails((NavigationMainActivity) navigationMainActivity, id);
        }

        return actionIsInvoked;
    }


    /**
     * Go to Right Detailed View
     */
    private boolean showItemDetails(NavigationMainActivity activity, String  id){
        M2ALog.d(TAG, "showItemDetails: " + id);
        boolean detailIsShowed = false;

        try{
            // Linear scan where the first item whose key equals id wins, so with duplicate keys
            // the later items are never shown. Any exception is logged and reported as false,
            // including one from an item with a null key or from showGenericItem itself.
            if (baseItemList != null && !baseItemList.isEmpty()) {
                for (BaseItem bi : baseItemList){
                    if (bi.key.equals(id)) {
                        activity.showGenericItem(bi, null);
                        detailIsShowed = true;
                        break;
                    }
                }
            }
        }catch(Exception ex){
            M2ALog.e(TAG, Log.getStackTraceString(ex));
        }

        return detailIsShowed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the item list is written. A null list is written as null, and createTypedArrayList
        // in the Parcel constructor reads it back as null.
        dest.writeTypedList(this.baseItemList);
    }

    /**
     * Raw types are used because the type parameter T is not stored in the parcel.
     */
    public static final Parcelable.Creator<M2AAugRBusiness> CREATOR = new Parcelable.Creator<M2AAugRBusiness>() {
        @Override
        public M2AAugRBusiness createFromParcel(Parcel source) {
            return new M2AAugRBusiness<>(source);
        }

        @Override
        public M2AAugRBusiness[] newArray(int size) {
            return new M2AAugRBusiness[size];
        }
    };

    /**
     * Read side of writeToParcel. Reads must stay in the same order as the writes.
     */
    private M2AAugRBusiness(Parcel in) {
        this.baseItemList = in.createTypedArrayList(BaseItem.CREATOR);
    }
}
