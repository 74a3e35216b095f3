package com.fenlara.lib.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.android_adapters.ItemListAdapter;
import com.fenlara.lib.business.RetrieveAvailabiltyAndRefreshDBForCategoryItemsBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.interfaces.AvailabilityInfoCallback;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.tasks.database_tasks.DbItinerariesListTask;
import com.fenlara.lib.tasks.database_tasks.RssDbItemsListTask;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base fragment that shows a list of items loaded from the database
 */
public abstract class ListSectionFragment extends SectionFragment implements
        DbItemsListTask.DatabaseRetrieverCallbackI,
        DbItinerariesListTask.DatabaseItineraryRetrieverCallbackI,
        AdapterView.OnItemClickListener, DialogInterface.OnClickListener, AvailabilityInfoCallback {

    private static final String TAG = ListSectionFragment.class.getName();
	/**
	 * Delay in milliseconds before list clicks are accepted again after opening an item.
	 */
	public static final long ANIMATION_DURATION_VALUE = 600;
    protected int listType;
    protected String itemKey;
    protected BaseItemAdapter itemListAdapter;
    /**
     * Sort value handed to the items database task in loadData.
     */
    protected int actualListSort = BaseItemList.SORT_POSITION;
    protected BaseItemList localItemList;
	private LinearLayout errorView;

	protected ProgressBar progressBar;

    protected ViewGroup bannerContainer;

    /**
     * Created at most once per fragment instance. The null check before creating it keeps later
     * database results from starting another RSS task.
     */
    private RssDbItemsListTask rssDbItemsListTask;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        M2ALog.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so subclasses can bind to views they looked up there.
        bindListToItemClickListener();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.pb_toolbar_progressbar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        M2ALog.d(TAG, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        M2ALog.d(TAG, "onOptionsItemSelected()");

        // Sections stay added under the shown one and get menu clicks first: only the shown one acts.
        if (navigationMainActivity == null || navigationMainActivity.getSectionNavigator().getActiveSection() != this) {
            return false;
        }
        // The super result is ignored. Only the info and sort entries are reported as handled.
        super.onOptionsItemSelected(item);

        boolean res = false;
        switch (item.getItemId()) {
            case R.id.menu_list_info:
                res = true;

                sectionToolbar.onInfoBtnClick(getContext());

                break;
            case R.id.menu_list_sortby:
                res = true;

                onSortBtnClick();

                break;
        }

        return res;
    }

    protected void setSort(int sortOrder) {
        M2ALog.d(TAG, "setSort()");

        if (itemListAdapter != null) {
            itemListAdapter.sort(sortOrder);

            // The adapter is re-sorted either way. The choice is stored per key only when itemKey
            // is not empty.
            if(!TextUtils.isEmpty(itemKey)) {
				ConfigManager.getInstance().setSort(itemKey, sortOrder);
			}
        }
    }

    protected void onSortBtnClick() {
        M2ALog.d(TAG, "onSortBtnClick()");

        if (this.navigationMainActivity != null) {
            AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(this.navigationMainActivity);

            builder.setTitle(getContext().getResources().getString(R.string.sort_popup));

            Map<String, Integer> sortTypes = BaseItemList.getAvailableSortStyles(getContext(), listType);
            String[] items = sortTypes.keySet().toArray(new String[sortTypes.size()]);
            builder.setItems(items, this);

            builder.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        M2ALog.d(TAG, "onClick()");

        if (this.navigationMainActivity != null) {
            Map<String, Integer> sortTypes = BaseItemList.getAvailableSortStyles(getContext(), listType);
            // The dialog index is mapped back by rebuilding the same key array. This relies on
            // getAvailableSortStyles yielding its keys in the same order as when the dialog was
            // built.
            String[] items = sortTypes.keySet().toArray(new String[sortTypes.size()]);
            M2AToastHelper.showToast(navigationMainActivity, navigationMainActivity.getResources().getString(R.string.sort_label) + " " + items[item].toLowerCase());

            int sortOrder = sortTypes.get(items[item]);
            setSort(sortOrder);

            dialog.dismiss();
        }
    }

    /**
     * This method calls a Async task to retrieve data from database and populated ListView with the information requested
     */
    protected void loadData(final String key) {
        M2ALog.d(TAG, "loadData()");
        M2ALog.d(TAG, String.format("loadData() with key: %s", key));

        //Launch Task to retrieve list of Items from database
        DbItemsListTask dbItemsListTask = new DbItemsListTask(this);
        dbItemsListTask.setProgressBar(this.progressBar);
		// Both tasks share the images pool; the items are sorted, the itineraries are the category's.
		dbItemsListTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR, key, actualListSort);

        //Launch Task to retrieve list of Itineraries from database
        DbItinerariesListTask dbItinerariesListTask = new DbItinerariesListTask(this);
        dbItinerariesListTask.setProgressBar(this.progressBar);
        dbItinerariesListTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR, key);
    }

    /**
     * Implement this in fragment to link listView with click listener
     */
    protected abstract void bindListToItemClickListener();

    /**
     * Link item adapter to our view
     * @param itemListAdapter Adapter that maps the items to the ListView
     */
    protected abstract void setListAdapter(BaseItemAdapter itemListAdapter);


    /**
     * Initialize ListView
     */
    public void initListGraphicsStructures(final View view) {
        M2ALog.d(TAG, "initListGraphicsStructures()");

        errorView = view.findViewById(R.id.rss_service_unavailable);
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}

		bannerContainer = view.findViewById(R.id.fl_banner_container);
    }

    @Override
    public void onDatabaseItineraryRetrieved(ArrayList<Itinerary> itineraryArrayList) {
        M2ALog.d(TAG, "onDatabaseItineraryRetrieved()");

        if (this.navigationMainActivity != null) {
            this.navigationMainActivity.sharedItinerary = itineraryArrayList;
        }
    }

    @Override
    public void onDatabaseItemsRetrieved(Category category, BaseItemList baseItemList) {
        M2ALog.d(TAG, "onDatabaseItemsRetrieved()");

        // Results that arrive after the fragment is no longer added are dropped.
        if (this.navigationMainActivity != null && isAdded()) {
            // If there's error
            if (baseItemList.error) {
                // On error the adapter is left untouched, so any previously shown items stay in
                // the list. A layout without an error view shows nothing more.
                if (errorView != null) errorView.setVisibility(View.VISIBLE);
			} else {
				// For RSS categories the database list is still shown through the final else
				// branch. The RSS task is started in addition to it.
				if (category != null && BaseItem.isRss(category.type) && rssDbItemsListTask == null) {
					rssDbItemsListTask = new RssDbItemsListTask(this);
					rssDbItemsListTask.execute(category);
				}

				// We received the answer from DB, so we can create the actual List
				if (category != null && !BaseItem.isRss(category.type) && this.navigationMainActivity != null) {
                    // if there's one element, bring it to detail
					if (baseItemList.size() == 1) {
						// A non-RSS category with exactly one item skips the list and opens that
						// item's detail.
						replaceWithItemDetail(baseItemList);
					} else {
						// We show the grid list if style is grid
						if (category.style != null) {
							if (category.style.equals(getResources().getString(R.string.layout_grid_style_id))) {
								try {
									// Grid-style categories are handed to the activity, and this
									// fragment's own list is not filled.
									this.navigationMainActivity.showList(category, false);
								} catch (IllegalAccessException e) {
									M2ALog.e(TAG, Log.getStackTraceString(e));
								} catch (InstantiationException e) {
									M2ALog.e(TAG, Log.getStackTraceString(e));
								}
							} else {
								addOrUpdateItems(baseItemList, category);
							}
						} else {
							addOrUpdateItems(baseItemList, category);
						}
					}
				} else {
					addOrUpdateItems(baseItemList, category);
				}
			}
        }
    }

    /**
     * In case that the list returned by database has one unique element, this element displayed directly without showing
     * visual list of element
     *
     * @param baseItemList Item List
     */
    private void replaceWithItemDetail(BaseItemList baseItemList) {
        menuItemKey = 0;
        Bundle bundleFromMenu = getArguments();
        // getInt gives 0 when "menuItemId" is absent, so 0 means the fragment was not opened from
        // the menu.
        int menuItemId = bundleFromMenu != null ? bundleFromMenu.getInt("menuItemId") : 0;
        // This fragment is removed before the detail is shown, so the back stack does not return
        // to a one-item list.
        removeReplacedFragment(menuItemId != 0);

        this.navigationMainActivity.showGenericItem(baseItemList.get(0), bundleFromMenu);
    }

    /**
     * Removes this fragment and pops the back stack unless it was opened from the menu
     *
     * @param isFromMenu Whether the arguments carry a menu item id
     */
    private void removeReplacedFragment(boolean isFromMenu) {
        M2ALog.d(TAG, "removeReplacedFragment()");

        if (!isFromMenu) {
            FragmentManager supportFragmentManager = navigationMainActivity.getSupportFragmentManager();
            supportFragmentManager.beginTransaction().remove(this).commit();
            supportFragmentManager.popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        M2ALog.d(TAG, "onItemClick()");

        // localItemList is the list the adapter shows, set with it. Clicks before the first load, or on an
        // empty list, are ignored.
        if(position >= 0 && localItemList != null && !localItemList.get().isEmpty()) {
			BaseItem baseItem = localItemList.get(position);

            if (baseItem != null) {
				clickAction(parent, view, baseItem);
			}
		}
    }

    private void clickAction(final AdapterView<?> parent, View view, BaseItem baseItem) {
        M2ALog.d(TAG, "clickAction()");

        if (this.navigationMainActivity != null) {
            // Detaching the listener ignores repeated taps while the item opens. The posted
            // runnable restores it after ANIMATION_DURATION_VALUE, e.g. 600 ms.
            parent.setOnItemClickListener(null);

            this.navigationMainActivity.showGenericItem(baseItem, null);

			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.setOnItemClickListener(ListSectionFragment.this);
				}
			}, ANIMATION_DURATION_VALUE);
		}
    }

    /**
     * Adapts the item list to the list view using adapter
     *
     * @param items List containing all data type items (Photo, Place ...)
     */
    protected void addOrUpdateItems(BaseItemList items, Category category) {
   		M2ALog.v(TAG, "addOrUpdateItems() called with: items = [" + items + "], category = [" + category + "]");

        // Shared Items between other sections
        if (this.navigationMainActivity != null) {
            // These two fields only change while an activity is attached, but the adapter below is
            // updated regardless.
            this.navigationMainActivity.sharedItems = items;
            localItemList = items;
        }

        if (itemListAdapter == null) {
            // The adapter is created on the first result. Later results reuse it, so
            // setListAdapter is called only once.
            itemListAdapter = new ItemListAdapter(navigationMainActivity, items);
            setListAdapter(itemListAdapter);
        } else {
            itemListAdapter.setList(items);
            itemListAdapter.notifyDataSetChanged();
        }

        refreshAvailability(category);
    }

	private void refreshAvailability(Category category) {
		M2ALog.d(TAG, "refreshAvailability()");

		// The availability lookup only runs for a category with a non-empty availability value.
		if(category != null && !TextUtils.isEmpty(category.availability)) {
            RetrieveAvailabiltyAndRefreshDBForCategoryItemsBusiness retrieveAvailability = new RetrieveAvailabiltyAndRefreshDBForCategoryItemsBusiness();
            retrieveAvailability.retrieveAvailabilityInfoAndUpdateUI(category, this, localItemList, DataAdapter.getInstance(getContext()), progressBar);
		} else {
			M2ALog.v(TAG, "No availability to update");
		}
	}

	/**
	 * When availability info its retrieved and updated, updates UI with new values
	 *
	 * @param availabilityUrl Availability Json Url
	 * @param availableItemList List of {@link BaseItem} which contains new values
	 */
	@Override
	public void refreshAvailabilityInfoCallback(String availabilityUrl, List<BaseItem> availableItemList) {
		M2ALog.d(TAG, "refreshAvailabilityInfoCallback()");

		// refreshAvailability is only reached from addOrUpdateItems after the adapter exists, so
		// it is set by the time this callback runs.
		if(navigationMainActivity != null && !isDetached()) {
			localItemList = new BaseItemList(availableItemList);
			itemListAdapter.setList(localItemList);
			itemListAdapter.notifyDataSetChanged();
		}

	}
}
