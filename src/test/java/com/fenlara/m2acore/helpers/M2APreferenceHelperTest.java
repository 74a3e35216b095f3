/*
 * Checks the offline-map popup flag kept by M2APreferenceHelper. Unset, it reads false; saved as
 * true, it reads true. With the global debug switch on, it reads false again even though the saved
 * value is still true.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;

import com.fenlara.m2acore.M2aGlobalConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class M2APreferenceHelperTest {

    /**
     * IS_IN_DEBUG is a static shared by every test in the process, so it is reset after each one;
     * otherwise later tests would still run in debug mode.
     */
    @After
    public void leaveDebug() {
        M2aGlobalConstants.IS_IN_DEBUG = false;
    }

    @Test
    public void offlinePopupCountsAsShownOnceSavedExceptInDebug() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(context));

        M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(context, true);
        assertTrue(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(context));

        M2aGlobalConstants.IS_IN_DEBUG = true;
        assertFalse(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(context));
    }
}
