/*
 * Exercises MapRegionDownloadTask in two ways. The static listTiles turns a region's bounds and a
 * maximum zoom into z/x/y triples. The task itself fetches those tiles into a folder, publishing
 * whole percentages and a Boolean result. Regions are built from a JSON style, with corners given
 * as strings, through LMMapStyle's builder.
 */
package com.fenlara.m2acore.maps.business;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.maps.models.LMMapBounds;
import com.fenlara.m2acore.maps.models.LMMapStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapRegionDownloadTaskTest {

    /** Slippy-map z/x/y tiles of a style's region, zoom by zoom from 0 up to the maximum zoom. */
    @Test
    public void tilesOfARegionUpToItsMaximumZoom() {
        // the whole Web Mercator world: 1 + 4 + 16
        assertEquals(21, MapRegionDownloadTask.listTiles(region("85.05", "-180", "-85.05", "179.99"), 2).size());
        // around the point 0,0: 1 + 4 + 4
        assertEquals(9, MapRegionDownloadTask.listTiles(region("10", "-10", "-10", "10"), 2).size());
        // Latitudes -10..10 and longitudes 10..20: at zoom 1 the world is 2×2, and this area lies
        // in column x=1 across rows y=0 and y=1. That gives 1 + 2 = 3 triples, in the order zoom,
        // then x, then y.
        List<int[]> tiles = MapRegionDownloadTask.listTiles(region("10", "10", "-10", "20"), 1);
        assertEquals(3, tiles.size());
        assertArrayEquals(new int[]{0, 0, 0}, tiles.get(0));
        assertArrayEquals(new int[]{1, 1, 0}, tiles.get(1));
        assertArrayEquals(new int[]{1, 1, 1}, tiles.get(2));
    }

    /** The whole percentage after each tile; a tile the server lacks fails the download. */
    @Test
    public void downloadPublishesItsPercentageAndFailsOnAMissingTile() throws Exception {
        freshApp();
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "region");
        List<Integer> percentages = new ArrayList<>();
        assertTrue(download(context.getString(R.string.offline_map_tiles_url), folder, percentages));
        // Three tiles give 1*100/3=33, 2*100/3=66 and 3*100/3=100; the 66 shows the percentage is
        // truncated, not rounded.
        assertEquals(Arrays.asList(33, 66, 100), percentages);
        assertTrue(new File(folder, "1/1/1.png").isFile());

        percentages.clear();
        // Same region against a path the server holds no tiles for: no tile succeeds, so no
        // percentage is published and the result is false.
        assertFalse(download("http://localhost:8089/none/{z}/{x}/{y}.png", new File(context.getFilesDir(), "none"), percentages));
        assertTrue(percentages.isEmpty());
    }

    private static boolean download(String tileUrl, File folder, List<Integer> percentages) throws Exception {
        Boolean[] result = new Boolean[1];
        // Runs on AsyncTask's thread pool. The overridden onProgressUpdate and onPostExecute
        // record each published percentage and the final Boolean, and the caller waits for that
        // Boolean through idleUntil.
        new MapRegionDownloadTask(tileUrl, folder, region("10", "10", "-10", "20"), 1) {
            @Override
            protected void onProgressUpdate(Integer... percentage) {
                percentages.add(percentage[0]);
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                result[0] = downloaded;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * Coordinates are strings because they are formatted straight into the style's corner fields:
     * north/west is the left-top corner and south/east the right-bottom one. Only the style's
     * region bounds are returned.
     */
    private static LMMapBounds region(String north, String west, String south, String east) {
        return LMMapStyle.Builder.build(String.format("{\"leftTopCornerLatitude\": \"%s\", \"leftTopCornerLongitude\": \"%s\","
                + " \"rightBottomCornerLatitude\": \"%s\", \"rightBottomCornerLongitude\": \"%s\"}", north, west, south, east)).getRegionBounds();
    }
}
