package com.Eltero.unseenmessenger;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.Eltero.unseenmessenger.helper.NotificationReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the Android host that Robolectric leaves out or that a user does in the system:
 * starting a new process and the manifest's providers before the app runs, granting notification
 * access, and posting a notification to the app's listener.
 */
final class Host {

    private Host() {
    }

    static void startProviders() throws Exception {
        // a new process, in which the splash has not been set up yet
        Field splashLoaded = SplashActivity.class.getDeclaredField("splashLoaded");
        splashLoaded.setAccessible(true);
        splashLoaded.setBoolean(null, false);
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** As the user does in the system's notification access settings. */
    static void grantAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationReader.class).flattenToString());
    }

    static Notification.Builder message(String title, String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_action_chat);
    }

    /** Posts the notification to NotificationReader as the system does, then lets the app run. */
    static void post(String packageName, Notification notification) {
        NotificationReader reader = Robolectric.setupService(NotificationReader.class);
        reader.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), Process.myPid(), notification, Process.myUserHandle(), null,
                System.currentTimeMillis()));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
