/*
 * Activity that lists top-level categories, their POI lists and, optionally, a favourites row for
 * multiple choice, then returns the chosen POIs, favourites and itineraries to its caller. launch
 * starts it for a result and passes the parent keys of map items and a favourite flag as extras.
 * onCreate wires the OK and Cancel buttons and starts ListTask. ListTask builds the rows in the
 * background, then on the UI thread installs the adapter, stores the rows in the shared list field
 * and pre-checks rows from the extras. The OK listener reads checked ids as positions into that
 * field, so it expects ListTask to have finished.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.PickerDialogItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.CategoryPickerDividerView;
import com.fenlara.lib.widget.CategoryPickerItemView;
import com.fenlara.lib.widget.topbar.old_structures.NavBar;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for selecting the categories (and favourites) to show
 *
 */
public class CategoryPickerActivity extends ListActivity {
    private static final String TAG = "CategoryPicker";

    /**
     * Intent extra key for a boolean that pre-checks the favourites row.
     */
    public static final String IS_CATEGORY_FAVOURITE = "isCategoryFavourite";
    /**
     * Intent extra key for an ArrayList of distinct parent keys, used to pre-check matching
     * categories.
     */
    public static final String MAP_ITEM_PARENT_KEYS = "mapItemParentKeys";
    private AssetHelper assetHelper;
    /**
     * Rows shown by the picker, set in ListTask.onPostExecute. The OK listener indexes it by
     * checked item id, which equals the row position.
     */
    protected BaseItemList list = null;
    private BaseAdapter itemListAdapter;
    /**
     * These hide Activity.RESULT_OK, which is -1, so inside this class RESULT_OK means 1 and
     * callers must compare with these constants.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;
    private NavBar topBar;

    /**
     * Splits the checked rows into categories and lists, which become one full-text query for
     * POIs, and the favourites row, which brings in the stored favourites. Both go back in the
     * result, together with the itineraries for all of them.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            M2ALog.d(TAG, "Ok Clicked");
            // Checked ids are positions: the adapter's getItemId returns the position and
            // hasStableIds is true, which getCheckedItemIds needs.
            long[] viewItems = getListView().getCheckedItemIds();

            if (viewItems.length>0) {

                BaseItemList faveList = null;
                // Builds a MATCH clause over the checked keys. For example, keys a and b at
                // positions 0 and 1 give ( l.parentkey MATCH '"a" OR "b"').
                String baseListQuery = " ( l.parentkey MATCH '";
                boolean isCategorySelected = false;
                for (int i = 0; i < viewItems.length; i++) {
                    // The checked id is used directly as an index into list.
                    BaseItem item = list.get((int) viewItems[i]);
                    if (item.type != BaseItem.TYPE_FAVOURITE) {
                        if (i > 0) {
                            baseListQuery += " OR ";
                        }

                        baseListQuery += "\"" + item.key + "\"";
                        isCategorySelected = true;
                    }else{
                        // The favourites row carries only a type and a title, so checking it loads
                        // the stored favourites instead.
                        faveList = DataAdapter
                                .getInstance(getContext())
                                .getFaves();

                    }
                }

                // Stays null when only the favourites row is checked, so arg_pois may be null in
                // the result.
                BaseItemList baseList = null;
                if(isCategorySelected){
                    baseListQuery += "')";
                    baseList = DataAdapter
                            .getInstance(getContext())
                            .getListByQuery(baseListQuery);
                }

                in.putExtra("arg_pois", baseList);
                in.putExtra("com.fenlara.extra.favourites", faveList);

                // Itineraries are looked up for the checked categories and lists plus each stored
                // favourite, never for the favourites row itself.
                ArrayList<BaseItem> itemList = new ArrayList<>();
                for (long viewItem : viewItems) {
                    BaseItem item = list.get((int) viewItem);
                    if (item.type != BaseItem.TYPE_FAVOURITE) {
                        itemList.add(item);
                    }
                }
                if(faveList != null) {
                    for (BaseItem item : faveList) {
                        itemList.add(item);
                    }
                }

                ArrayList<Itinerary> itineraryList = DataAdapter.getInstance(getContext())
                        .getItinerariesByItems(itemList);


                in.putExtra("arg_itineraries", itineraryList);
            }
            // With nothing checked the result is still RESULT_OK, but the intent carries no
            // extras.
            setResult(RESULT_OK, in);
            finish();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel returns an empty intent with RESULT_CANCEL.
            Intent in = new Intent();
            setResult(RESULT_CANCEL, in);
            finish();
        }
    };


    /**
     * Sends the distinct parent keys of the given items and the favourite flag as extras, then
     * starts the picker with request code 0. A null list, or one whose get() returns null, sends
     * no parent keys, and a false flag sends no favourite extra.
     */
    public static void launch(Activity srcActivity, @Nullable BaseItemList baseItemList, boolean isMapItemFav){
        Log.d(TAG, "Firing up Category Selection");

        Intent i = new Intent(srcActivity, CategoryPickerActivity.class);

        HashMap<String, String> itemParentKeys = new HashMap<>();

        // The HashMap is used as a set, so repeated parent keys are sent once.
        if ((baseItemList != null) && (baseItemList.get() != null)) {
            for (BaseItem item : baseItemList) {
                itemParentKeys.put(item.parent, item.parent);
            }
            i.putExtra(MAP_ITEM_PARENT_KEYS, new ArrayList<String>(itemParentKeys.values()));
        }
        if(isMapItemFav){
            i.putExtra(IS_CATEGORY_FAVOURITE,isMapItemFav);
        }

        srcActivity.startActivityForResult(i, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_picker);

        topBar = findViewById(R.id.topbar);

        M2ALog.d(TAG, "Da Picker OnCreate ");

		findViewById(R.id.cancelbtn).setOnClickListener(cancelClickListener);

		findViewById(R.id.okbtn).setOnClickListener(okClickListener);

        // Multiple choice mode is what lets getCheckedItemIds in the OK listener report several
        // rows.
        this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // launch list
        new ListTask().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter stays null until ListTask finishes, so a resume before then does nothing.
        if (itemListAdapter != null) itemListAdapter.notifyDataSetChanged();
    }




