/*
 * Home list screen that takes its list type, title, key and JSON options from the launching
 * intent, then loads the matching items and itineraries with two database tasks on the thread
 * pool. The options can hide the top bar, add a banner header that opens a URL tagged with
 * campaign query parameters, and show an info button. Without an explicit list type it sets up the
 * messages button. That button's icon follows the newMessages flag in the messagePreferences store
 * and is refreshed after each messages check and on each resume.
 */
package com.fenlara.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.tasks.database_tasks.DbItinerariesListTask;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends GenericListActivity {

    private static final String TAG = "Home";

    public static final String EXTRA_TITLE = "com.fenlara.extra.title";

    public static final String EXTRA_KEY = "com.fenlara.extra.key";

    public static final String EXTRA_TYPE = "com.fenlara.extra.type";

    /**
     * Store holding the newMessages flag that updateMessagesIcon reads.
     */
    private SharedPreferences pref;

    private boolean clearstack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        MainActivity.isAudioStopped = false;

        // Must be set before setupMessages below and before onResume, because both reach
        // updateMessagesIcon, which reads it.
        pref = getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);

        setTitle(getString(R.string.app_name));

        // home screen has a list
        listType = BaseItem.TYPE_CATEGORY;

        // Only a screen launched without EXTRA_TYPE gets the messages button set up. With no
        // extras at all, listType stays TYPE_CATEGORY and setupMessages is never called.
        if (extras != null) {

            if (extras.containsKey(EXTRA_TYPE)) {
                listType = extras.getInt(EXTRA_TYPE);
            }else{
                setupMessages();
            }

            if (extras.containsKey(EXTRA_TITLE)) {
                setTitle(extras.getString(EXTRA_TITLE));
            }

            if (extras.containsKey(EXTRA_KEY)) {
                key = extras.getString(EXTRA_KEY);
            }

            if (extras.containsKey("com.fenlara.extra.clearstack")) {
                clearstack = extras.getBoolean("com.fenlara.extra.clearstack");
            }

            if (extras.containsKey("com.fenlara.extra.options")) {
                try {
                    JSONObject json = new JSONObject(extras
                            .getString("com.fenlara.extra.options"));
                    Log.d(TAG, "Got options: " + json.toString(2));

                    // The options' "ref" overrides EXTRA_KEY when present.
                    key = json.optString("ref", key);

                    String styleId = json.optString("styleId");
                    if (styleId
                            .equals(getResources().getString(R.string.layout_hiddennavbar_style_id))) {
                        topBar.setVisibility(View.GONE);
                    }

                    // getBanner throws JSONException when showBanner is an object lacking @text or
                    // @url. That drops to the catch below and skips the info button setup.
                    View banner = getBanner(json);
                    if (banner != null) {
                        getListView().addHeaderView(banner);
                    }

                    // Any value other than a case-insensitive true hides the info button.
                    if (json.optString("showInfo", "false").equalsIgnoreCase("true")) {
                        topBar.setRightDrawableResource(R.drawable.btn_info);
                        topBar.setRightBtnAction(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onInfoBtnClick(HomeActivity.this);
                            }
                        });
                        topBar.showRightBtn();

                    }else{
                        topBar.hideRightBtn();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
                }
            }
        }
        // Both tasks run in parallel on the thread pool rather than one after another. The item
        // task gets key and sort, and the itinerary task gets only key.
        DbItemsListTask dbItemsListTask = new DbItemsListTask(this);
        dbItemsListTask.setProgressBar(topBar.progress);
        dbItemsListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key, sort);

        DbItinerariesListTask dbItinerariesListTask = new DbItinerariesListTask(this);
        dbItinerariesListTask.setProgressBar(topBar.progress);
        dbItinerariesListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }

    private View getBanner(JSONObject json) throws JSONException {
        // banner
        View banner = null;
        boolean showBanner = false;
        String bannerUrl = null;
        if (json.optJSONObject("showBanner") != null) {
            showBanner = json.getJSONObject("showBanner").getString("@text")
                    .equals("true") ? true : false;
            bannerUrl = json.getJSONObject("showBanner").getString("@url");
        } else if (json.optString("showBanner", null) != null) {
            showBanner = json.getString("showBanner").equals("true") ? true
                    : false;
        }
        if (showBanner) {
            // Add banner view

            banner = getLayoutInflater().inflate(R.layout.home_banner, null);
            if (bannerUrl != null) {
               // The tagged URI is built once, when the banner is made, and reused on every tap.
               final Uri uri = createAnalyticsUri(bannerUrl, "banner");
                banner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }
        }
        return banner;
    }

    /**
     * Updates the icon from the stored flag at once, then starts a new check that updates it again
     * when the check ends.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateMessagesIcon();
        checkForMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // Prevent back button on tab home screen
    @Override
    public void onBackPressed() {
        // Prevent backbutton on home screen
        if (getParent() != null) {
            // Without a parent activity, back does nothing here, so the home screen cannot be left
            // with back.
            getParent().onBackPressed();
        }
    }

    /**
     * Needs only a context. The author text is parsed as HTML and the credits string is appended
     * after it as plain text, inside an info dialog layout.
     */
    public static void onInfoBtnClick(Context context) {
        Spanned authorCredits = new SpannableString(
                context.getString(R.string.config_credits_light));

        CharSequence desc = TextUtils.concat(
                Html.fromHtml(context.getString(R.string.info_about_author)),
                authorCredits
        );

        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(context);

        builder.setView(R.layout.info_dialog);
        builder.setMessage(desc);

        builder.create().show();
    }

    /**
     * Rebuilds the URL from its parts with the campaign parameters added to its query. If the URL
     * or URI cannot be built, the plain parsed URL is returned instead.
     */
    private Uri createAnalyticsUri(String existingUrl, String term) {
        Uri uri = Uri.parse(existingUrl);

        try {
            URL url = new URL(existingUrl);
            URI uriHelper = new URI(url.getProtocol(), url.getUserInfo(),
                    url.getHost(), url.getPort(), url.getPath(),
                    getAnalyticsQuery(url.getQuery(), term), url.getRef());
            uri = Uri.parse(uriHelper.toString());
        } catch (Exception e) {
            Log.e(TAG, "Error creating analytics URL: " + e.getMessage());
        }

        return uri;
    }

    /**
     * For example, an existing query a=1 and term banner give
     * a=1&utm_source=mobile&utm_medium=android&utm_campaign=native+app&utm_term=banner&utm_content=
     * followed by the encoded guide title. A null query drops the leading a=1&.
     */
    private String getAnalyticsQuery(String existingQuery, String term) {
        StringBuilder analyticsQuery = new StringBuilder(256);
        if (existingQuery != null) {
            analyticsQuery.append(existingQuery);
            analyticsQuery.append("&");
        }
        analyticsQuery
                .append("utm_source=mobile&utm_medium=android&utm_campaign=native+app");
        // Java always supports UTF-8, so the empty catch is not reached in practice.
        try {
            analyticsQuery.append("&utm_term=");
            analyticsQuery.append(URLEncoder.encode(term, "UTF-8"));
            analyticsQuery.append("&utm_content=");
            analyticsQuery
                    .append(URLEncoder.encode(getResources().getString(R.string.guide_title),
                            "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return analyticsQuery.toString();
    }

    /**
     * An empty messages_url resource hides the messages button; otherwise the button opens
     * MessagesActivity and a check starts at once.
     */
    private void setupMessages() {
        String messagesUrl = getString(R.string.messages_url);
        if (!messagesUrl.isEmpty()) {
            topBar.setRightAltBtnAction(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HomeActivity.this, MessagesActivity.class);
                    startActivity(i);
                }
            });
            updateMessagesIcon();
            topBar.showRightAltBtn();
            checkForMessages();
        } else {
            topBar.hideRightAltBtn();
        }
    }

    /**
     * Runs on the thread pool; the listener updates the icon once the task reports back.
     */
    private void checkForMessages() {
        String messagesUrl = getResources().getString(R.string.messages_url);

        MessagesCheckTask checkTask = new MessagesCheckTask(this, new MessagesCheckTask.MessageListener() {
            @Override
            public void onMessagesChecked() {
                updateMessagesIcon();
            }
        });
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messagesUrl);
    }

    private void updateMessagesIcon() {
        // Defaults to false, so with no stored flag the plain message icon shows.
        boolean newMessages = pref.getBoolean("newMessages", false);
        if (newMessages) {
            topBar.setRightAltDrawableResource(R.drawable.btn_message_new);
        } else {
            topBar.setRightAltDrawableResource(R.drawable.btn_message);
        }
    }

}
