/*
 * Checks the item page's action area. The favourite toggle is written to the DataAdapter at once
 * and read back when the item opens again. The main button turns into "Book now" or "Call"
 * depending on whether the item has a booking link or only a telephone. The test moves through the
 * drawer and rows with the GuideTestSupport helpers and uses onBackPressed to reopen the same
 * item.
 */
package com.fenlara.lib.presenters;

import android.content.Intent;
import android.view.View;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.storage.database.DataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoGateOverlayPresenterTest {

    /**
     * The favourite toggle is saved and read back when the item opens again; a booking link beats
     * the telephone ("forum" has both), a telephone alone makes the button a call ("hotelsun").
     */
    @Test
    public void favouriteAndBookOrCall() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        openFromDrawer(activity, "Sights");
        View forum = tapRow(activity, "Old Forum").getView();
        // "forum" has both a booking link and a telephone. The button offers booking, and the
        // separate telephone icon stays visible.
        assertTrue(texts(forum).contains("Book now"));
        assertEquals(View.VISIBLE, forum.findViewById(R.id.telephone_icon).getVisibility());
        forum.findViewById(R.id.fav_container).performClick();
        // The click is saved to storage at once, with no further step.
        assertTrue(DataAdapter.getInstance(activity).getItem("forum").isfave);

        // Going back and tapping the row again rebuilds the page, so its label has to come from
        // the saved flag.
        activity.onBackPressed();
        forum = tapRow(activity, "Old Forum").getView();
        assertEquals("[Remove from favourites]", texts(forum.findViewById(R.id.fav_container)).toString());
        forum.findViewById(R.id.fav_container).performClick();
        assertFalse(DataAdapter.getInstance(activity).getItem("forum").isfave);
        // A second click clears the flag and updates the label in place, without reopening the
        // item.
        assertEquals("[Add to favourites]", texts(forum.findViewById(R.id.fav_container)).toString());

        openFromDrawer(activity, "Home");
        tapRow(activity, "Hotels");
        View hotel = tapRow(activity, "Hotel Sun").getView();
        // "Hotel Sun" has only a telephone, so the main button becomes "Call". The telephone icon
        // is hidden, since it would repeat the button.
        assertEquals("[Call]", texts(hotel.findViewById(R.id.booknow_container)).toString());
        assertEquals(View.GONE, hotel.findViewById(R.id.telephone_icon).getVisibility());
        hotel.findViewById(R.id.booknow_container).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Action and data are compared as one string. The button opens the dialer (ACTION_DIAL)
        // with the number, and does not place the call.
        assertEquals(Intent.ACTION_DIAL + " tel:+39 06 0000101", dial.getAction() + " " + dial.getDataString());
    }
}
