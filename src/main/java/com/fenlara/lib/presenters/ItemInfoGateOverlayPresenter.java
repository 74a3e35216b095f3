/*
 * Sets up an action bar overlay for one item with three controls: a favourite toggle, a
 * book-or-call button, and a show-on-map button. Builder.build creates the presenter and calls
 * initAllView, which finds every view field. stylizeFromItemData must come afterwards, since it
 * uses those fields. It first hides parts of the overlay when the app has no favourites, then
 * wires each control based on what the item offers. Favourite state is kept in three places at
 * once: item.isfave, the selected state of favImage, and the database, and favesAction flips all
 * three together. The book, call and map actions send analytics, stop the player where one is
 * given, and then launch an intent or the map; if no app can handle an intent, a toast is shown
 * instead.
 */
package com.fenlara.lib.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlara.core.interfaces.M2APlayer;
import com.fenlara.core.interfaces.MapSectionNavigable;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.trackers.AdjustTracker;
import com.fenlara.lib.util.trackers.FacebookTracker;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.M2AUrlHelper;

public class ItemInfoGateOverlayPresenter {
    private static final String TAG = ItemInfoGateOverlayPresenter.class.getSimpleName();

    /**
     * Used to start the browser and dialer intents, and to give the map action a context for
     * saving the clicked item.
     */
    private final Activity activity;
    private final View mainView;
    private ImageButton favImage;
    private TextView favText;
    private TextView bookNowText;
    private ImageButton bookNowImage;
    private View showMapContainer;
    private View showMapImage;
    private View bookNowContainer;
    private View favContainer;

    private ItemInfoGateOverlayPresenter(Activity activity, View mainView) {
        this.mainView = mainView;
        this.activity = activity;
    }

    public void initAllView() {
        M2ALog.d(TAG, "initAllViews");
        favImage = mainView.findViewById(R.id.fav_image);
        favText = mainView.findViewById(R.id.fav_text);
        bookNowText = mainView.findViewById(R.id.booknow_text);
        bookNowImage = mainView.findViewById(R.id.booknow_image);
        bookNowContainer = mainView.findViewById(R.id.booknow_container);
        showMapContainer = mainView.findViewById(R.id.showmap_container);
        favContainer = mainView.findViewById(R.id.fav_container);
        showMapImage = mainView.findViewById(R.id.showmap_image);
    }

    public void stylizeFromItemData(@Nullable final Category category, final Item item, @Nullable final MapSectionNavigable mapSectionNavigable, final @Nullable M2APlayer player) {
        M2ALog.d(TAG, "stylizeFromItemData() called with: " + "item = [" + item.title + "]");

        // Example without favourites: an item with no phone, no booking link and no POI gets the
        // whole gate_overlay hidden, while an item with only a phone loses just the favourite
        // container. Without an app instance this check is skipped, and the overlay keeps its
        // inflated visibility.
        if (M2aApp.getInstance() != null && !AssetHelper.hasFavourites(M2aApp.getInstance())) {
            if (!item.hasTelephone() && !item.hasBookingLink() && !item.isPoi())
                mainView.findViewById(R.id.gate_overlay).setVisibility(View.GONE);
            else
                favContainer.setVisibility(View.GONE);
        }
        // Listeners are wired even when the overlay or its containers were just hidden.
        manageFavButton(item);

        manageBookTelephoneButton(player, item, category);
        manageMapButton(item, mapSectionNavigable, player);
    }

