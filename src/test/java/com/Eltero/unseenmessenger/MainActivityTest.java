/*
 * The main screen is tested for its tabs, its menu and what it stores. setUp starts the providers
 * and grants access, and launch() builds a fresh MainActivity that reads the current "unseen"
 * preferences, then idles. The helpers read the tab titles, inflate the options menu into a
 * RoboMenu, select an item and then idle, confirm the newest AlertDialog, and count a list's
 * adapter rows. Posted notifications reach the lists through Host.post, so each test sees the
 * app's own storage and refresh path.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, its menu and what it saves at launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences: tests seed keys such as lastTabPosition and the source switches,
     * and read back what the app writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("unseen", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        Host.grantAccess();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        return main;
    }

    private static String tabTitles(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    private static RoboMenu menu(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        // The same RoboMenu is reused across selects within a test, so checked states set by one
        // select are seen by the next.
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void select(MainActivity main, RoboMenu menu, int id) {
        main.onOptionsItemSelected(menu.findItem(id));
        // Lets what the item queued on the main looper, such as list reloads, finish before
        // assertions.
        Host.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Counts adapter items rather than laid-out children, so rows that are off screen count too.
     */
    private static int rows(MainActivity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void tabsFollowTheSourcesTurnedOnInSettings() {
        // With no switches stored, all four tabs appear, in this order.
        assertEquals("All,WhatsApp,Messenger,Instagram", tabTitles(launch()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.settings_title), settings.getSupportActionBar().getTitle());
        ((Switch) settings.findViewById(R.id.messenger_switch)).setChecked(false);
        // The switch writes its preference at once, so the next launch() already sees three tabs.
        assertFalse(prefs.getBoolean("messenger_switch", true));
        assertEquals("All,WhatsApp,Instagram", tabTitles(launch()));

        // the up arrow leaves at once, since no ad is loaded
        settings.onSupportNavigateUp();
        // settings.onSupportNavigateUp() finishes the settings screen directly.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSavedTabIsReopenedAndOneOutOfRangeFallsBackToAll() {
        // Position 2 is Messenger among the four default tabs and is restored as it is.
        prefs.edit().putInt("lastTabPosition", 2).commit();
        assertEquals(2, ((TabLayout) launch().findViewById(R.id.tablayout)).getSelectedTabPosition());

        // With Instagram off there are three tabs, positions 0 to 2, so 3 is out of range. The app
        // then selects All and stores 0 back.
        prefs.edit().putInt("lastTabPosition", 3).putBoolean("instagram_switch", false).commit();
        assertEquals(0, ((TabLayout) launch().findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertEquals(0, prefs.getInt("lastTabPosition", -1));
    }

    @Test
    public void deleteRemovesTheSelectedTabsMessagesOrAllOfThem() {
        MainActivity main = launch();
        Host.post("com.whatsapp", Host.message("Alice", "Hi").build());
        Host.post("com.facebook.orca", Host.message("Bob", "Lunch?").build());
        Host.post("com.facebook.mlite", Host.message("Eve", "Hello").build());
        Host.post("com.instagram.android", Host.message("Carol", "Photo").build());
        RoboMenu menu = menu(main);

        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        select(main, menu, R.id.menu_item_delete);
        confirm();
        assertEquals(0, rows(main, R.id.msg_recycler_view));
        assertEquals(2, rows(main, R.id.all_recycler_view));
        assertEquals(1, rows(main, R.id.my_recycler_view));

        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(0).select();
        // Deleting from the All tab clears every list.
        select(main, menu, R.id.menu_item_delete);
        confirm();
        assertEquals(0, rows(main, R.id.all_recycler_view));
        assertEquals(0, rows(main, R.id.my_recycler_view));
        assertEquals(0, rows(main, R.id.ins_recycler_view));
    }

    @Test
    public void aTitleSharedByTwoAppsIsListedUnderEachAppsTab() {
        MainActivity main = launch();
        Host.post("com.whatsapp", Host.message("Alice", "Hi").build());
        Host.post("com.facebook.orca", Host.message("Alice", "Lunch?").build());
        Host.post("com.instagram.android", Host.message("Alice", "Photo").build());
        // Conversations are kept apart by app as well as by title, so the one title "Alice" gives
        // a row in each of the three app lists.
        assertEquals(1, rows(main, R.id.my_recycler_view));
        assertEquals(1, rows(main, R.id.msg_recycler_view));
        assertEquals(1, rows(main, R.id.ins_recycler_view));
    }

    @Test
    public void notificationsToggleUnsubscribesAndCancelsThenTurnsBackOn() {
        MainActivity main = launch();
        SharedPreferences topics = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        // Launch with notifications on records a subscription to this topic in the messaging
        // library's preferences, and posts a notification with id 1.
        assertEquals(Collections.singleton("bildirim"), topics.getStringSet("topics", null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1));

        RoboMenu menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_action_notf).isChecked());
        // Turning the item off stores false, unchecks it, empties the topic set and cancels
        // notification 1. Selecting it again restores the preference and the notification.
        select(main, menu, R.id.menu_action_notf);
        assertFalse(prefs.getBoolean("notification", true));
        assertFalse(menu.findItem(R.id.menu_action_notf).isChecked());
        assertTrue(topics.getStringSet("topics", null).isEmpty());
        assertNull(shadowOf(manager).getNotification(1));

        select(main, menu, R.id.menu_action_notf);
        assertTrue(prefs.getBoolean("notification", false));
        assertNotNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void launchSavesTheRemoteConfigValues() {
        launch();
        // These are the values launch stores in this test environment, where no remote values are
        // fetched.
        assertEquals(3, prefs.getInt("chat_ads_frequency", -1));
        assertEquals(3, prefs.getInt("app_ads_frequency", -1));
        assertEquals(6, prefs.getInt("rate_frequency", -1));
        assertEquals(5, prefs.getInt("cross_promo_frequency", -1));
        assertTrue(prefs.getBoolean("show_splash", false));
    }

    @Test
    public void shareAndSettingsItemsOpenTheirScreens() {
        MainActivity main = launch();
        RoboMenu menu = menu(main);
        select(main, menu, R.id.menu_item_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a system chooser, so the real share intent travels inside its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        select(main, menu, R.id.menu_action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAccessTheMainScreenSendsToTheAccessScreen() {
        // Undoes the access that setUp granted, so this launch takes the no-access path.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", null);
        MainActivity main = launch();
        assertEquals(NotificationPermActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
