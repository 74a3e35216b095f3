/*
 * Shows a home section as a list, built on `ListSectionFragment`, with an optional banner above
 * it. `onCreate` rebuilds a `HomeStyle` from the arguments and copies its key into the inherited
 * `itemKey`. View setup inserts a banner view whose visibility follows the style's `showBanner`
 * flag. `onActivityCreated` then makes the banner clickable and loads data. A banner tap opens its
 * URL with UTM tracking parameters appended to the query. The base class hands the finished
 * adapter to `setListAdapter`, which puts it on the list view found at view setup.
 */
package com.fenlara.lib.fragments.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.section_data.HomeStyle;
import com.fenlara.lib.fragments.ListSectionFragment;
import com.fenlara.lib.widget.BannerImageView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class HomeListSectionFragment extends ListSectionFragment implements HomeSection {

    private static final String TAG = HomeListSectionFragment.class.getName();
    private HomeStyle homeStyle;

    private ListView listView;
    private BannerImageView bannerImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        M2ALog.d(TAG, "onCreate()");

        if (getArguments() != null) {
            Bundle b = getArguments();
            homeStyle = HomeStyle.HomeStyleBuilder.buildFromBundleExtras(b);
            // Sets the inherited `itemKey` field from the style's key.
            itemKey = homeStyle.itemKey;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.d(TAG, "onCreateView()");

        return inflater.inflate(R.layout.main_list_app_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        M2ALog.d(TAG, "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        initListGraphicsStructures(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        M2ALog.d(TAG, "onActivityCreated()");

        // The banner listener is attached here, after view setup, because `buildBanner` needs the
        // `bannerImageView` created in `initListGraphicsStructures`.
        if (navigationMainActivity != null && homeStyle != null) {
            if (homeStyle.extraOptionsBean != null) {
                if (homeStyle.extraOptionsBean.showBanner) {
                    buildBanner(homeStyle.extraOptionsBean);
                }
            }

            loadData(homeStyle.itemKey);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        M2ALog.d(TAG, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);

        if (homeStyle != null && homeStyle.extraOptionsBean != null) {
            if (homeStyle.extraOptionsBean.showInfo) {
                // The info item is made visible only when the style requests it; otherwise it
                // keeps the visibility the base menu gives it.
                menu.findItem(R.id.menu_list_info).setVisible(true);
            }
        }
    }

    @Override
    public void initListGraphicsStructures(View view) {
        M2ALog.d(TAG, "initListGraphicsStructures()");

        super.initListGraphicsStructures(view);

        listView = view.findViewById(android.R.id.list);

        // Inflated without a parent, so the root's layout attributes are not applied; the explicit
        // width and height in the `addView` call that follows supply them.
        bannerImageView = (BannerImageView) LayoutInflater.from(getContext()).inflate(R.layout.banner_image, null);
        bannerContainer.addView(bannerImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // `onCreate` has already parsed `homeStyle` by now, so the banner is shown only when
        // `showBanner` is set and is removed from layout otherwise.
        bannerImageView.setVisibility(homeStyle != null && homeStyle.extraOptionsBean != null && homeStyle.extraOptionsBean.showBanner ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListToItemClickListener() {
        M2ALog.d(TAG, "bindListToItemClickListener()");

        listView.setOnItemClickListener(this);
        // Lets the list take part in nested scrolling with a coordinating parent such as a
        // collapsing app bar.
        ViewCompat.setNestedScrollingEnabled(listView, true);
    }

    /**
     * Only attaches a click action. With no `bannerUrl` the banner stays visible but does nothing
     * when tapped.
     */
    private void buildBanner( HomeStyle.ExtraOptions extraOption) {
        M2ALog.d(TAG, "buildBanner()");

        if (extraOption.bannerUrl != null && bannerImageView != null) {
            // The tracked URI is built once and captured by the listener, so every tap opens the
            // same address.
            final Uri uri = createAnalyticsUri(extraOption.bannerUrl, "banner");

            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
        }
    }

    /**
     * Falls back to the plainly parsed URI when any step throws, for example when `java.net.URL`
     * rejects the string. The banner then opens without tracking parameters.
     */
    private Uri createAnalyticsUri(String existingUrl, String term) {
        M2ALog.d(TAG, "createAnalyticsUri()");

        Uri uri = Uri.parse(existingUrl);
        try {
            URL url = new URL(existingUrl);
            // Only the query changes; the URL's other parts stay as they are, escapes included.
            uri = uri.buildUpon().encodedQuery(getAnalyticsQuery(url.getQuery(), term)).build();
        } catch (Exception e) {
            M2ALog.e(TAG, "Error creating analytics URL: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Appends the source, medium, campaign, term and content UTM pairs after any existing query.
     * For an existing query `a=1` and term `banner`, the result starts
     * `a=1&utm_source=mobile&utm_medium=android&utm_campaign=native+app&utm_term=banner&utm_content=`
     * followed by the encoded guide title.
     */
    private String getAnalyticsQuery(String existingQuery, String term) {
        M2ALog.d(TAG, "getAnalyticsQuery()");

        final String utmTerm = "utm_term=";
        final String utmContent = "utm_content=";
        final String utmCampaign = "utm_campaign=";
        final String utmSource = "utm_source=";
        final String utmMedium = "utm_medium=";
        final String and = "&";
        final String source = "mobile";
        final String medium = "android";
        // Written already form-encoded, with `+` standing for a space, because the fixed values
        // are appended without encoding.
        final String campaign = "native+app";

        StringBuilder analyticsQuery = new StringBuilder(256);
        // A null query from a URL without one adds no leading separator.
        if (existingQuery != null) {
            analyticsQuery.append(existingQuery);
            analyticsQuery.append(and);
        }
        analyticsQuery.append(utmSource);
        analyticsQuery.append(source);
        analyticsQuery.append(and);
        analyticsQuery.append(utmMedium);
        analyticsQuery.append(medium);
        analyticsQuery.append(and);
        analyticsQuery.append(utmCampaign);
        analyticsQuery.append(campaign);
        try {
            analyticsQuery.append(and);
            analyticsQuery.append(utmTerm);
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            analyticsQuery.append(URLEncoder.encode(term, "UTF-8"));
            analyticsQuery.append(and);
            analyticsQuery.append(utmContent);
            analyticsQuery.append(URLEncoder.encode(getResources().getString(R.string.guide_title),
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return analyticsQuery.toString();
    }

    // region [LIST]
    @Override
    protected void setListAdapter(BaseItemAdapter itemListAdapter) {
        // Relies on `listView` having been found in `initListGraphicsStructures` before the base
        // class supplies its adapter.
        listView.setAdapter(itemListAdapter);
    }
    // endregion [LIST]

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");

        M2ATrackersScreenBusiness m2ATrackersScreenBusiness = new M2ATrackersScreenBusiness();
        m2ATrackersScreenBusiness.trackHomeList();
    }

}
