/*
 * Represents one tab as a RadioButton configured from a section's JSON object. setJson assigns an
 * id and writes it back into the JSON, picks the title for the current language with a fallback to
 * the default, and starts loading the icon from the assets on an image thread pool. getIntent
 * later turns the stored JSON into an Intent for the activity class mapped to the section type,
 * carrying the options and the clear-stack flag. Static helpers check whether a type is known and
 * build the asset path that matches the screen density.
 */
package com.fenlara.lib.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RadioButton;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TabButton extends RadioButton {

    /**
     * The extra key under which getIntent stores clearStack.
     */
    public static final String EXTRA_CLEARSTACK = "com.fenlara.extra.clearstack";

    /**
     * Stays null until setJson is called; getIntent and retrieveModuleClass read it.
     */
    private JSONObject json;
    /**
     * TabBar.setSelected matches tabs by id, and the long-click dialog matches on title.
     */
    public String id = null, title = null;
    public boolean clearStack = false;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setJson(JSONObject json, boolean clearStack) {
        // Computed before the try block, so id and clearStack are set even when the JSON turns out
        // to be malformed.
        this.id = generateId(json);
        this.clearStack = clearStack;
        try {
            // Changes the caller's object, which is the same config TabBar keeps in
            // jsonFromClassTypeMap.
            json.put("id", this.id);
            this.json = json;

            // Pick the title in the current language
            String lang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());

            // Throws when "title" is missing or is not an object. Then title, text and icon stay
            // unset, but id, clearStack and json are already set.
            JSONObject titleObject = json.getJSONObject("title");
            // When the current language has no key, for example "fr" with only "en" present, the
            // string resource default_lang chooses the key; a missing key yields an empty title.
            if (titleObject.has(lang)) {
                this.title = titleObject.optString(lang);
            } else {
                String defaultLang = getContext().getResources().getString(R.string.default_lang);
                this.title = titleObject.optString(defaultLang);
            }

            // Set this title in the button
            setText(this.title);

            /*
            Set compound drawable image (image+text)
             */
            this.setIconImage(json.optString("icon"));
        } catch (JSONException e) {
            M2ALog.e("TabButton", "Error setting JSON: " + e.getMessage());
        }
    }

    /**
     * Loads the tab icon from the assets and sets it above the text.
     * @param fileName The file name from which the icon will be loaded
     */
    private void setIconImage(String fileName) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Activity activity;
            Bitmap bitmap = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs before the background step. The cast requires the button's context to be an
                // Activity, because getIconPath needs its window manager.
                activity = (Activity) TabButton.this.getContext();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if( activity != null ) {
                        String path = "file:///android_asset/" + getIconPath(activity, fileName);
                        // Picasso's get() loads synchronously, which is why it runs in
                        // doInBackground and not on the UI thread.
                        bitmap = Picasso.with(activity)
                                        .load(path)
                                        .get();
                    }
                } catch (IOException e) {
                    M2ALog.d("TabButton", Log.getStackTraceString(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When the load failed, bitmap stays null and the tab keeps its text without an
                // icon.
                if (bitmap != null) {
                    BitmapDrawable image = new BitmapDrawable(TabButton.this.getResources(), bitmap);
                    // The icon goes in the top slot, so it appears above the tab text.
                    TabButton.this.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                }
            }
        };

        // Runs on the shared image executor, so icon loads happen in the background.
        task.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    private String generateId(JSONObject j) {
        String newId = null;
        String type = j.optString("type");

        // Only home, categoryLink and list sections take their id from options.ref; for example, a
        // list section with ref "news" gets the id "news".
        if (type.equals(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.home.name()) ||
            type.equals(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.categoryLink.name()) ||
            type.equals(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.list.name())) {

            JSONObject options = j.optJSONObject("options");
            if (options != null) {
                // The null fallback makes a missing ref fall through to a random id, while a ref
                // that is present but empty is kept as "".
                newId = options.optString("ref", null);
            }
        }

        if (newId == null) {
            // A random id differs on every call, so a tab without a ref gets a new id each time
            // setJson runs.
            newId = UUID.randomUUID().toString();
        }

        return newId;
    }

    @Nullable
    public Intent getIntent() {
        M2ALog.d("TabButton", "getIntent()");
        Intent intent = null;
        // A null class, from an unknown type or an unloadable class, makes getIntent return null.
        Class<?> mappedModuleClass = retrieveModuleClass();
        if( mappedModuleClass != null ) {
            intent = new Intent(this.getContext(), mappedModuleClass);

            // Options are passed on as a JSON string, and only when they are an object.
            if (json.optJSONObject("options") != null) {
                intent.putExtra("com.fenlara.extra.options", json.optJSONObject("options").toString());
            }

            intent.putExtra(EXTRA_CLEARSTACK, clearStack);
        }

        return intent;
    }

    /**
     * To get the class from the JSON section type
     * @return The class that represents the JSON type
     */
    @Nullable private Class retrieveModuleClass() {
        Class c;
        try {
            M2ALog.d("TabButton", "retrieveModuleClass()");
            // Get the mapping
            String section = json.optString("type");
            // valueOf throws IllegalArgumentException for a type with no matching constant; the
            // catch below turns that into null.
            M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING module = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.valueOf(section);
            // Get the class relative to the mapping; any class whose name contains MainMapActivity
            // is replaced by M2AMapActivity.
            String className = module.getFieldFromConfigFile();
            // Class.forName needs a fully qualified class name from the config.
            c = className.contains("MainMapActivity") ? M2AMapActivity.class : Class.forName(className);
            M2ALog.d("TabButton", String.format("retrieveModuleClass() for section: %s with mapped class: %s", section, c.getName()));
        } catch (Exception e) {
            M2ALog.e("TabButton", String.format("Error module not found: %s", Log.getStackTraceString(e)));
            c = null;
        }
        return c;
    }

    /**
     * Returns true exactly when the string names a MENU_SECTIONS_CONFIG_MAPPING constant,
     * comparing case-sensitively.
     */
    public static boolean isSupportedModule(@NonNull String moduleName) {
        boolean res = false;
        try {
            M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.valueOf(moduleName);
            res = true;
        } catch (IllegalArgumentException e) {
            M2ALog.w("TabButton", "%s isn't a compatible module");
        }
        return res;
    }

    @NonNull
    public static String getIconPath(Activity ac, String name) {
        // xhdpi is the fallback for any density that is not exactly low, medium or high. For
        // example, 320 dpi and 480 dpi both resolve to "tabs/icons-xhdpi/" + name, while 240 dpi
        // gives "tabs/icons-hdpi/" + name.
        String densitySuffix = "xhdpi";

        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            densitySuffix = "ldpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            densitySuffix = "mdpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            densitySuffix = "hdpi";
        }

        return "tabs/icons-" + densitySuffix + "/" + name;
    }
}
