/*
 * These tests reach ChatActivity only through MainActivity's lists, as a user would. setUp starts
 * the providers, grants access before the main screen is built, and posts two WhatsApp messages
 * from Alice and one Instagram message from Carol. open() clicks a row, pops the intent the app
 * started, checks that it names ChatActivity and builds that activity from it. messages() renders
 * the conversation list as comma-joined text. reply() drives the menu item the way the options
 * menu would.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A conversation, opened from a row of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        Host.grantAccess();
        // Access must already be granted here; without it the main screen hands over to the access
        // screen and finishes.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.post("com.whatsapp", Host.message("Alice", "Hi there").build());
        Host.post("com.whatsapp", Host.message("Alice", "Are you coming?").build());
        Host.post("com.instagram.android", Host.message("Carol", "Nice photo").build());
    }

    /** Taps the row as a user does and opens the conversation the app asks for. */
    private ChatActivity open(int listId, int position, int rowId) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
        // Robolectric only records started activities, so the chat screen is built by hand from
        // the popped intent. Popping also keeps each later open() from seeing an earlier intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets main-looper work queued by the new screen run, so the list is filled before the
        // test reads it.
        Host.idle();
        return chat;
    }

    /** The conversation's messages, oldest first, with "ad" where the ad row stands. */
    private static String messages(ChatActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // An ad row is recognised only by its message container being GONE.
            boolean ad = row.findViewById(R.id.chat_constraint).getVisibility() == View.GONE;
            out.append(i == 0 ? "" : ",").append(ad ? "ad"
                    : ((TextView) row.findViewById(R.id.chat_message)).getText());
        }
        return out.toString();
    }

    /** Taps Reply in the conversation's menu. */
    private static void reply(ChatActivity chat) {
        RoboMenu menu = new RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        chat.onOptionsItemSelected(menu.findItem(R.id.menu_item_reply_chat));
    }

    @Test
    public void aRowOpensItsConversationWhichGrowsWithNewMessages() {
        ChatActivity chat = open(R.id.my_recycler_view, 0, R.id.wa_relative);
        assertEquals("Alice", chat.getSupportActionBar().getTitle());
        // With two messages the ad row comes first; once a third Alice message arrives, the
        // expected order puts it second.
        assertEquals("ad,Hi there,Are you coming?", messages(chat));

        Host.post("com.whatsapp", Host.message("Alice", "Hello?").build());
        assertEquals("Hi there,ad,Are you coming?,Hello?", messages(chat));
        Host.post("com.whatsapp", Host.message("Bob", "Other chat").build());
        // Bob's message belongs to another conversation, so the count stays at 4: three of Alice's
        // messages plus the ad row.
        assertEquals(4, ((RecyclerView) chat.findViewById(R.id.chat_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void everyListOpensTheConversationOfItsRowPastTheAdCount() {
        // the third open tries an ad; with none loaded the conversation still opens
        for (int open = 0; open < 3; open++) {
            assertEquals("ad,Nice photo", messages(open(R.id.ins_recycler_view, 0, R.id.ins_relative)));
        }
        // Carol's Instagram message was posted last, and the test expects it at the top of the All
        // list, carrying its package to the chat screen.
        assertEquals("com.instagram.android", open(R.id.all_recycler_view, 0, R.id.all_relative)
                .getIntent().getStringExtra("packageName"));
        Host.post("com.facebook.orca", Host.message("Bob", "Lunch?").build());
        // The Messenger list has no row until a com.facebook.orca message is posted.
        assertEquals("ad,Lunch?", messages(open(R.id.msg_recycler_view, 0, R.id.msg_relative)));
    }

    @Test
    public void deleteRemovesOnlyThisConversation() {
        ChatActivity chat = open(R.id.my_recycler_view, 0, R.id.wa_relative);
        RoboMenu menu = new RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        chat.onOptionsItemSelected(menu.findItem(R.id.menu_item_delete_chat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("", messages(chat));
        // the emptied conversation stays open while other messages arrive
        Host.post("com.whatsapp", Host.message("Bob", "Other chat").build());
        assertEquals("", messages(chat));

        // Carol's Instagram conversation survives the WhatsApp delete.
        assertEquals("ad,Nice photo", messages(open(R.id.ins_recycler_view, 0, R.id.ins_relative)));
    }

    @Test
    public void replyOpensTheMessagesApp() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering a launcher activity for com.whatsapp lets the package manager resolve a
        // launch intent for it, which Reply then starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);

        ChatActivity chat = open(R.id.my_recycler_view, 0, R.id.wa_relative);
        for (int reply = 0; reply < 3; reply++) {
            reply(chat);
            assertEquals(whatsapp, shadowOf(app).getNextStartedActivity().getComponent());
        }
        // Each of the three replies counts once under app_entry_count in the "unseen" preferences.
        assertEquals(3, app.getSharedPreferences("unseen", Context.MODE_PRIVATE).getInt("app_entry_count", 0));
    }

    @Test
    public void replyWithNoAppToOpenStartsNothing() {
        // WhatsApp is not installed here
        reply(open(R.id.my_recycler_view, 0, R.id.wa_relative));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the welcome message has no app
        Robolectric.buildActivity(NotificationPermActivity.class).setup();
        // Drops anything the access screen started, so the next assertNull sees only what Reply
        // started.
        shadowOf(app).clearNextStartedActivities();
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("title", "Unseen Messenger").putExtra("packageName", "unseen");
        reply(Robolectric.buildActivity(ChatActivity.class, intent).setup().get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
