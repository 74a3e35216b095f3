/*
 * Launches the guide from a fresh state and opens the home list's "City website" entry. It checks
 * that the entry is shown by a WebView section that loads the entry's page from the server at
 * localhost:8089. It then drives the WebChromeClient's geolocation prompt through the dialog it
 * opens.
 */
package com.fenlara.lib.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /** The home list's link item shows its page in a WebView section, which asks before it shares the location. */
    @Test
    public void webLinkItem() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        SectionFragment section = tapRow(activity, "City website");
        assertTrue(section instanceof WebViewFragment);
        final WebView webView = (WebView) section.getView().findViewById(R.id.webview);
        // The page loads after the fragment's view is built, so the main looper is idled until the
        // shadow has recorded a URL; reading it at once could give null.
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8089/pages/city.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(texts(section.getView()).contains("City website"));

        final List<String> answers = new ArrayList<>();
        // The callback turns origin, allow and retain into one string, so the dialog's answer can
        // be checked as a whole at the end.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8089/",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt names the origin that asks for the location.
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("http://localhost:8089/"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted, so the callback has been called before the
        // answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting allows the origin (true) but does not keep the grant (false).
        assertEquals("[http://localhost:8089/ true false]", answers.toString());
    }
}
