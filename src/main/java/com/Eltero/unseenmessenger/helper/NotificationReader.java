package com.Eltero.unseenmessenger.helper;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.Eltero.unseenmessenger.MainActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the messages of the WhatsApp, Messenger and Instagram notifications in the notifications
 * table of "bigstardb", then tells the open screens with a broadcast on
 * MainActivity.INTENT_ACTION_NOTIFICATION.
 */
public class NotificationReader extends NotificationListenerService {

    private static final List<String> PACKAGES = Arrays.asList("com.whatsapp",
            "com.facebook.orca", "com.facebook.mlite", "com.instagram.android");

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        if (!PACKAGES.contains(packageName)
                || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return;
        }
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // A notification without a title or a text holds no message.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        // The time is kept as epoch milliseconds, the form every screen reads back.
        SQLiteDatabase db = openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
        db.execSQL("insert into notifications(package_name,title,body,time) values(?,?,?,?);",
                new Object[]{packageName, title.toString(), text.toString(), sbn.getPostTime()});
        db.close();

        Intent intent = new Intent(MainActivity.INTENT_ACTION_NOTIFICATION);
        intent.putExtra("package_name", packageName);
        sendBroadcast(intent);
    }
}
