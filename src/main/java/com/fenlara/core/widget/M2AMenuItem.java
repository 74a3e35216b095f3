package com.fenlara.core.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.lib.widget.menu.M2AMenuConstants;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Class that defines a menu item from a menu
 */
public abstract class M2AMenuItem<GENERATOR, NATIVE_MENU_ITEM> {

    private static final String TAG = M2AMenuItem.class.getName();

    public String title;

    public int groupId;

    // Mapper for the view, that gives basics details from the config.json
    // of each menu item
    public interface MENU_SECTIONS_MAPPING {

        String getFieldFromConfigFile();

        Class getMappedFieldClassFromConfigFile();
    }

    // Each menu object has it's icon
    private String iconNameFromAsset;

    // Each menu object can have it's icon res (if it's a standard menu item)
    private Integer iconIdFromRes;

    public String type;

    public String key;

    public String extraOptionJson;

    public MENU_SECTIONS_MAPPING sectionsMapping;

    public NATIVE_MENU_ITEM androidMenuItem;


    /**
     * Build the menu item, depending on platforms and sources;
     * This method implements a strictly logic that has to
     * be implemented each platform
     *
     * @param generator what will generate the menu item
     */
    public abstract M2AMenuItem buildMenuItem(GENERATOR generator);


    protected void setSectionMappingFromMenuItemType(String type) {
        M2ALog.d(TAG, String.format("setSectionMappingFromMenuItemType(), type: %s", type));

        // Every mapping is checked by substring and the loop never breaks, so if several names
        // occur in type, the last one in enum order wins. If none match, sectionsMapping keeps its
        // previous value. A null type throws here.
        for (int i = 0; i < M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.values().length; i++) {
            final M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING configMap = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.values()[i];

            if (type.contains(configMap.name())) {
                this.sectionsMapping = configMap;
            }
        }
    }

    /**
     * Returns the id of the menu by generate it from type + key
     *
     * @param type the type of MenuItem
     * @param key  the key of MenuItem
     * @return the getMenuId
     */
    public static int generateMenuItemId(@NonNull String type, @Nullable String key) {
        M2ALog.v(TAG, "generateMenuItemId()");

        // The id is the sum of hash codes, and int addition wraps silently on overflow. Swapped
        // pairs collide: ("a","b") and ("b","a") both give 97 + 98 = 195. A null, empty or blank
        // key leaves the id as type.hashCode() alone.
        int menuItemId = type.hashCode();

        if (key != null && !key.trim().isEmpty()) {
            menuItemId = menuItemId + key.hashCode();
        }

        return menuItemId;
    }

    /**
     * Returns the id of the menu by generate it from type + key
     *
     * @return the getMenuId
     */
    public int getMenuItemId() {
        M2ALog.v(TAG, "getMenuItemId()");

        // Recomputed on each call, so changing type or key changes the id and breaks lookups in
        // maps keyed by the old id. type must be non-null.
        return generateMenuItemId(type, key);
    }


    @Override
    public String toString() {
        return String.format("M2aMenuItem type: %s, key: %s", type, key);
    }

    public String getIconNameFromAsset() {
        return iconNameFromAsset;
    }

    public void setIconNameFromAsset(String iconNameFromAsset) {
        this.iconNameFromAsset = iconNameFromAsset;
    }

    public Integer getIconIdFromRes() {
        return iconIdFromRes;
    }

    public void setIconIdFromRes(Integer iconIdFromRes) {
        this.iconIdFromRes = iconIdFromRes;
    }
}
