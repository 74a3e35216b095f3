/*
 * Drives the offline-map section through the app's drawer from start to finish. It covers the
 * download prompt that opens by itself, the mobile-network confirmation and a download stopped
 * from its progress dialog. It then runs a full download, counts the tiles on disk and checks that
 * the map's tile overlay serves them. Dialogs are matched by the text of their message view, and
 * every wait goes through idleUntil. Last, the section is opened again to check that the stored
 * state hides both the download button and the download dialog.
 */
package it.lastminute.offlinemaps.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.fragments.SectionFragment;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapFragmentTest {

    /** The download dialog, the Wi-Fi check, a stopped download, then the whole region. */
    @Test
    public void offlineMapDownloadsItsRegion() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment section = openFromDrawer(activity, "Offline map");
        View downloadButton = section.getView().findViewById(R.id.bt_download_region);
        File region = new File(activity.getFilesDir(), "offline_map");

        // The download dialog opens by itself; off Wi-Fi (Robolectric's network) the user is asked.
        tap(awaitDialog("Download the map of this area to use it without a connection?"), DialogInterface.BUTTON_POSITIVE);
        // Set before confirming, so each tile takes 100 ms; this leaves time to see progress and
        // press stop in the middle of the download. It is cleared before the second run.
        System.setProperty("contentServer.delayMs", "100");
        tap(awaitDialog("You are not on Wi-Fi. Download the map over the mobile network?"), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) awaitDialog("Downloading the map of this area…");
        assertEquals(View.GONE, downloadButton.getVisibility());
        // A nonzero progress means at least one percentage has been published before the negative
        // button stops the download.
        idleUntil(() -> progress.getProgress() > 0);
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !progress.isShowing());
        // Stopped, it fetches at most the tile on its way (100 ms per tile here).
        int stored = tiles(region);
        // Idling for a second, time for about ten more delayed tiles, would let a download that
        // ignored the stop write well past the one-tile allowance checked below.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(tiles(region) <= stored + 1);
        // A stopped download leaves the downloaded flag unset and shows the download button again.
        assertFalse(M2APreferenceHelper.isOfflineMapDownloaded(activity));
        assertEquals(View.VISIBLE, downloadButton.getVisibility());

        System.clearProperty("contentServer.delayMs");
        downloadButton.performClick();
        tap(awaitDialog("Download the map of this area to use it without a connection?"), DialogInterface.BUTTON_POSITIVE);
        tap(awaitDialog("You are not on Wi-Fi. Download the map over the mobile network?"), DialogInterface.BUTTON_POSITIVE);
        // Without the delay, the second download runs to the end; its dialog closing at 100
        // percent marks completion.
        ProgressDialog second = (ProgressDialog) awaitDialog("Downloading the map of this area…");
        idleUntil(() -> !second.isShowing());
        assertEquals(100, second.getProgress());
        assertTrue(M2APreferenceHelper.isOfflineMapDownloaded(activity));
        // zooms 0..14 over the sample's old town
        assertEquals(27, tiles(region));
        // Tile x 8759, y 6087 at zoom 14 is one of the deepest tiles of the region, stored as
        // zoom/x/y.png under the offline_map folder.
        assertTrue(new File(region, "14/8759/6087.png").isFile());
        assertEquals(View.GONE, downloadButton.getVisibility());

        // The map shows the region's stored tiles, and none outside it; opened again, it offers no download.
        GoogleMap map = mapOf(section);
        LatLng target = map.getCameraPosition().target;
        // The camera target is checked against a small latitude/longitude box around the region
        // rather than an exact point.
        assertTrue(target.latitude > 41.893 && target.latitude < 41.903 && target.longitude > 12.468 && target.longitude < 12.486);
        assertEquals(1, map.getTileOverlays().size());
        TileProvider tiles = map.getTileOverlays().get(0).getTileProvider();
        // For a tile inside the region, the overlay's provider returns the stored file's bytes;
        // tile 0,0 at zoom 14 lies far outside it and gets NO_TILE.
        assertArrayEquals(Files.readAllBytes(new File(region, "14/8759/6087.png").toPath()), tiles.getTile(8759, 6087, 14).data);
        assertSame(TileProvider.NO_TILE, tiles.getTile(0, 0, 14));
        openFromDrawer(activity, "Map");
        // Switching to the Map section and back yields a new SectionFragment. Waiting for its
        // "map" child makes sure its view is built before the button, dialog and overlay are
        // checked.
        SectionFragment again = openFromDrawer(activity, "Offline map");
        idleUntil(() -> again.getChildFragmentManager().findFragmentByTag("map") != null);
        assertEquals(View.GONE, again.getView().findViewById(R.id.bt_download_region).getVisibility());
        assertNull(again.getChildFragmentManager().findFragmentByTag("OfflineDialogDownload"));
        assertEquals(1, mapOf(again).getTileOverlays().size());
    }

    private static GoogleMap mapOf(SectionFragment section) throws Exception {
        // The map sits three fragments deep: the section's "map" child holds fl_offline_map, whose
        // own child manager holds the SupportMapFragment at mapview.
        Fragment onlineMap = section.getChildFragmentManager().findFragmentByTag("map").getChildFragmentManager().findFragmentById(R.id.fl_offline_map);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) onlineMap.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * Waits until the latest dialog is showing and its message view has exactly the given text, so
     * an earlier or different dialog is not taken for it.
     */
    private static Dialog awaitDialog(String message) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /**
     * Counts regular files in the whole folder tree, descending into subdirectories, so the zoom
     * and x directories themselves are not counted; the folder must exist.
     */
    private static int tiles(File folder) {
        int count = 0;
        for (File file : folder.listFiles()) {
            count += file.isDirectory() ? tiles(file) : 1;
        }
        return count;
    }
}
