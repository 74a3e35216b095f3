package com.fenlara.lib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenlara.lib.fragments.ReportFragment;

/**
 * Report tab of the tab-bar app: the drawer's report section (its business works through a
 * fragment), with the tab's options (extra com.fenlara.extra.options) as its arguments.
 */
@Deprecated
public class ReportActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment report = new ReportFragment();
            report.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commit();
        }
    }
}
