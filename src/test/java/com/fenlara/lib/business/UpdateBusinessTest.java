/*
 * Starts the app from a clean state, waits for the update dialog, clicks its positive button and
 * checks that a view intent for the store page is started. The private finder looks through every
 * dialog Robolectric has recorded as shown and returns the one that is showing and contains the
 * update message, so the test can poll it until the dialog appears.
 */
package com.fenlara.lib.business;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.NavigationMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateBusinessTest {

    /** A newer build on the server shows the update dialog; its button opens the store page. */
    @Test
    public void newerBuildShowsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // The dialog is not there right after launch, so idleUntil keeps polling the finder until
        // it returns one.
        idleUntil(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] store = {null};
        // A one-element array holds the intent because a lambda can only capture effectively final
        // locals; the condition both stores the next started activity and tests it.
        idleUntil(() -> (store[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, store[0].getAction());
        assertEquals("market://details?id=com.fenlara.lib", store[0].getDataString());
    }

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching on the message text rather than taking the latest dialog skips any other
            // dialog on screen, and the isShowing check skips recorded dialogs that are no longer
            // showing.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("A new version of the guide is available.")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