    /**
     * When this activity runs inside a parent activity, DataAdapter and AssetHelper are given the
     * parent as their context.
     */
    protected Context getContext() {
        Context context;
        if (this.getParent() != null) {
            context = this.getParent();
        } else {
            context = this;
        }
        return context;
    }

    /**
     * Builds a fresh row view for every position and ignores convertView: category rows become
     * dividers, and every other row becomes an item view with an icon. Item ids are positions.
     */
    private class ItemListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        private BaseItemList list;

        public ItemListAdapter(Context context, BaseItemList list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getItemViewType(int position) {
            // Reports the item's own type constant, which getView uses to choose the row view.
            return list.get(position).type;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            BaseItem item = list.get(position);

            // A new view is made even when convertView is given, so a row never carries state from
            // a previous item.
            if (type == BaseItem.TYPE_CATEGORY) {
                convertView = new CategoryPickerDividerView(inflater
                        .getContext());
                ((CategoryPickerDividerView) convertView).setItem(item);
            }
            else {
                M2ALog.d(TAG, "Drawing");

                convertView = new CategoryPickerItemView(inflater.getContext());
                // The row view takes taps itself (for the picker dialog); here the list takes them,
                // so its checked ids follow the user's ticks.
                convertView.setClickable(false);
                ((CategoryPickerItemView) convertView).setItem(new PickerDialogItem(item));

                // The favourites row gets a built-in drawable instead of an icon loaded from a
                // URL.
                if (type == BaseItem.TYPE_FAVOURITE) {
                    ImageView imageView = convertView.findViewById(R.id.icon);
                    imageView.setImageResource(R.drawable.btn_favourited);
                }else {
                    AssetHelperNew.loadImageOnImageViewAsync(item.iconSquare, (ImageView) convertView.findViewById(R.id.icon));
                }

            }

            return convertView;
        }

        /**
         * Sorts the backing list in place in the given order, then redraws the rows.
         */
        public void sort(int order) {
            list.sort(context, order);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; with hasStableIds these are the values getCheckedItemIds
            // returns to the OK listener.
            return position;
        }
    }

    /**
     * Builds the picker rows off the UI thread, then applies them and the initial checks on the UI
     * thread.
     */
    public class ListTask extends AsyncTask<Void, Void, BaseItemList> {
        /**
         * Made when the task object is constructed, so it uses the context of the activity that
         * runs onCreate.
         */
        DataAdapter dataAdapter = DataAdapter.getInstance(getContext());
        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }


        @Override
        protected BaseItemList doInBackground(Void... params) {
            // set thread name
            Thread.currentThread().setName(
                    "Async " + this.getClass().getCanonicalName());

            BaseItemList result = new BaseItemList();
            //get list of top level categories
            Cursor c = dataAdapter
                    .getCatPickerList(" l.depth = 0 ");
            fill(result, c);
            // The favourites row is appended after every category row, so it is always last;
            // onPostExecute relies on this when pre-checking it.
            if(AssetHelper.hasFavourites(getContext())) {
                BaseItem item = new BaseItem();
                item.type = BaseItem.TYPE_FAVOURITE;
                item.title = getResources().getString(R.string.tabbar_favourites);
                result.add(item);
            }

            // The cursor is closed only after fill has read it to the end.
            if (c != null) {
                c.close();
            }
            return result;
        }

