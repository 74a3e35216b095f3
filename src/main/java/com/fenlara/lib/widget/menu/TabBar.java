/*
 * Shows a bar of tab buttons inside a RadioGroup, built from a JSON array of section configs.
 * generateTabsFromJson keeps only the entries whose type is a MENU_SECTIONS_CONFIG_MAPPING
 * constant. It adds a button for each one and records its config by type name in
 * jsonFromClassTypeMap, which thereIsTab and getMapTabJson then query. When a button becomes
 * checked, the change is passed to the listener set through setOnButtonClickListener; setSelected
 * checks a button by id with that listener muted. A long press on the tab titled "Home" shows the
 * saved data version and last update in a dialog.
 */
package com.fenlara.lib.widget.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBar extends RelativeLayout {
    private static final String TAG = TabBar.class.getName();

    /**
     * Stays null until setOnButtonClickListener is called, and setSelected clears it for a moment
     * so that checking a button in code does not count as a click.
     */
    private View.OnClickListener clickListener;
    /**
     * Gives each button container a sequential view id starting at 0; addButton also writes that
     * id into the section's options as "view".
     */
    private int childId = 0;
    private Context context = null;

    /**
     * Keyed by the enum constant name. A later entry of the same type replaces the stored config,
     * although each entry still gets its own button.
     */
    public HashMap<String, JSONObject> jsonFromClassTypeMap = new HashMap<>();

    private View.OnLongClickListener homeTablongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String message = "Data Version: v "
                    + M2APreferenceHelper.getValueFromSavedPreferences(context, "dataVersion");
            message += " - "
                    + M2APreferenceHelper.getValueFromSavedPreferences(context, "lastUpdate");

            // An exact class match, so a subclass of TabButton would not trigger the dialog.
            if (TabButton.class.equals(v.getClass())) {
                TabButton btn = (TabButton) v;
                // Compares the title picked for the current language, so the dialog appears only
                // when that text is exactly "Home".
                if(btn.title.equals("Home")) {
                    showDialog(context, message, "OK");
                    // Clears the selected state the long press may have left on the button.
                    btn.setSelected(false);
                }
            }
            // Returning true consumes the long press for every tab button, including those that
            // show no dialog.
            return true;
        }
    };

    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the button that becomes checked is forwarded; the RadioGroup also unchecks the
            // previous button, and that change is ignored, so one tap gives one callback.
            if (isChecked && clickListener != null) {
                clickListener.onClick(buttonView);
            }
        }
    };

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view so that findViewById(R.id.radio_group) can find the group later.
        LayoutInflater.from(context).inflate(R.layout.tabbar, this, true);

        this.context = context;
    }

    /**
     * Generate tabs from a json
     * @param json A json that has the sections of a project configured
     */
    public void generateTabsFromJson(String json) {
        try {
            JSONArray jsonTabs = new JSONArray(json);

            for (int i = 0; i < jsonTabs.length(); i++) {
                JSONObject conf = jsonTabs.getJSONObject(i);
                // getString throws when "type" is missing, and the catch below then ends the whole
                // loop, so the remaining entries get no button.
                String moduleName = conf.getString("type");
                if (TabButton.isSupportedModule(moduleName)) {
                    // The first supported entry, whatever its index in the JSON array, clears the
                    // stack.
                    addButton(conf, jsonFromClassTypeMap.isEmpty()); // The first button clears the stack

                    // isSupportedModule has already accepted moduleName, so valueOf cannot throw
                    // here and name() gives back the same string; for example, "map" is stored
                    // under "map".
                    jsonFromClassTypeMap.put(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.valueOf(moduleName).name(), conf);
                }
            }
        } catch (JSONException e) {
            // Buttons added before the failing entry stay in the bar.
            M2ALog.e(TAG, "Error configuring tabs: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Check if a section of the given type is configured.
     * @return True if there is a section of that type configured.
     */
    public boolean thereIsTab(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING tabType) {
        // Gives false for any type that had no supported entry, or that appeared only after a
        // malformed one.
        return jsonFromClassTypeMap.containsKey(tabType.name());
    }

    public JSONObject getMapTabJson() {
        // Gives null when no section of type map was configured.
        return jsonFromClassTypeMap.get(M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.map.name());
    }


    public void addButton(JSONObject json, boolean clearStack) {
        // Not attached here because the container goes into the RadioGroup below, not into this
        // layout.
        RelativeLayout buttonContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tabbar_btn, this, false);
        buttonContainer.setId(childId++);
        TabButton button = getTabButton(buttonContainer);

        // setJson writes the button's id into this same JSON object. Because the object is put
        // into jsonFromClassTypeMap after this call, the stored config also carries "id" and
        // "view".
        button.setJson(json, clearStack);

        RadioGroup group = findViewById(R.id.radio_group);

        group.addView(buttonContainer);

        try {
            // Throws when "options" is missing or is not an object; the error is only logged, and
            // the button stays in the bar.
            json.getJSONObject("options").put("view", buttonContainer.getId());
        } catch (Exception e) {
            M2ALog.e(TAG, "Error parsing JSON: " + e.getMessage());
        }

        // Zero width with weight 1 gives every tab an equal share of the group's width.
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        button.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

        // Every tab gets this listener, but only the "Home" tab shows a dialog.
        button.setOnLongClickListener(homeTablongClickListener);

    }

    private void showDialog(Context context, String messageText, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageText);
        builder.setNeutralButton(buttonText, null);
        builder.show();
    }

    public TabButton getButtonAt(int index) {
        RelativeLayout buttonContainer = getButtonContainerAt(index);
        return getTabButton(buttonContainer);
    }

    private TabButton getTabButton(RelativeLayout buttonContainer) {
        // Expects the TabButton to be the first child of the inflated tabbar_btn container.
        return (TabButton) buttonContainer.getChildAt(0);
    }

    public RelativeLayout getButtonContainerAt(int index) {
        RadioGroup group = findViewById(R.id.radio_group);
        // Returns null when no container exists at that index.
        return ((RelativeLayout) group.getChildAt(index));
    }

    /**
     * Checks the button whose id matches and unchecks all others, without calling the click
     * listener.
     */
    public void setSelected(String id) {
        com.fenlara.lib.util.Log.d(TAG, "setSelected " + id);

        RadioGroup group = findViewById(R.id.radio_group);

        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Skips any group child that is not exactly a RelativeLayout.
            if (RelativeLayout.class.equals(view.getClass())) {
                TabButton btn = getTabButton((RelativeLayout) view);
                if (TabButton.class.equals(btn.getClass())) {
                    Boolean selected = id.equals(btn.id);
                    btn.setSelected(selected);

                    // The listener is muted around setChecked because
                    // btnNavBarOnCheckedChangeListener would otherwise report this change as a
                    // click.
                    View.OnClickListener oldListener = clickListener;
                    clickListener = null;
                    btn.setChecked(selected);
                    clickListener = oldListener;
                }
            }
        }
    }

    public void setOnButtonClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showBadge(int index) {
        getButtonContainerAt(index).findViewById(R.id.badge).setVisibility(VISIBLE);
    }

    /**
     * Does nothing for an index with no container, because getButtonContainerAt returns null for
     * it.
     */
    public void hideBadge(int index) {
        RelativeLayout buttonContainer = getButtonContainerAt(index);
        if (buttonContainer != null) {
            buttonContainer.findViewById(R.id.badge).setVisibility(INVISIBLE);
        }
    }
}
