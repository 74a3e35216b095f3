/*
 * Sets a section fragment's Toolbar as the host activity's support action bar and keeps the title,
 * which is written into a custom title view. It also holds an info flag and shows a credits
 * dialog. SectionToolbarBuilder finds the view with id toolbar in the fragment's view, creates the
 * wrapper, stores it on the fragment and binds it. The builder returns null while the fragment has
 * no view or context, so it can only be used after the view exists.
 */
package com.fenlara.lib.widget.topbar;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlara.core.widget.M2ASectionTopBar;
import com.fenlara.lib.R;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Toolbar container enclosed in a SectionFragment
 */
public class SectionToolbar
        extends M2ASectionTopBar<Toolbar, SectionFragment> {


    private static final String TAG = SectionToolbar.class.getName();

    private String title;
    /**
     * Only stored and returned by this class. Nothing here reads it to change the bar.
     */
    private boolean isThereInfo;


    /**
     * Private, so instances come only from SectionToolbarBuilder.
     */
    private SectionToolbar(Toolbar topbarNative, SectionFragment sectionFragment) {
        super(topbarNative, sectionFragment);
    }




    private void stylizeGraphic() {

        M2ALog.d(TAG, "stylizeGraphic()");

        if (sectionNative != null &&  sectionNative.navigationMainActivity != null) {
            final ActionBar actionBar = sectionNative.navigationMainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(4.0F);
                // The built-in title is hidden, and setTitle writes the text into the
                // toolbar_title view instead. Home-as-up is turned off, and showing or hiding the
                // bar is not animated.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setShowHideAnimationEnabled(false);
            }
        }
    }


    /**
     * sets the toolbar as the action bar of the section's activity, applies the title and styles it.
     * */
    @Override
    protected void bindTopBarToSection(Toolbar topbarNative, SectionFragment sectionFragment) {

        M2ALog.d(TAG, "bindTopBarToSection()");

        if (topbarNative != null && sectionFragment != null && sectionFragment.navigationMainActivity != null) {

            // Must come before setTitle, because setTitle only writes into the view once the
            // activity has a support action bar.
            sectionFragment.navigationMainActivity.setSupportActionBar(topbarNative);

            // The fragment's tag serves as the title. A null or empty tag leaves the title unset.
            String title = sectionFragment.getTag();

            if ( ! TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            stylizeGraphic();
        }
    }

    public void onInfoBtnClick(Context activity) {
        M2ALog.d(TAG, "onInfoBtnClick()");

        Spanned msgContent;
        Spanned msgTitle;
        CharSequence msgFull;

        // The title string is parsed as HTML, while the credits are kept as plain text. concat
        // puts the title first and keeps its HTML spans.
        msgContent = new SpannableString(activity.getString(R.string.config_credits_light));
        msgTitle = Html.fromHtml(activity.getString(R.string.info_about_author));

        msgFull = TextUtils.concat(msgTitle, msgContent);

        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(activity);
        // Both a custom layout and the message are set on the same builder.
        builder.setView(R.layout.info_dialog);
        builder.setMessage(msgFull);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * hides the toolbar container of the section
     * */
    public void hide() {
        // Nothing in this class makes the bar visible again.
        topbarNative.setVisibility(View.GONE);
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        M2ALog.d(TAG, "setTitle()");

        // The value is stored even when it cannot be shown yet, so getTitle still returns it. The
        // view changes only when an action bar is set and the toolbar contains a toolbar_title
        // view.
        this.title = title;

        if (sectionNative != null && sectionNative.navigationMainActivity != null
                && sectionNative.navigationMainActivity.getSupportActionBar() != null) {
            View tv_title = topbarNative.findViewById(R.id.toolbar_title);
            if (tv_title != null) {
                ((TextView) tv_title).setText(title);
            }
        }
    }

    public boolean isThereInfo() {
        return isThereInfo;
    }

    public void setThereInfo(boolean thereInfo) {
        isThereInfo = thereInfo;
    }


        /*
    Builders
     */

    public static class SectionToolbarBuilder
            extends M2ASectionTopBarBuilder<SectionFragment> {

        @Override
        public SectionToolbar buildAndBindSectionTopBar(SectionFragment toolbarFragmentContainer) {

            M2ALog.d(TAG, "buildAndBindSectionTopBar()");


            SectionToolbar sectionTopBar = null;

            if (toolbarFragmentContainer != null && toolbarFragmentContainer.getView() != null
                    && toolbarFragmentContainer.getContext() != null) {

                Toolbar topbarNative;
                topbarNative = (Toolbar) toolbarFragmentContainer.getView().findViewById(R.id.toolbar);

                sectionTopBar = new SectionToolbar(topbarNative, toolbarFragmentContainer);
                // The fragment keeps this instance in its sectionToolbar field, and a later build
                // replaces it.
                toolbarFragmentContainer.sectionToolbar = sectionTopBar;

                sectionTopBar.bindTopBarToSection(topbarNative, toolbarFragmentContainer);
            }
            return sectionTopBar;
        }

    }
}
