/*
 * Builds a navigation drawer whose entries sit in a ListView. The builder inflates the drawer
 * layout, sets the list up for single choice and click handling, parses the JSON menu config into
 * items and hands them to an adapter. Each item is also stored in the inherited menuItemList under
 * an id made from its type and key. A click is resolved back through that map before it reaches
 * onMenuItemClick. Check state is set by ListView position, so item indexes are shifted by the
 * number of header views.
 */
package com.fenlara.lib.widget.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.core.widget.M2AMenuListener;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.FatherListAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListViewMenuNavigationDrawer extends MenuNavigationDrawer implements AdapterView.OnItemClickListener {

    private static final String TAG = ListViewMenuNavigationDrawer.class.getName();

    public static class ListViewMenuNavigationDrawerBuilder
            extends MenuNavigationDrawer.MenuNavigationDrawerBuilder {

        public ListViewMenuNavigationDrawerBuilder(@NonNull Activity activity,
                                                   @NonNull M2AMenuListener menuItemClickListener,
                                                   @NonNull ViewGroup viewContainerToAttachMenu) {
            super(activity, menuItemClickListener, viewContainerToAttachMenu);
        }

        @NonNull
        @Override
        @SuppressLint("InflateParams")
        protected MenuNavigationDrawer generateMenu(String json, Activity activity) {
            M2ALog.d(TAG, "generateMenu()");

            // The activity is held weakly so the menu does not keep it alive; views are inflated
            // from it right away while it is still reachable.
            ListViewMenuNavigationDrawer menu = new ListViewMenuNavigationDrawer(new WeakReference<>(activity));

            // Inflated without a parent, which the lint suppression above covers; the builder's
            // build method later adds mainView to the container with full-size layout params.
            menu.mainView = activity.getLayoutInflater().inflate(R.layout.main_menu_drawer_listview, null);
            menu.navigationDrawer = menu.mainView.findViewById(R.id.drawer_layout);
            menu.navigationView = menu.mainView.findViewById(R.id.nav_view);

            menu.sectionContainer = menu.mainView.findViewById(R.id.sections_container);

            // Runs before addItemListToMenu sets the adapter, so a header view would be added
            // first, as older platform versions require; here no header is passed.
            menu.customizeListView(menu, null);

            ArrayList<M2AMenuItem> m2AMenuItems = menu.generateMenuItemsListFromJson(json);
            menu.addItemListToMenu(m2AMenuItems);

            return menu;
        }
    }

    /**
     * Private so instances come only from the nested builder, which fills in the view fields.
     */
    private ListViewMenuNavigationDrawer(@NonNull WeakReference<Activity> activityRef) {
        super(activityRef);
    }

    @Override
    public void addItemToMenu(M2AMenuItem m2AMenuItem) {
    }

    @Override
    public void addItemListToMenu(ArrayList<M2AMenuItem> m2AMenuItemList) {
        M2ALog.d(TAG, "addItemListToMenu()");

        // A new adapter replaces any earlier one, so the list shows only this call's items, while
        // this method removes no earlier entries from menuItemList.
        MenuAdapter menuAdapter = new MenuAdapter(activityRef.get(), m2AMenuItemList);

        ((ListView) navigationView).setAdapter(menuAdapter);

        for (int i = 0; i < m2AMenuItemList.size(); i++) {
            M2AMenuItem m2AMenuItem = m2AMenuItemList.get(i);
            // Items with the same type and key get the same id, so a later one replaces the
            // earlier map entry, though both stay as rows in the adapter.
            menuItemList.put(M2AMenuItem.generateMenuItemId(m2AMenuItem.type, m2AMenuItem.key), m2AMenuItem);
        }
    }

    /*This call uncheck all menu items on navigation drawer*/
    @Override
    public void uncheckAllMenuItems() {
        M2ALog.d(TAG, "uncheckAllMenuItems()");
        // getCount includes header views, so header positions are unchecked too.
        int listChildCount = ((ListView) navigationView).getCount();
        for (int i = 0; i < listChildCount; i++)
            ((ListView) navigationView).setItemChecked(i, false);
    }

    @Override
    public void checkMenuItem(int index, boolean newCheckValue) {
        // index counts menu items only; adding the header count turns it into a ListView position,
        // e.g. with one header, index 2 sets position 3. In single-choice mode, checking one row
        // clears the row checked before it.
        M2ALog.v(TAG, "checkMenuItem()");
        ((ListView) navigationView).setItemChecked(((ListView) navigationView).getHeaderViewsCount() + index, newCheckValue);
    }

    private void customizeListView(ListViewMenuNavigationDrawer menu, @Nullable View headerView) {
        M2ALog.d(TAG, "customizeListView()");

        ListView listView = (ListView) menu.navigationView;

        listView.setOnItemClickListener(menu);
        // Single choice lets setItemChecked keep at most one row highlighted.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        M2ALog.d(TAG, "onItemClick()");
        // The tapped row is marked selected at once, before the drawer starts closing.
        view.setSelected(true);
        // A header row can yield a null item; such rows, and items without a type, are ignored.
        M2AMenuItem item = (M2AMenuItem) parent.getItemAtPosition(position);

        if (item != null && item.type != null) {
            // The clicked item is swapped for the instance registered in menuItemList under the
            // same id; if no instance is registered, nothing is forwarded.
            item = menuItemList.get(M2AMenuItem.generateMenuItemId(item.type, item.key));

            if (item != null) {
                onMenuItemClick(item);
            }
        }
    }

    /**
     * Turns the items into rows of menu_navigation_drawer_item, each showing the item's icon and
     * title.
     */
    private class MenuAdapter extends FatherListAdapter<M2AMenuItem> {

        /**
         * Only bindView assigns these two views, so setFields works on the views of the most
         * recently bound row and must run after bindView for the same position.
         */
        private TextView textView;
        private ImageView iconView;

        MenuAdapter(Context context, List<M2AMenuItem> mods) {
            super(context, R.layout.menu_navigation_drawer_item, mods);
        }

        @Override
        protected void setFields(int position) {
            M2ALog.v(TAG, "setFields()");
            M2AMenuItem m2aMenuItem = objects.get(position);
            setIcon(m2aMenuItem);
            setTitle(m2aMenuItem);
        }

        private void setTitle(M2AMenuItem m2aMenuItem) {
            textView.setText(m2aMenuItem.title);
        }

        private void setIcon(M2AMenuItem m2aMenuItem) {
            M2ALog.v(TAG, "setIcon()");

            BitmapDrawable iconDrawable = getIconDrawable(m2aMenuItem);

            // Without a drawable, the image view shows none, also in a recycled row.
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
            } else {
                iconView.setImageDrawable(null);
            }
        }


        @Override
        protected void bindView(View view, int position) {
            M2ALog.v(TAG, "bindView()");
            M2AMenuItem m2AMenuItem = objects.get(position);

            // Records the row view on the item, so code that holds the item can reach its row.
            m2AMenuItem.androidMenuItem = view;
            iconView = (ImageView) FatherListAdapter.ViewHolder.get(view,
                    R.id.iv_menu_navigation_drawer_item_icon);
            textView = (TextView) FatherListAdapter.ViewHolder.get(view,
                    R.id.tv_menu_navigation_drawer_item_title);
        }

        @Override
        public long getItemId(int position) {
            M2ALog.v(TAG, "getItemId()");

            M2AMenuItem m2aMenuItem = (M2AMenuItem) getItem(position);
            // Uses the same id scheme as the menuItemList keys; -1 marks a missing item.
            return m2aMenuItem != null ? M2AMenuItem.generateMenuItemId(m2aMenuItem.type, m2aMenuItem.key) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
