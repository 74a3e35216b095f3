package com.fenlara.lib.widget.menu;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.lib.widget.CheckableLinearLayout;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu item with a String title built from one section's JSON. Its category is filled in later,
 * when the database task calls back.
 */
public class NavigationDrawerMenuItem extends M2AMenuItem<String, CheckableLinearLayout> implements DbItemsListTask.DatabaseRetrieverCallbackI {
    private static final String TAG = NavigationDrawerMenuItem.class.getName();
    /**
     * This category is filled when the item's database retrieval finishes.
     */
    @Nullable public Category category;

    NavigationDrawerMenuItem(@IdRes int groupId) {
        super();
        // groupId is later passed as the group argument of Menu.add.
        this.groupId = groupId;
    }

    /**
     * This method should be called after the creation of the NavigationDrawerMenuItem to fill the all menu's information
     * @param json The section json
     */
    @Override
    public NavigationDrawerMenuItem buildMenuItem(String json) {
        M2ALog.d(TAG, "buildMenuItem()");
        try {
            // A malformed section stops the remaining steps. Fields set before the failure are
            // kept, and the item is still returned.
            JSONObject jsonObject = new JSONObject(json);

            // Get the name (multi-language). This is a glue class so we'll retrieve json into String
            this.title = retrieveTitleFromJson(jsonObject);

            // Get icon if it has
            setIconNameFromAsset(jsonObject.optString("icon"));

            // add option data (json)
            extraOptionJson = jsonObject.optString("options");

            // get the id of the item
            if( extraOptionJson != null && !extraOptionJson.trim().isEmpty() ) {
                // optString gives "" when "ref" is absent, so the check below skips the lookup.
                // The key is null when options is not a JSON object.
                key = retrieveItemKeyFromExtraOption(extraOptionJson);

                if ( key != null  && !key.trim().isEmpty() ) {
                    // retrieve the item to map the menu item
                    retrieveItemFromExtraOption(key);
                }
            }

            // Get type
            type = jsonObject.optString("type");
            // A missing "type" reads as "", so no section mapping is set.
            if (!TextUtils.isEmpty(type)) {
                setSectionMappingFromMenuItemType(type);
            }

        } catch (JSONException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return this;
    }

    /**
     * It returns the title of the item.
     * @param json The json which describe the title
     * @return The title, or an empty string if it can't be read
     */
    private String retrieveTitleFromJson(JSONObject json) {
        M2ALog.d(TAG, "retrieveTitleFromJson()");
        String res = "";

        String lang = Locale.getDefault().getLanguage();
        try {
            // A missing "title" throws and leaves the result "". The title must be either an
            // object keyed by language or a plain string, or the cast below fails.
            Object jsonObTitle = json.get("title");
            if(jsonObTitle instanceof JSONObject){
                res = retrieveTitleMultiLang(lang, (JSONObject)jsonObTitle);
            } else {
                res = (String)jsonObTitle ;
            }


        } catch (JSONException e) {
            M2ALog.w(TAG, "JSONException, the title has not different languages");
        }
        return res;
    }

    /**
     * Picks the title for the given language, falling back to the default language
     * @param lang The code lang
     * @param jsonObTitle Json which has different languages
     * @return The name of the section
     */
    private String retrieveTitleMultiLang(String lang, JSONObject jsonObTitle) {
        M2ALog.d(TAG, "retrieveTitleMultiLang()");
        String res;
        // For example, with lang "es" the "es" entry is used. Otherwise the entry for default_lang
        // is used, and if that is missing too the result is "".
        if (jsonObTitle.has(lang)) {
            res = jsonObTitle.optString(lang);
        } else {
            res = jsonObTitle.optString(M2aApp.getInstance().getResources().getString(R.string.default_lang));
        }
        return res;
    }

    /**
     * Returns null when activity is null or the asset cannot be opened. The path looks like
     * tabs/icons-<density>/name, and the target density scales the bitmap to this screen.
     */
    static BitmapDrawable getIconDrawable(@NonNull String name, Activity activity) {
        if (activity != null) {
            String densitySuffix = GraphicUtils.retrieveDensitySuffix(activity);
            String path = "tabs/icons-" + densitySuffix + "/" + name;
            M2ALog.v(TAG, "Using icon: " + path);

            try {
                InputStream icon = activity.getAssets().open(path);
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), icon);
                icon.close();
                DisplayMetrics metrics = GraphicUtils.retrieveDisplayMetrics(activity);
                drawable.setTargetDensity(metrics);
                return drawable;
            } catch (Exception e) {
                M2ALog.e(TAG, "Error getting drawable: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Retrieves the item information asynchronously from the database.
     * @param itemKey The key from which resource will be retrieved
     */
    private void retrieveItemFromExtraOption(@NonNull String itemKey) {
        M2ALog.e(TAG, "unchecked");
        // Get the item
        DbItemsListTask dbItemsListTask = new DbItemsListTask(this);
        // Runs off the caller's thread; the result arrives through onDatabaseItemsRetrieved.
        dbItemsListTask.execute(itemKey, BaseItemList.SORT_POSITION);
    }

    /**
     * Returns the ID of an item.
     * @param extraOptionJson The json where the extra option of the menu item appears
     * @return The id of the item
     */
    @Nullable private String retrieveItemKeyFromExtraOption(@NonNull String extraOptionJson) {
        M2ALog.e(TAG, "retrieveItemKeyFromExtraOption");
        String itemKey = null;
        try {
            JSONObject jsonObject = new JSONObject(extraOptionJson);
            // optString returns "" when "ref" is missing.
            itemKey = jsonObject.optString("ref");
        } catch (JSONException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return itemKey;
    }

    @Override
    public void onDatabaseItemsRetrieved(Category category, BaseItemList itemList) {
        M2ALog.d(TAG, "onDatabaseItemsRetrieved()");
        // Each callback replaces any earlier category.
        this.category = category;
    }
}
