/*
 * Checks how one media download handles failure. The first failed attempt asks for a retry and
 * leaves the progress bar alone. A second failure is counted as done, which moves the bar by one.
 * The second test starts its own loopback server that cuts a response short. It checks that the
 * partial body is not cached and that a retry is requested. Progress updates are posted to the
 * main looper, so it is idled before the bar is read.
 */
package com.fenlara.lib.storage.database;

import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetDownloadCallableTest {

    @Test
    public void aFailedDownloadIsRetriedOnceAndThenCounted() throws Exception {
        freshApp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.configuration_progress);
        ProgressBar bar = activity.findViewById(R.id.configuration_progress_bar);
        // A maximum of 2 keeps a step of one visible on the bar.
        bar.setMax(2);
        GetDownloadCallable download = new GetDownloadCallable("http://localhost:8089/img/missing.png", Media.TYPE_IMAGE, 1,
                new ConfigurationProgressUpdateDelegate(activity, activity.findViewById(android.R.id.content)),
                FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE);

        // First failure: a retry is asked for, and the bar does not move.
        assertTrue(download.call().isToReTry());
        ShadowLooper.idleMainLooper();
        assertEquals(0, bar.getProgress());

        // Second failure: no further retry, and the download counts as finished, so the bar
        // advances from 0 to 1.
        assertFalse(download.call().isToReTry());
        ShadowLooper.idleMainLooper();
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void aDownloadCutShortLeavesNothingInTheCache() throws Exception {
        freshApp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.configuration_progress);
        // Port 0 takes any free port, with a backlog of 1 on the loopback address.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a server that promises 1000 bytes and sends 10, then the connection drops
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads request lines until the blank line that ends the headers, so the
                    // response is sent only after the whole request arrives.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // The headers promise 1000 bytes but only 10 follow. Closing the socket at the
                    // end of the try block then ends the body early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("UTF-8"));
                } catch (IOException ignored) {
                    // the test fails on what is cached
                }
            }).start();
            String url = "http://localhost:" + server.getLocalPort() + "/audio/track.wav";
            // A body shorter than its Content-Length counts as a failure that asks for a retry.
            assertTrue(new GetDownloadCallable(url, Media.TYPE_AUDIO, 1,
                    new ConfigurationProgressUpdateDelegate(activity, activity.findViewById(android.R.id.content)),
                    FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO).call().isToReTry());
            // The partly written file must not be left under the URL's cache entry.
            assertFalse(AssetHelper.getInstance(activity).cacheExists(url, Media.TYPE_AUDIO));
        }
    }
}