        //recursive fill of categories
        private boolean fill(BaseItemList result, Cursor c){
            boolean hasPoiLists = false;
            if (c != null) {
                //iterate through all items
                while (!c.isAfterLast()) {
                    BaseItem cat = new BaseItem(c);
                    //get subcategories
                    if (cat.type == BaseItem.TYPE_CATEGORY) {
                        //add top level category
                        if(result.size() > 0)
                            result.add(cat);

                        // Child rows are those whose parentkey matches this category's key in a
                        // full-text MATCH, quoted as a phrase.
                        Cursor c2 = dataAdapter.getCatPickerList("l.parentkey MATCH '\"" + cat.key + "\"'");

                        // The recursion appends the child rows right after the category row,
                        // before the parent loop moves to its next sibling.
                        boolean hasSubPoiLists = fill(result, c2);
                        if (c2 != null) {
                            c2.close();
                        }

                        //if sublist has pois then add top level category, else delete it from list, i.e no poi lists in top category
                        if(hasSubPoiLists){
                            hasPoiLists = true;
                        } else {
                            if(result.contains(cat)){
                                result.remove(cat);
                            }
                        }

                    }

                    if (BaseItem.isPoiList(cat.type)) {
                        result.add(cat);
                        hasPoiLists = true;
                    }
                    c.moveToNext();
                }
            }
            return hasPoiLists;
        }

        @Override
        protected void onPostExecute(BaseItemList result) {

            // The adapter is created on the UI thread with the finished rows.
            itemListAdapter = new ItemListAdapter(CategoryPickerActivity.this,
                    result);

            setListAdapter(itemListAdapter);

            topBar.showProgress(false);

            // Set only now, which is why the OK listener must not run earlier.
            list = result;

            // From here on, the local ListView named list hides the list field.
            ListView list = findViewById(android.R.id.list);
            //check currently selected Map item category
            if(getIntent().getExtras()!=null) {
                if(getIntent().getExtras().getSerializable(MAP_ITEM_PARENT_KEYS) != null) {
                    List<String> mapItemParentList = (List<String>) getIntent().getExtras().getSerializable(MAP_ITEM_PARENT_KEYS);

                    // Turns the list's string form into keys joined by quote-comma-quote. For
                    // example, [a, b] becomes a','b. Spaces inside keys are removed as well.
                    String parentKeyListToSearch = mapItemParentList
                            .toString()
                            .replace(",", "','")
                            .replace("[", "")
                            .replace("]", "")
                            .replace(" ", "");

                    // selectCategory pairs title j with parent j and loops over the size of the
                    // parent list.
                    List<String> checkedCategoryList = DataAdapter.getInstance(getContext())
                            .getCategoryTitleList(parentKeyListToSearch);

                    List<String> checkedCategoryParentList = DataAdapter.getInstance(getContext())
                            .getCategoryParentList(parentKeyListToSearch);

                    // An exception in selectCategory is logged and any remaining categories stay
                    // unchecked.
                    try {
                        selectCategory(list, checkedCategoryList, checkedCategoryParentList);
                    }catch (IndexOutOfBoundsException e){
                        M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                    }
                }

                // The favourites row is the last row, at position count − 1. Clicking it in
                // multiple choice mode toggles it to checked.
                if(getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE)) {
                    boolean isFavChecked = getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE);
                    if (isFavChecked) {
                        list.performItemClick(list,
                                getListView().getCount() - 1, list.getItemIdAtPosition(getListView().getCount()-1));
                    }
                }

            }

        }

        /**
         * Each parent key is searched from the first row, so the database results may come in any
         * order.
         */
        private void selectCategory(ListView list, List<String> checkedCategoryList, List<String> checkedCategoryParentList) throws IndexOutOfBoundsException {
            // For each parent key j, scans the rows from the first visible position until a row's
            // toString contains title j and the row's parent contains parent key j. When parent is
            // null, the row's toString stands in for the parent. itemCounter then holds that row.
            for (int j=0;j<checkedCategoryParentList.size();j++) {
                int itemCounter = getListView().getFirstVisiblePosition();
                //check items in that list
                for (int i = 0; i < list.getCount(); i++) {
                    // If the scan starts past position 0, itemCounter can run off the end here.
                    // The IndexOutOfBoundsException this raises is caught by the caller.
                    String listItemName = list.getItemAtPosition(itemCounter).toString();
                    String listItemParent;
                    if(((BaseItem) list.getItemAtPosition(itemCounter)).parent!=null)
                    {
                        listItemParent = ((BaseItem) list.getItemAtPosition(itemCounter)).parent;
                    }
                    else{
                        listItemParent = list.getItemAtPosition(itemCounter).toString();
                    }
                    //find checked category
                    if(listItemName!=null){
                       // Matching is by substring, so a title Park also matches a row named
                       // Parking.
                       if(listItemName.contains(checkedCategoryList
                               .get(j).trim())
                                && listItemParent.contains(checkedCategoryParentList.get(j)
                               .trim())){
                           break;
                       }
                    }
                    // With no match, itemCounter ends at the start position plus the row count,
                    // which is never below getCount, so the check after the loop clicks nothing.
                    itemCounter++;
                }
                //only click positions that lie inside the list
                if (itemCounter >= 0 && itemCounter < getListView().getCount()) {
                    // performItemClick toggles the check, so a row matched by two parent keys ends
                    // up unchecked again.
                    list.performItemClick(list, itemCounter, list.getItemIdAtPosition(itemCounter));
                }
            }
        }
    }


    /**
     * Only delegates; checking is handled by the ListView's multiple choice mode.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }


}
