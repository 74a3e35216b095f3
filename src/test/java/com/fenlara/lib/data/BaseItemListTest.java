/*
 * Tests the item list's sort options and its ordering. One test checks which named sort styles
 * each list type offers, and that the Date label maps to the date constant. The other fills a list
 * with three entries built by the helper, checks title, date and position order, and then checks
 * how subList handles bounds past the end.
 */
package com.fenlara.lib.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseItemListTest {

    private static BaseItem entry(String title, int position, Date start) {
        BaseItem item = new BaseItem();
        item.title = title;
        item.position = position;
        item.startDate = start;
        return item;
    }

    private static String titles(BaseItemList list) {
        ArrayList<String> titles = new ArrayList<>();
        for (BaseItem item : list) {
            titles.add(item.title);
        }
        return titles.toString();
    }

    @Test
    public void sortStylesDependOnTheListType() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("[Default, Name, Distance, Date]",
                BaseItemList.getAvailableSortStyles(context, BaseItem.TYPE_EVENTLIST).keySet().toString());
        assertEquals("[Default, Name]",
                BaseItemList.getAvailableSortStyles(context, BaseItem.TYPE_RSSLIST).keySet().toString());
        assertEquals(Integer.valueOf(BaseItemList.SORT_DATE),
                BaseItemList.getAvailableSortStyles(context, BaseItem.TYPE_MIXEDLIST).get("Date"));
    }

    @Test
    public void sortsByTitleDateAndPositionAndSubListStopsAtTheEnd() {
        BaseItemList list = new BaseItemList();
        list.add(entry("banana", 2, new Date(3000)));
        list.add(entry("Apple", 1, null));
        list.add(entry("cherry", 0, new Date(1000)));

        // Title order ignores case: "Apple" comes before "banana".
        list.sort(BaseItemList.SORT_TITLE);
        assertEquals("[Apple, banana, cherry]", titles(list));
        // Date order is ascending with the undated entry last: cherry at 1000 ms, banana at 3000
        // ms, then Apple with no date.
        list.sort(BaseItemList.SORT_DATE);
        assertEquals("[cherry, banana, Apple]", titles(list));
        // Position order is ascending: cherry 0, Apple 1, banana 2.
        list.sort(BaseItemList.SORT_POSITION);
        assertEquals("[cherry, Apple, banana]", titles(list));

        // An end past the size is clamped: on three items, (2, 8) gives the last item and (3, 9)
        // gives an empty list instead of throwing.
        assertEquals("[banana]", titles(list.subList(2, 8)));
        assertEquals("[]", titles(list.subList(3, 9)));
    }
}