    private void manageFavButton(final Item item) {
        // switchFavSelector toggles rather than sets, so this assumes favImage starts unselected;
        // calling it once leaves a favourite item selected.
        if (item.isfave) {
            switchFavSelector();
        }

        setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favesAction(v, item);
            }
        });
    }

    private void manageMapButton(final Item item, @Nullable final MapSectionNavigable mapSectionNavigable, final M2APlayer player) {
        if (item.isPoi()) {
            setShowMapListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapAction(player, item, mapSectionNavigable);
                }
            });
        } else {
            hideShowMap();
        }
    }

    private void manageBookTelephoneButton(final M2APlayer player, final Item item, final Category category) {

        // A booking link takes priority: an item with both a link and a phone shows only the book
        // button.
        if (item.hasBookingLink()) {
            manageBookButton(item, category);
        } else if (item.hasTelephone()) {
            manageTelephoneButton(player, item);
        } else {
            hideBookNow();
        }
    }

    private void manageTelephoneButton(final M2APlayer player, final Item item) {
        View telephone_icon = mainView.findViewById(R.id.telephone_icon);
        // The check allows layouts that have no telephone_icon view.
        if(telephone_icon != null) {
            telephone_icon.setVisibility(View.GONE);
        }

        // The call image and label are set before the price check, so a short price can still
        // replace the call label.
        setBookingNowImage(R.drawable.ico_new_phone);
        setBookingNowText(R.string.overlay_call_text);

        setBookNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhoneAction(player, activity, item);
            }
        });

        // A price of 1 to 7 characters replaces the button label and hides price_container. For
        // example, "12 €" (4 characters) becomes the label, while "from 120 €" (10 characters)
        // keeps the call label and the price container.
        if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
            mainView.findViewById(R.id.price_container).setVisibility(View.GONE);
            setBookingNowText(item.price);
        }
    }

    private void manageBookButton(final Item item, final Category category) {
        setBookNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookNowAction(activity, item, category);
            }
        });
        // The same price rule as for calls; otherwise the book button keeps the label from the
        // layout.
        if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
            mainView.findViewById(R.id.price_container).setVisibility(View.GONE);
            setBookingNowText(item.price);
        }
    }

    /**
     * The label is chosen from the state before the flip. A selected button gets
     * overlay_fav_select_text in white and ends unselected; an unselected one gets
     * overlay_fav_unselect_text in 0xccffffff (white at about 80% opacity) and ends selected.
     */
    public void switchFavSelector() {
        if (favImage.isSelected()) {
            favText.setText(R.string.overlay_fav_select_text);
            favText.setTextColor(Color.WHITE);
        } else {
            favText.setText(R.string.overlay_fav_unselect_text);
            favText.setTextColor(0xccffffff);
        }

        favImage.setSelected(!favImage.isSelected());
    }

    /**
     * Static, so it can be called without a presenter. Tracking runs only when the app instance
     * exists, and the Facebook event is sent only when a category is given.
     */
    public static void bookNowAction(Activity activity, Item item, @Nullable Category category) {
        if (M2aApp.getInstance() != null) {
            new M2ATrackersEventBusiness().trackEventWithAllTrackers(
                    item.categoryTitle, item.title, "booknow",
                    null, null);

            if (category != null)
                FacebookTracker.getInstance().logCategoryItemEvent(category, item);
            AdjustTracker.trackEvent(M2aApp.getInstance().getString(R.string.adjust_event_book));
        }
        // A null activity skips the browser launch entirely, while tracking above still happens.
        if (activity != null) {
            String url = M2AUrlHelper.formatUrl(item.bookingLink);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(browserIntent);
            } catch (ActivityNotFoundException exception) {
                M2AToastHelper.showToast(activity, activity.getString(R.string.service_unavailable));
            }
        }
    }

    /**
     * The player is stopped before leaving for the dialer. ACTION_DIAL only opens the dialer with
     * the number filled in; it does not place the call, so no call permission is involved.
     */
    private void callPhoneAction(@Nullable M2APlayer player, Activity activity, Item item) {
        if (player != null)
            player.stopPlayer();

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));
        // Track only when the item has a category title
        if (M2aApp.getInstance() != null && item.categoryTitle != null
                && !item.categoryTitle.trim().isEmpty()) {
            // Analytics
            new M2ATrackersEventBusiness().trackEventWithAllTrackers(
                    item.categoryTitle, item.title,
                    "phoneto", null, null);
        }

        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                M2AToastHelper.showToast(activity, activity.getString(R.string.service_unavailable));
            }
        }

    }

    private void mapAction(@Nullable M2APlayer player, @NonNull Item item, MapSectionNavigable mapSectionNavigable) {
        // Without a navigable nothing happens, not even stopping the player.
        if (mapSectionNavigable != null) {
            if (player != null)
                player.stopPlayer();
            BaseItemList items = new BaseItemList();
            items.add(item);
            // The item's key is saved before showMap, so the map can find which item was tapped;
            // the list passed to it holds only this item.
            M2APreferenceHelper.saveMapClickedItem(activity.getBaseContext(), item.key);
            mapSectionNavigable.showMap(items, null);
        }
    }

    private void favesAction(View v, Item item) {
        // The database is written with the negated value before item.isfave flips, so both end up
        // with the same new state, and switchFavSelector then matches the UI to it.
        DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
        item.isfave = !item.isfave;
        switchFavSelector();
    }

    public void setBookingNowText(String text) {
        bookNowText.setText(text);
    }

    public void setBookingNowText(int stringResId) {
        bookNowText.setText(stringResId);
    }

    public void setBookingNowImage(int drawableResId) {
        bookNowImage.setBackgroundResource(drawableResId);
    }

    public void hideBookNow() {
        bookNowContainer.setVisibility(View.GONE);
    }

    public void hideShowMap() {
        showMapContainer.setVisibility(View.GONE);
    }

    public void setFavListener(View.OnClickListener listener) {
        // The container and the image share the same listener, so a tap on either control runs the
        // action once.
        favContainer.setOnClickListener(listener);
        favImage.setOnClickListener(listener);
    }

    public void setBookNowListener(View.OnClickListener listener) {
        bookNowContainer.setOnClickListener(listener);
        bookNowImage.setOnClickListener(listener);
    }

    public void setShowMapListener(View.OnClickListener listener) {
        showMapContainer.setOnClickListener(listener);
        showMapImage.setOnClickListener(listener);
    }

    public static class Builder {
        private static final String TAG = Builder.class.getSimpleName();

        /**
         * build calls initAllView before returning, so callers get a presenter whose view fields
         * are ready for stylizeFromItemData.
         */
        public static ItemInfoGateOverlayPresenter build(@NonNull Activity activity, @NonNull View mainView) {
            M2ALog.d(TAG, "build");
            ItemInfoGateOverlayPresenter itemInfoGateOverlayPresenter = new ItemInfoGateOverlayPresenter(activity, mainView);
            itemInfoGateOverlayPresenter.initAllView();

            return itemInfoGateOverlayPresenter;
        }
    }
}
