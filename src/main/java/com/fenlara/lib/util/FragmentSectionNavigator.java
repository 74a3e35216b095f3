/*
 * Routes navigation requests from the drawer menu, item lists, search and map screens to section
 * fragments, stacking them in one container of an activity held by a weak reference. Each show or
 * attach method builds a fragment and its argument Bundle, then hands it to attachFragment. That
 * method skips the request when it matches the active section, trims the back stack for
 * menu-driven requests, sets transitions, and adds the fragment with its title as both tag and
 * back stack name. getActiveSection reads the top entry's name back through that tag. This lets
 * the listener registered in onPostSectionCreate rebuild the toolbar, restyle it and recheck the
 * matching menu item after every back stack change.
 */
package com.fenlara.lib.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.transition.Visibility;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.fenlara.core.SectionNavigator;
import com.fenlara.core.interfaces.ImagesGridGallerySectionNavigable;
import com.fenlara.core.interfaces.MapSectionNavigable;
import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.section_data.SectionStyleBean;
import com.fenlara.lib.dialogs.CategoryPickerDialog;
import com.fenlara.lib.fragments.ImagesGridSectionFragment;
import com.fenlara.lib.fragments.ItemInfoSectionFragment;
import com.fenlara.lib.fragments.ItemsListSectionFragment;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.lib.fragments.MessagesFragment;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.lib.fragments.SearchSectionFragment;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.lib.fragments.WeatherFragment;
import com.fenlara.lib.fragments.WebViewFragment;
import com.fenlara.lib.fragments.home.HomeGridSectionFragment;
import com.fenlara.lib.fragments.home.HomeSection;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.menu.M2AMenuConstants;
import com.fenlara.lib.widget.menu.M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING;
import com.fenlara.lib.widget.menu.MenuNavigationDrawer;
import com.fenlara.lib.widget.menu.NavigationDrawerMenuItem;
import com.fenlara.lib.widget.topbar.SectionToolbar;
import com.fenlara.lib.evvivo.M2AEvvivoFragment;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Navigator for FragmentActivity hosts whose sections are SectionFragment instances; it also
 * serves as the map and image-grid navigable callbacks.
 */
public class FragmentSectionNavigator extends SectionNavigator<FragmentActivity, SectionFragment> implements MapSectionNavigable, ImagesGridGallerySectionNavigable {

    private final static String TAG = FragmentSectionNavigator.class.getName();

    private final M2ATrackersScreenBusiness m2ATrackersScreenBusiness;
    /**
     * Records the Evvivo event right after that section has been attached.
     */
    private final M2ATrackersEventBusiness m2ATrackersEventBusiness;

    // this ref will avoid memory leaks
    private final WeakReference<FragmentActivity> activityRef;
    /**
     * Its view id is the container that every section fragment is added to.
     */
    private final View sectionContainer;
    /**
     * Drawer whose menu item map supplies the items for the home and map lookups, and whose
     * checked state follows the active section.
     */
    public final MenuNavigationDrawer menu;

    /**
     * The container view is read once here, so the drawer must already have its sections container
     * when the navigator is built.
     */
    public FragmentSectionNavigator(MenuNavigationDrawer menu, FragmentActivity navigatorActivity) {
        this.menu = menu;
        this.activityRef = new WeakReference<>(navigatorActivity);
        this.sectionContainer = menu.getSectionsContainer();
        this.m2ATrackersScreenBusiness = new M2ATrackersScreenBusiness();
        this.m2ATrackersEventBusiness = new M2ATrackersEventBusiness();
    }

