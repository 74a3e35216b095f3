package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlara.lib.android_adapters.ItemHomeGridAdapter;
import com.fenlara.lib.android_adapters.ItemListAdapter;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.lib.widget.menu.M2AMenuConstants;
import com.fenlara.lib.widget.menu.TabBar;
import com.fenlara.lib.widget.menu.TabButton;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Root of the older tab-bar app: the tabs of tabs/config.json along the bottom, and above them
 * the screen of the chosen tab and the screens opened from it, each an activity run inside this
 * one (its children reach it through getParent()). Back closes the screen on top and shows the
 * one below; the last one closes the app.
 */
@Deprecated
public class MainActivity extends ActivityGroup implements ActivityCompat.OnRequestPermissionsResultCallback {

    /** Set when a tab opens, so a playing audio guide stops; cleared by a list screen. */
    public static boolean isAudioStopped;

    /** The ids of the running screens, oldest first; the last one is shown. */
    private final ArrayList<String> history = new ArrayList<>();
    private TabBar tabBar;
    private ViewGroup container;
    private EvvivoMainActivity.Builder evvivoBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataAdapter.getInstance(this).getCategory(M2AMenuConstants.HOME_MENU_REF_KEY) == null) {
            // The guide is not stored yet: the app's launcher runs the first-run configuration
            // (its mode dialog needs a FragmentActivity, which this is not).
            startActivity(new Intent(this, NavigationMainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_tabs);
        container = findViewById(R.id.tab_content);
        tabBar = findViewById(R.id.tab_bar);
        tabBar.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab((TabButton) v);
            }
        });
        tabBar.generateTabsFromJson(AssetHelper.assetToString(this, M2AConstants.URL_CONFIG_TABS));
        tabBar.getButtonAt(0).setChecked(true);
    }

    /**
     * The AR tab opens after the permission and device checks of its builder; every other tab
     * runs the activity of its button (the first tab closes the screens open before).
     */
    private void openTab(TabButton button) {
        isAudioStopped = true;
        Intent intent = button.getIntent();
        if (intent == null) {
            return;
        }
        if (EvvivoMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            evvivoBuilder = new EvvivoMainActivity.Builder(this, null, EvvivoMainActivity.class, null);
            evvivoBuilder.startEvvivoWorldWithCheck();
            // the checks may refuse the AR screen: the tab of the screen on top is checked, so
            // that the AR tab can be tapped again
            tabBar.setSelected(history.get(history.size() - 1));
        } else {
            startChildActivity(button.id, intent, button.clearStack);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (evvivoBuilder != null) {
            evvivoBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the intent's activity on top of the running screens under the id (after closing them
     * all when clearStack is set); a screen already running under the id is started afresh.
     */
    public void startChildActivity(String id, Intent intent, boolean clearStack) {
        LocalActivityManager manager = getLocalActivityManager();
        if (clearStack) {
            manager.removeAllActivities();
            history.clear();
        } else if (history.remove(id)) {
            manager.destroyActivity(id, true);
        }
        history.add(id);
        show(manager.startActivity(id, intent));
    }

    private void show(Window window) {
        container.removeAllViews();
        container.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // the tab of the screen on top is checked (none for an item), so a tap on it opens it again
        tabBar.setSelected(history.get(history.size() - 1));
    }

    /** A list opens HomeActivity on it, any other item its detail (ItemTabActivity). */
    public void showGenericItem(BaseItem item) {
        Intent intent;
        if (item.isList()) {
            intent = new Intent(this, HomeActivity.class)
                    .putExtra(HomeActivity.EXTRA_TITLE, item.title)
                    .putExtra(HomeActivity.EXTRA_KEY, item.key)
                    .putExtra(HomeActivity.EXTRA_TYPE, item.type);
        } else {
            intent = new Intent(this, ItemTabActivity.class).putExtra(ItemTabActivity.EXTRA_BASEITEM, (Serializable) item);
        }
        startChildActivity(item.key, intent, false);
    }

    /** A grid-styled category: its entries as a grid, a tap opening the entry. */
    public void showList(Category category) {
        GridView grid = new GridView(this);
        grid.setNumColumns(getResources().getInteger(R.integer.layout_grid_columns));
        BaseItemList items = DataAdapter.getInstance(this).retrieveAndSortBaseItemsFromDB(category.key, BaseItemList.SORT_POSITION).second;
        showItems(category.title, items, grid, new ItemHomeGridAdapter(this, items));
    }

    /** The gallery of an item with several images. */
    public void showImageGrid(Item item) {
        startActivity(new Intent(this, ImageDetailActivity.class).putExtra("com.fenlara.extra.galleryitem", (Serializable) item));
    }

    /** The map screen (with the map tab's style) showing these items and itineraries. */
    public void showMap(BaseItemList items, ArrayList<Itinerary> itineraries) {
        JSONObject mapTab = tabBar.getMapTabJson() != null ? tabBar.getMapTabJson() : new JSONObject();
        startChildActivity(mapTab.optString("id", "map"), new Intent(this, M2AMapActivity.class)
                .putExtra(M2AConstants.EXTRA_OPTIONS_PARAM, mapTab.optString("options"))
                .putExtra(M2AMapFragment.ARG_POIS, items)
                .putExtra(M2AMapFragment.ARG_ITINERARIES, itineraries), false);
    }

    /** Search, asked for by the screens' search buttons: the query's results, a tap opening one. */
    @Override
    public boolean onSearchRequested() {
        final EditText query = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search_title_prefix)
                .setView(query)
                .setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseItemList results = DataAdapter.getInstance(MainActivity.this).searchForSearchActivity(query.getText().toString());
                        showItems(getString(R.string.search_title_prefix) + query.getText(), results,
                                new ListView(MainActivity.this), new ItemListAdapter(MainActivity.this, results));
                    }
                })
                .show();
        return true;
    }

    private void showItems(String title, final BaseItemList items, AbsListView view, ListAdapter adapter) {
        view.setAdapter(adapter);
        final Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(view).show();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                showGenericItem(items.get(position));
            }
        });
    }

    /** Back closes the screen on top. */
    @Override
    public void onBackPressed() {
        if (history.isEmpty()) {
            super.onBackPressed();
        } else {
            closeChild(history.get(history.size() - 1));
        }
    }

    /**
     * A screen that finishes (back left to Activity, a list handing its only item on) is closed
     * alone, not with the whole app.
     */
    @Override
    public void finishFromChild(Activity child) {
        for (String id : history) {
            if (getLocalActivityManager().getActivity(id) == child) {
                closeChild(id);
                return;
            }
        }
        super.finishFromChild(child);
    }

    private void closeChild(String id) {
        LocalActivityManager manager = getLocalActivityManager();
        history.remove(id);
        manager.destroyActivity(id, true);
        if (history.isEmpty()) {
            finish();
        } else {
            String top = history.get(history.size() - 1);
            // the same intent resumes the screen as it was
            show(manager.startActivity(top, manager.getActivity(top).getIntent()));
        }
    }
}
