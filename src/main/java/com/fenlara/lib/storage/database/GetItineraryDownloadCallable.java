/*
 * Runs on a worker thread: downloads the KML with OkHttp, parses it with parseKml, and inserts
 * each itinerary through DbAdapter into the database handle the caller owns. The progress counter
 * advances once per call, whether the route was stored, the server answered with an error status,
 * or the download or parse failed.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fetches a category's KML route and stores each placemark's line as an itinerary of the
 * category, with the line's colour and width.
 */
public class GetItineraryDownloadCallable implements Callable<Void> {
    private static final String TAG = GetItineraryDownloadCallable.class.getName();

    private final String kmlUrl;
    private final String categoryKey;
    private final SQLiteDatabase db;
    private final ConfigurationProgressUpdateDelegate progressManager;

    public GetItineraryDownloadCallable(String kmlUrl, String categoryKey, SQLiteDatabase db,
                                        ConfigurationProgressUpdateDelegate progressManager) {
        this.kmlUrl = kmlUrl;
        this.categoryKey = categoryKey;
        this.db = db;
        this.progressManager = progressManager;
    }

    @Override
    public Void call() {
        try {
            // execute is synchronous and blocks this worker thread until the response headers
            // arrive.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(kmlUrl).build()).execute();
            if (response.isSuccessful()) {
                // On a non-success status nothing is parsed or stored.
                for (Itinerary itinerary : parseKml(response.body().byteStream())) {
                    // KML carries no category, so every route from this file is tied to the
                    // caller's category before insertion.
                    itinerary.categoryKey = categoryKey;
                    DbAdapter.insertItinerary(db, itinerary);
                }
            }
            // The body is closed after both success and error statuses, releasing the connection.
            response.body().close();
        } catch (IOException | XmlPullParserException e) {
            M2ALog.e(TAG, String.format("Itinerary %s not stored: %s", kmlUrl, e.getMessage()));
        }
        // Outside the try, so a failed route still counts toward progress.
        progressManager.incrementProgressFromThread();
        return null;
    }

    /**
     * One itinerary per Placemark holding a LineString; KML's aabbggrr colour becomes aarrggbb.
     */
    static List<Itinerary> parseKml(InputStream kml) throws XmlPullParserException, IOException {
        List<Itinerary> itineraries = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(kml, null);
        Itinerary current = null;
        // The first event is START_DOCUMENT, which matches no branch.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Tags outside a Placemark are ignored because current is null there. A nested
                // Style's color and width inside the Placemark are still picked up.
                if ("Placemark".equals(tag)) {
                    current = new Itinerary();
                } else if (current != null && "name".equals(tag)) {
                    current.name = parser.nextText().trim();
                } else if (current != null && "color".equals(tag)) {
                    String abgr = parser.nextText().trim();
                    // Swaps the blue and red pairs and keeps alpha: "ff0000ff" becomes "ff" + "ff"
                    // + "00" + "00" = "ffff0000", opaque red.
                    current.color = abgr.substring(0, 2) + abgr.substring(6, 8) + abgr.substring(4, 6) + abgr.substring(2, 4);
                } else if (current != null && "width".equals(tag)) {
                    current.thickness = Float.parseFloat(parser.nextText().trim());
                } else if (current != null && "coordinates".equals(tag)) {
                    // Tuples are separated by whitespace and each is lon,lat with an optional
                    // altitude, which is ignored.
                    for (String tuple : parser.nextText().trim().split("\\s+")) {
                        String[] lonLat = tuple.split(",");
                        // Coord takes latitude first: "12.5,41.9,0" becomes Coord(41.9, 12.5).
                        current.getPointList().add(new Coord(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "Placemark".equals(parser.getName())) {
                // A placemark without coordinates is dropped, and current is reset so tags before
                // the next Placemark are ignored.
                if (current != null && !current.getPointList().isEmpty()) {
                    itineraries.add(current);
                }
                current = null;
            }
        }
        return itineraries;
    }
}
