/*
 * Runs ConfigurationProcess, which parses the guide, stores it in the DataAdapter, downloads its
 * media from localhost:8089 and reports progress through a ConfigurationProgressUpdateDelegate.
 * setUp gives each test a fresh app and a blank activity with the progress layout.
 * startConfiguration begins a run, and runConfiguration also waits for the completion callback.
 * The tests cover a first and a second run, skipping, an unanswered alert, a run without an
 * activity, and a guide whose language does not match.
 */
package com.fenlara.lib.tasks;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.parsers.FixedXMLParse;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationProcessTest {
    /**
     * Base URL of the server; media URLs are built by appending their paths.
     */
    private static final String SERVER = "http://localhost:8089/";
    /**
     * Three photo and thumbnail pairs. Each test that uses them checks their cache entries one by
     * one.
     */
    private static final List<String> BIG_IMAGES = Arrays.asList("img/photo_1.png", "img/thumb_1.png",
            "img/photo_2.png", "img/thumb_2.png", "img/photo_3.png", "img/thumb_3.png");

    private FragmentActivity activity;
    private View progressView;
    /**
     * Set by the completion callback. startConfiguration clears it, so each run is awaited on its
     * own.
     */
    private boolean completed;

    @Before
    public void setUp() throws Exception {
        freshApp();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.configuration_progress);
        progressView = activity.findViewById(android.R.id.content);
    }

    /**
     * Starts a run without waiting, so a test can act while it is still going.
     */
    private void startConfiguration() {
        completed = false;
        new ConfigurationProcess(activity, new ConfigurationProgressUpdateDelegate(activity, progressView),
                new ConfigurationProcess.ConfigurationProcessCompleteCallback() {
                    @Override
                    public void configurationIsCompletedCallback() {
                        completed = true;
                    }
                }).execute();
    }

    private void runConfiguration() throws Exception {
        startConfiguration();
        idleUntil(() -> completed);
    }

    private String progressText() {
        return ((TextView) activity.findViewById(R.id.configuration_progress_text)).getText().toString();
    }

    @Test
    public void firstRunStoresTheGuideDownloadsItsFilesAndShowsTheSteps() throws Exception {
        runConfiguration();
        DataAdapter data = DataAdapter.getInstance(activity);

        Item forum = data.getItem("forum");
        assertEquals("Sights", forum.categoryTitle);
        // The description keeps the "#" character from the guide data.
        assertTrue(forum.description.contains("room #3"));
        List<Media> images = data.getMedia("forum", Media.TYPE_IMAGE);
        assertEquals("The forum at dawn", images.get(0).caption);
        // The item's three images come back with their captions; the first is checked.
        assertEquals(3, images.size());

        List<Itinerary> tour = data.getItinerariesOfCategory("tour");
        assertEquals(1, tour.size());
        // The one itinerary of "tour" has four points and its colour as stored, "ffff0000".
        assertEquals(4, tour.get(0).getPointList().size());
        assertEquals("ffff0000", tour.get(0).color);
        Category news = data.getCategory("news");
        // The news list is read from its RSS feed, first entry first.
        assertEquals("Museum night on Saturday", data.getList(news).get(0).title);

        AssetHelper assets = AssetHelper.getInstance(activity);
        assertTrue(assets.cacheExists(SERVER + "audio/guide_track.wav", Media.TYPE_AUDIO));
        assertTrue(assets.cacheExists(SERVER + "img/icon_sights.png", Media.TYPE_IMAGE));
        // The image path is the assertion message, so a failure names the missing file.
        for (String image : BIG_IMAGES) {
            assertTrue(image, assets.cacheExists(SERVER + image, Media.TYPE_IMAGE));
        }

        ProgressBar bar = activity.findViewById(R.id.configuration_progress_bar);
        // A finished run leaves the bar at its maximum, showing the fourth step's text.
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(activity.getString(R.string.progress_fourth_step), progressText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.configuration_skip_button).getVisibility());
        // A dialog was shown during the run.
        assertNotNull(ShadowDialog.getLatestDialog());
        // The content language is set when the run finishes.
        assertEquals("en", data.getContentLanguage());
    }

    @Test
    public void aSecondRunLeavesTheStoredGuideAlone() throws Exception {
        runConfiguration();
        DataAdapter.getInstance(activity).setFave("museum", true);
        // A fresh layout makes the progress text start empty, so what it shows after the second
        // run comes only from that run.
        activity.setContentView(R.layout.configuration_progress);
        progressView = activity.findViewById(android.R.id.content);

        runConfiguration();

        // The second run shows no step text. Only one "Old Forum" is found, so nothing was stored
        // twice, and the favourite set after the first run is still there.
        assertEquals("", progressText());
        assertEquals(1, DataAdapter.getInstance(activity).searchForSearchActivity("Old Forum").size());
        assertEquals("museum", DataAdapter.getInstance(activity).getFaves().get(0).key);
    }

    @Test
    public void skipStopsTheDownloadsAndLeavesTheSetupUnfinished() throws Exception {
        // Slows each response from the server, so the skip button can be pressed while the big
        // images are still downloading.
        System.setProperty("contentServer.delayMs", "400");
        startConfiguration();
        View skip = activity.findViewById(R.id.configuration_skip_button);
        idleUntil(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        idleUntil(() -> completed);

        int cached = 0;
        for (String image : BIG_IMAGES) {
            cached += AssetHelper.getInstance(activity).cacheExists(SERVER + image, Media.TYPE_IMAGE) ? 1 : 0;
        }
        // Fewer than all six big images are cached after the skip.
        assertTrue("big images cached after skip: " + cached, cached < BIG_IMAGES.size());
        // Skipping leaves the content language unset, so the setup counts as unfinished. The items
        // were already stored before the skip.
        assertNull(DataAdapter.getInstance(activity).getContentLanguage());
        assertNotNull(DataAdapter.getInstance(activity).getItem("forum"));
    }

    @Test
    public void anUnansweredModeAlertIsCancelledWhenTheConfigurationEnds() throws Exception {
        // slowed, so that the alert shows while the big images download
        System.setProperty("contentServer.delayMs", "1000");
        startConfiguration();
        // Waits until a dialog is actually showing, then keeps it to check after the run.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        idleUntil(() -> completed);

        // The run dismisses the alert when it ends. Nothing is recorded as the user closing it.
        assertFalse(alert.isShowing());
        assertFalse(M2APreferenceHelper.isInitializationAlertClosed(activity));
    }

    @Test
    public void withItsScreenGoneTheConfigurationStillStoresTheGuide() throws Exception {
        // the screen that started it was destroyed, so the weak reference gives no activity
        new ConfigurationProcess(null, new ConfigurationProgressUpdateDelegate(activity, progressView),
                () -> completed = true).execute();
        idleUntil(() -> completed);
        assertEquals("en", DataAdapter.getInstance(activity).getContentLanguage());
    }

    @Test
    public void guideDataInAnotherLanguageIsRefused() throws Exception {
        try {
            // The bundled English guide is parsed for the target language "it". The parse has to
            // throw, and the message names the guide's language "en".
            FixedXMLParse.Builder.build("xmldata")
                    .parse(new ConfigurationProgressUpdateDelegate(activity, progressView), "it");
            fail("the English guide was accepted for an Italian database");
        } catch (DbGenerator.UnsupportedLanguageException expected) {
            assertTrue(expected.getMessage().contains("en"));
        }
    }
}
