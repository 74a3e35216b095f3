/*
 * Fills an item detail screen from one Item: stylizeFromItemDatas stores the item and, while the
 * activity is still alive, runs a fixed sequence of view setters over the inflated layout, each
 * showing and filling a section or hiding it when the item lacks that data. The audio section sets
 * the shared hasAudio flag, which every click listener later passes to stopAudio. stopAudio stops
 * playback and reloads the item's first audio track. Contact, navigation, video and website
 * buttons hand off to other apps through intents, showing a toast when none can handle them. The
 * preview image and the audio track are looked up and loaded on background tasks.
 */
package com.fenlara.lib.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.core.interfaces.M2APlayer;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.M2AUrlHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class ItemInfoPresenter implements M2APlayer {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = ItemInfoPresenter.class.getName();

    public final View mainView;
    /**
     * A weak reference, so this presenter does not keep a finished activity alive; each entry
     * point re-reads it and may get null.
     */
    public final WeakReference<Activity> activityWeakReference;
    private Item item;
    public AudioPlayer audioPlayer;
    /**
     * Set by manageAudioPlayer from item.naudios. Listeners read it at click time to decide
     * whether stopAudio reloads the track.
     */
    public boolean hasAudio;

    /**
     * Only stores references; nothing is read from the views until stylizeFromItemDatas runs.
     */
    public ItemInfoPresenter(Activity activity, View mainView) {

        activityWeakReference = new WeakReference<Activity>(activity);
        this.mainView = mainView;

    }

    /**
     * Binds the screen to the item. If the activity has been collected, the item is still stored,
     * so stopPlayer works later, but no view is touched. manageAudioPlayer runs first so hasAudio
     * is set before any listener can read it. manageBigImage runs before manageVideoIcon, so a
     * video item with no images gets its square top area from the video step.
     */
    public void stylizeFromItemDatas(Item item) {

        Activity activity = activityWeakReference.get();
        this.item = item;

        if (activity != null) {

            // The player is kept in a field so stopPlayer can stop it later from outside.
            audioPlayer = mainView.findViewById(R.id.player);

            manageAudioPlayer(this.audioPlayer, item, mainView);

            manageBigImage(activity, mainView, audioPlayer, item);

            manageVideoIcon(activity, mainView, item);

            manageGalleryButton(activity, item, this.audioPlayer);

            manageEventBar(mainView, item);

            manageTitleBar(activity, mainView, item, this.audioPlayer);

            manageAddressLabel(mainView, item);

            manageAvailabilityView(mainView, item);

            manageContentView(mainView, item);

            manageTimeLabel(mainView, item);

            managePriceLabel(mainView, item);

            manageMoreContainer(mainView, item);

            manageInfoContact(activity, item);

        }

    }

    /**
     * Groups the three contact buttons; each is hidden independently when its value is absent.
     */
    private void manageInfoContact(Activity activity, Item item) {

        manageTelephoneButton(activity, item);

        manageEmailButton(activity, item);

        enableWebSiteButton(activity, item);

    }

    /**
     * The button gets a listener only when the item has a website and M2AUrlHelper returns a
     * non-null formatted URL. Without a website it is hidden.
     */
    private void enableWebSiteButton(final Activity activity, final Item item) {

        ImageView websiteButton = mainView.findViewById(R.id.website_icon);

        if (item.hasWebSite()) {

            final String urlString = M2AUrlHelper.formatUrl(item.url);

            if (urlString != null) {

                websiteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Playback is stopped before leaving for the browser, as in every other
                        // outgoing action on this screen.
                        stopAudio(audioPlayer, hasAudio, item);

                        if (activity != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            activity.startActivity(browserIntent);
                        }
                    }

                });

            }

        } else {
            websiteButton.setVisibility(View.GONE);
        }

    }

    /**
     * Builds an ACTION_SEND intent with the address as the single EXTRA_EMAIL entry, so the user's
     * chooser or mail app decides how to send.
     */
    private void manageEmailButton(final Activity activity, final Item item) {

        ImageView emailButton = mainView.findViewById(R.id.email_icon);

        if (item.hasEmail()) {

            emailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopAudio(audioPlayer, hasAudio, item);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.email});
                    intent.setType("plain/text");
                    try {
                        // Do not rise an exception when no email client is configured
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        M2AToastHelper.showToast(activity, activity.getString(R.string.service_unavailable));
                    }
                }

            });

        } else {
            emailButton.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the dialer with a "tel:" URI (for example "tel:0123456789") rather than calling
     * directly. The tap is tracked first.
     */
    private void manageTelephoneButton(final Activity activity, final Item item) {

        ImageView telephoneButton = mainView.findViewById(R.id.telephone_icon);

        if (item.hasTelephone()) {

            telephoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopAudio(audioPlayer, hasAudio, item);

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));

                    // The tracking event, with the category title, the item title and "phoneto",
                    // is sent only while the application singleton exists.
                    if (M2aApp.getInstance() != null) {
                        M2ATrackersEventBusiness eventBusiness = new M2ATrackersEventBusiness();
                        eventBusiness.trackEventWithAllTrackers(item.categoryTitle, item.title, "phoneto", null, null);
                    }

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        M2AToastHelper.showToast(activity, activity.getResources().getString(R.string.service_unavailable));
                    }
                }

            });

        } else {
            telephoneButton.setVisibility(View.GONE);
        }

    }

    /**
     * The "more", price and time sections follow the same rule: the container is hidden when the
     * string is null or empty, otherwise the inner text view is filled.
     */
    private void manageMoreContainer(View mainView, Item item) {

        LinearLayout moreContainer = mainView.findViewById(R.id.more_container);

        if (item.more != null && item.more.length() > 0) {

            TextView moreTextView = mainView.findViewById(R.id.more_txt);
            moreTextView.setText(item.more);

        } else {

            moreContainer.setVisibility(View.GONE);

        }

    }

    private void managePriceLabel(View mainView, Item item) {

        LinearLayout priceContainer = mainView.findViewById(R.id.price_container);

        if (item.price != null && item.price.length() > 0) {

            TextView priceTextView = mainView.findViewById(R.id.price_txt);
            priceTextView.setText(item.price);

        } else {

            priceContainer.setVisibility(View.GONE);

        }

    }

    private void manageTimeLabel(View mainView, Item item) {

        LinearLayout timeContainer = mainView.findViewById(R.id.time_container);

        if (item.hours != null && item.hours.length() > 0) {

            TextView timeTextView = mainView.findViewById(R.id.time_txt);

            timeTextView.setText(item.hours);

        } else {

            timeContainer.setVisibility(View.GONE);

        }

    }

    /**
     * Renders the description as HTML. It is trimmed and wrapped between the header and footer
     * string resources, for example header + "<p>Hi</p>" + footer. JavaScript is enabled on this
     * WebView.
     */
    private void manageContentView(View mainView, Item item) {

        WebView content = mainView.findViewById(R.id.content);

        if (item.description != null && item.description.length() > 0) {

            WebSettings settings = content.getSettings();
            settings.setJavaScriptEnabled(true);
            content.setVisibility(View.VISIBLE);
            content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            String htmldata = M2aApp.getInstance().getResources().getString(R.string.config_content_html_header)
                    + item.description.trim()
                    + M2aApp.getInstance().getResources().getString(R.string.config_content_html_footer);

            // Loaded as it is, not as a data: URL, so a '#' or '%' in the HTML stays text.
            content.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8", null);
            // From KitKat on, the WebView draws through a hardware layer; on older versions it
            // draws through a software layer.
            content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        } else {
            content.setVisibility(View.GONE);
        }

    }

    /**
     * The same address view is either filled or hidden, depending on whether the item is a point
     * of interest.
     */
    private void manageAddressLabel(View mainView, Item item) {

        if (item.isPoi()) {

            TextView addressView = mainView.findViewById(R.id.address);
            addressView.setText(item.getAddress());

        } else {

            View addressLayout = mainView.findViewById(R.id.address);
            addressLayout.setVisibility(View.GONE);

        }

    }

    /**
     * With one or more audio tracks, the player container is shown at once and the track is loaded
     * asynchronously. With zero, the container is hidden and hasAudio stays false.
     */
    private void manageAudioPlayer(AudioPlayer player, Item item, View mainView) {

        hasAudio = item.naudios > 0;

        if (hasAudio) {
            new AudioLoaderTask(activityWeakReference.get(), player, item).execute();
            mainView.findViewById(R.id.player_container).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.player_container).setVisibility(View.GONE);
        }

    }

    /**
     * Shown only for events. If startDate is null, the bar stays visible but its text is left as
     * the layout default.
     */
    private void manageEventBar(View mainView, Item item) {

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
     * Opens the image grid on click when the item has several images,
     * otherwise hides the gallery button
     */
    private void manageGalleryButton(final Activity activity, final Item item, final AudioPlayer player) {

        // The threshold is strictly more than one: an item with exactly one image has its gallery
        // button hidden, because tapping the main image already opens that single image.
        final ImageView galleryButton = mainView.findViewById(R.id.slideshow);

        if (item.nimages > 1) {

            galleryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopAudio(player, hasAudio, item);

                    // The grid can only be opened from NavigationMainActivity. In any other host
                    // activity the click just stops audio.
                    if (activity != null && activity instanceof NavigationMainActivity) {
                        NavigationMainActivity navigationMainActivity = (NavigationMainActivity) activity;

                        try {
                            navigationMainActivity.showImageGrid(item);
                        } catch (IllegalAccessException e) {
                            M2ALog.d(TAG, Log.getStackTraceString(e));
                        } catch (InstantiationException e) {
                            M2ALog.d(TAG, Log.getStackTraceString(e));
                        }
                    }

                }

            });

        } else {
            galleryButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a play icon over the top area when the item has any video.
     */
    private void manageVideoIcon(final Activity activity, View mainView, final Item item) {

        RelativeLayout topContainer = mainView.findViewById(R.id.top_container);
        ImageView videoIcon = mainView.findViewById(R.id.video_icon);

        if (item.nvideos > 0) {

            // With video but no images, the top area is given a height equal to the screen width,
            // making it square. For example, a 1080 px wide display gives a 1080 px tall black box
            // around the icon.
            if (item.nimages == 0) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();

                int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                params.height = screenWidth;
                topContainer.setLayoutParams(params);

            }

            topContainer.setVisibility(View.VISIBLE);

            topContainer.setBackgroundColor(0xff000000);
            videoIcon.setVisibility(View.VISIBLE);

            videoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startVideo(activity, item);
                }

            });

        } else {
            // Without video, the top area background is made fully transparent.
            videoIcon.setVisibility(View.GONE);
            topContainer.setBackgroundColor(0x00000000);
        }

    }

    /**
     * Chooses between the image layout, with a square preview and tap to enlarge, and the
     * text-only layout that restyles the title bar.
     */
    private void manageBigImage(final Activity activity, View mainView, AudioPlayer player, Item item) {

        ImageView thumb = mainView.findViewById(R.id.thumb);

        if (item.nimages > 0) {

            RelativeLayout topContainer = mainView.findViewById(R.id.top_container);
            okImagesCase(activity, topContainer, player, thumb, item);

        } else {
            noImagesCase(thumb, mainView);
        }

    }

    /**
     * Does nothing unless iconFull is set. The container height is set to the display width, so
     * the preview is square. The dummy placeholder is hidden, and the first image media row from
     * the database is loaded as the preview.
     */
    private void okImagesCase(final Activity activity, RelativeLayout specifiContainer, final AudioPlayer player, ImageView thumb, final Item item) {

        if (item.iconFull != null) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) specifiContainer.getLayoutParams();

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            params.height = size.x;

            mainView.findViewById(R.id.dummy_image).setVisibility(View.GONE);

            List<Media> list = DataAdapter.getInstance(activity).getMedia(item.key, Media.TYPE_IMAGE);

            // Index 0 picks the first image returned by getMedia as the preview.
            int previewImageIndex = 0;
            AssetHelper assetHelper = AssetHelper.getInstance(activity);

            previewLoader(assetHelper, activity, list.get(previewImageIndex).url, thumb);

            thumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (player != null) {
                        stopAudio(player, hasAudio, item);
                    }

                    // One image opens the detail activity with the item passed as a Serializable
                    // extra. Several images open the grid in NavigationMainActivity instead.
                    if (item.nimages == 1) {
                        Intent intent = new Intent(activity, ImageDetailActivity.class);
                        intent.putExtra("com.fenlara.extra.galleryitem", (Serializable) item);
                        activity.startActivity(intent);
                    } else if (item.nimages > 1) {
                        NavigationMainActivity main = (NavigationMainActivity) activity;

                        try {
                            main.showImageGrid(item);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                    }

                }

            });

        }

    }

    /**
     * Used when the item has no images: the title bar switches to a white background with black
     * text, since there is no picture behind it.
     */
    private void noImagesCase(ImageView thumb, View mainView) {

        if (thumb != null) {
            thumb.setVisibility(View.GONE);
        }

        //Settles the title bar background color
        View titleBarContainer = mainView.findViewById(R.id.title_container);
        titleBarContainer.setBackgroundColor(0xffffffff);

        //Changes the text title to black
        TextView titleTextView = mainView.findViewById(R.id.title);
        titleTextView.setTextColor(0xff000000);

        //Hides the gallery button
        View galleryButtonContainer = mainView.findViewById(R.id.button_container);
        galleryButtonContainer.setVisibility(View.GONE);

    }

    /**
     * Reads only positions 2 and 3 of its arguments: the URL string and the target ImageView. The
     * caller passes the asset helper, the activity, the URL and the thumb, in that order.
     */
    private void previewLoader(Object... params) {

        final String url = (String) params[2];
        final ImageView view = (ImageView) params[3];
        M2ALog.d(TAG, "ITEM INFO IMAGE URL: " + url);

        // The spinner shows while the image is cached (as AssetHelperNew does) and loaded, and
        // goes once it is shown or has failed.
        final View progress = mainView.findViewById(R.id.pb_item_info_thumb_image);
        progress.setVisibility(View.VISIBLE);
        // The background step returns a local URI for the cached image. On an IOException it falls
        // back to the original URL, so Picasso still tries to load the remote image.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return AssetHelperNew.retrieveAndCacheMedia(url, Media.TYPE_IMAGE);
                } catch (IOException e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                    return url;
                }
            }

            @Override
            protected void onPostExecute(final String uri) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso loads on the main thread after caching. Both callbacks hide the spinner,
                // and on failure the URI is passed to AssetHelper so it can handle the broken
                // entry.
                Picasso.with(view.getContext()).load(uri).into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                        AssetHelper.getInstance(view.getContext()).manageErrorOnImageLoaded(uri);
                    }
                });
            }
        }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);

    }

    /**
     * The availability view is optional in the layout. When present, it shows a status only for
     * items with a nonzero externalId.
     */
    private void manageAvailabilityView(View mainView, Item item) {

        AvailableView availableView = mainView.findViewById(R.id.availableview);

        if (availableView != null) {

            if (item.externalId != 0) {
                availableView.setAvailabilityStatus(item.availabilityStatus);
            } else {
                availableView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Stops the player, then, if the item has audio, starts a new AudioLoaderTask that loads the
     * first track into the player again. A stopped player is thus left loaded and ready to play
     * from the start.
     */
    public void stopAudio(AudioPlayer player, boolean hasAudio, Item item) {

        if (player != null) {
            player.stop();
        }
        if (hasAudio) {
            new AudioLoaderTask(activityWeakReference.get(), player, item).execute();

        }

    }

    /**
     * The title is set when non-null. Distance and navigation are shown only for points of
     * interest, and the drive button and its container share one listener, so tapping either
     * starts navigation.
     */
    private void manageTitleBar(final Activity activity, View mainView, final Item item, final AudioPlayer player) {

        TextView titleTextView = mainView.findViewById(R.id.title);

        if (item.title != null) {
            titleTextView.setText(item.title);
        }

        if (item.isPoi()) {

            ItemDistance itemDistance = mainView.findViewById(R.id.distance);
            itemDistance.setItem(item);

            ImageView driveButton = mainView.findViewById(R.id.drive);
            LinearLayout driveContainer = mainView.findViewById(R.id.drive_container);

            View.OnClickListener driveListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    stopAudio(player, hasAudio, item);

                    // Builds a navigation URI from the coordinates, for example
                    // "google.navigation:q=48.85,2.35". If no app handles it, a toast appears
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        M2AToastHelper.showToast(activity, activity.getResources().getString(R.string.service_unavailable));
                    }
                }

            };

            driveButton.setOnClickListener(driveListener);
            driveContainer.setOnClickListener(driveListener);

        } else {
            mainView.findViewById(R.id.drive_container).setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the item's audio media off the main thread and loads it into the player. The asset
     * helper is created only if the activity was alive at construction; without it, onPostExecute
     * reports an error.
     */
    private class AudioLoaderTask extends AsyncTask<String, Void, Media> {

        private final WeakReference<Activity> activityWeakReference;
        private final AudioPlayer player;
        private Item item;
        private AssetHelper assetHelper;

        public AudioLoaderTask(Activity activity, AudioPlayer player, Item item) {
            activityWeakReference = new WeakReference<Activity>(activity);
            this.player = player;
            this.item = item;

            if (activity != null) {
                assetHelper = AssetHelper.getInstance(activity);
            }

        }

        @Override
        protected Media doInBackground(String... params) {
            Media mediaItem = null;

            // If the activity has been collected, the query is skipped and null is returned, which
            // onPostExecute shows as an error.
            if (activityWeakReference.get() != null) {

                DataAdapter db = DataAdapter.getInstance(activityWeakReference.get());

                List<Media> audioList = db.getMedia(item.key, Media.TYPE_AUDIO);

                // Only the first audio track is used; an empty or null list also ends as an error.
                if (audioList != null && audioList.size() > 0) {
                    mediaItem = audioList.get(0);
                }
            }

            return mediaItem;

        }

        @Override
        protected void onPostExecute(Media mediaItem) {

            if (mediaItem != null && assetHelper != null) {

                // A readable cached file is preferred, so playback works offline. Otherwise the
                // player streams mediaItem.url directly.
                File cache = assetHelper.getAudioFileFromUrl(mediaItem.url);

                if (cache != null && cache.exists() && cache.canRead()) {

                    player.load(cache.getAbsolutePath(), mediaItem.caption);

                } else {

                    player.load(mediaItem.url, mediaItem.caption);

                }

            } else {

                player.setTextStatus("Error");

            }

        }

    }

    /**
     * Takes the first video media row for the item and hands its URL to whatever app handles
     * ACTION_VIEW. It is called only from the video icon, which is wired only when nvideos is
     * above zero.
     */
    private void startVideo(Activity activity, Item item) {

        DataAdapter db = DataAdapter.getInstance(activity);
        List<Media> videoList = db.getMedia(item.key, Media.TYPE_VIDEO);

        Media mediaItem = videoList.get(0);

        // Hands the video URL over to an external player
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mediaItem.url)));
        } catch (ActivityNotFoundException e) {
            M2AToastHelper.showToast(activity, activity.getResources().getString(R.string.service_unavailable));
        }

    }

    /**
     * Entry point from M2APlayer. It does nothing until stylizeFromItemDatas has found a player
     * view.
     */
    @Override
    public void stopPlayer() {
        if (audioPlayer != null) {
            stopAudio(audioPlayer, hasAudio, item);
        }
    }
}
