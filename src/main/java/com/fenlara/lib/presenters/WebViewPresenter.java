/*
 * Shows an Item's page in a WebView together with a title bar, a distance widget, a drive-to
 * button and an event bar. The nested Builder picks one of two layouts from a string resource,
 * inflates it unattached and binds the views. fillGraphicStructures then chooses a progress bar,
 * adjusts the favourites views, fills the title and event bars and finally loads the item's URL. A
 * WebViewClient hides the chosen progress bar and shows the WebView when the page finishes.
 * onResume and onPause forward lifecycle events to the WebView. The activity is held weakly, so a
 * fill does nothing once it is collected, and geolocation requests are refused.
 */
package com.fenlara.lib.presenters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;

public class WebViewPresenter {
    private static final String TAG = WebViewPresenter.class.getName();

    /**
     * Weak, so callbacks kept by the WebView, the dialog or the click listeners do not keep the
     * activity alive; each use checks for null.
     */
    private WeakReference<Activity> activityRef;

    private TextView titleTextView;
    private ItemDistance itemDistance;
    private ImageView driveButton;

    /**
     * Set by Builder to true when the itemGallerySquare layout was inflated.
     */
    boolean isNewItemResource = false;

    private WebView webView;

    public View mainView;
    public ProgressBar progress;
    private View overlay;
    private View favContainer;
    private LinearLayout driveContainer;
    private View dummyImage;

    private WebViewPresenter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only overlay and dummyImage are null-checked where they are used, so those two ids may be
     * missing from a layout; the other views are used without checks.
     */
    private void bindGraphicStructures(View view) {
        M2ALog.d(TAG, "bindGraphicStructures()");
        mainView = view;
        overlay = mainView.findViewById(R.id.gate_overlay);
        dummyImage = mainView.findViewById(R.id.dummy_image);
        favContainer = mainView.findViewById(R.id.fav_container);
        titleTextView = mainView.findViewById(R.id.web_title);
        itemDistance = mainView.findViewById(R.id.distance);
        driveButton = mainView.findViewById(R.id.drive);
        driveContainer = mainView.findViewById(R.id.drive_container);
        webView = mainView.findViewById(R.id.webview);
    }

    /**
     * Does nothing if the activity has been collected. When the app has no favourites, an item
     * with a telephone, a booking link or a POI flag hides the favourites container, and any other
     * item hides the overlay and the dummy image instead. The page is loaded last, after the bars
     * are filled.
     */
    public void fillGraphicStructures(@NonNull Item item) {
        M2ALog.d(TAG, "fillGraphicStructures()");

        Activity activity = activityRef.get();

        if (activity != null) {
            chooseProgressBar(item, activity);

            if (!AssetHelper.hasFavourites(activity)) {
                if (item.hasTelephone() || item.hasBookingLink() || item.isPoi()) {
                    favContainer.setVisibility(View.GONE);
                } else {
                    if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                    if (dummyImage != null) {
                        dummyImage.setVisibility(View.GONE);
                    }
                }
            }

            fillTitleBar(item);
            fillEventBar(item);
            fillWebView(item);
        }
    }

    /**
     * Example: a style equal to the hidden-navbar style id picks webprogress, and any other
     * non-null style picks the toolbar progress bar. A null style leaves progress unassigned,
     * which is why onPageFinished checks it for null.
     */
    private void chooseProgressBar(@NonNull Item item, Activity activity) {
        M2ALog.d(TAG, "chooseProgressBar()");
        if (item.style != null) {
            if (item.style.equals(activity.getResources().getString(R.string.layout_hiddennavbar_style_id))) {
                progress = mainView.findViewById(R.id.webprogress);
            } else {
                progress = mainView.findViewById(R.id.pb_toolbar_progressbar);
            }
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Settings and clients are applied before loadUrl so that they take effect for this load. Wide
     * viewport with overview mode lays the page out at its own width and zooms out to fit.
     */
    private void fillWebView(Item item) {
        M2ALog.d(TAG, "fillWebView()");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); //allow zoom
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new BasicWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    callback.invoke(origin, false, false);
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(origin)
                        .setMessage("This page would like to use your location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        webView.loadUrl(item.url);
    }

    /**
     * For an event, the date text is set only when startDate is non-null; otherwise the layout's
     * own text remains. For any other item, the whole bar is hidden.
     */
    private void fillEventBar(Item item) {
        M2ALog.d(TAG, "fillEventBar()");
        LinearLayout eventBar = mainView.findViewById(R.id.event_container);
        if (item.isEvent()) {
            TextView eventTextView = mainView.findViewById(R.id.event);
            if (item.startDate != null) {
                eventTextView.setText(StringHelper.eventToString(item.startDate, item.endDate));
            }
        } else {
            eventBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null title leaves the layout's text in place. For a POI, the drive button and its
     * container share one listener; for any other item, the drive container is hidden.
     */
    private void fillTitleBar(Item item) {
        M2ALog.d(TAG, "fillTitleBar()");

        if (item.title != null) {
            titleTextView.setText(item.title);
        }
        if (item.isPoi()) {
            itemDistance.setItem(item);
            View.OnClickListener driveClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = activityRef.get();

                    if (activity != null) {
                        // Example: latitude 45.1 and longitude 9.2 give
                        // google.navigation:q=45.1,9.2. When no installed app handles the intent,
                        // a toast is shown instead of crashing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            driveButton.setOnClickListener(driveClick);
            driveContainer.setOnClickListener(driveClick);
        } else {
            driveContainer.setVisibility(View.GONE);
        }
    }

    /**
     * webView stays null if the layout lacks the webview id, hence the check; the same holds for
     * onPause.
     */
    public void onResume() {
        M2ALog.d(TAG, "onResume()");
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        M2ALog.d(TAG, "onPause()");
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * An inner class, so it reads the presenter's current webView and progress fields when each
     * page finishes.
     */
    private class BasicWebViewClient extends WebViewClient {
        private final String TAG = BasicWebViewClient.class.getName();

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished()");
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            if (progress != null){
                progress.setVisibility(View.GONE);
            }
        }
    }

    public static class Builder {
        private static final String TAG = Builder.class.getName();

        /**
         * Example: a layout_item_style_id of exactly "itemGallerySquare" selects
         * fragment_webview_new; any other value selects fragment_webview.
         */
        public WebViewPresenter build(Activity activity, @Nullable ViewGroup container) {
            M2ALog.d(TAG, "build()");

            String layoutStyle = activity.getResources().getString(R.string.layout_item_style_id);
            boolean is_itemGallerySquare = layoutStyle.equals("itemGallerySquare");

            int layoutResource = is_itemGallerySquare ? R.layout.fragment_webview_new : R.layout.fragment_webview;

            View view = LayoutInflater.from(activity).inflate(layoutResource, container, false);

            WebViewPresenter p = new WebViewPresenter(activity);
            p.isNewItemResource = is_itemGallerySquare;
            p.bindGraphicStructures(view);

            return p;
        }
    }
}
