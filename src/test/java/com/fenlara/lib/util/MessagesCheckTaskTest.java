/*
 * Checks the task that fetches messages from messages_url. The first test goes through the
 * activity: the drawer's Messages icon and the "newMessages" flag change at start, the inbox shows
 * the messages as unread, and leaving the inbox marks them read and clears the flag. The second
 * test runs the task directly on a seeded database, to show that only messages newer than the
 * newest stored one are inserted. The check helper runs the task and waits for its callback; rows
 * reads each inbox row's title and read state.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.GuideTestSupport.drawerEntry;
import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesCheckTaskTest {

    /** New messages at start change the drawer's icon; the inbox lists them; leaving marks them read. */
    @Test
    public void messagesCheckedAtStartAreListedAndReadOnLeaving() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        // The "newMessages" flag the task sets and the inbox clears is kept in this preferences
        // file.
        SharedPreferences flag = activity.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
        MenuItem entry = drawerEntry(activity, "Messages");
        // The check at launch finishes asynchronously. The test waits for the drawer entry to
        // switch to the new-message icon, and then the flag is set.
        idleUntil(() -> shadowOf(entry.getIcon()).getCreatedFromResId() == R.drawable.btn_message_new);
        assertTrue(flag.getBoolean("newMessages", false));

        ListView inbox = (ListView) openFromDrawer(activity, "Messages").getView().findViewById(R.id.messagesListView);
        idleUntil(() -> inbox.getAdapter() != null);
        // All three fetched messages are listed as unread, in the order the inbox shows them.
        assertEquals(Arrays.asList("unread: New itinerary: a walk along the river, now in the Tours section.",
                "unread: The old town is closed to traffic this weekend for the spring market.",
                "unread: Welcome to the city guide: the museums are free on the first Sunday of the month."), rows(inbox));

        openFromDrawer(activity, "Home");
        // Leaving the inbox clears the flag, then restores the plain icon and marks every stored
        // message read.
        idleUntil(() -> !flag.getBoolean("newMessages", true));
        idleUntil(() -> shadowOf(entry.getIcon()).getCreatedFromResId() == R.drawable.btn_message);
        for (Message message : DataAdapter.getInstance(activity).getAllMessages()) {
            assertTrue(message.isRead());
        }
        ListView again = (ListView) openFromDrawer(activity, "Messages").getView().findViewById(R.id.messagesListView);
        idleUntil(() -> again.getAdapter() != null);
        // Reopening the inbox builds a new adapter, so the first row's read state comes from
        // storage.
        assertEquals("read: New itinerary: a walk along the river, now in the Tours section.", rows(again).get(0));
    }

    @Test
    public void onlyMessagesNewerThanTheLastStoredOneAreStored() throws Exception {
        freshApp();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences flag = app.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
        DataAdapter data = DataAdapter.getInstance(app);
        // A read message is seeded first, so it is the newest stored date that incoming messages
        // are compared against.
        data.insertMessage(new Message("Seen before", "2024-05-10T08:30:00Z", true));

        check(app);
        List<Message> stored = data.getAllMessages();
        // Only the newer message is added. It is listed first, unread, with the seeded one after
        // it, and the flag is set.
        assertEquals(2, stored.size());
        assertEquals("2024-05-20T10:15:00Z", stored.get(0).getDate());
        assertFalse(stored.get(0).isRead());
        assertEquals("Seen before", stored.get(1).getTitle());
        assertTrue(flag.getBoolean("newMessages", false));

        // nothing newer: nothing stored, the flag stays as the inbox left it
        flag.edit().putBoolean("newMessages", false).commit();
        check(app);
        assertEquals(2, data.getAllMessages().size());
        assertFalse(flag.getBoolean("newMessages", false));
    }

    /**
     * Runs one check against the messages URL. The completion callback writes into a one-element
     * array because a lambda cannot assign a local variable, and the main looper is idled until it
     * has run.
     */
    private static void check(Context app) throws Exception {
        boolean[] done = {false};
        new MessagesCheckTask(app, () -> done[0] = true).execute(app.getString(R.string.messages_url));
        idleUntil(() -> done[0]);
    }

    /** Each row's title, after "unread: " or "read: " as its icon shows. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position. A visible
            // icon marks the row as unread.
            View row = adapter.getView(i, null, list);
            rows.add((row.findViewById(R.id.icon).getVisibility() == View.VISIBLE ? "unread: " : "read: ")
                    + ((TextView) row.findViewById(R.id.title)).getText());
        }
        return rows;
    }
}
