/*
 * Defines the menu section types the drawer accepts, each mapped to an activity class name and a
 * fragment class, plus the JSON keys read from the menu config. The two static checks resolve a
 * type string through Enum.valueOf, which matches constant names exactly and throws on an unknown
 * name; they catch that, log a warning and return false. MenuNavigationDrawer uses them to drop
 * unsupported entries and to build the inbox entry apart from the others.
 */
package com.fenlara.lib.widget.menu;

import android.support.annotation.NonNull;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.lib.fragments.FavesSectionFragment;
import com.fenlara.lib.fragments.ItemsListSectionFragment;
import com.fenlara.lib.fragments.MessagesFragment;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.lib.fragments.WeatherFragment;
import com.fenlara.lib.fragments.home.HomeGridSectionFragment;
import com.fenlara.lib.fragments.home.HomeListSectionFragment;
import com.fenlara.lib.evvivo.M2AEvvivoFragment;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2AMenuConstants {

    /**
     * Returns true when moduleName equals a constant name, e.g. "weather". "Weather" or "news"
     * return false after a warning, because the match is case-sensitive.
     */
    static boolean isSupportedModule(@NonNull String moduleName) {

        M2ALog.d(TAG, "isSupportedModule()");

        boolean res = false;

        try {
            M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING modules_config_mapping =
                    M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.valueOf(moduleName);

            res = modules_config_mapping != null;
        } catch (IllegalArgumentException e) {
            M2ALog.w(TAG, "%s isn't a compatible module");
        }

        return res;
    }

    /**
     * True only for the exact name "inbox"; any other constant or an unknown name gives false.
     */
    static boolean isInboxSection(String type) {

        M2ALog.d(TAG, "isInboxSection()");

        boolean res = false;

        try {
            M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING modules_config_mapping =
                    M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.valueOf(type);

            res = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.inbox == modules_config_mapping;
        } catch (IllegalArgumentException e) {
            M2ALog.w(TAG, "%s isn't a compatible module");
        }

        return res;
    }

    /**
     * Constant names are the literal type values expected in the config JSON. Several types share
     * a target: list, home, categoryLink and grid all name HomeActivity, and list, map and home
     * share one fragment class.
     */
    public enum MENU_SECTIONS_CONFIG_MAPPING implements
            M2AMenuItem.MENU_SECTIONS_MAPPING {

        list("com.fenlara.lib.app.HomeActivity",
                HomeListSectionFragment.class),
        map("com.fenlara.lib.app.MainMapActivity",
                HomeListSectionFragment.class),
        faves("com.fenlara.lib.app.FavesActivity",
                FavesSectionFragment.class),
        weather("com.fenlara.lib.app.WeatherActivity",
                WeatherFragment.class),
        home("com.fenlara.lib.app.HomeActivity",
                HomeListSectionFragment.class),
        categoryLink("com.fenlara.lib.app.HomeActivity",
                ItemsListSectionFragment.class),
        reports("com.fenlara.lib.app.ReportActivity",
                ReportFragment.class),
        report("com.fenlara.lib.app.ReportActivity",
                ReportFragment.class),
        grid("com.fenlara.lib.app.HomeActivity",
                HomeGridSectionFragment.class),
        inbox("com.fenlara.lib.app.MessagesActivity",
                MessagesFragment.class),
        augReality("com.fenlara.lib.evvivo.EvvivoMainActivity",
                M2AEvvivoFragment.class);

        /**
         * Fully qualified activity class name, kept as a string.
         */
        private String fieldFromConfigFile;
        /**
         * Fragment class shown for the section.
         */
        private Class mappedFieldClassFromConfigFile;

        MENU_SECTIONS_CONFIG_MAPPING(final String fieldFromConfigFile, final Class mappedFieldClassFromConfigFile) {
            this.fieldFromConfigFile = fieldFromConfigFile;
            this.mappedFieldClassFromConfigFile = mappedFieldClassFromConfigFile;
        }

        @Override
        public String getFieldFromConfigFile() {
            return fieldFromConfigFile;
        }

        @Override
        public Class getMappedFieldClassFromConfigFile() {
            return mappedFieldClassFromConfigFile;
        }
    }

    public static String HOME_MENU_REF_KEY = "root";

    /**
     * Keys of a JSON menu entry; the value under JSON_TYPE picks the enum constant.
     */
    public static final String JSON_TYPE = "type";
    public static final String JSON_ANDROID = "android";
    public static final String JSON_VIEW = "view";
    public static final String JSON_OPTIONS = "options";
    public static final String JSON_ICON = "icon";
    public static final String JSON_TITLE = "title";
    public static final String JSON_URL = "summaryUrl";
    public static final String JSON_LATEST_BUILD = "latestBuild";

    private static final String TAG = M2AMenuConstants.class.getName();
}
