package com.fenlara.lib.widget.menu;

import android.content.Context;

import com.fenlara.core.widget.M2AMenuItem;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.widget.CheckableLinearLayout;

/**
 * Inbox entry built from string resources, not JSON; its type is the inbox constant name, so
 * section mapping works as for configured types.
 */
class MessagesNavigationDrawerMenuItem extends M2AMenuItem<Context, CheckableLinearLayout> {

    @Override
    public M2AMenuItem buildMenuItem(Context context) {

        type = M2AMenuConstants.MENU_SECTIONS_CONFIG_MAPPING.inbox.name();
        setSectionMappingFromMenuItemType(type);
        title = context.getString(R.string.messages);
        groupId = R.id.navigation_group;
        return this;
    }

    @Override
    public Integer getIconIdFromRes() {
        // Read on every call, so the icon switches to the new-message drawable whenever
        // "newMessages" is true; the preference defaults to false.
        return M2aApp.getInstance().getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).getBoolean("newMessages", false) ? R.drawable.btn_message_new : R.drawable.btn_message;
    }
}
