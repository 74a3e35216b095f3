/*
 * Shows a home section as a horizontally paged grid of items. `onCreate` rebuilds a `HomeStyle`
 * from the fragment arguments. `onViewCreated` finds the pager and progress bar and starts loading
 * the background image. `onActivityCreated` then starts two database tasks keyed by the style's
 * `itemKey`. When items arrive, `MyGridHomeAdapter` slices the list into pages of columns × rows,
 * each shown by an `ItemGridFragment`. The itinerary list is handed to the hosting activity
 * instead of being displayed. The callbacks read the `view` and `gridPager` fields, which exist
 * only once the view has been created.
 */
package com.fenlara.lib.fragments.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.section_data.HomeStyle;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.tasks.database_tasks.DbItinerariesListTask;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.ImageHelper;
import com.fenlara.lib.widget.CirclePageIndicator;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;

public class HomeGridSectionFragment extends SectionFragment implements HomeSection,
        DbItemsListTask.DatabaseRetrieverCallbackI,
        DbItinerariesListTask.DatabaseItineraryRetrieverCallbackI {

    private static final String TAG = HomeGridSectionFragment.class.getName();
    private HomeStyle homeStyle;
    private ViewPager gridPager;
    private View view;

    protected ProgressBar progressBar;

    /**
     * Splits one item list into fixed-size pages and creates an `ItemGridFragment` for each page
     * index.
     */
    public static class MyGridHomeAdapter extends FragmentPagerAdapter {
        private static final String TAG = MyGridHomeAdapter.class
                .getName();

        /**
         * Fallback page size, used when `M2aApp.getInstance()` returns null; otherwise the
         * constructor replaces it.
         */
        int itemsPerPage = 6;

        BaseItemList items;

        MyGridHomeAdapter(FragmentManager fm,
                          BaseItemList items) {super(fm);
            this.items = items;
            M2aApp m2aApp = M2aApp.getInstance();
            if (m2aApp != null)
                itemsPerPage = m2aApp.getResources().getInteger(R.integer.layout_grid_columns) *
                        m2aApp.getResources().getInteger(R.integer.layout_grid_rows);
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last page still counts: 14 items at 6 per page gives
            // ceil(2.33) = 3 pages.
            return (int) Math.ceil((double) items.size() / itemsPerPage);
        }

        @Override
        public Fragment getItem(int position) {
            M2ALog.v(TAG, "getItem()");

            // Page `position` starts at `position` × `itemsPerPage`, so page 1 of a 6-per-page
            // grid starts at index 6 and ends before 12.
            int from = position * itemsPerPage;
            int to = from + itemsPerPage;

            BaseItemList subList = items.subList(from, to);
            return ItemGridFragment.newInstance(position, subList);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle b = getArguments();
            // Without arguments `homeStyle` stays null, and `onActivityCreated` then loads
            // nothing.
            homeStyle = HomeStyle.HomeStyleBuilder.buildFromBundleExtras(b);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");

        return inflater.inflate(R.layout.main_grid_app_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        // Must be stored before `initListGraphicsStructures`, because `buildBanner` there reads
        // this field rather than its parameter.
        this.view = view;

        initListGraphicsStructures(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        if (navigationMainActivity != null && homeStyle != null) {
            switch (homeStyle.listType) {
                default:
                    break;
            }

            // Runs only when both the activity reference and the style exist, and uses the style's
            // `itemKey` for both tasks.
            loadData(homeStyle.itemKey);
        }
    }

    protected void loadData(String key) {
        M2ALog.d(TAG, "loadData()");
        M2ALog.d(TAG, String.format("loadData() with key: %s", key));

        // Both tasks share the toolbar progress bar and report back to this fragment through the
        // two callback interfaces it implements.
        DbItemsListTask databaseItemsListTask = new DbItemsListTask(this);
        databaseItemsListTask.setProgressBar(progressBar);
        databaseItemsListTask.execute(key, null);

        DbItinerariesListTask databaseItineraryListTask = new DbItinerariesListTask(this);
        databaseItineraryListTask.setProgressBar(progressBar);
        databaseItineraryListTask.execute(key);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        M2ALog.d(TAG, "onOptionsItemSelected()");

        // Returns true only for the search and info items, so other menu ids stay unhandled here.
        boolean res = false;

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_list_searchview:
                res = true;
                navigationMainActivity.onSearchRequested();
                break;

            case R.id.menu_list_info:
                res = true;
                sectionToolbar.onInfoBtnClick(getContext());
                break;
        }

        return res;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        M2ALog.d(TAG, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_list, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_list_sortby);
        // The sort option is always hidden in this grid. The info item is turned on only when the
        // style's extra options ask for it.
        menuItem.setVisible(false);

        if (homeStyle != null && homeStyle.extraOptionsBean != null) {
            if (homeStyle.extraOptionsBean.showInfo) {
                menuItem = menu.findItem(R.id.menu_list_info);
                menuItem.setVisible(true);
            }
        }
    }

    public void initListGraphicsStructures(View v) {
        M2ALog.d(TAG, "initListGraphicsStructures()");

        gridPager = v.findViewById(R.id.pager);

        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        gridPager.setOffscreenPageLimit(3);

        progressBar = v.findViewById(R.id.pb_toolbar_progressbar);

        buildBanner(view);
    }

    /**
     * Loads the first configured background image off the main thread and crops it to its bottom
     * edge. Nothing happens if the array is empty or no activity is attached.
     */
    private void buildBanner(View v) {
        M2ALog.d(TAG, "buildBanner()");

        String[] bgImages = getResources().getStringArray(R.array.layout_grid_background_images);
        if (bgImages.length > 0 && navigationMainActivity != null) {
            ImageView bgImageView = v.findViewById(R.id.grid_background_image);
            AssetHelper assetHelper = AssetHelper.getInstance(navigationMainActivity);
            assetHelper.fetchBitmapOnThread(navigationMainActivity, bgImages[0], bgImageView,
                    new AssetHelper.ImageSetter() {
                        @Override
                        public void setImage(ImageView thumb, Drawable img) {
                            ImageHelper.transformImageToCropBottom(thumb, img);
                        }
                    }, null);
        }
    }

    @Override
    public void onDatabaseItemsRetrieved(Category category, BaseItemList baseItemList) {
        M2ALog.d(TAG, "onDatabaseItemsRetrieved()");

        // Skips building the pager when the result arrives before the view and pager have been set
        // up.
        if (view == null || gridPager == null || getChildFragmentManager() == null)
            return;

        // Uses the child fragment manager so the page fragments are nested under this fragment.
        MyGridHomeAdapter mAdapter = new MyGridHomeAdapter(getChildFragmentManager(), baseItemList);

        gridPager.setAdapter(mAdapter);

        // The page indicator is bound and shown only when there is more than one page; otherwise
        // it keeps its layout visibility.
        if (mAdapter.getCount() > 1) {
            CirclePageIndicator indicator = view.findViewById(R.id.indicator);
            indicator.setViewPager(gridPager);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDatabaseItineraryRetrieved(ArrayList<Itinerary> itineraryArrayList) {
        M2ALog.d(TAG, "onDatabaseItineraryRetrieved()");

        // Replaces the activity's shared itinerary list with this result; nothing else is done
        // with it here.
        if (navigationMainActivity != null)
            navigationMainActivity.sharedItinerary = itineraryArrayList;
    }

    /**
     * Records a screen view for the home grid through a new trackers business object.
     */
    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");

        M2ATrackersScreenBusiness m2ATrackersScreenBusiness = new M2ATrackersScreenBusiness();
        m2ATrackersScreenBusiness.trackHomeGrid();
    }

}
