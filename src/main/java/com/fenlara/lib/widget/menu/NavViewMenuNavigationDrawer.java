/*
 * Backs a navigation drawer with a support-library NavigationView. The nested builder's
 * generateMenu inflates the drawer layout, makes the new drawer the view's selection listener,
 * parses the JSON config into menu items and adds each one to the native Menu. Each added item
 * gets an id generated from its type and key, is stored in menuItemList under that same id, and is
 * linked back to its native MenuItem. onNavigationItemSelected uses the native id to find the item
 * again and hand it to onMenuItemClick, while checking and unchecking work on the native Menu by
 * position.
 */
package com.fenlara.lib.widget.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.core.widget.M2AMenuListener;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NavViewMenuNavigationDrawer extends MenuNavigationDrawer implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = NavViewMenuNavigationDrawer.class.getSimpleName();

    /**
     * Private, so instances come only from NavMenuNavigationDrawerBuilder.generateMenu, which also
     * fills in the views.
     */
    private NavViewMenuNavigationDrawer(@NonNull WeakReference<Activity> activityRef) {
        super(activityRef);
    }

    @Override
    public void addItemListToMenu(ArrayList<M2AMenuItem> m2AMenuItemList) {
        M2ALog.d(TAG, "addItemListToMenu()");
        // A null or empty list adds nothing and leaves the menu unchanged.
        if( m2AMenuItemList != null && !m2AMenuItemList.isEmpty() ) {
            for (M2AMenuItem m : m2AMenuItemList) {
                addItemToMenu(m);
            }
        }
    }

    @Override
    public void addItemToMenu(M2AMenuItem m2aMenuItem) {
        M2ALog.d(TAG, "addItemToMenu()");
        // generateMenu assigns navigationView from R.id.nav_view, and this cast expects that view
        // to be a NavigationView.
        Menu menu = ((NavigationView) navigationView).getMenu();
        MenuItem item;

        // NOTE: The title in the M2AMenuItem class is always a String
        item = menu.add(m2aMenuItem.groupId,
                        M2AMenuItem.generateMenuItemId(m2aMenuItem.type, m2aMenuItem.key),
                        0,
                        m2aMenuItem.title);
        // Checkable so that checkMenuItem and uncheckAllMenuItems can show a checked state on it.
        item.setCheckable(true);
        BitmapDrawable iconDrawable = getIconDrawable(m2aMenuItem);
        if(iconDrawable != null) {
            item.setIcon(iconDrawable);
        }

        // Relate the Native OS Menu item with the own menu item
        m2aMenuItem.androidMenuItem = item;
        // The key must be the same generated id given to menu.add above, because
        // onNavigationItemSelected looks items up by the native item id.
        menuItemList.put(M2AMenuItem.generateMenuItemId(m2aMenuItem.type, m2aMenuItem.key), m2aMenuItem);
    }

    @Override
    public void uncheckAllMenuItems() {
        M2ALog.d(TAG, "uncheckAllMenuItems()");
        Menu menu = ((NavigationView) navigationView).getMenu();
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
    }

    @Override
    public void checkMenuItem(int position, boolean checkValue) {
        Menu menu = ((NavigationView) navigationView).getMenu();
        // The position indexes the native menu in the order items were added, since every item is
        // added with order 0.
        menu.getItem(position).setChecked(checkValue);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        M2ALog.d(TAG, "onNavigationItemSelected()");
        M2AMenuItem m2AMenuItem = menuItemList.get(item.getItemId());
        if( m2AMenuItem != null ) {
            onMenuItemClick(m2AMenuItem);
        }
        // NavigationView shows the item as selected only when this returns true, so ids not found
        // in menuItemList leave the selection unchanged.
        return m2AMenuItem != null;
    }

    public static class NavMenuNavigationDrawerBuilder extends MenuNavigationDrawerBuilder {

        public NavMenuNavigationDrawerBuilder( @NonNull Activity activity, @NonNull M2AMenuListener menuItemClickListener, @NonNull ViewGroup viewContainerToAttachMenu) {
            super(activity, menuItemClickListener, viewContainerToAttachMenu);
        }

        @Override
        @Nullable
        public MenuNavigationDrawer build(String json) {
            return super.build(json);
        }

        @Override
        @SuppressLint("InflateParams")
        @NonNull
        protected MenuNavigationDrawer generateMenu(String json, Activity activity){
            NavViewMenuNavigationDrawer menu = new NavViewMenuNavigationDrawer(activityRef);

            // Inflated with no parent because the caller attaches mainView itself; this is why the
            // lint warning is suppressed.
            menu.mainView = activity.getLayoutInflater().inflate(R.layout.main_menu_drawer, null);
            menu.navigationDrawer = menu.mainView.findViewById(R.id.drawer_layout);
            menu.navigationView = menu.mainView.findViewById(R.id.nav_view);
            ((NavigationView) menu.navigationView).setNavigationItemSelectedListener(menu);
            menu.sectionContainer = menu.mainView.findViewById(R.id.sections_container);

            // The messages entry comes from the config's inbox entry, as in the ListView drawer.
            ArrayList<M2AMenuItem> m2AMenuItems = menu.generateMenuItemsListFromJson(json);
            // Items are added only after navigationView is assigned, because addItemToMenu reads
            // it.
            menu.addItemListToMenu(m2AMenuItems);
            return menu;
        }
    }
}
