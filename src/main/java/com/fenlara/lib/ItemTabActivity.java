/*
 * Activity that shows one item from a serialized BaseItem in its intent extras. It loads the full
 * Item from DataAdapter by key and chooses between two layouts based on a string resource. In the
 * new layout the NavBar shows the category title; in the old one it shows the item title with a
 * favourite toggle. If the item is found, DbItineraryTask loads the itineraries of the item's
 * parent category in the background. A single hidden-widget tab runs ItemInfoOldActivity as the
 * visible content.
 */
package com.fenlara.lib;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlara.lib.app.ItemInfoOldActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.topbar.old_structures.NavBar;

import java.util.ArrayList;

@Deprecated
public class ItemTabActivity extends TabActivity {

    private static final String TAG = "ItemTab";

    /**
     * Extra key under which onCreate expects the serialized BaseItem.
     */
    public static final String EXTRA_BASEITEM = "com.fenlara.extra.baseitem";

    /**
     * Stays null when there is no extra or no matching database row, and each use below checks for
     * that.
     */
    private Item item;

    private NavBar topBar;

    /**
     * Null until DbItineraryTask's onPostExecute stores its result.
     */
    private ArrayList<Itinerary> itineraries;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // redraw tab hosting activity
        boolean newItem = false;
        // Only the exact value "itemGallerySquare" selects the new layout.
        if (getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare"))
            newItem = true;

        if (newItem) {
            setContentView(R.layout.item_new);
        } else {
            setContentView(R.layout.item);
        }

        // Stays null without an intent or extras, in which case the database load, top bar setup
        // and itinerary task are all skipped and only the tab is added.
        BaseItem baseItem = null;
        // get item
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                baseItem = (BaseItem) extras.getSerializable(EXTRA_BASEITEM);
            }
        }

        if (baseItem != null) {
            // load the full item from the database
            DataAdapter db = DataAdapter.getInstance(this);
            // The BaseItem from the extras only supplies the key and summary fields; the full Item
            // comes from the database.
            item = db.getItem(baseItem.key);

            // first implementation for new item view
            if (newItem) {
                topBar = findViewById(R.id.topbar);
                // The category is found through the item's parent key, and its title goes both to
                // the top bar and to item.categoryTitle.
                Category category = db.getCategory(baseItem.parent);
                if (category != null) {
                    if (!TextUtils.isEmpty(category.title)) {
                        if (topBar != null)
                            topBar.setTitle(category.title);
                        if (item != null)
                            item.categoryTitle = category.title;
                    }
                }
            } else {
                // load top bar with proper listeners
                topBar = findViewById(R.id.topbar);
                topBar.setTitle(baseItem.title);
                // The favourite toggle is wired only in the old layout.
                topBar.setRightBtnAction(favButtonListener);
                if (item != null) {
                    topBar.setRightBtnSelected(item.isfave);
                }
            }


            // override availability status
            if (item != null) {
                // The availability status passed in the BaseItem replaces the one read from the
                // database.
                item.availabilityStatus = baseItem.availabilityStatus;

                // load the itineraries of the item's category
                new DbItineraryTask().execute(item.parent);
            }
        }

        TabHost tabHost = getTabHost(); // The activity TabHost

        // The only tab, so index 0 below selects it.
        addTab(tabHost, ItemInfoOldActivity.class, "info", R.drawable.bar_info);

        // Hiding the tab widget leaves just the ItemInfoOldActivity content on screen.
        tabHost.getTabWidget().setVisibility(View.GONE);
        tabHost.setCurrentTab(0);
    }

    public Item getItem() {
        return item;
    }

    public ArrayList<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setItinerary(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }

    @Override
    public boolean onSearchRequested() {
        // Forwards the search request to the activity that hosts this one.
        return getParent().onSearchRequested();
    }

    /**
     * Inflates the tab indicator with the given icon and uses id as both the tab tag and its
     * visible title.
     */
    private void addTab(TabHost tabHost, Class<?> action, String id, int icon) {
        Intent intent;

        Resources res = getResources();
        intent = new Intent().setClass(this, action);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_item_indicator,
                tabHost.getTabWidget(), false);

        ImageView iv = tabIndicator.findViewById(R.id.tab_item_icon);
        iv.setImageDrawable(res.getDrawable(icon));
        TextView tv = tabIndicator.findViewById(R.id.tab_item_title);
        tv.setText(id);

        TabHost.TabSpec tab = tabHost.newTabSpec(id).setIndicator(tabIndicator).setContent(intent);

        tabHost.addTab(tab);
    }

    private View.OnClickListener favButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (item != null) {
                // Writes the flipped flag to the database first, then mirrors it in memory and on
                // the button so all three agree.
                DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
                item.isfave = !item.isfave;
                topBar.setRightBtnSelected(item.isfave);
            }
        }
    };

    private View.OnClickListener facebookButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private View.OnClickListener twitterButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Loads itineraries off the main thread and shows top bar progress from onPreExecute until
     * onPostExecute.
     */
    public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {

        DataAdapter da = DataAdapter.getInstance(ItemTabActivity.this);

        @Override
        protected void onPreExecute() {

            topBar.showProgress(true);

        }

        // load the itineraries of the given category
        @Override
        protected ArrayList<Itinerary> doInBackground(Object... parms) {
            // The first parameter must be a category key String; onCreate passes item.parent.
            String catKey = (String) parms[0];
            return da.getItinerariesOfCategory(catKey);
        }

        @Override
        protected void onPostExecute(ArrayList<Itinerary> result) {
            // Stored through setItinerary so later getItineraries calls return the loaded list.
            setItinerary(result);
            topBar.showProgress(false);
        }

    }
}
