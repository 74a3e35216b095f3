/*
 * Loads the data behind a category picker dialog on a shared background executor and hands the
 * results back through callbacks. launchRetrieveItemListTask runs RetrieveTotalItemListTask, which
 * walks the depth-0 categories recursively into one flat list of categories and POI lists, may
 * append a favourites entry, wraps each item in a PickerDialogItem flagged against the requested
 * parent keys, and passes that list to CategoryPickerRetrieveItemListCallback.
 * launchRetrieveDataTree runs RetrieveDataTreeTask, which fetches favourites, itineraries and
 * child items for the chosen root items, then merges them and calls PoiItemLoadable on the UI
 * thread. In both tasks, doInBackground stores its results in task fields and onPostExecute reads
 * them.
 */
package com.fenlara.lib.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.interfaces.PoiItemLoadable;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

class CategoryPickerDialogBusiness {
    private static final String TAG = CategoryPickerDialogBusiness.class.getName();

    /**
     * Starts the background build of the picker list; the callback fires only if at least one item
     * was found, and parentKeysToSelect may be null or empty to leave every item unflagged.
     */
    void launchRetrieveItemListTask(@NonNull Context ctx,
                                    @NonNull CategoryPickerRetrieveItemListCallback callback,
                                    @NonNull DataAdapter dataAdapter,
                                    @Nullable String[] parentKeysToSelect) {

        RetrieveTotalItemListTask retrieveTotalItemListTask = new RetrieveTotalItemListTask(dataAdapter, ctx, callback, parentKeysToSelect);
        retrieveTotalItemListTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts loading the child items, favourites and itineraries under the given root items; the
     * loader receives all three together once the task completes.
     */
    @SuppressWarnings("unchecked")
    void launchRetrieveDataTree(@NonNull PoiItemLoadable<BaseItem, Itinerary> poiItemLoadator,
                                Context context,
                                @NonNull List<BaseItem> baseItemRootList,
                                ProgressDialog progressDialog) {
        M2ALog.d(TAG, "launchRetrieveDataTree()");
        RetrieveDataTreeTask retrieveDataTreeTask = new RetrieveDataTreeTask(poiItemLoadator, this, context, baseItemRootList);
        // The dialog is attached before executeOnExecutor, so it is already in place when the task
        // starts.
        retrieveDataTreeTask.setProgressDialog(progressDialog);
        retrieveDataTreeTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    //region Retrieve List Inside List
    @Nullable
    @WorkerThread
    private List<Itinerary> retrieveItineraryListTreeFromItemList(Context context, @NonNull List<BaseItem> baseItemRootList, @Nullable List<BaseItem> faveList) {
        // Itineraries are requested for the non-favourite roots plus every favourite item, all in
        // one DataAdapter call.
        M2ALog.d(TAG, "retrieveItineraryListTreeFromItemList()");
        // Get the itineraries of all non-favourite root items and of the faves
        ArrayList<BaseItem> itemList = new ArrayList<>();
        // A favourite root is a placeholder rather than a stored item, so it is skipped here; the
        // real favourites come in through faveList.
        for (int i = 0; i < baseItemRootList.size(); i++) {
            BaseItem item = baseItemRootList.get(i);
            if (item.type != BaseItem.TYPE_FAVOURITE)
                itemList.add(item);
        }
        if (faveList != null)
            itemList.addAll(faveList);
        ArrayList<Itinerary> itineraries = null;
        // With nothing to look up, no query runs and null is returned; for example, a root list
        // holding only the favourites entry, with faveList null, gives null.
        if (!itemList.isEmpty())
            itineraries = DataAdapter.getInstance(context).getItinerariesByItems(itemList);
        return itineraries;
    }

    /**
     * Builds a full-text MATCH on the parent key that ORs the keys of the non-favourite roots; for
     * roots with keys a and b the text is  ( l.parentkey MATCH '"a" OR "b"'), which DataAdapter
     * runs to get their children.
     */
    @Nullable
    @WorkerThread
    private List<BaseItem> retrieveBaseItemListTreeFromItemListRoot(Context context, @NonNull List<BaseItem> baseItemRootList) {
        M2ALog.d(TAG, "retrieveBaseItemListTreeFromItemListRoot()");
        boolean isCategorySelected = false;
        String baseListQuery = " ( l.parentkey MATCH '";

        for (int i = 0; i < baseItemRootList.size(); i++) {
            BaseItem item = baseItemRootList.get(i);
            if (item.type != BaseItem.TYPE_FAVOURITE) {
                // The separator depends on the position in the root list, so it is written before
                // every non-favourite key except the one at index 0.
                if (i > 0)
                    baseListQuery += " OR ";
                baseListQuery += "\"" + item.key + "\"";
                isCategorySelected = true;
            }
        }
        BaseItemList baseList = null;
        // When every root is a favourite, the clause is never closed or run, and null is returned.
        if (isCategorySelected) {
            baseListQuery += "')";
            baseList = DataAdapter.getInstance(context).getListByQuery(baseListQuery);
        }
        return baseList != null ? baseList.get() : null;
    }

    @Nullable
    @WorkerThread
    private List<BaseItem> retrieveFavesItemListTreeFromItemListRoot(Context context, @NonNull List<BaseItem> baseItemRootList) {
        // The favourites are fetched once for each root flagged isfave and the last result is
        // kept; when no root is flagged, null is returned.
        M2ALog.d(TAG, "retrieveFavesItemListTreeFromItemListRoot()");
        BaseItemList faveList = null;
        for (int i = 0; i < baseItemRootList.size(); i++) {
            BaseItem item = baseItemRootList.get(i);
            if (item.isfave) {
                faveList = DataAdapter.getInstance(context).getFaves();
            }
        }
        return faveList != null ? faveList.get() : null;
    }
    //endregion

    //region Inner Classes Asynctasks
    private static class RetrieveDataTreeTask extends ProgressAsyncTask<Void, Void, Void> {
        private static final String TAG = RetrieveDataTreeTask.class.getName();

        private final @NonNull
        Context context;
        private final @NonNull
        List<BaseItem> baseItemRootList;
        private final @NonNull
        CategoryPickerDialogBusiness categoryPickerDialogBusiness;

        /**
         * The three result fields below are written in doInBackground and read in onPostExecute,
         * so they hold data only after the background step has finished.
         */
        private PoiItemLoadable<BaseItem, Itinerary> poiItemLoadator;
        private @Nullable
        List<Itinerary> itineraries;
        private @Nullable
        List<BaseItem> baseItems;
        private @Nullable
        List<BaseItem> faveList;

        RetrieveDataTreeTask(@NonNull PoiItemLoadable<BaseItem, Itinerary> poiItemLoadator,
                             @NonNull CategoryPickerDialogBusiness categoryPickerDialogBusiness,
                             Context context,
                             @NonNull List<BaseItem> baseItemRootList) {
            super();
            this.poiItemLoadator = poiItemLoadator;
            this.categoryPickerDialogBusiness = categoryPickerDialogBusiness;
            this.context = context;
            this.baseItemRootList = baseItemRootList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");
            // Favourites are fetched first because the itinerary lookup needs them to include
            // their itineraries.
            faveList = categoryPickerDialogBusiness.retrieveFavesItemListTreeFromItemListRoot(context, baseItemRootList);
            itineraries = categoryPickerDialogBusiness.retrieveItineraryListTreeFromItemList(context, baseItemRootList, faveList);
            baseItems = categoryPickerDialogBusiness.retrieveBaseItemListTreeFromItemListRoot(context, baseItemRootList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            M2ALog.d(TAG, "onPostExecute()");
            super.onPostExecute(result);
            // A null child list becomes an empty one so the favourites can still be appended;
            // faveList is also passed on separately, so favourites reach the loader both inside
            // baseItems and as the third argument.
            if (baseItems == null)
                baseItems = new ArrayList<>();
            if (faveList != null)
                baseItems.addAll(faveList);
            poiItemLoadator.loadPoiItemCallback(baseItems, itineraries, faveList);
        }
    }

    /**
     * Builds the full picker list: the category tree flattened in order, then an optional
     * favourites entry, each wrapped as a PickerDialogItem.
     */
    private static class RetrieveTotalItemListTask extends ProgressAsyncTask<Void, Void, Void> {
        private static final String TAG = RetrieveTotalItemListTask.class.getName();
        DataAdapter dataAdapter;
        private final Context ctx;
        private final CategoryPickerRetrieveItemListCallback callback;
        private final String[] parentKeysToSelect;
        private ArrayList<BaseItem> baseItemList;
        private ArrayList<PickerDialogItem> pickerDialogItemList;

        RetrieveTotalItemListTask(@NonNull DataAdapter dataAdapter, Context ctx, @NonNull CategoryPickerRetrieveItemListCallback callback,
                                  @Nullable String[] parentKeysToSelect) {
            this.dataAdapter = dataAdapter;
            this.ctx = ctx;
            this.callback = callback;
            this.parentKeysToSelect = parentKeysToSelect;
        }

        @Override
        protected Void doInBackground(Void... params) {
            M2ALog.d(TAG, "doInBackground()");
            // Renaming the pool thread labels it in logs and thread dumps while this task runs;
            // retrieveTotalItemList renames it again.
            Thread.currentThread().setName("Async " + getClass().getCanonicalName());
            baseItemList = (ArrayList<BaseItem>) retrieveTotalItemList();
            HashSet<String> selectedItemKeySet = null;
            // A null or empty key array gives a null set, so isSelectedByMap keeps whatever value
            // PickerDialogItem sets by default.
            if (parentKeysToSelect != null && parentKeysToSelect.length > 0) {
                selectedItemKeySet = new HashSet<>(Arrays.asList(parentKeysToSelect));
            }
            pickerDialogItemList = buildPickerItemList(baseItemList, selectedItemKeySet);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            M2ALog.d(TAG, "onPostExecute()");
            super.onPostExecute(result);
            // With no items the callback is never called, so the dialog gets no list at all rather
            // than an empty one.
            if (baseItemList == null || baseItemList.isEmpty())
                return;
            callback.retrieveItemListCallback(pickerDialogItemList);
        }

        //region Retrieve List
        @WorkerThread
        @Nullable
        ArrayList<PickerDialogItem> buildPickerItemList(@Nullable ArrayList<BaseItem> baseItemList, @Nullable HashSet<String> selectedItemKeySet) {
            M2ALog.d(TAG, "buildPickerItemList()");
            ArrayList<PickerDialogItem> pickerDialogItemList = null;
            // Returns null for a null or empty input and otherwise one PickerDialogItem per
            // BaseItem, in the same order.
            if (baseItemList != null && !baseItemList.isEmpty()) {
                pickerDialogItemList = new ArrayList<>(baseItemList.size());
                for (int i = 0; i < baseItemList.size(); i++) {
                    BaseItem baseItem = baseItemList.get(i);
                    PickerDialogItem pickerDialogItem = new PickerDialogItem(baseItem);
                    if (selectedItemKeySet != null) {
                        // An item is flagged when its own key matches one of the requested keys
                        // exactly.
                        pickerDialogItem.isSelectedByMap = selectedItemKeySet.contains(baseItem.key);
                    }
                    pickerDialogItemList.add(pickerDialogItem);
                }
            }
            return pickerDialogItemList;
        }

        @Nullable
        private HashSet<String> retrieveCategoryParentKeyListToSelect(String[] parentKeysToSelect) {
            // Turns the keys into a quoted list, asks DataAdapter for the category titles matching
            // it, and returns those titles as a set, or null when no keys are given.
            M2ALog.d(TAG, "retrieveCategoryParentKeyListToSelect()");
            HashSet<String> selectedItemKeySet = null;
            if (parentKeysToSelect != null && parentKeysToSelect.length > 0) {
                // Compute parent category from key list
                String parentKeyIdList = buildKeyList(parentKeysToSelect);

                List<String> categoryParentListToSelect = dataAdapter.getCategoryTitleList(parentKeyIdList);
                selectedItemKeySet = new HashSet<>(categoryParentListToSelect);
            }
            return selectedItemKeySet;
        }

        @Nullable
        private String buildKeyList(String[] parentKeysToSelect) {
            // Joins the keys with ',' between them, so {"a","b","c"} becomes a','b','c with no
            // quotes at either end; the StringBuffer is sized by key count only as a starting
            // capacity.
            M2ALog.d(TAG, "buildKeyList()");
            String res = null;
            if (parentKeysToSelect != null) {
                StringBuffer parentKeyListBuffer = new StringBuffer(parentKeysToSelect.length);
                for (int i = 0; i < parentKeysToSelect.length; i++) {
                    if (i != 0) {
                        parentKeyListBuffer = parentKeyListBuffer.append("','");
                    }
                    parentKeyListBuffer = parentKeyListBuffer.append(parentKeysToSelect[i]);
                }
                res = parentKeyListBuffer.toString();
            }
            return res;
        }

        @NonNull
        @WorkerThread
        private List<BaseItem> retrieveTotalItemList() {
            M2ALog.d(TAG, "retrieveTotalItemList()");
            Thread.currentThread().setName("CategoryPickerDialogRetrieverTotalItems");
            BaseItemList result = new BaseItemList();
            // Only top-level entries are read here; fill descends from each of them.
            Cursor cursor = dataAdapter.getCatPickerList(" l.depth = 0 ");
            fill(result, cursor);

            // The favourites entry is synthetic: it has no key from the database and comes after
            // the whole tree, so it is always the last item.
            boolean hasFaveTab = AssetHelper.hasFavourites(ctx);
            if (hasFaveTab) {
                BaseItem item = new BaseItem();
                item.type = BaseItem.TYPE_FAVOURITE;
                item.title = ctx.getResources().getString(R.string.tabbar_favourites);
                item.isfave = true;
                result.add(item);
            }

            // The root cursor is closed only after fill has walked it; each sub-cursor is closed
            // inside fill.
            if (cursor != null)
                cursor.close();
            return result.get();
        }

        // Recursively adds categories and POI lists; returns whether any POI list was found
        private boolean fill(BaseItemList result, Cursor cursor) {
            // A null cursor counts as a branch without POI lists, so a category with no child
            // cursor is later removed.
            if (cursor == null)
                return false;

            boolean foundPoiList = false;
            // Rows are read from the cursor's current position until it passes the last row.
            while (!cursor.isAfterLast()) {
                BaseItem cat = new BaseItem(cursor);
                if (cat.type == BaseItem.TYPE_CATEGORY) {
                    // A category is listed only if something is already in the result, so a
                    // category met while the result is still empty is left out, though its
                    // children are still walked.
                    if (result.size() > 0)
                        result.add(cat);

                    // Children are found by matching their parent key against this category's key,
                    // and the recursion continues through every level of categories.
                    Cursor subCursor = dataAdapter.getCatPickerList("l.parentkey MATCH '\"" + cat.key + "\"'");
                    boolean hasPoiLists = fill(result, subCursor);
                    if (subCursor != null) {
                        subCursor.close();
                    }
                    if (hasPoiLists) {
                        foundPoiList = true;
                    } else {
                        // A category whose subtree holds no POI list is taken out again, so empty
                        // branches never reach the picker; this relies on BaseItem equality for
                        // contains and remove.
                        if (result.contains(cat)) {
                            result.remove(cat);
                        }
                    }
                }
                // POI lists are always kept and mark this level as having content, which in turn
                // keeps the category that encloses them.
                if (BaseItem.isPoiList(cat.type)) {
                    result.add(cat);
                    foundPoiList = true;
                }
                cursor.moveToNext();
            }
            return foundPoiList;
        }
        //endregion
    }

    /**
     * Receives the built picker list on the UI thread from onPostExecute; it is called only with a
     * non-empty list.
     */
    interface CategoryPickerRetrieveItemListCallback {
        void retrieveItemListCallback(ArrayList<PickerDialogItem> pickerDialogItemList);
    }
    //endregion
}
