/*
 * Augmented-reality screen that draws points of interest from a serialized BaseItemList in the
 * intent or, failing that, from the JSON string handled by the parent class. Item lists are turned
 * into JSON off the UI thread and pushed into the architect view's JavaScript world; URLs invoked
 * from that world come back through getUrlListener, are reduced to one query key and value, and
 * are dispatched to hide the progress dialog, show an alert or open an item's details. A category
 * picker can replace the markers through onActivityResult.
 */
package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.lib.widget.topbar.old_structures.NavBar;
import com.fenlara.m2acore.M2aGlobalConstants;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.wikitudelib.EvvivoActivity;
import com.fenlara.wikitudelib.EvvivoConstants;
import com.evvivo.architect.ArchitectView;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

public class EvvivoMainActivity extends EvvivoActivity implements EvvivoBeansAdapter.EvvivoDateConverterCallback, ArchitectView.ArchitectWorldLoadedListener {

    private static final String TAG = EvvivoMainActivity.class.getSimpleName();

    private BaseItemList baseItemList;
    private boolean isMapItemFav;

    M2AProgressDialogController progressWaitingDialogController;

    /**
     * Starts evvivoClass as a child of the host; the host passed to launch must be a MainActivity,
     * or the cast throws ClassCastException.
     */
    public static class Builder extends EvvivoActivity.Builder {

        public Builder(@NonNull Activity activityWithPermissionCallback, String poisListJsonString, Class evvivoClass, Serializable poisBean) {
            super(activityWithPermissionCallback, poisListJsonString, evvivoClass, poisBean);
        }

        @Override
        protected void launch(Activity activityWithPermCheck) {
            Intent startEvvivoActivityIntent = new Intent(activityWithPermCheck, evvivoClass);
            // Extras are added only when present; onCreate reads the bean back under the same key
            // and casts it to BaseItemList.
            if (poisBean != null)
                startEvvivoActivityIntent.putExtra(EvvivoConstants.INTENT_POIS_LIST, poisBean);
            if (!TextUtils.isEmpty(poisListJsonString))
                startEvvivoActivityIntent.putExtra(M2aGlobalConstants.BUNDLE_POIS_JSON_LIST_PARAM, poisListJsonString);
            ((MainActivity) activityWithPermCheck).startChildActivity("evvivo", startEvvivoActivityIntent, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras baseItemList stays null and drawPois falls back to the JSON string.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            baseItemList = (BaseItemList) getIntent().getExtras().getSerializable(EvvivoConstants.INTENT_POIS_LIST);
        }

        NavBar topBar = findViewById(R.id.topbar);
        topBar.setRightBtnAction(pickCategoryClickListener);
        progressWaitingDialogController = new M2AProgressDialogController(this);
        // The dialog stays up until a hide path runs: world loaded or failed, a loaded-points or
        // far-points URL, or nothing to draw.
        progressWaitingDialogController.show();
    }

