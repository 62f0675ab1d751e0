/*
 * Main screen of the app: it shows stored notifications in swipeable tabs, with one combined tab
 * always first and up to three per-app tabs that depend on switches in the "unseen" preferences.
 * onCreate first checks notification-listener access, then builds the tabs, restores the last tab,
 * posts a quiet ongoing notification, copies remote config values into preferences and decides
 * whether to show a rating or promo dialog. The inner receiver, registered in onResume, gets a
 * package name for each new notification and calls the refresh listener of each matching tab;
 * fragments register these through the public setters. The delete menu runs a SQL delete on the
 * local "bigstardb" database for the current tab and refreshes the affected listeners.
 */
package com.Eltero.unseenmessenger;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Eltero.unseenmessenger.adapter.ViewPagerAdapter;
import com.Eltero.unseenmessenger.fragment.AllFragment;
import com.Eltero.unseenmessenger.fragment.InstagramFragment;
import com.Eltero.unseenmessenger.fragment.MessengerFragment;
import com.Eltero.unseenmessenger.fragment.WhatsappFragment;
import com.Eltero.unseenmessenger.helper.AdManager;
import com.Eltero.unseenmessenger.helper.NotificationReader;
import com.Eltero.unseenmessenger.helper.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MainActivity extends AppCompatActivity {
    /**
     * The "unseen" preferences file, shared by every method here. It holds the tab switches, the
     * last tab position, launch counters, the promo choices and the values copied from remote
     * config.
     */
    private SharedPreferences sharedPref;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * In-memory copy of the launch counter after setMainEntryCount has incremented it; onCreate
     * compares it with cross_promo_frequency.
     */
    private int main_entry_count;

    /**
     * One refresh callback slot per tab type. Each stays null until its setter is called, so every
     * call site checks for null first.
     */
    private WaFragmentRefreshListener waFragmentRefreshListener;
    private AllFragmentRefreshListener allFragmentRefreshListener;
    private MsgFragmentRefreshListener msgFragmentRefreshListener;
    private InsFragmentRefreshListener insFragmentRefreshListener;
    /**
     * Created and registered on the first onResume; kept non-null afterwards so later resumes do
     * not register a second receiver.
     */
    private MyReceiver mReceiver;
    /**
     * Action string the receiver filters on; a sender must use this action and put a
     * "package_name" string extra in the intent.
     */
    public static String INTENT_ACTION_NOTIFICATION = "com.Eltero.unseenmessenger";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without listener access, control passes to the permission screen and this activity is
        // finished.
        if (!notificationPermissionCheck()) {
            goToNotificationPermActivity();
        }
        AdView adView = (AdView) this.findViewById(R.id.main_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        //Bannerı yüklüyoruz
        adView.loadAd(adRequest);

        // Must be assigned before the page listener or any counter method reads it below.
        sharedPref = getSharedPreferences("unseen", Context.MODE_PRIVATE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps pages up to three positions from the current one alive; at most four tabs are
        // built, so every built page stays in memory.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Saves each selected position so the next launch reopens the same tab.
            public void onPageSelected(int position) {
                // Jumps to the page without a smooth scroll animation.
                viewPager.setCurrentItem(position, false);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("lastTabPosition", position);
                editor.apply();
            }

        });

        setupViewPager(viewPager);

        // The saved position can be larger than the current tab count if switches were turned off
        // since it was saved. Example: saved 3, but with two switches off only two tabs exist
        // (count 2), so 2 > 3 fails and the stored value is reset to 0.
        int lastSelectedPos = sharedPref.getInt("lastTabPosition", 0);
        if (tabLayout.getTabCount() > lastSelectedPos) {
            tabLayout.getTabAt(lastSelectedPos).select();
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("lastTabPosition", 0);
            editor.apply();
        }

        // The "notification" flag defaults to true, so a fresh install posts the ongoing
        // notification and joins the push topic.
        if (sharedPref.getBoolean("notification", true)) {
            // Id and channel 1 with minimum priority and low importance. Reusing id 1 replaces any
            // earlier copy instead of adding another.
            createNotification(getString(R.string.notification_title), getString(R.string.notification_text), 1, Notification.PRIORITY_MIN, NotificationManager.IMPORTANCE_LOW);
            FirebaseMessaging.getInstance().subscribeToTopic("bildirim");
        }


        // The fetch is asynchronous and writes into preferences only when it completes, so the
        // reads below (and the rating frequency) use values saved by an earlier run or the
        // defaults.
        setFirebaseRemoteValues();
        setRatingDialogWithSessionCount();

        setMainEntryCount();
        // Default 5 until a remote value has been stored.
        int cross_promo_frequency = sharedPref.getInt("cross_promo_frequency", 5);

        AdManager.getInstance(this);
        // The promo dialog needs four things: no earlier "yes" (CHOICE_TYPE 0), no "no" taps,
        // enough launches, and AdManager reporting its images loaded. Example with frequency 5:
        // the fifth launch makes the counter 5, 5 >= 5 holds, so the counter returns to 0 and the
        // dialog opens. AdManager.getInstance runs before its adLoaded flag is read.
        if (getAdChoice() == 0 && getNoCount() < 1 && main_entry_count >= cross_promo_frequency && AdManager.adLoaded) {
            resetMainEntryCount();
            createEndPromoDialog();
        }
    }


    /**
     * Called only when the promo dialog is about to show, so counting starts again from the next
     * launch.
     */
    private void resetMainEntryCount() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("main_entry_count", 0);
        editor.apply();
    }

    /**
     * Read, add one, write back. Example: first ever launch reads the default 0 and stores 1.
     */
    private void setMainEntryCount() {
        main_entry_count = sharedPref.getInt("main_entry_count", 0);
        main_entry_count = main_entry_count + 1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("main_entry_count", main_entry_count);
        editor.apply();
    }

    /**
     * Passes the stored rate_frequency (default 6) as the session value, so whether the dialog
     * appears on this launch is left to RatingDialog. Ratings of 4 or more count as clearing the
     * threshold; all three callbacks do nothing here.
     */
    private void setRatingDialogWithSessionCount() {
        int rate_frequency = sharedPref.getInt("rate_frequency", 6);
        new RatingDialog.Builder(this)
                .session(rate_frequency)
                .threshold(4)
                .ratingBarColor(R.color.colorYellow)
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog dialog, float rating, boolean declined) {
                    }
                }).onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
            @Override
            public void onThresholdFailed(RatingDialog dialog, float rating, boolean declined) {
            }
        })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                    }
                }).build()
                .show();
    }

    /**
     * Same dialog as at startup but without a session value; it is opened on demand from the rate
     * menu item.
     */
    private void showRatingDialog() {

        new RatingDialog.Builder(this)
                .threshold(4)
                .ratingBarColor(R.color.colorYellow)
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog dialog, float rating, boolean declined) {
                    }
                }).onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
            @Override
            public void onThresholdFailed(RatingDialog dialog, float rating, boolean declined) {
            }
        })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                    }
                }).build()
                .show();
    }

    /**
     * Loads defaults from XML, then fetches remote values with a one-hour cache. Because developer
     * mode is set to false just above, the zero-expiry branch does not run and the expiry stays
     * 3600 seconds.
     */
    private void setFirebaseRemoteValues() {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_defaults);
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                            // Frequencies arrive as strings; Integer.parseInt throws
                            // NumberFormatException if any value is not a whole number.
                            int chat_ads_frequency = Integer.parseInt(mFirebaseRemoteConfig.getString("chat_ads_frequency"));
                            int app_ads_frequency = Integer.parseInt(mFirebaseRemoteConfig.getString("app_ads_frequency"));
                            int rate_frequency = Integer.parseInt(mFirebaseRemoteConfig.getString("rate_frequency"));
                            int cross_promo_frequency = Integer.parseInt(mFirebaseRemoteConfig.getString("cross_promo_frequency"));
                            boolean m_show_splash = mFirebaseRemoteConfig.getBoolean("show_splash");

                            // Copies the values into preferences so later launches and other
                            // screens can read them without remote config.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt("chat_ads_frequency", chat_ads_frequency);
                            editor.putInt("app_ads_frequency", app_ads_frequency);
                            editor.putInt("rate_frequency", rate_frequency);
                            editor.putInt("cross_promo_frequency", cross_promo_frequency);
                            editor.putBoolean("show_splash", m_show_splash);
                            editor.apply();

                        }

                    }
                });
    }

    /**
     * The combined tab always goes first at position 0; the others are appended in a fixed order
     * only when their switch is on, so their positions shift. Example: with the second switch off
     * the third tab moves to position 2. This is why deleteMessages identifies tabs by title
     * rather than by position.
     */
    private void setupViewPager(ViewPager viewPager) {

        boolean m_messenger_switch = sharedPref.getBoolean("messenger_switch", true);
        boolean m_whatsapp_switch = sharedPref.getBoolean("whatsapp_switch", true);
        boolean m_instagram_switch = sharedPref.getBoolean("instagram_switch", true);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        AllFragment allFragment = new AllFragment();
        adapter.addFragment(allFragment, getString(R.string.all));
        if (m_whatsapp_switch) {
            WhatsappFragment waFragment = new WhatsappFragment();
            adapter.addFragment(waFragment, "WhatsApp");
        }
        if (m_messenger_switch) {
            MessengerFragment msgFragment = new MessengerFragment();
            adapter.addFragment(msgFragment, "Messenger");
        }if (m_instagram_switch) {
            InstagramFragment insFragment = new InstagramFragment();
            adapter.addFragment(insFragment, "Instagram");
        }

        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on the first resume only and stays until onDestroy, so
        // broadcasts still arrive while the screen is in the background.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            registerReceiver(mReceiver, new IntentFilter(INTENT_ACTION_NOTIFICATION));
        }
        // Checked again on every resume, because listener access can be revoked in system settings
        // while the screen is in the background.
        if (!notificationPermissionCheck()) {
            goToNotificationPermActivity();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught and ignored.
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // nothing to undo when the receiver is no longer registered
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Non-static inner class, so it reads the activity's preferences and refresh slots directly.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Each broadcast must carry a "package_name" extra; pn.equals is called on it
                // whenever the matching switch is on.
                String pn = intent.getExtras().getString("package_name");
                boolean m_messenger_switch = sharedPref.getBoolean("messenger_switch", true);
                boolean m_whatsapp_switch = sharedPref.getBoolean("whatsapp_switch", true);
                boolean m_instagram_switch = sharedPref.getBoolean("instagram_switch", true);
                // The combined tab is refreshed for every broadcast, whatever the package.
                if (getAllFragmentRefreshListener() != null) {
                    getAllFragmentRefreshListener().onRefresh();
                }

                if (m_whatsapp_switch && pn.equals("com.whatsapp")) {
                    if (getWaFragmentRefreshListener() != null) {
                        getWaFragmentRefreshListener().onRefresh();

                    }

                }

                // This switch covers two package names, and the delete query for its tab removes
                // the same two.
                if (m_messenger_switch && (pn.equals("com.facebook.mlite") || pn.equals("com.facebook.orca"))) {
                    if (getMsgFragmentRefreshListener() != null) {
                        getMsgFragmentRefreshListener().onRefresh();

                    }
                }
                if (m_instagram_switch && pn.equals("com.instagram.android")) {
                    if (getInsFragmentRefreshListener() != null) {
                        getInsFragmentRefreshListener().onRefresh();

                    }
                }

                if (sharedPref.getBoolean("notification", true)) {
                    // Id and channel 2 with high importance, so each new message replaces one
                    // alert with sound and vibration. It stays separate from the quiet id 1
                    // notification.
                    createNotification(getString(R.string.notification_title), getString(R.string.notification_text_2), 2, Notification.PRIORITY_HIGH, NotificationManager.IMPORTANCE_HIGH);

                }
            }

        }
    }


    /**
     * REORDER_TO_FRONT brings an existing permission screen forward instead of stacking a new one;
     * finishing here stops this screen from staying behind it.
     */
    private void goToNotificationPermActivity() {
        Intent intent = new Intent(MainActivity.this, NotificationPermActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * The secure setting is a colon-separated list of flattened component names of enabled
     * listeners, or null when none are enabled. A substring search for this app's
     * NotificationReader name answers whether access is granted.
     */
    private boolean notificationPermissionCheck() {
        ComponentName cn = new ComponentName(this, NotificationReader.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    /**
     * Returns the builder rather than a dialog, so the caller can add buttons before calling show.
     */
    private AlertDialog.Builder showAlertBox(String title, String msgText) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msgText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);

        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // Reloads preferences so the checkbox reflects the current "notification" flag.
        sharedPref = getSharedPreferences("unseen", MODE_PRIVATE);
        MenuItem item = menu.findItem(R.id.menu_action_notf);
        item.setChecked(sharedPref.getBoolean("notification", true));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_delete:
                deleteMessages();
                return true;
            case R.id.menu_action_settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            // isChecked still holds the state from before the tap, because the checkbox is only
            // changed by the setChecked calls below. A checked item therefore means notifications
            // are being turned off.
            case R.id.menu_action_notf:
                sharedPref = getSharedPreferences("unseen", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                if (item.isChecked()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("bildirim");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancelAll removes every notification this app has posted, both the
                        // ongoing id 1 and the alert id 2.
                        manager.cancelAll();
                    } else {
                        NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.from(this);
                        notificationManager.cancelAll();
                    }
                    editor.putBoolean("notification", false);
                    item.setChecked(false);
                } else {
                    // Turning notifications back on reposts the quiet ongoing notification at
                    // once. The topic subscription is renewed only on the next launch, in
                    // onCreate.
                    createNotification(getString(R.string.notification_title), getString(R.string.notification_text), 1, Notification.PRIORITY_MIN, NotificationManager.IMPORTANCE_LOW);
                    editor.putBoolean("notification", true);
                    item.setChecked(true);
                }
                editor.apply();
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(this));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }
                });
                return false;

            case R.id.menu_action_rate:
                showRatingDialog();
                return true;
            case R.id.menu_item_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Chooses a delete statement from the selected tab, asks for confirmation, then runs it and
     * refreshes the affected tabs. Position 0 is always the combined tab; the others are matched
     * case-insensitively against the titles given in setupViewPager. If no title matches, query
     * and confMessage both stay empty.
     */
    private void deleteMessages() {

        final String confTitle = getString(R.string.confirm_title);
        String confMessage = "";
        final String posButText = getString(R.string.confirm_pos);
        String negButText = getString(R.string.confirm_neg);
        final int tab_position = tabLayout.getSelectedTabPosition();
        final String tab_title = tabLayout.getTabAt(tab_position).getText().toString();
        String query = "";
        if (tab_position == 0) {
            query = "DELETE FROM notifications;";
            confMessage = getString(R.string.confirm_all);
        } else if (tab_title.equalsIgnoreCase("WhatsApp")) {
            query = "delete from notifications where package_name='com.whatsapp';";
            confMessage = getString(R.string.confirm_whatsapp);
        } else if (tab_title.equalsIgnoreCase("Messenger")) {
            query = "delete from notifications where package_name='com.facebook.orca' or package_name='com.facebook.mlite';";
            confMessage = getString(R.string.confirm_messenger);
        }else if (tab_title.equalsIgnoreCase("Instagram")) {
            query = "delete from notifications where package_name='com.instagram.android';";
            confMessage = getString(R.string.confirm_instagram);
        }
        // Final copy so the anonymous click listener can capture the chosen statement.
        final String m_query = query;
        showAlertBox(confTitle, confMessage)
                .setPositiveButton(posButText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // try-with-resources closes the database after the delete; any SQL error
                        // is only logged, and the refresh below still runs.
                        try (SQLiteDatabase db1 = openOrCreateDatabase("bigstardb", MODE_PRIVATE,
                                    null)) {
                            // Creates the table when it does not yet exist, so a delete on a fresh
                            // install does not fail on a missing table.
                            db1.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");

                            db1.execSQL(m_query);
                        } catch (Exception e) {
                            Log.i("err", e.toString());
                        }

                        // The combined tab shows rows from every package, so any delete affects
                        // it.
                        if (getAllFragmentRefreshListener() != null) {
                            getAllFragmentRefreshListener().onRefresh();
                        }
                        // Deleting everything affects every per-app tab; a per-app delete only
                        // affects the tab of the same title.
                        if (tab_position == 0) {
                            if (getWaFragmentRefreshListener() != null) {
                                getWaFragmentRefreshListener().onRefresh();
                            }
                            if (getMsgFragmentRefreshListener() != null) {
                                getMsgFragmentRefreshListener().onRefresh();
                            }
                            if (getInsFragmentRefreshListener() != null) {
                                getInsFragmentRefreshListener().onRefresh();
                            }

                        } else if (tab_title.equalsIgnoreCase("WhatsApp")) {
                            if (getWaFragmentRefreshListener() != null) {
                                getWaFragmentRefreshListener().onRefresh();
                            }
                        } else if (tab_title.equalsIgnoreCase("Messenger")) {
                            if (getMsgFragmentRefreshListener() != null) {
                                getMsgFragmentRefreshListener().onRefresh();
                            }
                        } else if (tab_title.equalsIgnoreCase("Instagram")) {
                            if (getInsFragmentRefreshListener() != null) {
                                getInsFragmentRefreshListener().onRefresh();
                            }
                        }
                    }
                })
                .setNegativeButton(negButText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .show()
                .setCanceledOnTouchOutside(true);



    }

    /**
     * channel_id doubles as the channel id string and as the notification id. Example: 2 gives
     * channel "2" and id 2, so repeated calls with the same value replace one notification instead
     * of stacking new ones.
     */
    private void createNotification(String title, String message, int channel_id, int priority, int importance) {
        Intent resultIntent = new Intent(this, MainActivity.class);

        // Tapping the notification opens this screen in a fresh task with any existing task
        // cleared.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);


        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, "" + channel_id)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setPriority(priority)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false);
        // From Android O on, the channel's importance controls the alert, and a channel must exist
        // before posting to it. Creating a channel that already exists does not change its
        // importance. Below O, the priority argument set on the builder is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "" + channel_id;
            NotificationChannel channel = new NotificationChannel(channelId, "seq", importance);
            channel.setDescription("description");


            // Only the high-importance path, used by the receiver, adds default sound and
            // vibration; the quiet id 1 notification gets neither.
            if (importance == NotificationManager.IMPORTANCE_HIGH) {

                mNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                mNotificationBuilder.setPriority(importance);
                channel.enableVibration(true);
                mNotificationBuilder.setVibrate(new long[0]);
            }
            //create the notification manager
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            manager.notify(channel_id, mNotificationBuilder.build());
        } else {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(this);
            notificationManager.notify(channel_id, mNotificationBuilder.build());
        }
    }


    /**
     * Builds the promo dialog in code, sized from the screen width. Example for width 1080: button
     * height 1080*5/36 = 150, main width 900, main height 750, button width 450. The main image is
     * 900x750 at the top with two 450x150 buttons below it, 900x900 in total, which matches the
     * square window set after show.
     */
    private void createEndPromoDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final int _btn_height = width * 5 / 36;
        final int _main_width = _btn_height * 6;
        final int _main_height = _btn_height * 5;
        final int _btn_width = _main_width / 2;


        final Dialog endPromoDialog = new Dialog(MainActivity.this);
        endPromoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup promote_layout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.endpromo_dialog, null);

        //DECLERATION AND IMPLEMENTATION OF MAIN PROMOTE BUTTON
        final ImageView main_button = new ImageView(this);
        // Ids 100 to 102 are set by hand because the BELOW and RIGHT_OF rules below find views by
        // id; views created in code otherwise have no id.
        main_button.setId(102);




        final ImageView no_button = new ImageView(this);
        no_button.setId(100);
        no_button.setPadding(0, 0, 0, 0);
        no_button.setImageBitmap(AdManager.promoteNo);

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap makes NO_COUNT 1, and onCreate requires it to be below 1, so the
                // dialog stops appearing until resetDialogChoices runs.
                setNoCount();
                endPromoDialog.dismiss();
            }
        });

        final ImageView yes_button = new ImageView(this);
        yes_button.setId(101);
        yes_button.setPadding(0, 0, 0, 0);
        yes_button.setImageBitmap(AdManager.promoteYes);
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing choice 1 stops future promo dialogs, because onCreate requires
                // CHOICE_TYPE 0; the link then opens in whatever app handles ACTION_VIEW.
                setAdChoice(1);
                endPromoDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AdManager.promoteLink));

                MainActivity.this.startActivity(intent);
            }
        });

        main_button.setImageBitmap(AdManager.promoteMain);
        main_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the yes button: tapping the main image also records choice 1 and
                // opens the link.
                setAdChoice(1);
                endPromoDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AdManager.promoteLink));

                MainActivity.this.startActivity(intent);
            }
        });

        //LAYOUT PARAMETER AND POSITIONING OF BUTTONS
        RelativeLayout.LayoutParams params_main = new RelativeLayout.LayoutParams(
                _main_width, _main_height);
        params_main.setMargins(0, 0, 0, 0);
        params_main.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_main.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams params_no = new RelativeLayout.LayoutParams(
                _btn_width, _btn_height);
        params_no.setMargins(0, 0, 0, 0);
        // Both small buttons sit under the main image, the no button at the left edge and the yes
        // button to its right.
        params_no.addRule(RelativeLayout.BELOW, main_button.getId());
        params_no.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams params_yes = new RelativeLayout.LayoutParams(
                _btn_width, _btn_height);
        params_yes.setMargins(0, 0, 0, 0);
        params_yes.addRule(RelativeLayout.BELOW, main_button.getId());
        params_yes.addRule(RelativeLayout.RIGHT_OF, no_button.getId());

        main_button.setLayoutParams(params_main);
        no_button.setLayoutParams(params_no);
        yes_button.setLayoutParams(params_yes);

        promote_layout.addView(main_button);
        promote_layout.addView(no_button);
        promote_layout.addView(yes_button);
        endPromoDialog.setContentView(promote_layout);
        // Transparent background so only the three images are visible.
        endPromoDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        if (endPromoDialog.isShowing()) {
            endPromoDialog.dismiss();
        } else {
            endPromoDialog.show();
            // The window is sized after show, to a square of the main width, which fits the image
            // plus the button row.
            endPromoDialog.getWindow().setLayout(_main_width, _main_width);
        }
    }


    /**
     * 0 (the default) means no "yes" has been recorded; setAdChoice stores 1.
     */
    public int getAdChoice() {
        return sharedPref.getInt("CHOICE_TYPE", 0);
    }

    private void setAdChoice(int choice) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", choice);
        editor.apply();
    }

    /**
     * Counts taps on the no button; 0 until the first tap.
     */
    public int getNoCount() {
        return sharedPref.getInt("NO_COUNT", 0);
    }

    private void setNoCount() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.apply();
    }

    /**
     * Puts both promo answers back to 0, so the promo dialog can appear again once the launch
     * count is reached.
     */
    public void resetDialogChoices() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.apply();
    }

    /**
     * Stored under "CODE" with default 0; no method in this class reads or writes it.
     */
    public int getPromoteCode() {
        return this.sharedPref.getInt("CODE", 0);
    }

    public void setPromoteCode(int code) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CODE", code);
        editor.apply();
    }


    /**
     * Read by the receiver and by deleteMessages; may be null.
     */
    private WaFragmentRefreshListener getWaFragmentRefreshListener() {
        return this.waFragmentRefreshListener;
    }

    /**
     * Same single-method shape as the other three refresh interfaces; each tab type has its own
     * type so a fragment can register only for its slot.
     */
    public interface WaFragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Replaces any earlier listener; only one listener is kept per tab type, so the last caller
     * wins.
     */
    public void setWaFragmentRefreshListener(WaFragmentRefreshListener waFragmentRefreshListener) {
        this.waFragmentRefreshListener = waFragmentRefreshListener;
    }


    private AllFragmentRefreshListener getAllFragmentRefreshListener() {
        return this.allFragmentRefreshListener;
    }

    public interface AllFragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Invoked on every broadcast and every delete, since the combined tab covers all packages.
     */
    public void setAllFragmentRefreshListener(AllFragmentRefreshListener allFragmentRefreshListener) {
        this.allFragmentRefreshListener = allFragmentRefreshListener;
    }

    private MsgFragmentRefreshListener getMsgFragmentRefreshListener() {
        return this.msgFragmentRefreshListener;
    }

    public interface MsgFragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Invoked for broadcasts from either of the two package names tied to messenger_switch.
     */
    public void setMsgFragmentRefreshListener(MsgFragmentRefreshListener msgFragmentRefreshListener) {
        this.msgFragmentRefreshListener = msgFragmentRefreshListener;
    }

    private InsFragmentRefreshListener getInsFragmentRefreshListener() {
        return this.insFragmentRefreshListener;
    }

    public interface InsFragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Invoked only while instagram_switch is on and the broadcast's package name matches.
     */
    public void setInsFragmentRefreshListener(InsFragmentRefreshListener insFragmentRefreshListener) {
        this.insFragmentRefreshListener = insFragmentRefreshListener;
    }

}
