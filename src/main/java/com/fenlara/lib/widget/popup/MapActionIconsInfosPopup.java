/*
 * Explains the map's action icons in a dialog fragment. Callers check isAlreadyShown, which reads
 * a stored preference, before showing it; MapPopupBuilder just creates a new instance with no
 * arguments.
 */
package com.fenlara.lib.widget.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

/**
 * Tells what the map's action icons do. It is shown once: building its dialog marks it as shown.
 */
public class MapActionIconsInfosPopup extends DialogFragment {

    public static boolean isAlreadyShown() {
        // Reads the preference through the application instance, so no activity is needed for the
        // check.
        return M2APreferenceHelper.isMapInfosDialogAlreadyShown(M2aApp.getInstance());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is saved when the dialog is built, so the popup counts as shown even if the
        // user leaves without pressing OK; a rebuild after rotation saves it again.
        M2APreferenceHelper.saveMapInfosDialogAlreadyShown(getActivity());
        // The OK button has a null listener, so it only closes the dialog.
        return M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.map_infos_title)
                .setView(R.layout.popup_map_infos)
                .setPositiveButton(R.string.alert_ok, null)
                .create();
    }

    public static class MapPopupBuilder {

        public MapActionIconsInfosPopup build() {
            return new MapActionIconsInfosPopup();
        }
    }
}
