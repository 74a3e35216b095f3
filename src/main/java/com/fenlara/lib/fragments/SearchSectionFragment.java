/*
 * Shows database search results for a query handed in through the arguments under
 * "com.fenlara.extra.search". onCreate stores the query, onCreateView inflates the layout and
 * finds the list, and onActivityCreated starts a SearchTask with this fragment as its callback.
 * The task runs the lookup off the main thread, and the result goes back through that callback.
 * getBundle and getTitle build the arguments and the toolbar title for a pattern.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.m2acore.helpers.M2ALog;

public class SearchSectionFragment extends ListSectionFragment {

    private static final String TAG = SearchSectionFragment.class.getSimpleName();

    /**
     * Looked up from the inflated layout and used for the adapter and click binding, so it is null
     * until onCreateView has run.
     */
    private ListView listView;
    /**
     * Stays null when the fragment has no arguments, which turns off both the search and the query
     * sent to tracking.
     */
    private String query;

    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M2ALog.d(TAG, "onCreate()");

        Bundle args = getArguments();
        if (args != null) {
            // Read in onCreate rather than onCreateView, so the query is available before the view
            // exists.
            query = args.getString("com.fenlara.extra.search");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");
        view = inflater.inflate(
                R.layout.fragment_search, container, false);

        initListGraphicsStructures(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        M2ALog.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // An empty or null query starts no task and leaves the list empty.
        if (!TextUtils.isEmpty(query)) {
            // Starts a new search for the provided query.
            new SearchTask(this).execute(query);
        }
    }

    @Override
    public void initListGraphicsStructures(View rootView) {
        M2ALog.d(TAG, "initListGraphicsStructures()");
        // Reads the view field instead of rootView, so this depends on onCreateView assigning view
        // before it calls here.
        listView = view.findViewById(android.R.id.list);
    }

    @Override
    protected void bindListToItemClickListener() {
        M2ALog.d(TAG, "bindListToItemClickListener()");
        listView.setOnItemClickListener(this);
        // Lets the list take part in nested scrolling with a parent that supports it.
        ViewCompat.setNestedScrollingEnabled(listView, true);
    }

    @Override
    protected void setListAdapter(BaseItemAdapter itemListAdapter) {
        M2ALog.d(TAG, "setListAdapter()");
        listView.setAdapter(itemListAdapter);
    }

    public Bundle getBundle(String pattern) {
        M2ALog.d(TAG, "getBundle()");
        Bundle bundle =  new Bundle();
        // Uses the same key that onCreate reads, so a fragment given this bundle searches for
        // pattern.
        bundle.putString("com.fenlara.extra.search", pattern);
        return bundle;
    }

    public String getTitle(String pattern) {
        M2ALog.d(TAG, "getTitle()");
        String res = null;
        // Returns null when the host is not a NavigationMainActivity, because the prefix resource
        // cannot be reached.
        if (navigationMainActivity != null) {
            // Concatenates the search_title_prefix string and the pattern with no separator, so
            // "rome" becomes the prefix followed directly by "rome".
            res = String.format(
                "%s%s",
                navigationMainActivity.getResources().getString(
                    R.string.search_title_prefix
                ),
                pattern
            );
        }
        return res;
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        // Sends the stored query, which can be null if no arguments were given.
        new M2ATrackersScreenBusiness().trackSearchSection(query);
    }

    public class SearchTask extends DbItemsListTask {

        DataAdapter dataAdapter;

        public SearchTask(DbItemsListTask.DatabaseRetrieverCallbackI callbackI) {
            super(callbackI);
            // Takes the fragment's context when the task is built, so it must be created while the
            // fragment is attached.
            dataAdapter = DataAdapter.getInstance(SearchSectionFragment.this.getContext());
        }

        @Override
        protected BaseItemList doInBackground(Object... params) {
            // The single parameter is the query passed to execute in onActivityCreated.
            String searchArg = (String) params[0];
            return dataAdapter.searchForSearchActivity(searchArg);
        }
    }
}
