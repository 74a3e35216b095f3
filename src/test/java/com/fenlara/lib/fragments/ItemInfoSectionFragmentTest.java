/*
 * Sets a fixed GPS location and opens an event, then the sample item "Old Forum", and checks what
 * the item shows: texts, web content, audio player, map. It also checks the intents its buttons
 * start for video, navigation, phone, mail, website and booking. With activity checking on, it
 * checks the fallback toast as well. The tap helper clicks a view and returns the intent
 * Robolectric recorded. The mapIn helper finds the map fragment anywhere in the child-fragment
 * tree.
 */
package com.fenlara.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoSectionFragmentTest {

    /** Every part of the sample item "forum", and the dates of the event "festival". */
    @Test
    public void itemDetail() throws Exception {
        freshApp();
        // The last known GPS fix is set before launch, so a location is already there when the
        // item opens; the expected "627 m" distance is tied to these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8902);
        here.setLongitude(12.4922);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        NavigationMainActivity activity = launch();

        // tapRow on the home list opens Events, and the next tapRow opens the event from that
        // list.
        tapRow(activity, "Events");
        // the dates are shown in the device's time zone
        assertTrue(texts(tapRow(activity, "Summer Festival").getView()).stream()
                .anyMatch(text -> text.matches("Jul \\d+, 2027 - Jul \\d+, 2027")));

        // The event's section is now on top, so the drawer is used to reach the Sights list.
        openFromDrawer(activity, "Sights");
        final View forum = tapRow(activity, "Old Forum").getView();
        final ImageView header = forum.findViewById(R.id.thumb);
        // The header counts as loaded only when its drawable is set and its progress bar is GONE.
        idleUntil(() -> header.getDrawable() != null
                && forum.findViewById(R.id.pb_item_info_thumb_image).getVisibility() == View.GONE);
        assertTrue(texts(forum).containsAll(Arrays.asList("Old Forum", "Gallery", "627 m", "Via dei Fori 1",
                "Daily 9:00-19:00", "12 EUR, reduced 7 EUR", "Last entry one hour before closing")));
        // WebView renders nothing under Robolectric, so the check is on the HTML string last
        // passed to loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) forum.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data
                .contains("for 100% of the citizens. See room #3 for the temple models."));

        // the audio guide plays the track the first run cached from the content server
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AssetHelper.getInstance(activity)
                .getAudioFileFromUrl("http://localhost:8089/audio/guide_track.wav").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        // ShadowMediaPlayer plays the file at that path with the MediaInfo registered above: 5000
        // ms long, with a 100 ms preparation delay. The player first waits for the track title,
        // then for "Playing" after the click.
        final View player = forum.findViewById(R.id.player);
        idleUntil(() -> texts(player).contains("Audio guide: the forum"));
        forum.findViewById(R.id.audio_play).performClick();
        idleUntil(() -> texts(player).contains("Playing"));

        assertEquals("http://localhost:8089/video/forum.mp4", tap(activity, forum, R.id.video_icon).getDataString());
        // The navigation URI uses the item's own coordinates, not the faked device location.
        assertEquals("google.navigation:q=41.8925,12.4853", tap(activity, forum, R.id.drive).getDataString());
        Intent dial = tap(activity, forum, R.id.telephone_icon);
        // Action and data are joined into one string, so a single assertEquals checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+39 06 0000001", dial.getAction() + " " + dial.getDataString());
        Intent mail = tap(activity, forum, R.id.email_icon);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@forum.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("http://localhost:8089/pages/forum.html", tap(activity, forum, R.id.website_icon).getDataString());
        assertEquals("http://localhost:8089/pages/booking.html", tap(activity, forum, R.id.booknow_container).getDataString());
        // with no app for the video or the booking page, a message instead of a crash
        shadowOf(activity.getApplication()).checkActivities(true);
        forum.findViewById(R.id.video_icon).performClick();
        forum.findViewById(R.id.booknow_container).performClick();
        // Only the latest toast is read, so this confirms the message from the booking click.
        assertEquals(activity.getString(R.string.service_unavailable), ShadowToast.getTextOfLatestToast());

        forum.findViewById(R.id.showmap_container).performClick();
        // The map fragment may sit inside nested child fragments, so mapIn searches the whole
        // tree.
        idleUntil(() -> mapIn(activity.getSectionNavigator().getActiveSection().getChildFragmentManager()) != null);
        // A one-element array holds the callback's result, because the lambda can only capture an
        // effectively final variable.
        final GoogleMap[] map = new GoogleMap[1];
        mapIn(activity.getSectionNavigator().getActiveSection().getChildFragmentManager()).getMapAsync(googleMap -> map[0] = googleMap);
        idleUntil(() -> map[0] != null && map[0].getMarkers().size() == 1);
        LatLng centre = map[0].getCameraPosition().target;
        // Marker title and camera target are joined into one string; the camera is expected on the
        // item's coordinates, the same ones as in the navigation URI.
        assertEquals("Old Forum 41.8925,12.4853", map[0].getMarkers().get(0).getTitle() + " " + centre.latitude + "," + centre.longitude);
    }

    /**
     * Each call pops one recorded intent, so every tapped view must start exactly one activity.
     * Otherwise the result is null, or an intent left over from an earlier tap.
     */
    private static Intent tap(NavigationMainActivity activity, View section, int id) {
        section.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first SupportMapFragment found, or null when the tree
     * has none.
     */
    private static SupportMapFragment mapIn(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            SupportMapFragment found = fragment instanceof SupportMapFragment ? (SupportMapFragment) fragment
                    : mapIn(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
