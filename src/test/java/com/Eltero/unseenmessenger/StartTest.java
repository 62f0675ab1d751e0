/*
 * Walks the start of the app from the launcher intent: SplashActivity's two screens, whose timing
 * is driven by moving the main looper's clock, and NotificationPermActivity, which asks for
 * notification access. setUp starts the providers but, unlike the other tests, grants no access,
 * so each test starts without it and grants it itself where needed. The tests check where each
 * screen leads with and without access, with the "show_splash" preference off, when the splash is
 * left early, and when the user comes back from the access settings.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screens and the access screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
    }

    private SplashActivity launchSplash() {
        // Checks that the launcher intent names SplashActivity, so these tests start where a
        // user's tap does.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void passTime(int seconds) {
        // Advances the main looper's clock by the given seconds, running the delayed work that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashShowsSecondScreenThenNextLeadsToAccessScreen() {
        SplashActivity splash = launchSplash();
        View next = splash.findViewById(R.id.splash_next_btn);
        assertEquals(View.GONE, next.getVisibility());

        // After four seconds the first screen is gone and the second shows with its next button,
        // yet nothing is started until that button is tapped.
        passTime(4);
        assertEquals(View.GONE, splash.findViewById(R.id.first_splash_linear).getVisibility());
        assertTrue(splash.findViewById(R.id.second_splash_linear).isShown());
        assertTrue(next.isShown());
        assertNull(shadowOf(app).getNextStartedActivity());

        next.performClick();
        assertEquals(NotificationPermActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tapping next without access leads to the access screen and finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeadsToMainScreenOnceAccessIsGranted() {
        // Access is granted before launch, so the same tap leads to MainActivity instead.
        Host.grantAccess();
        SplashActivity splash = launchSplash();
        passTime(4);
        splash.findViewById(R.id.splash_next_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutShowSplashTheFirstScreenLeadsOnByItself() {
        // With "show_splash" off the first screen moves on alone: nothing after 3 seconds, the
        // access screen after 1 more, at 4 in all, with no next button ever shown.
        app.getSharedPreferences("unseen", Context.MODE_PRIVATE).edit().putBoolean("show_splash", false).commit();
        SplashActivity splash = launchSplash();
        passTime(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        passTime(1);
        assertEquals(NotificationPermActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_next_btn).getVisibility());
    }

    @Test
    public void leavingTheSplashWithBackBeforeItsDelayOpensNothing() {
        app.getSharedPreferences("unseen", Context.MODE_PRIVATE).edit().putBoolean("show_splash", false).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Back and destroy come before the delay runs out, and four seconds later nothing has
        // opened, so leaving the splash is expected to stop its delayed start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        passTime(4);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void accessScreenSeedsTheWelcomeMessageOnceAndOpensTheSystemSettings() {
        NotificationPermActivity perm = Robolectric.buildActivity(NotificationPermActivity.class).setup().get();
        // A second access screen is built on purpose: one row afterwards shows the welcome message
        // is stored only once.
        Robolectric.buildActivity(NotificationPermActivity.class).setup();
        SQLiteDatabase db = app.openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        Cursor rows = db.rawQuery("select package_name, title, body from notifications", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The welcome row uses "unseen" as its package name and bot_message as its body.
        assertEquals("unseen", rows.getString(0));
        assertEquals(app.getString(R.string.bot_message), rows.getString(2));
        rows.close();
        db.close();

        // Both the button and the image open the notification listener settings, and the access
        // screen stays open behind them.
        perm.findViewById(R.id.auth_btn).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        perm.findViewById(R.id.notf_image).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(perm.isFinishing());
    }

    @Test
    public void accessScreenMovesOnWhenTheUserComesBackWithAccess() {
        ActivityController<NotificationPermActivity> perm = Robolectric.buildActivity(NotificationPermActivity.class).setup();
        perm.pause().stop();
        Host.grantAccess();
        // Access is granted while the screen is stopped; coming back to it is expected to open
        // MainActivity and finish the access screen.
        perm.restart().start().resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(perm.get().isFinishing());
    }
}
