/*
 * Shared base for drawer menus built on a DrawerLayout. A subclass builder's build calls
 * generateMenu to inflate the views and fill the items, then installs the click listener and adds
 * mainView to the container if that container is still reachable. Item clicks go through
 * onMenuItemClick, which shows a progress dialog, closes the drawer and passes the item to the
 * listener only once the close has finished. Menu config JSON is turned into items here, with the
 * inbox entry built from the context rather than from its JSON. Icons come from an asset name
 * first, then from a resource id.
 */
package com.fenlara.lib.widget.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.core.widget.M2AMenu;
import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.core.widget.M2AMenuListener;
import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MenuNavigationDrawer extends M2AMenu<ViewGroup, View> {

    private static final String TAG = MenuNavigationDrawer.class.getName();

    /**
     * Holds the activity and container weakly, so a builder kept after its activity is gone yields
     * null from build instead of keeping the activity alive.
     */
    abstract static class MenuNavigationDrawerBuilder extends M2AMenuBuilder<String> {

        final WeakReference<Activity> activityRef;
        final WeakReference<ViewGroup> viewContainerToAttachMenuRef;
        final M2AMenuListener menuItemClickListener;

        MenuNavigationDrawerBuilder(@NonNull Activity activity, @NonNull M2AMenuListener menuItemClickListener,
                                    @NonNull ViewGroup viewContainerToAttachMenu) {
            activityRef = new WeakReference<>(activity);
            this.menuItemClickListener = menuItemClickListener;
            viewContainerToAttachMenuRef = new WeakReference<>(viewContainerToAttachMenu);
        }

        @Nullable
        @Override
        @SuppressLint("InflateParams")
        public MenuNavigationDrawer build(String json) {
            M2ALog.d(TAG, "build()");

            // If the activity has already been collected, nothing is generated and null is
            // returned, so callers must handle null.
            Activity activity = activityRef.get();
            MenuNavigationDrawer menu = null;

            if (activity != null) {

                // generateMenu is declared non-null, so the listener is set without a check.
                menu = generateMenu(json, activity);
                menu.setMenuItemClickListener(menuItemClickListener);

                // If the container is gone, the menu is still returned but is attached to no view.
                if (viewContainerToAttachMenuRef.get() != null) {
                    menu.attachMenuToView(viewContainerToAttachMenuRef.get());
                }
            }

            return menu;
        }

        @NonNull
        protected abstract MenuNavigationDrawer generateMenu(String json, Activity activity);

    }

    /**
     * get() returns null once the activity has been collected.
     */
    final WeakReference<Activity> activityRef;
    public View mainView;
    /**
     * Declared as a plain View; subclasses cast it to the widget they inflated.
     */
    View navigationView;
    View sectionContainer;
    /**
     * Open, close, isOpen and back handling all act on the START edge of this layout.
     */
    DrawerLayout navigationDrawer;

    MenuNavigationDrawer(@NonNull WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void attachMenuToView(ViewGroup parentView) {

        M2ALog.d(TAG, "attachMenuToView()");

        // MATCH_PARENT in both directions makes the drawer fill the container.
        parentView.addView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bindMenuToToolbar(Activity activity, Toolbar toolbar) {

        M2ALog.d(TAG, "bindMenuToToolbar()");
        // setDrawerListener replaces the previous section's toggle; the one-shot listener of
        // onMenuItemClick is added beside it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, navigationDrawer,
                toolbar,R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        navigationDrawer.setDrawerListener(toggle);
        // Brings the toolbar icon in line with the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    public View getSectionsContainer() {
        return sectionContainer;
    }

    @Override
    public boolean isOpen() {
        return navigationDrawer.isDrawerOpen(Gravity.START);
    }

    @Override
    public void close() {
        navigationDrawer.closeDrawer(Gravity.START);
    }

    @Override
    public void open() {
        navigationDrawer.openDrawer(Gravity.START);
    }

    @Override
    public boolean onBackClick() {
        M2ALog.d(TAG, "onBackClick()");
        // Returns true only when an open drawer was closed, so the caller can skip its default
        // back handling.
        boolean res = false;

        if (navigationDrawer.isDrawerOpen(Gravity.START)) {
            navigationDrawer.closeDrawer(Gravity.START);
            res = true;
        }

        return res;
    }

    @Override
    public boolean onMenuItemClick(final M2AMenuItem item) {
        NavigationMainActivity.isAudioStopped = true;
        M2ALog.d(TAG, "onMenuItemClick()");
        //trigger listener provided configured
        final M2AMenuListener menuItemClickListener = getMenuItemClickListener();

        // The dialog stays up from the tap until the drawer has finished closing and the listener
        // has run.
        final M2AProgressDialogController m2AProgressDialogController = new M2AProgressDialogController(activityRef.get());
        m2AProgressDialogController.show();

        navigationDrawer.closeDrawer(Gravity.START);
        // Added right after closeDrawer starts the close, so it reacts to that close.
        navigationDrawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {}

                    @Override
                    public void onDrawerOpened(View drawerView) {}

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Removing itself first makes the listener one-shot, so later closes do
                        // not replay the same click.
                        navigationDrawer.removeDrawerListener(this);
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(item);
                        }
                        // The hide is skipped when the activity is gone; otherwise it is posted to
                        // the UI thread.
                        if(activityRef.get() != null){
                            activityRef.get().runOnUiThread(new Runnable() {
                                public void run() {
                                    m2AProgressDialogController.hide();
                                }
                            });
                        }
                    }
                    @Override
                    public void onDrawerStateChanged(int newState) {}
                });
        // The click is reported as handled at once, although the listener runs later.
        return true;
    }

    MessagesNavigationDrawerMenuItem generateMenuMessageItem(Context context) {

        M2ALog.d(TAG, "generateMenuMessageItem()");
        MessagesNavigationDrawerMenuItem m2aMenuItem = new MessagesNavigationDrawerMenuItem();
        m2aMenuItem.buildMenuItem(context);
        return m2aMenuItem;
    }

    /**
     * Expects a JSON array of objects, each with a "type" key. For
     * [{"type":"weather"},{"type":"foo"},{"type":"inbox"}] the result holds a
     * NavigationDrawerMenuItem for weather and a messages item, and foo is dropped.
     */
    ArrayList<M2AMenuItem> generateMenuItemsListFromJson(String json) {

        M2ALog.d(TAG, "generateMenuItemsListFromJson()");
        ArrayList<M2AMenuItem> m2aMenuItemList = new ArrayList<>();

        try {
            JSONArray jsonTabs = new JSONArray(json);
            JSONObject conf;
            M2AMenuItem m2aMenuItem;

            for (int i = 0; i < jsonTabs.length(); i++) {

                conf = jsonTabs.getJSONObject(i);

                // A missing "type" or a non-object entry throws JSONException, which ends parsing;
                // items read before it are still returned, and JSON that is not an array yields an
                // empty list.
                String moduleName = conf.getString(M2AMenuConstants.JSON_TYPE);

                if (M2AMenuConstants.isSupportedModule(moduleName)) {

                    if (!M2AMenuConstants.isInboxSection(moduleName)) {
                        // Other sections are built from the entry's own JSON text, and the item
                        // returned by buildMenuItem is the one kept.
                        m2aMenuItem = new NavigationDrawerMenuItem(R.id.navigation_group);
                        m2aMenuItem = m2aMenuItem.buildMenuItem(conf.toString());
                    } else {
                        // The inbox entry ignores the rest of its JSON; its type, title and icon
                        // come from resources and shared preferences.
                        m2aMenuItem = this.generateMenuMessageItem(activityRef.get());
                    }

                    m2aMenuItemList.add(m2aMenuItem);
                }
            }
        } catch (JSONException e) {
            M2ALog.e(TAG, "Error configuring menu item list: " + Log.getStackTraceString(e));
        }
        return m2aMenuItemList;
    }

    @Nullable
    BitmapDrawable getIconDrawable(M2AMenuItem m2aMenuItem) {
        BitmapDrawable iconDrawable = null;

        // An asset icon name takes priority over a resource id; with neither, null is returned and
        // the row shows no icon.
        if (m2aMenuItem.getIconNameFromAsset() != null) {
            iconDrawable = NavigationDrawerMenuItem.getIconDrawable(m2aMenuItem.getIconNameFromAsset(), activityRef.get());
        } else if (m2aMenuItem.getIconIdFromRes() != null) {
            // The resource must be a bitmap drawable, since the result is cast to BitmapDrawable.
            iconDrawable = (BitmapDrawable) ContextCompat.getDrawable(navigationView.getContext(), m2aMenuItem.getIconIdFromRes());
        }
        return iconDrawable;
    }
}
