/*
 * Shows the list that belongs to one BaseItem. newInstance stores the item in the fragment
 * arguments, and onCreate reads it back to set the inherited itemKey and listType. onViewCreated
 * finds the ListView before the inherited setup runs, and each onStart reloads the list by itemKey
 * through the inherited loadData. The results reach listView through setListAdapter. The inherited
 * onActivityCreated wires clicks through bindListToItemClickListener after onViewCreated, so
 * listView must already be found by then.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.helpers.M2ALog;

public class ItemsListSectionFragment extends ListSectionFragment {

    private static final String TAG = ItemsListSectionFragment.class.getName();
    private BaseItem item;
    private ListView listView;

    /**
     * Creates a new instance with the given item added to the arguments.
     *
     * @param item Item whose list is shown
     * @param arguments Extra arguments, may be null
     * @return ItemsListSectionFragment
     */
    public static ItemsListSectionFragment newInstance(@NonNull final BaseItem item, final Bundle arguments) throws IllegalAccessException, java.lang.InstantiationException {
        M2ALog.d(TAG, "newInstance()");

        ItemsListSectionFragment rc = new ItemsListSectionFragment();

        // Null arguments get a fresh Bundle, so the item always has a Bundle to go into.
        Bundle bundle = arguments;
        if (bundle == null)
            bundle = new Bundle();

        // The caller's Bundle is not copied: it gets the item added and becomes the fragment's
        // arguments. An existing "com.fenlara.extra.item" entry in it is overwritten.
        bundle.putAll(ItemsListSectionFragment.buildBundle(item));
        rc.setArguments(bundle);

        return rc;
    }

    /**
     * The item goes under the same key that onCreate reads back, so the two must change together.
     */
    public static Bundle buildBundle(final BaseItem item) {
        final Bundle args = new Bundle();

        args.putSerializable("com.fenlara.extra.item", item);

        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            item = (BaseItem)args.getSerializable("com.fenlara.extra.item");
            // Without the item, itemKey and listType keep their inherited values, and onStart then
            // loads with that itemKey.
            if (item != null) {
                itemKey = item.key;
                listType = item.type;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");

        return inflater.inflate(R.layout.list_app_bar, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        M2ALog.d(TAG, "onViewCreated()");
        // The super call runs first so the progress bar that loadData hands to its database tasks
        // in onStart is found before then.
        super.onViewCreated(view, savedInstanceState);
        initListGraphicsStructures(view);
    }

    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();
        loadData(itemKey);
    }

    @Override
    public void initListGraphicsStructures(View view) {
        M2ALog.d(TAG, "initListGraphicsStructures()");
        // Must be set here, because onActivityCreated later calls bindListToItemClickListener, and
        // setListAdapter also dereferences listView.
        listView = view.findViewById(android.R.id.list);
        super.initListGraphicsStructures(view);
    }

    @Override
    protected void bindListToItemClickListener() {
        M2ALog.d(TAG, "bindListToItemClickListener()");
        listView.setOnItemClickListener(this);
        // Lets the list take part in nested scrolling with its scrolling parent.
        ViewCompat.setNestedScrollingEnabled(listView, true);
    }

    @Override
    protected void setListAdapter(BaseItemAdapter itemListAdapter) {
        listView.setAdapter(itemListAdapter);
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");

        final M2ATrackersScreenBusiness trackersScreenBusiness = new M2ATrackersScreenBusiness();
        // Reports the screen with the item that onCreate read from the arguments.
        trackersScreenBusiness.trackItemListSection(item);
    }
}
