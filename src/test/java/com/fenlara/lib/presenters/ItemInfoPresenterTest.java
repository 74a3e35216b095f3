/*
 * Checks how an item page's header reacts to how many images the item has. With none, the header
 * image and gallery button are hidden. With one, a tap opens ImageDetailActivity for that item.
 * With several, a tap opens an images grid section. The items are opened one after another from
 * the "Sights" list, with onBackPressed between them.
 */
package com.fenlara.lib.presenters;

import android.content.Intent;
import android.view.View;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.fragments.ImagesGridSectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoPresenterTest {

    /**
     * An item without images has no header image and no gallery button ("fountain"); the header of
     * an item with one image opens the viewer ("museum"), with several the grid ("forum").
     */
    @Test
    public void headerImages() throws Exception {
        freshApp();
        final NavigationMainActivity activity = launch();
        openFromDrawer(activity, "Sights");
        View fountain = tapRow(activity, "Great Fountain").getView();
        // "Great Fountain" has no images, so both the header thumb and the gallery button
        // container are GONE.
        assertEquals(View.GONE, fountain.findViewById(R.id.thumb).getVisibility());
        assertEquals(View.GONE, fountain.findViewById(R.id.button_container).getVisibility());

        activity.onBackPressed();
        View museum = tapRow(activity, "City Museum").getView();
        // With a single image there is nothing to cycle through, so the slideshow view stays GONE.
        assertEquals(View.GONE, museum.findViewById(R.id.slideshow).getVisibility());
        museum.findViewById(R.id.thumb).performClick();
        // The viewer is started as an activity, which the shadow records for inspection.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the whole item as a serializable extra, and the test checks it by
        // its key.
        assertEquals("museum", ((BaseItem) viewer.getSerializableExtra("com.fenlara.extra.galleryitem")).key);

        activity.onBackPressed();
        // "Old Forum" has several images, so its header opens a section inside the activity rather
        // than a new activity. The test waits until that section is the active one.
        tapRow(activity, "Old Forum").getView().findViewById(R.id.thumb).performClick();
        idleUntil(() -> activity.getSectionNavigator().getActiveSection() instanceof ImagesGridSectionFragment);
    }
}
