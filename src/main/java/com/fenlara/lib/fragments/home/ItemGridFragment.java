/*
 * Shows one page of the home grid. `newInstance` stores the page index and that page's items in
 * the argument bundle, and `onCreate` reads them back. The grid view then displays them through
 * `ItemHomeGridAdapter`. Tapping a `GridCategory` cell asks the hosting `NavigationMainActivity`
 * to show that item. Grid clicks are switched off until the activity's transition delay has
 * passed.
 */
package com.fenlara.lib.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ItemHomeGridAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.fragments.ListSectionFragment;
import com.fenlara.lib.widget.GridCategory;

public class ItemGridFragment extends Fragment {

    /**
     * Page position read from the arguments, or 1 when there are none.
     */
    int mNum;
    private BaseItemList items;

    /**
     * Create a new instance of ItemGridFragment, providing "num" (the page
     * position) and the items of the page as arguments.
     */
    static ItemGridFragment newInstance(int num, BaseItemList items) {
        ItemGridFragment f = new ItemGridFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        // Stored as a `Serializable`, so `BaseItemList` must be serializable.
        args.putSerializable("items", items);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's number and items from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        // An empty list without arguments keeps the `size()` call in `onCreateView` from failing
        // on null.
        items = getArguments() != null ? (BaseItemList) getArguments().getSerializable("items") : new BaseItemList();
    }

    /**
     * The Fragment's UI is a grid showing the items of this page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_grid, container, false);

        LinearLayout gridContainer = v.findViewById(R.id.gridview_container);

        // Centers the grid only when a single-row layout holds exactly two items.
        if (items.size() == 2 && getResources().getInteger(R.integer.layout_grid_rows) == 1) {
            gridContainer.setGravity(Gravity.CENTER);
        }

        GridView gridview = v.findViewById(R.id.gridview);
        gridview.setAdapter(new ItemHomeGridAdapter(getActivity(), items));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // Taps on other view types, or from an activity that isn't
                // `NavigationMainActivity`, are ignored.
                if (view instanceof GridCategory) {
                    if (getActivity() instanceof NavigationMainActivity) {
                        // Removes this listener from the grid itself before navigating, so further
                        // taps do nothing until the delayed runnable restores it.
                        parent.setOnItemClickListener(null);

                        BaseItem baseItem = ((GridCategory) view).getItem();
                        NavigationMainActivity mainActivity = (NavigationMainActivity) getActivity();
                        mainActivity.showGenericItem(baseItem, null);

                        // Re-enable clicks after a short delay to avoid double taps
                        final AdapterView.OnItemClickListener listener = this;
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                parent.setOnItemClickListener(listener);
                            }
                        }, ListSectionFragment.ANIMATION_DURATION_VALUE);
                    }
                }
            }
        });

        return v;
    }


}
