package com.fenlara.lib.widget.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.widget.CheckableLinearLayout;

/**
 * Inbox entry built from string resources, not JSON; its type is the inbox constant name, so
 * section mapping works as for configured types.
 */
class MessagesNavigationDrawerMenuItem extends M2AMenuItem<Context, CheckableLinearLayout>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public M2AMenuItem buildMenuItem(Context context) {

        type = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.inbox.name();
        setSectionMappingFromMenuItemType(type);
        title = context.getString(R.string.messages);
        groupId = R.id.navigation_group;
        // Held weakly by the preferences; the drawer's item list keeps this item alive.
        M2aApp.getInstance().getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        return this;
    }

    /**
     * The drawer's icon follows "newMessages" when a messages check or the inbox changes it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The NavigationView drawer keeps its MenuItem here, whatever the declared type.
        Object entry = androidMenuItem;
        if (entry instanceof MenuItem) {
            ((MenuItem) entry).setIcon(getIconIdFromRes());
        }
    }

    @Override
    public Integer getIconIdFromRes() {
        // Read on every call, so the icon switches to the new-message drawable whenever
        // "newMessages" is true; the preference defaults to false.
        return M2aApp.getInstance().getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).getBoolean("newMessages", false) ? R.drawable.btn_message_new : R.drawable.btn_message;
    }
}