    public void attachSectionFromMenu(M2AMenuItem menuItem, @Nullable BaseItem baseItem) {
        M2ALog.d(TAG, "attachSectionFromMenu()");

        try {
            // Get style from JSON description
            final MENU_SECTIONS_CONFIG_MAPPING sectionsMapping = (MENU_SECTIONS_CONFIG_MAPPING) menuItem.sectionsMapping;
            // Style options from the menu item's extra JSON, plus the item if one is given, go
            // into the Bundle that every branch below passes on.
            Bundle bundle = SectionStyleBean.wrapStyleInBundle(baseItem, menuItem.extraOptionJson);
            // Get menuItem id for this request
            int menuItemId = M2AMenuItem.generateMenuItemId(menuItem.type, menuItem.key);
            // canAttachSection, cleanBackStack and checkRightItemMenu later use menuItemId to
            // match the attached fragment to this menu item.
            bundle.putInt("menuItemId", menuItemId);

            // A menu item without a section mapping attaches nothing.
            if (sectionsMapping != null) {
                M2ALog.d(TAG, String.format("attachSectionFromMenu: %s", sectionsMapping.name()));
                switch (sectionsMapping) {
                    case home:
                        attachHomeSection(menuItem, bundle);
                        break;
                    case weather:
                        attachWeatherSection(menuItem, bundle);
                        break;
                    case categoryLink:
                        // With no item given, a drawer entry falls back to its own category;
                        // showGenericItem then chooses list, web view or item info from its type.
                        showGenericItem(baseItem == null && menuItem instanceof NavigationDrawerMenuItem ? ((NavigationDrawerMenuItem) menuItem).category : baseItem, true, bundle);
                        break;
                    case reports:
                        showReport(menuItem, bundle);
                        break;
                    case inbox:
                        showMessages(menuItem, bundle);
                        break;
                    case map:
                        // isFromMenu is true here, so the back stack is trimmed, unlike with the
                        // public showMap.
                        showMap(menuItem, null, null, bundle, true);
                        break;
                    case augReality:
                        showEvvivo(menuItem, bundle, null, null);
                        break;
                    default:
                        // Other mappings are built by reflection from the class configured for the
                        // mapping, so that class must extend SectionFragment and have an
                        // accessible no-argument constructor.
                        SectionFragment fragment = (SectionFragment) sectionsMapping.getMappedFieldClassFromConfigFile().newInstance();
                        fragment.setArguments(bundle);
                        attachFragment(fragment, menuItem.title, true);
                        break;
                }
            }
        } catch (InstantiationException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void showEvvivo(M2AMenuItem menuItem, Bundle bundle,
                              @Nullable ArrayList<BaseItem> baseItemList,
                              @Nullable ArrayList<BaseItem> favouriteBaseItemList) {
        M2ALog.d(TAG, "showEvvivo()");

        M2AEvvivoFragment m2AEvvivoFragment = M2AEvvivoFragment.newInstance(bundle, baseItemList, favouriteBaseItemList);
        attachFragment(m2AEvvivoFragment, menuItem.title, true);
        m2ATrackersEventBusiness.trackEvvivoMap();

    }

    /**
     * Goes through attachSectionFromMenu so home gets the same style Bundle and menuItemId as a
     * tap on its entry; cleanBackStack compares against this same generated id to clear the whole
     * stack.
     */
    public void attachHomeSection() {
        M2ALog.d(TAG, "attachHomeSection()");

        // The home menu item is looked up to build the Bundle for HomeSection
        LinkedHashMap<Integer, M2AMenuItem> menuItemList = menu.getMenuItemList();
        M2AMenuItem m2AMenuItem = menuItemList.get(M2AMenuItem.generateMenuItemId(MENU_SECTIONS_CONFIG_MAPPING.home.name(), M2AMenuConstants.HOME_MENU_REF_KEY));
        attachSectionFromMenu(m2AMenuItem, null);
    }

    private void attachHomeSection(M2AMenuItem menuItem, @Nullable Bundle bundle) {
        M2ALog.d(TAG, "attachHomeSection()");

        DataAdapter dataAdapter;
        String homeStyle = null;
        if (activityRef.get() != null) {
            dataAdapter = DataAdapter.getInstance(activityRef.get());
            homeStyle = dataAdapter.getHomeStyle();
        }

        MENU_SECTIONS_CONFIG_MAPPING section;
        // If the activity is gone or no home style is stored, homeStyle stays null and the list
        // layout is used; only a style equal to the grid style resource selects the grid.
        if (homeStyle != null && homeStyle.equals(activityRef.get().getResources().getString(R.string.layout_grid_style_id))) {
            section = MENU_SECTIONS_CONFIG_MAPPING.grid;
        } else {
            section = MENU_SECTIONS_CONFIG_MAPPING.list;
        }
        // The fragment returned by attachMenuSection is not needed here.
        attachMenuSection(menuItem, section, bundle);
    }

    @Override
    public void showMap(final @Nullable BaseItemList itemList, @Nullable ArrayList<Itinerary> itineraryArrayList) {
        M2ALog.d(TAG, "showMap()");

        // The map menu item is looked up to build the Bundle for MapSection
        LinkedHashMap<Integer, M2AMenuItem> menuItemList = menu.getMenuItemList();
        M2AMenuItem mapMenuItem = menuItemList.get(M2AMenuItem.generateMenuItemId(MENU_SECTIONS_CONFIG_MAPPING.map.name(), null));
        int menuItemId = M2AMenuItem.generateMenuItemId(mapMenuItem.type, mapMenuItem.key);
        Bundle bundle = new Bundle();
        bundle.putInt("menuItemId", menuItemId);

        // isFromMenu is false, so the current back stack is kept and back returns to the calling
        // section.
        showMap(mapMenuItem, itemList, itineraryArrayList, bundle, false);
    }

    private void showMap(M2AMenuItem menuItem, final @Nullable BaseItemList itemList, @Nullable ArrayList<Itinerary> itineraryArrayList, Bundle bundle, boolean isFromMenu) {
        M2ALog.d(TAG, "showMap()");

        // A null BaseItemList gives the map fragment a null item list.
        ArrayList<BaseItem> baseItemList = null;
        if (itemList != null) {
            baseItemList = itemList.get();
        }

        attachFragment(M2AMapFragment.newInstance(baseItemList, itineraryArrayList, menuItem.extraOptionJson, bundle), menuItem.title, isFromMenu);
    }

    private void showMessages(M2AMenuItem menuItem, Bundle bundle) {
        M2ALog.d(TAG, "showMessages()");
        MessagesFragment messagesFragment = MessagesFragment.newInstance(bundle);
        attachFragment(messagesFragment, menuItem.title, true);
    }

    private void attachWeatherSection(M2AMenuItem menuItem, Bundle bundle) throws InstantiationException, IllegalAccessException {
        M2ALog.d(TAG, "attachWeatherSection()");
        WeatherFragment weatherFragment = WeatherFragment.newInstance(bundle);
        attachFragment(weatherFragment, menuItem.title, true);
    }

    private void showReport(M2AMenuItem menuItem, Bundle bundle) throws InstantiationException, IllegalAccessException {
        M2ALog.d(TAG, "showReport()");
        ReportFragment reportFragment = ReportFragment.newInstance(bundle);
        attachFragment(reportFragment, menuItem.title, true);
    }

    /** Used to attach whatever section. Generally it is the easiest way to attach a generic menu item */
    private Fragment attachMenuSection(M2AMenuItem menuItem, MENU_SECTIONS_CONFIG_MAPPING section, Bundle bundle) {
        M2ALog.d(TAG, String.format("attachMenuSection() %s", menuItem.title));
        SectionFragment fragment = null;
        try {
            // Same reflection rule as the default branch of attachSectionFromMenu: the mapped
            // class needs a no-argument constructor.
            fragment = (SectionFragment) section.getMappedFieldClassFromConfigFile().newInstance();
            fragment.setArguments(bundle);
            attachFragment(fragment, menuItem.title, true);
        } catch (InstantiationException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return fragment;
    }

    public void attachSearchSection(String pattern) {
        M2ALog.d(TAG, "attachSearchSection()");
        try {
            if (activityRef.get() != null) {
                SearchSectionFragment
                        searchSectionFragment = SearchSectionFragment.newInstance(SearchSectionFragment.class);
                searchSectionFragment.setArguments(searchSectionFragment.getBundle(pattern));
                // The title is the search prefix resource followed by the pattern; the request is
                // not treated as coming from the menu, so earlier sections stay on the stack.
                attachFragment(searchSectionFragment,
                        activityRef.get().getResources().getString(R.string.search_title_prefix) + pattern,
                        false);
            }

        } catch (IllegalAccessException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        } catch (InstantiationException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void showGenericItem(@Nullable BaseItem item, boolean isFromMenu, @Nullable Bundle bundleFromMenu) throws IllegalAccessException, InstantiationException {
        M2ALog.d(TAG, "showGenericItem()");
        if (!isFromMenu) {
            // Non-menu requests clear the drawer's checked item; the back stack listener rechecks
            // it afterwards if the new section has a menu item.
            menu.uncheckAllMenuItems();
        }
        if (item != null && BaseItem.isList(item.type)) {
            showList(item, bundleFromMenu, isFromMenu);
        } else if (item != null && item.type == BaseItem.TYPE_LINK) {
            showWebView(item, bundleFromMenu, isFromMenu);
        } else {
            // Null items and any type that is neither a list nor a link end up here, and showItem
            // ignores null.
            showItem(item, bundleFromMenu);
        }
    }

    public void showItem(BaseItem item, Bundle bundleFromMenu) throws InstantiationException, IllegalAccessException {
        M2ALog.d(TAG, "showItem()");
        if (item != null) {
            ItemInfoSectionFragment itemInfoSectionFragment = ItemInfoSectionFragment.newInstance(item, bundleFromMenu);
            // Item details are never menu sections, so the drawer is unchecked and the stack is
            // not trimmed.
            attachNonMenuSection(itemInfoSectionFragment, item.title);
        }
    }

    private void showWebView(BaseItem item, @Nullable Bundle bundleFromMenu, boolean isFromMenu) {
        M2ALog.d(TAG, "showWebView()");
        WebViewFragment webViewFragment = WebViewFragment.newInstance(item, bundleFromMenu);
        attachFragment(webViewFragment, item.title, isFromMenu);
    }

    public void showList(BaseItem item, Bundle bundleFromMenu, boolean isFromMenu) throws InstantiationException, IllegalAccessException {
        M2ALog.d(TAG, "showList()");
        ItemsListSectionFragment itemsListSectionFragment = ItemsListSectionFragment.newInstance(item, bundleFromMenu);
        attachFragment(itemsListSectionFragment, item.title, isFromMenu);
    }

    /**
     * A grid-styled category as a paged grid of its entries.
     */
    public void showGrid(BaseItem item) {
        M2ALog.d(TAG, "showGrid()");
        Bundle bundle = new Bundle();
        // No menuItemId is put, so getInt later returns 0 and canAttachSection falls back to
        // comparing fragment ids.
        bundle.putString(M2AConstants.EXTRA_KEY_PARAM, item.key);
        bundle.putString(M2AConstants.EXTRA_TITLE_PARAM, item.title);
        HomeGridSectionFragment gridSectionFragment = new HomeGridSectionFragment();
        gridSectionFragment.setArguments(bundle);
        attachNonMenuSection(gridSectionFragment, item.title);
    }

    @Override
    public void showImageGrid(BaseItem item) throws InstantiationException, IllegalAccessException {
        M2ALog.d(TAG, "showImageGrid()");
        ImagesGridSectionFragment imagesGridSectionFragment = ImagesGridSectionFragment.newInstance(item);
        // The tag and back stack name add a suffix, e.g. an item titled "Lakes" becomes "Lakes
        // gallery".
        attachNonMenuSection(imagesGridSectionFragment, String.format("%s %s", item.title, "gallery"));
    }

    public void showPickerCategory(@NonNull FragmentManager fragmentManager,
                                   @Nullable ArrayList<BaseItem> baseItemList,
                                   boolean isMapItemFav) {
        M2ALog.d(TAG, "Firing up Category Selection");
        // Casts the active section to M2AMapFragment, so this must only be called while a map
        // section is on top of the back stack.
        CategoryPickerDialog.launchFromFragment((M2AMapFragment) getActiveSection(), fragmentManager, baseItemList, isMapItemFav);
    }

    private void attachNonMenuSection(SectionFragment fragment, String sectionTitle) {
        M2ALog.d(TAG, "attachNonMenuSection()");
        menu.uncheckAllMenuItems();
        attachFragment(fragment, sectionTitle, false);
    }

    /**
     * Every section passes through here, so the duplicate check, back stack trimming and
     * transitions apply the same way to menu and non-menu requests.
     */
    private void attachFragment(SectionFragment fragmentToAttach, String sectionTitle, boolean attachFromMenu) {
        M2ALog.d(TAG, "attachFragment()");
        // If the weak reference has been cleared, the request is dropped silently.
        if (activityRef.get() != null) {
            SectionFragment activeSection = getActiveSection();
            boolean canProceedWithAttach = canAttachSection(fragmentToAttach, activeSection);

            if (activeSection != null) {
                M2ALog.d(TAG, String.format("Active section: %s", activeSection.getTag()));
            }

            // Avoid to add a section if it's already the active one
            if (canProceedWithAttach) {
                if (attachFromMenu) {
                    // popBackStack and commit both enqueue work, so the trimming pops run before
                    // the add below and the new section lands on the trimmed stack.
                    cleanBackStack(fragmentToAttach);
                }

                FragmentManager supportFragmentManager = activityRef.get().getSupportFragmentManager();
                // Transitions are set before the transaction is committed so that they apply to
                // this add.
                setSectionTransitionEffect(fragmentToAttach);
                // It uses add rather than replace, so earlier sections stay in the container under
                // the new one. The title serves as both fragment tag and back stack name, which
                // getActiveSection relies on to find the top section.
                supportFragmentManager //
                        .beginTransaction() //
                        .add(sectionContainer.getId(), fragmentToAttach, sectionTitle) //
                        .addToBackStack(sectionTitle) //
                        .commit();
            }
        }
    }

    private void cleanBackStack(SectionFragment fragmentToAttach) {
        M2ALog.d(TAG, "cleanBackStack()");
        // Home is told by its menu item id: the list and grid menu types show home's fragments too.
        if (fragmentToAttach instanceof HomeSection && fragmentToAttach.getArguments().getInt("menuItemId")
                == M2AMenuItem.generateMenuItemId(MENU_SECTIONS_CONFIG_MAPPING.home.name(), M2AMenuConstants.HOME_MENU_REF_KEY)) {
            cleanBackStackTotally(activityRef.get().getSupportFragmentManager());
        } else {
            // Any other menu section keeps the bottom entry and replaces everything above it.
            cleanBackStackUntilHome(activityRef.get().getSupportFragmentManager());
        }
    }

    /**
     * Returns false when the fragment to attach would duplicate the active section; with no active
     * section, attaching is always allowed.
     */
    private boolean canAttachSection(SectionFragment fragmentToAttach, @Nullable SectionFragment activeSection) {
        M2ALog.d(TAG, "canAttachSection()");
        boolean res;
        if (activeSection == null) {
            res = true;
        } else {

            // getInt returns 0 when the arguments hold no menuItemId, as with the grid built by
            // showGrid.
            int menuItemKeyValue = fragmentToAttach.getArguments().getInt("menuItemId");

            // When either side lacks a menu id, the values returned by getId() for the two
            // fragments are compared instead.
            if (activeSection.menuItemKey == null || activeSection.menuItemKey == 0 || menuItemKeyValue == 0) {

                if (activeSection.getId() == fragmentToAttach.getId()) {
                    res = false;
                } else {
                    res = true;
                }
            } else {
                // Example: an active section with menuItemKey 42 and a request whose menuItemId is
                // 42 give false, so tapping the same menu entry again adds nothing.
                if (menuItemKeyValue == activeSection.menuItemKey) {
                    res = false;
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    private void cleanBackStackTotally(@NonNull FragmentManager fm) {
        M2ALog.d(TAG, "cleanBackStackTotally()");
        // popBackStack only enqueues a pop, so the count read in the condition does not shrink
        // during the loop and one pop is enqueued per entry; with 3 entries, 3 pops empty the
        // stack.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    private void cleanBackStackUntilHome(@NonNull FragmentManager fm) {
        M2ALog.d(TAG, "cleanBackStackUntilHome()");
        // Stops one short: with 4 entries, 3 pops are enqueued, which leaves the bottom entry in
        // place.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
            fm.popBackStack();
        }
    }

    /**
     * Pops the back stack of the deepest visible child fragment manager that has entries,
     * falling back to the given fragment manager.
     *
     * @param fragmentManager fragmentManager to analyze and be made popping the backstack
     * @return true if a back stack entry was popped
     */
    private static boolean recursivePopBackStack(FragmentManager fragmentManager) {

        if (fragmentManager != null) {

            if (fragmentManager.getFragments() != null) {
                // Visible children are tried first so a nested back stack consumes the press
                // before its parent; the first successful pop ends the search.
                for (final Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment != null && fragment.isVisible()) {
                        boolean popped = recursivePopBackStack(fragment.getChildFragmentManager());
                        if (popped) return true;
                    }
                }
            }

            // This manager pops its own top entry only when no visible child popped anything.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPostSectionCreate(SectionFragment activeSection) {
        M2ALog.d(TAG, "onPostSectionCreate()");
        final FragmentActivity fragmentActivity = activityRef.get();
        if (fragmentActivity != null) {

            fragmentActivity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    M2ALog.d(TAG, "onBackStackChanged()");
                    printFragmentBackStack(fragmentActivity);
                    // The toolbar and menu work touches views, so it goes through runOnUiThread,
                    // and the active section is read again inside, after the change has happened.
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SectionFragment refreshedActiveSection = getActiveSection();
                            if (refreshedActiveSection != null) {
                                // A fresh toolbar is built for the section on every change. It is
                                // then bound to the drawer and possibly hidden by style, and the
                                // drawer's checked item is synced before the section is tracked.
                                SectionToolbar sectionToolbar = new SectionToolbar.SectionToolbarBuilder().buildAndBindSectionTopBar(refreshedActiveSection);
                                if (menu != null && sectionToolbar != null) {
                                    menu.bindMenuToToolbar(fragmentActivity, sectionToolbar.topbarNative);
                                    stylizeGraphicSection(sectionToolbar);
                                    checkRightItemMenu(refreshedActiveSection);

                                    // Tracking happens only when both the menu and the built
                                    // toolbar are non-null.
                                    refreshedActiveSection.trackSection();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Logs the tag of each fragment the manager holds, with an empty marker for null slots.
     */
    private void printFragmentBackStack(FragmentActivity fragmentActivity) {
        List<Fragment> fragmentList = fragmentActivity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f != null) {
                M2ALog.d(TAG, String.format("|||------ %s ------|||", f.getTag()));
            } else {
                M2ALog.d(TAG, "|||------  ------|||");
            }
        }
    }

    /**
     * Hides the toolbar when the active section's style id equals the hidden-navbar style
     * resource; sections without a style id keep it visible.
     */
    private void stylizeGraphicSection(SectionToolbar sectionToolbar) {
        M2ALog.d(TAG, "stylizeGraphicSection()");
        SectionFragment activeSection = getActiveSection();
        if (activeSection != null && activeSection.styleId != null) {
            if (activeSection.styleId.equals(activeSection.getResources().getString(R.string.layout_hiddennavbar_style_id))) {
                sectionToolbar.hide();
            }
        }
    }

    @Nullable
    @Override
    public SectionFragment getActiveSection() {
        SectionFragment fragmentByTag = null;
        // The non-empty check guards getActiveSectionName, which reads the entry at count minus
        // one.
        if (activityRef.get() != null && activityRef.get().getSupportFragmentManager().getBackStackEntryCount() != 0) {
            String tag = getActiveSectionName();
            if (tag != null) {
                fragmentByTag = (SectionFragment) activityRef.get().getSupportFragmentManager().findFragmentByTag(tag);
            }
            M2ALog.d(TAG, String.format("getActiveSection() for section: %s", fragmentByTag));
        }
        return fragmentByTag;
    }

    @Nullable
    private String getActiveSectionName() {
        String tag = null;
        if (activityRef.get() != null) {
            tag = activityRef.get().getSupportFragmentManager().getBackStackEntryAt(activityRef.get().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        }
        M2ALog.d(TAG, String.format("getActiveSectionName: %s", tag));
        return tag;
    }

    @Override
    public boolean onBackNavigation() {
        M2ALog.d(TAG, "onBackNavigation()");
        boolean canPropageOnBack = false;
        // When onBackClick returns true, the press goes no further.
        boolean isMenuOpen = menu.onBackClick();
        if (!isMenuOpen) {
            if (activityRef.get() != null) {

                int backStackEntryCount = activityRef.get().getSupportFragmentManager().getBackStackEntryCount();
                // Last section left: close the activity
                if (backStackEntryCount <= 1) {
                    activityRef.get().finish();
                } else {
                    canPropageOnBack = true;
                }
            }
        }
        return canPropageOnBack;
    }

    /**
     * Syncs the drawer to the entry just below the top, the section that shows once the top is
     * popped: with 3 entries it reads index 1. Any failure, such as fewer than two entries or an
     * unknown tag, is logged and the menu is left unchanged.
     */
    private void selectPrevisiousSectionOnMenu(int backStackEntryCount) {
        M2ALog.d(TAG, "selectPrevisiousSectionOnMenu()");
        try {
            FragmentManager supportFragmentManager = activityRef.get().getSupportFragmentManager();
            FragmentManager.BackStackEntry entryAtPenultim = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 2);
            String sectionName = entryAtPenultim.getName();
            SectionFragment sectionFragment = (SectionFragment) supportFragmentManager.findFragmentByTag(sectionName);

            checkRightItemMenu(sectionFragment);
        } catch (Exception e) {
            M2ALog.d(TAG, "Previsious section doesn't have any menu item");
        }
    }

    /**
     * The fragment must be non-null because its tag is logged first. A null or zero menuItemKey
     * leaves the drawer untouched; otherwise the drawer ends with just that item checked, or with
     * none if the key is not in the menu map.
     */
    private void checkRightItemMenu(SectionFragment activeSectionFragment) {
        M2ALog.d(TAG, String.format("checkRightItemMenu() for section: %s", activeSectionFragment.getTag()));

        // Avoid having menu NPE here...
        if (menu != null && activeSectionFragment.menuItemKey != null && activeSectionFragment.menuItemKey != 0) {
            LinkedHashMap<Integer, M2AMenuItem> menuItemMap = menu.getMenuItemList();

            M2AMenuItem m2AMenuItem = menuItemMap.get(activeSectionFragment.menuItemKey);
            if (m2AMenuItem != null && activeSectionFragment.menuItemKey != 0) {
                M2ALog.d(TAG, m2AMenuItem.toString());
                menu.uncheckAllMenuItems();
                menu.checkMenuItem(menu.getMenuItemPosition(m2AMenuItem), true);
            } else {
                menu.uncheckAllMenuItems();
                M2ALog.d(TAG, "M2aMenuItem not found in the menu");
            }
        }
    }

    /**
     * Below Lollipop nothing is set and the fragment keeps its default animations.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setSectionTransitionEffect(SectionFragment fragment) {
        M2ALog.d(TAG, "setSectionTransitionEffect()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Slide enterTransition = null,
                    returnTransition = null;
            try {
                // New sections slide in from the end edge while fading in, decelerating over 300
                // ms.
                enterTransition = new Slide(Gravity.END);
                enterTransition.setDuration(300);

                returnTransition = new Slide(Gravity.START);
                // On back, the section slides out toward the start edge while it fades.
                returnTransition.setMode(Visibility.MODE_OUT);
                returnTransition.setDuration(300);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }


            // If building either Slide failed, no transitions are set at all.
            if (enterTransition != null && returnTransition != null) {
                Fade enterFadeTransition = new Fade(Visibility.MODE_IN);
                enterFadeTransition.setDuration(300);
                Fade closeFadeTransition = new Fade(Visibility.MODE_OUT);
                closeFadeTransition.setDuration(300);

                TransitionSet enterSet = new TransitionSet();
                enterSet.setInterpolator(new DecelerateInterpolator());
                enterSet.addTransition(enterTransition);
                enterSet.addTransition(enterFadeTransition);
                fragment.setEnterTransition(enterSet);
                // The section fades out when another covers it, and fades back in when it is
                // uncovered.
                fragment.setExitTransition(closeFadeTransition);
                fragment.setReenterTransition(enterFadeTransition);

                TransitionSet returnSet = new TransitionSet();
                returnSet.addTransition(returnTransition);
                // This Fade object is also the exit transition set above, so its duration becomes
                // 600 ms for both exit and return instead of 300.
                closeFadeTransition.setDuration(600);
                returnSet.addTransition(closeFadeTransition);
                returnSet.setInterpolator(new AccelerateInterpolator());
                fragment.setReturnTransition(returnSet);

                // Overlap lets the incoming and outgoing sections animate at the same time instead
                // of waiting for each other.
                fragment.setAllowEnterTransitionOverlap(true);
                fragment.setAllowReturnTransitionOverlap(true);

            }
        }
    }

}
