/*
 * Fills a list of items with availability data on a background task and returns the whole list to
 * a callback. In doInBackground, items are grouped by their parent key and the matching categories
 * are loaded from the database. Each category's availability string is parsed and merged into that
 * category's child items using helpers inherited from RetrieveAvailabiltyBusiness, and the merged
 * items then replace entries with the same key in the complete list. On the main thread, any
 * merged items are saved through UpdateAvailableInfoOnDatabaseTask, and the callback then receives
 * the complete list.
 */
package com.fenlara.lib.business;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.tasks.database_tasks.UpdateAvailableInfoOnDatabaseTask;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class RetrieveAvailabiltyForItemListBusiness extends RetrieveAvailabiltyBusiness
{
	private static final String TAG = RetrieveAvailabiltyForItemListBusiness.class.getName();

	public interface RetrieveAvailabilityForItemListCallback
	{
		void onAvailabilityRetrieved(List<BaseItem> itemList);
	}

	/**
	 * Returns at once; the callback runs later, after the task finishes. The list passed in is
	 * changed in place and is the same object the callback receives.
	 */
	public static void launchRetrieveAvailabilityTask(@NonNull ArrayList<BaseItem> itemCompleteList, @NonNull DataAdapter dataAdapter, @NonNull RetrieveAvailabilityForItemListCallback itemListCallback)
	{
		new FillItemsWithAvailabilityAndRefreshDBTask(itemCompleteList, dataAdapter, itemListCallback).executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
	}

	private static class FillItemsWithAvailabilityAndRefreshDBTask extends AsyncTask<Void, Void, Void>
	{
		private final String TAG = FillItemsWithAvailabilityAndRefreshDBTask.class.getName();
		private final ArrayList<BaseItem> itemCompleteList;
		private final DataAdapter dataAdapter;
		private final RetrieveAvailabilityForItemListCallback callback;

		/**
		 * Both result fields are set in doInBackground and only read in onPostExecute, so they are
		 * meaningful only once the background step has finished.
		 */
		List<BaseItem> itemListWithAvailability;
		private List<BaseItem> finalListUpdated;

		FillItemsWithAvailabilityAndRefreshDBTask(@NonNull ArrayList<BaseItem> itemCompleteList, @NonNull DataAdapter dataAdapter, @NonNull RetrieveAvailabilityForItemListCallback itemListCallback)
		{
			this.itemCompleteList = itemCompleteList;
			this.dataAdapter = dataAdapter;
			this.callback = itemListCallback;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Thread.currentThread().setName(TAG);
			M2ALog.d(TAG, "doInBackground()");

			// The helper methods are instance methods, and this nested class is static, so it
			// creates its own business instance to call them.
			RetrieveAvailabiltyForItemListBusiness retrieveAvailabiltyForItemListBusiness = new RetrieveAvailabiltyForItemListBusiness();
			M2aMultiMap<String, BaseItem> baseItemMap = retrieveAvailabiltyForItemListBusiness.groupItemsForCategory(itemCompleteList);//group items for category
			List<Category> categoryArrayList = retrieveAvailabiltyForItemListBusiness.retrieveCategoryListFromDB(baseItemMap, dataAdapter);//retrieve category info from db
			itemListWithAvailability = retrieveAvailabiltyForItemListBusiness.filterAndFillTheItemListtWithAvailability(baseItemMap, categoryArrayList);
			finalListUpdated = retrieveAvailabiltyForItemListBusiness.updateTotalList(itemCompleteList, itemListWithAvailability);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			M2ALog.d(TAG, "onPostExecute()");
			super.onPostExecute(aVoid);
			//save updated data to db
			if (itemListWithAvailability.size() != 0 && itemListWithAvailability != null)
			{
				UpdateAvailableInfoOnDatabaseTask.launch(dataAdapter, itemListWithAvailability);
			}
			callback.onAvailabilityRetrieved(finalListUpdated);
		}
	}

	/**
	 * Replaces each item of the complete list with the merged item that has an equal key,
	 * comparing every pair. For example, a complete list [A, B, C] with merged items [B'] becomes
	 * [A, B', C]. If two merged items share a key, the later one wins. The given list is modified
	 * and returned; with null or empty merged items it comes back unchanged.
	 */
	List<BaseItem> updateTotalList(@NonNull List<BaseItem> itemCompleteList, @Nullable List<BaseItem> itemListWithAvailability)
	{
		M2ALog.d(TAG, "updateTotalList()");
		if (itemListWithAvailability != null && !itemListWithAvailability.isEmpty())
		{
			BaseItem baseItem = null;
			for (int i = 0; i < itemCompleteList.size(); i++)
			{
				baseItem = itemCompleteList.get(i);
				for (BaseItem avBi : itemListWithAvailability)
				{
					if (baseItem.key.equals(avBi.key))
						itemCompleteList.set(i, avBi);
				}
			}
		}
		return itemCompleteList;
	}

	@Nullable
	private List<BaseItem> filterAndFillTheItemListtWithAvailability(M2aMultiMap<String, BaseItem> baseItemMap, List<Category> categoryArrayList)
	{
		M2ALog.d(TAG, "filterAndFillTheItemListtWithAvailability()");
		List<BaseItem> mergedBaseItemList = new LinkedList<>();
		if (categoryArrayList != null && !categoryArrayList.isEmpty())
		{
			for (Category c : categoryArrayList)
			{
				//trova i bambini della categoria dalla mappa e associa le disponibilita'
				String availability = c.availability;
				if (availability != null && !availability.trim().isEmpty())
				{
					List<AvailableItem> availableItemList = retrieveAvailableStatusForItemList(availability);
					//cerco nella mappa i bambini della categoria attraverso la sua key
					LinkedHashSet<BaseItem> childItemList = baseItemMap.get(c.key);
					if (availableItemList != null)
					{
						// Copying the set into a LinkedList keeps the set's iteration order for
						// the merge.
						List<BaseItem> mergedList = mergeAvailableInformations(availableItemList, new LinkedList<>(childItemList));
						mergedBaseItemList.addAll(mergedList);
					}
				}
			}
		}
		return mergedBaseItemList;
	}

	@Nullable
	private List<Category> retrieveCategoryListFromDB(M2aMultiMap<String, BaseItem> baseItemMap, DataAdapter dataAdapter)
	{
		M2ALog.d(TAG, "retrieveCategoryListFromDB()");
		List<String> categoryKeyList = new ArrayList<>(baseItemMap.keySet());
		StringBuilder keyListBuilder = new StringBuilder();
		for (int i = 0; i < categoryKeyList.size(); i++)
		{
			keyListBuilder.append(categoryKeyList.get(i));
			if (i != categoryKeyList.size() - 1)
				keyListBuilder.append("','");
		}
		return dataAdapter.getCategoryList(keyListBuilder.toString());
	}

	/**
	 * Uses each item's parent as the map key, so all items with the same parent end up under one
	 * entry. That key is later matched against Category.key.
	 */
	private M2aMultiMap<String, BaseItem> groupItemsForCategory(List<BaseItem> itemCompleteList)
	{
		M2ALog.d(TAG, "groupItemsForCategory()");
		M2aMultiMap<String, BaseItem> baseItemMap = new M2aMultiMap<String, BaseItem>();
		// group every item under its parent key
		for (BaseItem b : itemCompleteList)
		{
			baseItemMap.putElement(b.parent, b);
		}
		return baseItemMap;
	}
}
