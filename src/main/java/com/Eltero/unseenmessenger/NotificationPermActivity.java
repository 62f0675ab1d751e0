/*
 * Asks the user to enable this app's notification listener, and moves on to MainActivity once it
 * is enabled. notificationPermissionCheck looks for NotificationReader in the system's list of
 * enabled listeners. The check runs in onCreate and again in onResume, which catches the user
 * returning from the settings screen opened by the button or the image. The first launch also
 * stores a welcome message from the app itself in the notifications table.
 */
package com.Eltero.unseenmessenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.Eltero.unseenmessenger.helper.NotificationReader;

import java.util.Calendar;
import java.util.Date;

public class NotificationPermActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_perm);

        // finish takes effect only after onCreate returns, so the code below still runs, including
        // the first-run insert.
        if (notificationPermissionCheck()) {
            goToMainActivity();
        }


        SharedPreferences sharedPref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        boolean isFirstTime = sharedPref.getBoolean("isFirstTime", true);

        Date date = Calendar.getInstance().getTime();
        if (isFirstTime) {
            // Stores the welcome row with package "unseen", which ChatActivity.replyInApp skips,
            // and with the time in epoch milliseconds, the form ChatActivity reads back.
            String intial_message = "insert into notifications values('unseen','Unseen Messenger','" + getString(R.string.bot_message) + "','" + date.getTime() + "');";
            try (SQLiteDatabase db = openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null)) {
                db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
                db.execSQL(intial_message);
            } catch (Exception e) {
                Log.i("err", e.toString());
            }
            // The flag is cleared even if the insert failed, so the welcome message is attempted
            // only once.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isFirstTime", false);
            editor.apply();
        }


        // Both the button and the image open the system notification listener settings screen.
        Button auth_btn = (Button) findViewById(R.id.auth_btn);
        auth_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    NotificationPermActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    NotificationPermActivity.this.startActivity(intent);
                }
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.notf_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    NotificationPermActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    NotificationPermActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notificationPermissionCheck()) {
            goToMainActivity();
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a second
        // one, and finish removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * The secure setting is a colon-separated list of flattened component names, so a substring
     * match on NotificationReader's flattened name detects it; a null setting means no listener is
     * enabled.
     */
    private boolean notificationPermissionCheck() {
        ComponentName componentName = new ComponentName(this, NotificationReader.class);
        String string = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return (string != null && string.contains(componentName.flattenToString()));
    }
}
