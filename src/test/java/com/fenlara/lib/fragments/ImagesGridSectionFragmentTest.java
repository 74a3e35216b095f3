/*
 * Drives the app from a fresh start through the drawer to the "Old Forum" item, opens its image
 * grid and taps the second image. It then checks the viewer intent that tap records and builds the
 * viewer activity from that intent. The waits use GuideTestSupport's idleUntil, because images
 * load in the background.
 */
package com.fenlara.lib.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.ImageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesGridSectionFragmentTest {

    /** The gallery button opens the grid of the item's images; a tapped image opens the viewer at that image. */
    @Test
    public void galleryAndViewer() throws Exception {
        freshApp();
        final NavigationMainActivity activity = launch();
        openFromDrawer(activity, "Sights");
        // tapRow gives the item's section, and its slideshow button should make the grid the
        // active section.
        tapRow(activity, "Old Forum").getView().findViewById(R.id.slideshow).performClick();
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof ImagesGridSectionFragment);
        final GridView grid = (GridView) activity.getSectionNavigator().getActiveSection().getView().findViewById(R.id.grid);
        // Waits until all three thumbnails exist and the last one has a drawable, so the grid is
        // fully bound before a cell is clicked.
        idleUntil(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        grid.getChildAt(1).performClick();

        // Robolectric only records the started intent and does not run it, so the viewer is built
        // by hand from that intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("com.fenlara.extra.galleryposition", -1));
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        final ViewPager pager = viewer.findViewById(R.id.image_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("The temple columns", ((TextView) viewer.findViewById(R.id.image_caption)).getText().toString());
        // The pager may also hold pages next to the current one. The page whose left edge equals
        // the pager's scrollX is the one on screen, and the wait ends when its image is decoded.
        idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX() && ((ImageView) page).getDrawable() != null) {
                    return true;
                }
            }
            return false;
        });
    }
}
