/*
 * Drives an open MainActivity under Robolectric: notifications are handed in through Host with a
 * package name and a built message, and the tests then read the main screen's lists, the
 * notifications table of the app's "bigstardb" database, the notification manager and the
 * broadcasts the app sent. setUp builds the activity only after Host has started providers and
 * granted access, and each test posts into that already open screen, so the lists are expected to
 * update without reopening it.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages captured from notifications, as the open main screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReaderTest {

    /**
     * The Robolectric application, used here to reach the database, the "unseen" preferences, the
     * notification service and the record of sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        Host.grantAccess();
        // Built only after the two Host calls, so the screen starts with access already granted;
        // Host.idle then runs once more before each test body.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
    }

    /**
     * Looked up in the live main screen on each call, so a test sees the adapter as it stands
     * after its own posts.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position with no bound row, so this
        // throws NullPointerException for rows the list has not laid out.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int storedRows() {
        // Reads the table straight from the database rather than through the screen, and counts
        // every row whatever app it came from.
        Cursor rows = app.openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null)
                .rawQuery("select * from notifications", null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void messagesShowInAllAndInTheirOwnTabWithoutReopening() {
        // The empty-list text shows before any post and is checked again as gone once rows exist.
        assertEquals(View.VISIBLE, main.findViewById(R.id.all_no_text).getVisibility());
        Host.post("com.whatsapp", Host.message("Alice", "Hi there").build());
        Host.post("com.facebook.mlite", Host.message("Bob", "Lunch?").build());
        Host.post("com.instagram.android", Host.message("Carol", "Nice photo").build());

        RecyclerView all = list(R.id.all_recycler_view);
        // The posts came from WhatsApp, Messenger and Instagram in that order, yet position 0
        // holds Carol (Instagram) and position 2 holds Alice's "Hi there", so the all list is
        // expected newest first; com.facebook.mlite is expected to show as "Messenger".
        assertEquals(3, all.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.all_no_text).getVisibility());
        assertEquals("Carol", text(all, 0, R.id.all_title));
        assertEquals("Instagram", text(all, 0, R.id.all_app_name));
        assertEquals("Messenger", text(all, 1, R.id.all_app_name));
        assertEquals("Hi there", text(all, 2, R.id.all_message));
        // kept as epoch milliseconds, so today's messages show their time
        assertTrue(text(all, 2, R.id.all_time).matches("\\d\\d:\\d\\d"));

        // Each app also has its own list: my_recycler_view is expected to hold the WhatsApp
        // message, msg_recycler_view the Messenger one and ins_recycler_view the Instagram one,
        // which holds exactly one row, so other apps' messages stay out of it.
        assertEquals("Alice", text(list(R.id.my_recycler_view), 0, R.id.title));
        assertEquals("Bob", text(list(R.id.msg_recycler_view), 0, R.id.msg_title));
        assertEquals("Nice photo", text(list(R.id.ins_recycler_view), 0, R.id.ins_message));
        assertEquals(1, list(R.id.ins_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void eachMessagePostsTheNewMessageNotificationWhileNotificationsAreOn() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.post("com.whatsapp", Host.message("Alice", "Hi there").build());
        // The new-message notification is expected under id 2 in the shadow NotificationManager.
        assertNotNull(shadowOf(manager).getNotification(2));

        // Cleared so the next check sees only what the second post does; the first post's
        // notification would otherwise still be found under id 2.
        manager.cancelAll();
        // commit writes the "notification" switch synchronously, so it is already off when the
        // next post arrives.
        app.getSharedPreferences("unseen", Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
        Host.post("com.whatsapp", Host.message("Alice", "Again").build());
        assertNull(shadowOf(manager).getNotification(2));
        // Two rows after two posts: turning notifications off stops only the new-message
        // notification, not the storing, and the screen's setup adds no row of its own.
        assertEquals(2, storedRows());
    }

    @Test
    public void notificationsWithoutAMessageOrFromOtherAppsAreNotKept() {
        // Four cases, each expected to be dropped: a package outside the tracked apps, a null
        // message text, a null title and a group summary.
        Host.post("com.example.mail", Host.message("Dave", "Invoice").build());
        Host.post("com.whatsapp", Host.message("Alice", null).build());
        Host.post("com.whatsapp", Host.message(null, "2 new messages").build());
        Host.post("com.whatsapp", Host.message("WhatsApp", "3 messages from 2 chats")
                .setGroup("chats").setGroupSummary(true).build());

        assertEquals(0, storedRows());
        // Besides storing nothing, the app must send no broadcast with
        // MainActivity.INTENT_ACTION_NOTIFICATION, and the all list stays empty.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!MainActivity.INTENT_ACTION_NOTIFICATION.equals(broadcast.getAction()));
        }
        assertEquals(0, list(R.id.all_recycler_view).getAdapter().getItemCount());
    }
}
