package com.fenlara.lib;

import android.os.Looper;

import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the content server on this machine, a database adapter opened on the
 * test's own application, and waiting for the app's background work.
 */
public final class GuideTestSupport {

    private GuideTestSupport() {
    }

    /**
     * Starts the content server once and drops the database adapter and media cache that a
     * previous test opened in its own application's folders.
     */
    public static void freshApp() throws Exception {
        ContentServer.start();
        System.clearProperty("contentServer.delayMs");
        DataAdapter.getInstance(M2aApp.getInstance(), true);
        Field assetHelper = AssetHelper.class.getDeclaredField("helper");
        assetHelper.setAccessible(true);
        assetHelper.set(null, null);
    }

    /** Runs the main looper's tasks one at a time until the condition holds; fails after 20 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            if (mainLooper.isIdle()) {
                Thread.sleep(10);
            } else {
                mainLooper.runOneTask();
            }
        }
    }
}
