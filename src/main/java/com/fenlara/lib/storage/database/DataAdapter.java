/*
 * Wraps a DbAdapter as a process-wide instance. Most methods pass straight through to it. Extra
 * logic here builds key arrays from items, refreshes an RSS category through RSSAdapter when it
 * has no stored rows, updates items in a batch, and walks down chains of single subcategories
 * before sorting. The instance is created lazily, and the two-argument getInstance replaces it
 * with a new one.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.data.RSSAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter {
    private static final String TAG = DataAdapter.class.getName();

    /**
     * Built with the context from the first getInstance call after a reset; later context
     * arguments are ignored while it exists.
     */
    private static DataAdapter mDataAdapter;
    private DbAdapter dbAdapter;

    protected DataAdapter(Context context) {
        dbAdapter = new DbAdapter(context);
    }

    /**
     * Every call discards the current instance and builds a new DataAdapter and DbAdapter,
     * whatever the value of reset.
     */
    public static DataAdapter getInstance(Context context, boolean reset) {
        mDataAdapter = null;

        return getInstance(context);
    }

    public static DataAdapter getInstance(Context context) {
        if (mDataAdapter == null) {
            mDataAdapter = new DataAdapter(context);
        }

        return mDataAdapter;
    }


    public Item getItem(String key) {
        return dbAdapter.getItem(key);
    }

    public Cursor getBaseItem(String key) {
        return dbAdapter.getBaseItem(key);
    }

    public Cursor getAllImages() {
        return dbAdapter.getAllImages();
    }

    public Cursor getCatPickerList(String filterKey) {
        return dbAdapter.getCatPickerList(filterKey);
    }

    public ArrayList<Itinerary> getItinerariesOfCategory(String categoryKey) {
        return dbAdapter.getItinerariesOfCategory(categoryKey);
    }

    public ArrayList<Itinerary> getItinerariesByQuery(String query) {
        return dbAdapter.getItinerariesByQuery(query);
    }

    /**
     * Keys keep the list's order; an empty list passes an empty array.
     */
    public ArrayList<Itinerary> getItinerariesByItems(@NonNull List<BaseItem> baseItems) {
        String[] keys = new String[baseItems.size()];
        for (int i = 0; i < baseItems.size(); i++) {
            keys[i] = baseItems.get(i).key;
        }
        return dbAdapter.getItineraryListByKeys(keys);
    }

    public Category getCategory(String categoryKey) {
        return dbAdapter.getCategory(categoryKey);
    }

    public String getHomeStyle() {
        return dbAdapter.getHomeStyle();
    }

    public List<String> getCategoryTitleList(String categoryKey) {
        return dbAdapter.getCategoryTitleList(categoryKey);
    }

    public List<Category> getCategoryList(String categoryKey){
        return dbAdapter.getCategoryList(categoryKey);
    }

    public List<String> getCategoryParentList(String categoryKey) {
        return dbAdapter.getCategoryParentList(categoryKey);
    }

    public BaseItemList getList(Category inputCategory) {
        return getList(inputCategory, BaseItemList.SORT_POSITION);
    }

    /**
     * A null category yields an empty list. An RSS category with no stored rows is refreshed
     * through getRssList. Rows come back in DbAdapter's order, and sorting is left to callers such
     * as retrieveAndSortBaseItemsFromDB.
     */
    private BaseItemList getList(Category inputCategory, int order) {
        BaseItemList returnList;
        if (inputCategory != null) {
            returnList = dbAdapter.getUnsortedList(inputCategory.key);
            if ((returnList.size() == 0) && (BaseItem.isRss(inputCategory.type))) {
                returnList = getRssList(inputCategory);
            }
        } else {
            returnList = new BaseItemList();
        }

        return returnList;
    }

    /**
     * Refreshes through RSSAdapter on the writable database, then reads the rows again. If the
     * list is still empty after that, it is flagged with error set to true.
     */
    public BaseItemList getRssList(Category inputCategory) {
        RSSAdapter.refreshIfNeeded(inputCategory, dbAdapter.getWritableDatabase());
        BaseItemList list = dbAdapter.getUnsortedList(inputCategory.key);
        if (list.size() == 0) {
            list.error = true;
        }
        return list;

    }

    public BaseItemList search(String searchText) {
        return unsortedSearch(searchText);
    }

    public BaseItemList searchForSearchActivity(String searchText) {
        return dbAdapter.unsortedGlobalSearchWithAllChecks(searchText);
    }

    protected BaseItemList unsortedSearch(String searchText) {
        return dbAdapter.unsortedSearch(searchText);
    }

    public void setFave(String key, boolean newValue) {
        dbAdapter.setFave(key, newValue);
    }

    public BaseItemList getFaves() {
        return dbAdapter.getFaves();
    }

    public BaseItemList getListByQuery(String query) {
        return dbAdapter.getListByQuery(query);
    }

    public List<Media> getMedia(String key, String mediaType) {
        return dbAdapter.getMedia(key, mediaType);
    }

    public Cursor getItemMatches(String query, String[] columns) {
        return dbAdapter.getItemMatches(query, columns);
    }

    public String getContentLanguage() {
        return dbAdapter.getContentLanguage();
    }

    public List<Message> getAllMessages() {
        return dbAdapter.getAllMessages();
    }

    public void insertMessage(Message message) {
        dbAdapter.insertMessage(message);
    }

    public void setAllMessagesRead() {
        dbAdapter.setAllMessagesRead();
    }

    public String getLastMessageDate() {
        return dbAdapter.getLastMessageDate();
    }

    /**
     * Each item writes itself to the same writable database, one at a time in list order.
     */
    public void updateItems(List<BaseItem> items) {
        M2ALog.d(TAG, "updateItems()");
        SQLiteDatabase db = dbAdapter.getWritableDatabase();
        for(int i=0; i< items.size();i++) {
            BaseItem item = items.get(i);
            item.update(db);
        }
    }

    @NonNull
    public Pair<Category, BaseItemList> retrieveAndSortBaseItemsFromDB(String categoryKey,
                                                                       @Nullable Integer sortOrder){
        // Example: if category A holds only list item B, the loop replaces A with B and returns B
        // with B's items. It stops at a null category, an RSS category, or a list that has other
        // than one entry or whose single entry is not a list.
        Category currCategory = getCategory(categoryKey);
        BaseItemList currList = getList(currCategory);

        // while the category holds exactly one subcategory, descend into it
        while (hasCategoryOneSubcategory(currCategory, currList)) {
            // The single entry's key is used as the next category key.
            currCategory = getCategory(currList.get(0).key);
            currList = getList(currCategory);
        }

        // A null sortOrder leaves the list in the order DbAdapter returned.
        if(sortOrder != null){
            currList.sort(sortOrder.intValue());
        }

        return new Pair<>(currCategory, currList);
    }


    /**
     * Callers pass a list obtained from getList, which is never null. The null and RSS checks come
     * first, so an empty list for a null category is never indexed.
     */
    public boolean hasCategoryOneSubcategory(Category currCategory, BaseItemList currList)
    {
        return ((currCategory != null) && (!BaseItem.isRss(currCategory.type)) && (currList.size() == 1) && (currList.get(0).isList()));
    }

    public BaseItemList unsortedSearchItemWithFromLocation(String query)
    {
        return dbAdapter.unsortedSearchItemWithFromLocation(query);
    }

    public BaseItemList unsortedSearchFromTitleAndSummary(String query)
    {
        return dbAdapter.unsortedSearchFromTitleAndSummary(query);
    }
}
