/*
 * Checks that UpdateCheckTask reports an update only when the server's latest build is above the
 * installed versionCode. The test runs the task twice on the same app: first with the manifest's
 * versionCode, then with the package manager's record raised to the server's build. Each time it
 * reads which callback fired through a helper that waits until one has.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {

    /** The server's summary.json has latestBuild 306629348; the manifest's versionCode is 306629347. */
    @Test
    public void onlyABuildAboveTheInstalledOneIsAnUpdate() throws Exception {
        freshApp();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("update", check(app));
        // Robolectric's shadow package manager returns its own mutable PackageInfo, so editing it
        // changes what the app reads as the installed version without reinstalling anything.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With the installed build now equal to the server's, an equal build must count as no
        // update.
        installed.versionCode = 306629348;
        assertEquals("no update", check(app));
    }

    private static String check(Context app) throws Exception {
        // A one-element array lets the anonymous subclass's callbacks store a result that this
        // method can read; null means neither callback has run yet.
        String[] result = {null};
        new UpdateCheckTask<Context>(app) {
            @Override
            protected void onNoUpdate() {
                result[0] = "no update";
            }

            @Override
            protected void onUpdate() {
                result[0] = "update";
            }
        }.execute();
        idleUntil(() -> result[0] != null);
        return result[0];
    }
}
