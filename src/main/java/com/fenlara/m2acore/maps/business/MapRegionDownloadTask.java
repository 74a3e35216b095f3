package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMMapBounds;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the map tiles of a region, at every zoom from 0 up to a maximum zoom, numbered as
 * slippy-map tiles z/x/y. Each tile comes from the tile server URL template ({z}, {x} and {y} are
 * replaced) and is stored as folder/z/x/y.png. The whole percentage done is published after each
 * tile. The result is true once every tile is stored, false when a tile fails.
 */
public class MapRegionDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = MapRegionDownloadTask.class.getName();

    private final String tileUrlTemplate;
    private final File folder;
    private final List<int[]> tiles;

    public MapRegionDownloadTask(String tileUrlTemplate, File folder, LMMapBounds bounds, int maximumZoom) {
        this.tileUrlTemplate = tileUrlTemplate;
        this.folder = folder;
        this.tiles = listTiles(bounds, maximumZoom);
    }

    /**
     * The {z, x, y} of the tiles covering the bounds, zoom by zoom from 0 to maximumZoom.
     */
    public static List<int[]> listTiles(LMMapBounds bounds, int maximumZoom) {
        List<int[]> res = new ArrayList<>();
        for (int z = 0; z <= maximumZoom; z++) {
            for (int x = tileX(bounds.getLonWest(), z); x <= tileX(bounds.getLonEast(), z); x++) {
                for (int y = tileY(bounds.getLatNorth(), z); y <= tileY(bounds.getLatSouth(), z); y++) {
                    res.add(new int[]{z, x, y});
                }
            }
        }
        return res;
    }

    /**
     * Where the tile of that zoom and number is stored in the folder.
     */
    public static File tileFile(File folder, int zoom, int x, int y) {
        return new File(folder, String.format("%s/%s/%s.png", zoom, x, y));
    }

    private static int tileX(BigDecimal longitude, int zoom) {
        return tileNumber((longitude.doubleValue() + 180) / 360, zoom);
    }

    /**
     * Web Mercator: the north edge of the world is 0, the south edge 1.
     */
    private static int tileY(BigDecimal latitude, int zoom) {
        double lat = Math.toRadians(latitude.doubleValue());
        return tileNumber((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2, zoom);
    }

    /**
     * The tile holding this fraction (0..1) of the world's side, kept inside the zoom's tiles.
     */
    private static int tileNumber(double fraction, int zoom) {
        int tilesPerSide = 1 << zoom;
        return Math.max(0, Math.min(tilesPerSide - 1, (int) Math.floor(fraction * tilesPerSide)));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        OkHttpClient client = new OkHttpClient();
        try {
            // A cancelled download stops before its next tile; its result is then not delivered.
            for (int i = 0; i < tiles.size() && !isCancelled(); i++) {
                int[] tile = tiles.get(i);
                String url = tileUrlTemplate.replace("{z}", String.valueOf(tile[0]))
                        .replace("{x}", String.valueOf(tile[1])).replace("{y}", String.valueOf(tile[2]));
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException(String.format("%s answered %s", url, response.code()));
                    }
                    File file = tileFile(folder, tile[0], tile[1], tile[2]);
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                } finally {
                    response.body().close();
                }
                publishProgress((i + 1) * 100 / tiles.size());
            }
            return true;
        } catch (IOException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }
}
