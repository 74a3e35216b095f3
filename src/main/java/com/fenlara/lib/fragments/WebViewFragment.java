/*
 * Shows one stored item in a web view. newInstance puts the item's key into the arguments, and
 * onCreate reads it and saves it as the clicked item in preferences. onCreateView builds the
 * WebViewPresenter, plus an info overlay only for the "itemGallerySquare" layout style.
 * onActivityCreated starts ItemLoaderTask, which loads the item from the database in the
 * background and hands it to fillGraphics on the main thread. onResume and onPause forward to the
 * presenter, which therefore must already be built.
 */
package com.fenlara.lib.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.presenters.ItemInfoGateOverlayPresenter;
import com.fenlara.lib.presenters.WebViewPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.lang.ref.WeakReference;

public class WebViewFragment
        extends SectionFragment {

    /**
     * Argument key for the item key; newInstance writes it and onCreate reads it.
     */
    public static final String EXTRA_ITEM_KEY = "com.fenlara.extra.webview.itemkey";

    private static final String TAG = WebViewFragment.class.getName();

    private String itemKey;

    private WebViewPresenter webViewPresenter;
    private ItemInfoGateOverlayPresenter itemInfoGateOverlayPresenter;

    public static WebViewFragment newInstance(BaseItem item, @Nullable  Bundle bundleFromMenu) {
        M2ALog.d(TAG, "newInstance()");
        // A caller's bundle is changed in place; a new one is made only when none is given.
        if (bundleFromMenu == null)
            bundleFromMenu = new Bundle();
        // Stored with putSerializable but read back with getString, which returns null unless the
        // stored value is a String.
        bundleFromMenu.putSerializable(WebViewFragment.EXTRA_ITEM_KEY, item.key);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundleFromMenu);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // With no arguments itemKey stays null, and loadItem still runs later with that null key.
        if (getArguments() == null)
            return;

        itemKey = getArguments().getString(EXTRA_ITEM_KEY);

        // Null or blank keys are not saved; the trimmed key is saved, while itemKey itself stays
        // untrimmed for the database lookup.
        if (itemKey != null && !itemKey.trim().isEmpty()) {
            M2APreferenceHelper.saveMapClickedItem(
                getActivity().getBaseContext(),
                itemKey.trim()
            );
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState){
        M2ALog.d(TAG, "onCreateView()");

        WebViewPresenter.Builder webViewPresenterBuilder  = new WebViewPresenter.Builder();
        webViewPresenter = webViewPresenterBuilder.build(getActivity(), container);

        // The overlay is built only when the layout_item_style_id resource equals
        // "itemGallerySquare"; otherwise it stays null and fillGraphics skips it.
        boolean newItem = getResources().getString(R.string.layout_item_style_id)
                .equals("itemGallerySquare");
        if (newItem) {
            itemInfoGateOverlayPresenter =
                    ItemInfoGateOverlayPresenter.Builder.build(
                        getActivity(), webViewPresenter.mainView
                    );
        }

        return webViewPresenter.mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        loadItem();
    }

    private void loadItem() {
        M2ALog.d(TAG, "loadItem()");
        // Runs on the shared images pool rather than AsyncTask's default serial executor, so it
        // does not wait behind other default tasks.
        new ItemLoaderTask(getActivity(), itemKey).executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    private void fillGraphics(Item item) {
        M2ALog.d(TAG, "fillGraphics()");
        // Results that arrive after the fragment is detached or without a NavigationMainActivity
        // host are dropped.
        if (navigationMainActivity != null && !isDetached()) {
            if (webViewPresenter != null)
                webViewPresenter.fillGraphicStructures(item);
            if (itemInfoGateOverlayPresenter != null)
                itemInfoGateOverlayPresenter.stylizeFromItemData(
                    null,
                    item,
                    navigationMainActivity.getSectionNavigator(),
                    null
                );
        }
    }

    @Override
    public void onResume() {
        M2ALog.d(TAG, "onResume()");
        super.onResume();
        // Relies on onCreateView having built webViewPresenter.
        webViewPresenter.onResume();
    }

    @Override
    public void onPause() {
        M2ALog.d(TAG, "onPause()");
        super.onPause();
        webViewPresenter.onPause();
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        new M2ATrackersScreenBusiness().trackWebView(itemKey);
    }

    // inner class for retrieving an item from database
    private class ItemLoaderTask extends AsyncTask<Void, Void, Item> {

        /**
         * Shadows the fragment's TAG, so logs and the thread name use the task class name.
         */
        private final String TAG = ItemLoaderTask.class.getName();

        private Item itemRes;
        private final String itemKey;

        /**
         * Held weakly so a pending task does not keep the Activity alive.
         */
        WeakReference<Activity> activityRef;

        ItemLoaderTask(Activity activity, String itemKey) {
            activityRef = new WeakReference<>(activity);
            this.itemKey = itemKey;
        }

        @Override
        protected Item doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");
            // Renames the pool worker thread that runs this task.
            Thread.currentThread().setName(TAG);
            Activity activity = activityRef.get();
            if (activity != null) {
                DataAdapter dataAdapter = DataAdapter.getInstance(activity);
                itemRes = dataAdapter.getItem(itemKey);
            }

            // Returns null when the Activity has already been collected, because no lookup is
            // done.
            return itemRes;
        }

        @Override
        protected void onPostExecute(Item item) {
            M2ALog.d(TAG, "onPostExecute()");
            super.onPostExecute(item);

            // Runs on the main thread, so fillGraphics can touch the views; item may be null here.
            fillGraphics(item);
        }
    }
}
