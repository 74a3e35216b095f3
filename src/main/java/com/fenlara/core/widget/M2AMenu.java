package com.fenlara.core.widget;

import com.fenlara.lib.widget.menu.M2AMenuConstants;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Class that defines a menu
 */
public abstract class M2AMenu<PARENT, SECTIONS_CONTAINER> implements M2AMenuListener {

    private static final String TAG = M2AMenu.class.getName();

    private M2AMenuListener menuItemClickListener;

    /**
     * Keyed by menu item id. Insertion order is kept, and getMenuItemPosition counts positions in
     * that order. The initial capacity is the number of configured section mappings.
     */
    protected LinkedHashMap<Integer, M2AMenuItem> menuItemList = new LinkedHashMap<>(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.values().length);


    public abstract static class M2AMenuBuilder<GENERATOR> {

        public abstract M2AMenu build(GENERATOR generator);
    }

    protected M2AMenu() {

    }

    public LinkedHashMap<Integer, M2AMenuItem> getMenuItemList() {
        return menuItemList;
    }

    /**
     * Return an #m2AMenu position by comparing the menu item ids of the list
     *
     * @param m2AMenuItem menu to search into the list
     * @return the position; if not found, the size of the list
     */
    public int getMenuItemPosition(M2AMenuItem m2AMenuItem) {
        M2ALog.d(TAG, "getMenuItemPosition()");

        // Items are matched by id, not identity, so any item with the same type and key counts as
        // found. When nothing matches, the loop ends at the list size, so callers must check the
        // result against the size before indexing.
        int position = 0;

        final Collection<M2AMenuItem> m2AMenuItemList = menuItemList.values();

        for (M2AMenuItem m : m2AMenuItemList) {
            if (m.getMenuItemId() == m2AMenuItem.getMenuItemId()) {
                break;
            }
            position++;
        }

        return position;
    }

    public abstract void attachMenuToView(PARENT parent);


    public abstract SECTIONS_CONTAINER getSectionsContainer();

    /**
     * Is the menu opened?
     *
     * @return true of false
     */
    public abstract boolean isOpen();

    /**
     * Do actions on menu back
     *
     * @return true or false
     */
    public abstract boolean onBackClick();

    /**
     * Open the menu
     */
    public abstract void open();

    /**
     * Close the menu
     */
    public abstract void close();

    /**
     * Create and add an #M2aMenuItem to a menu
     *
     * @param m2AMenuItem icon menu item
     */

    public abstract void addItemToMenu(M2AMenuItem m2AMenuItem);

    /**
     * Add an entire #M2aMenuItem list
     *
     * @param m2AMenuItemList all the #M2aMenuItem to view into the menu
     */


    public abstract void addItemListToMenu(ArrayList<M2AMenuItem> m2AMenuItemList);

    public M2AMenuListener getMenuItemClickListener() {
        return menuItemClickListener;
    }

    /**
     * Stays null until set, so callers of getMenuItemClickListener must allow for null.
     */
    public void setMenuItemClickListener(M2AMenuListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public abstract void checkMenuItem(int itemId, boolean checked);

    public abstract void uncheckAllMenuItems();
}
