/*
 * Wraps the support SearchView found in an inflated layout. It can restyle the view for the
 * navigation drawer menu: always expanded, with a transparent white background.
 */
package com.fenlara.lib.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.fenlara.lib.R;
import com.fenlara.lib.imageutil.Utils;

public class M2ASearchWidget {

    private SearchView nativeSearchView;

    public M2ASearchWidget(@NonNull View inflatedLayout) {
        // Stays null if the layout has no searchView. customizeSearchViewForMenuNavDrawer turns
        // that case into a RuntimeException, but getNativeSearchWidget returns the null.
        nativeSearchView = inflatedLayout.findViewById(R.id.searchView);
    }

    public SearchView getNativeSearchWidget() {
        return nativeSearchView;
    }

    public void customizeSearchViewForMenuNavDrawer() {
        if (nativeSearchView == null) {
            throw new RuntimeException("SearchView not present on xml view");
        }

        nativeSearchView.setIconifiedByDefault(false);
        nativeSearchView.setIconified(false);
        nativeSearchView.setBackgroundColor(Utils.getColor(nativeSearchView.getContext(), R.color.transparent_white));
    }
}
