/*
 * Checks queries on the stored guide. Before each test, a full ConfigurationProcess run fills the
 * database on a blank activity. The tests read the DataAdapter singleton for the root list, home
 * style, search, favourites, raw parent-key queries and RSS lists. A keys helper turns each item
 * list into its keys, so results are compared as one string.
 */
package com.fenlara.lib.storage.database;

import android.support.v4.app.FragmentActivity;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.tasks.ConfigurationProcess;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataAdapterTest {
    /**
     * Set only after the configuration run has completed.
     */
    private DataAdapter data;
    /**
     * Written by the completion callback and polled by idleUntil, so the tests start only on a
     * filled database.
     */
    private boolean completed;

    @Before
    public void storeTheGuide() throws Exception {
        freshApp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The progress delegate needs the views of the configuration_progress layout, so that
        // layout is set on a plain FragmentActivity.
        activity.setContentView(R.layout.configuration_progress);
        new ConfigurationProcess(activity,
                new ConfigurationProgressUpdateDelegate(activity, activity.findViewById(android.R.id.content)),
                () -> completed = true).execute();
        idleUntil(() -> completed);
        data = DataAdapter.getInstance(activity);
    }

    /**
     * Keeps the list's iteration order, which the assertions depend on.
     */
    private static List<String> keys(BaseItemList list) {
        List<String> keys = new ArrayList<>();
        for (BaseItem item : list) {
            keys.add(item.key);
        }
        return keys;
    }

    @Test
    public void listsSearchAndFavouritesComeFromTheStoredGuide() {
        // The root category's children come back in stored order. The home style stored with the
        // guide is "list".
        assertEquals("[sights, events, stories, website, news, tour, hotels, gallery, single]",
                keys(data.getList(data.getCategory("root"))).toString());
        assertEquals("list", data.getHomeStyle());

        // A search for "forum" finds only that item.
        assertEquals("[forum]", keys(data.searchForSearchActivity("forum")).toString());

        assertFalse(data.getItem("museum").isfave);
        // Marking an item as favourite updates both the favourites list and the item's own isfave
        // flag.
        data.setFave("museum", true);
        assertEquals("[museum]", keys(data.getFaves()).toString());
        assertTrue(data.getItem("museum").isfave);
    }

    @Test
    public void parentKeysMatchAsWholeKeys() {
        // The raw query is a full-text MATCH on parentkey with each key quoted. Only children of
        // "events" and "stories" come back.
        BaseItemList children = data.getListByQuery(" ( l.parentkey MATCH '\"events\" OR \"stories\"')");
        assertEquals("[festival, wolf, market]", keys(children).toString());
        // The argument joins two keys with "','", and the titles come back in that order.
        assertEquals("[Events, Stories]", data.getCategoryTitleList("events','stories").toString());
    }

    @Test
    public void aFeedThatCannotBeFetchedMarksTheListAsFailed() {
        Category broken = new Category();
        broken.key = "nofeed";
        broken.type = BaseItem.TYPE_RSSLIST;
        broken.rss = "http://localhost:8089/rss/missing.xml";

        // The feed URL does not exist on the server. Instead of throwing, the call returns a list
        // marked with error.
        BaseItemList list = data.getRssList(broken);

        assertTrue(list.error);
        assertEquals(0, list.size());
        // A feed that can be fetched, such as the one of "news", returns a list without the error
        // mark.
        assertFalse(data.getRssList(data.getCategory("news")).error);
    }
}
