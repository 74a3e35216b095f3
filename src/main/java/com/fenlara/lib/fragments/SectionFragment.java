/*
 * Base class for the app's section screens, which captures the hosting NavigationMainActivity,
 * turns on an options menu that starts out empty, and reads the shared arguments. onCreate parses
 * a JSON string under "com.fenlara.extra.options" for styleId and reads "menuItemId" into
 * menuItemKey. The search menu item is passed to the activity. Each subclass supplies its own
 * trackSection.
 */
package com.fenlara.lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.widget.topbar.SectionToolbar;
import com.fenlara.m2acore.helpers.M2ALog;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class SectionFragment
    extends Fragment {

    private static final String TAG = SectionFragment.class.getName();

    public NavigationMainActivity navigationMainActivity;

    public SectionToolbar sectionToolbar;
    public @Nullable Integer menuItemKey;
    public @Nullable String styleId;

    /**
     * Creates the fragment by reflection, so T needs an accessible no-argument constructor, or the
     * declared exceptions are thrown.
     */
    public static  <T extends SectionFragment> T newInstance(@NonNull Class<T> tClass)
            throws IllegalAccessException, java.lang.InstantiationException {
        return tClass.newInstance();
    }

    @Override
    public void onAttach(Context context) {
        M2ALog.d(TAG, "onAttach()");
        super.onAttach(context);

        // A host of any other type leaves navigationMainActivity null, and subclasses check it
        // before use.
        if (context instanceof NavigationMainActivity) {
            navigationMainActivity = (NavigationMainActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Each newly created section clears this shared static audio flag.
        NavigationMainActivity.isAudioStopped = false;
        // Every section has toolbar menu items (search at least).
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        parseArguments(args);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        M2ALog.d(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Removes whatever the menu already holds, so each section adds only its own items.
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.menu_list_searchview:
                // Returning true marks the search item as handled; any other id returns false so
                // default handling continues.
                res = true;
                navigationMainActivity.onSearchRequested();

                break;
        }
        return res;
    }

    private void parseArguments(@Nullable Bundle arguments) {
        M2ALog.d(TAG, "parseArguments()");
        if (arguments == null)
            return;

        String extraOptionExtraJsonString =
            arguments.getString("com.fenlara.extra.options");
        if (!TextUtils.isEmpty(extraOptionExtraJsonString)) {
            try {
                JSONObject extraOptionJsonObject = new JSONObject(extraOptionExtraJsonString);

                // optString gives an empty string when "styleId" is missing, so styleId becomes ""
                // rather than null.
                styleId = extraOptionJsonObject.optString("styleId");
            } catch (JSONException ex) {
                // Malformed JSON is only logged, and styleId keeps its previous value.
                M2ALog.e(TAG, Log.getStackTraceString(ex));
            }
        }

        // getInt returns 0 when the key is absent, so menuItemKey is never null once arguments
        // exist.
        menuItemKey = arguments.getInt("menuItemId");
    }

    abstract public void trackSection();
}
