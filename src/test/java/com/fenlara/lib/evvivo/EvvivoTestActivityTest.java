/*
 * Drives the AR test screen. Its button first opens the system permission request, and once the
 * permissions are allowed it starts the AR activity. The test builds that activity from the
 * captured intent, finishes the world page load on its ArchitectView, and checks that the
 * evaluated script loads the sample POIs.
 */
package com.fenlara.lib.evvivo;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evvivo.architect.ArchitectView;
import com.fenlara.lib.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenlara.lib.GuideTestSupport.allowRequestedPermissions;
import static com.fenlara.lib.GuideTestSupport.arDevice;
import static com.fenlara.lib.GuideTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR test screen. */
@RunWith(RobolectricTestRunner.class)
public class EvvivoTestActivityTest {

    @Test
    public void itsButtonOpensTheArViewWithTheSamplePois() throws Exception {
        freshApp();
        arDevice();
        EvvivoTestActivity test = Robolectric.buildActivity(EvvivoTestActivity.class).setup().get();
        test.findViewById(R.id.button).performClick();
        // the permissions are asked for first
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(test).getNextStartedActivity().getAction());
        // Only after the pending request is answered is the next started activity the AR one.
        allowRequestedPermissions(test);
        Intent arIntent = shadowOf(test).getNextStartedActivity();
        assertEquals(EvvivoMainActivity.class.getName(), arIntent.getComponent().getClassName());

        EvvivoMainActivity ar = Robolectric.buildActivity(EvvivoMainActivity.class, arIntent).setup().get();
        ArchitectView world = ar.findViewById(R.id.architectView);
        // Finishing the load of whatever URL the view last loaded makes it evaluate the POI
        // script.
        shadowOf(world).getWebViewClient().onPageFinished(world, shadowOf(world).getLastLoadedUrl());
        String script = shadowOf(world).getLastEvaluatedJavascript();
        // The text from the first '[' to the last ']' is parsed as a JSON array and its length
        // counted.
        assertTrue(script, script.startsWith("World.loadPoisFromJsonData([") && script.contains("\"title\": \"POI#1\""));
        // the three sample POIs as a JSON array, no empty entry after them
        assertEquals(3, new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1)).length());
    }
}
