package com.fenlara.lib.map.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;

/**
 * Chooser of the map type, normal or satellite, with the controller's current type checked. The
 * entries follow LMMapControllerFragment.MAP_TYPE, so an entry's position is the type's ordinal.
 */
public class MapTypeDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = MapTypeDialog.class.getName();

    /**
     * Held directly: the controller sits in the map section's child FragmentManager, so it cannot
     * be the target of a dialog shown in the activity's.
     */
    private LMMapControllerFragment mapController;

    public static MapTypeDialog newInstance(@NonNull LMMapControllerFragment mapController) {
        MapTypeDialog dialog = new MapTypeDialog();
        dialog.mapController = mapController;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.map_type_title)
                .setSingleChoiceItems(R.array.map_types, mapController.currentMapType, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        M2ALog.d(TAG, String.format("onClick() map type: %s", which));
        if (which == LMMapControllerFragment.MAP_TYPE.STYLE_SATELLITE.ordinal()) {
            mapController.setSatelliteType();
        } else {
            mapController.setNormalType();
        }
        dismiss();
    }
}