    @Override
    protected void drawPois() {
        Log.i(TAG, "drawPois");

        // A non-null, non-empty item list wins and is converted asynchronously; only otherwise is
        // the inherited poisListJsonString drawn, and with neither the dialog is hidden and a
        // warning shown.
        if(baseItemList!=null && baseItemList.get()!=null && !baseItemList.get().isEmpty()) {
            progressWaitingDialogController.show();
            new BuildPoisJsonFromBaseItemsTask(this, baseItemList).execute();
        } else if(!TextUtils.isEmpty(poisListJsonString)) {
            progressWaitingDialogController.show();
            super.drawPois();
        } else {
            progressWaitingDialogController.hide();
            M2AToastHelper.showWarningToast(this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_evvivo_main;
    }

    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }


    @Override
    public String getEvvivoSDKLicenseKey() {
        String key = getString(R.string.augmentedRealityKey);

        // An empty licence resource falls back to the test key.
        if (TextUtils.isEmpty(key))
            key = getString(R.string.test_key);

        return key;
    }

    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener(){
        return new ArchitectView.ArchitectUrlListener() {
            public boolean urlWasInvoked(String uri) {
                Log.i(TAG, "urlWasInvoked: " + uri);
                boolean actionIsInvoked = false;
                // URI.create throws IllegalArgumentException on a malformed string; a URI without
                // a query yields no pair and the listener returns false.
                URI url = URI.create(uri);
                String query = url.getQuery();

                Pair<String, String> queryPair = retrieveQueryTagAndValue(query);
                if(queryPair!=null) {
                    actionIsInvoked = manageRedirectActions(queryPair);
                }

                return actionIsInvoked;
            }
        };
    }

    private Pair<String, String> retrieveQueryTagAndValue(String query) {
        Pair<String, String> queryPair = null;

        if(!TextUtils.isEmpty(query)) {
            // Example: "a=b=c" splits to ["a","b","c"] and yields ("a","b"); "a=" splits to ["a"]
            // because trailing empty strings are dropped, so it yields null, as does "a".
            String[] querySplitted = query.split("=");

            if (querySplitted.length > 1) {
                queryPair = new Pair<>(querySplitted[0], querySplitted[1]);
            }
        }

        return queryPair;
    }

    private boolean manageRedirectActions(Pair<String, String> queryPair) {
        boolean actionIsInvoked = false;
        URL_REDIRECT_CASES actualRedirectCase = retrieveActionFromTag(queryPair);

        // An unrecognised tag gives null and the URL is reported as not handled.
        if(actualRedirectCase!=null) {
            switch (actualRedirectCase) {
                case LOADED_POIS:
                    actionIsInvoked = redirectActionLoadedPOIs();
                    break;

                case ALERT_POIS_FAR:
                    actionIsInvoked = redirectActionPOIsFar();
                    break;

                case POI_DETAIL:
                    actionIsInvoked = redirectActionInDetailView(queryPair);
                    break;
            }
        }
        return actionIsInvoked;
    }

    private boolean redirectActionLoadedPOIs() {
        progressWaitingDialogController.hide();
        return true;
    }

    private boolean redirectActionPOIsFar() {
        M2AAlertDialogHelper.getBuilder(this).setMessage(getString(R.string.alert_pois_far_msg)).create().show();
        progressWaitingDialogController.hide();
        return true;
    }

    private boolean redirectActionInDetailView(Pair<String, String> queryPair) {
        Log.i(TAG, "redirectActionInDetailView: "+queryPair.first +", "+queryPair.second);

        String id = queryPair.second;
        boolean actionIsInvoked = false;

        // After the picker returns no ARG_POIS list, baseItemList is null and marker taps are not
        // handled.
        if(baseItemList!=null) {

            actionIsInvoked = showItemDetails(id);
        }
        return actionIsInvoked;
    }

    protected boolean showItemDetails(String id) {
        Log.i(TAG, "showItemDetails: "+id);
        boolean detailIsShowed = false;
        try {
            List<BaseItem> baseItems = baseItemList.get();
            for(BaseItem baseItem : baseItems) {
                // The URL value is matched against each key and the first match wins; any
                // exception, such as a parent that is not a MainActivity, is logged and reported
                // as not shown.
                if (baseItem.key.equals(id)) {

                    MainActivity activity = (MainActivity) getParent();
                    activity.showGenericItem(baseItem);
                    detailIsShowed = true;
                    break;
                }
            }


        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        return detailIsShowed;
    }


    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryPickerActivity.launch(EvvivoMainActivity.this,  baseItemList, isMapItemFav);
        }
    };

    // ACTIVITY RESULT //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        M2ALog.d(TAG, "onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Reset first, so the flag is true only when this result carries favourites.
        isMapItemFav = false;
        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            if (data.getSerializableExtra(M2AMapFragment.ARG_POIS)!=null) {
                baseItemList = (BaseItemList)data.getSerializableExtra(M2AMapFragment.ARG_POIS);
                M2ALog.d(TAG, "Data is ok, items: " + baseItemList.size());
                clearOverlayList();
                addOverlayList(baseItemList);
            } else { baseItemList = null; }
            // Favourites replace the markers just drawn, but baseItemList is not updated, so
            // detail lookups still search the ARG_POIS list.
            if (data.getSerializableExtra(M2aGlobalConstants.EXTRA_FAVOURITES_PARAM)!=null) {
                isMapItemFav = true;
                BaseItemList favesItemList = (BaseItemList)data.getSerializableExtra(M2aGlobalConstants.EXTRA_FAVOURITES_PARAM);
                M2ALog.d(TAG, "Data is ok, faveitems: " + favesItemList.size());
                clearOverlayList();
                addOverlayList(favesItemList);
            }
        }
    }

    private void addOverlayList(BaseItemList baseItemList) {
        if (baseItemList!=null) {
            progressWaitingDialogController.show();
            // The dialog shown here is hidden by the world callbacks or a loaded-points URL, not
            // by the conversion callback.
            EvvivoBeansAdapter.executeConversionFromBaseItemToJson(this, baseItemList.get(), this);
        }
    }

    @Override
    public void convertFromBaseItemToJsonCallback(String jsonList) {
        // The JSON is inserted literally as the JavaScript argument; a null result becomes
        // World.loadPoisFromJsonData(null);.
        architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", jsonList));
    }

    private void clearOverlayList() {
        architectView.callJavascript("World.removeMarker();");
    }

    @Override
    public void worldWasLoaded(String url) {
        progressWaitingDialogController.hide();
    }

    @Override
    public void worldLoadFailed(int errorCode, String description, String failingUrl) {
        progressWaitingDialogController.hide();
    }
}
