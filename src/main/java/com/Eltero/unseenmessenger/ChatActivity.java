/*
 * Shows one conversation: the notifications stored in the local notifications table for a single
 * title and package name passed in the launching intent. fillChatList reads those rows into
 * chatList and a ChatAdapter renders them. The same rebuild runs again after a delete, and
 * whenever a MainActivity.INTENT_ACTION_NOTIFICATION broadcast arrives while the screen is
 * resumed. The reply menu item opens the source app, and every app_ads_frequency replies it first
 * shows an interstitial ad. prepareAd keeps one interstitial loading in the background for that.
 */
package com.Eltero.unseenmessenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.Eltero.unseenmessenger.adapter.ChatAdapter;
import com.Eltero.unseenmessenger.model.NotificationModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    private String title, packageName;
    /**
     * Registered in onResume and unregistered in onPause, so it refreshes the list only while the
     * screen is in the foreground.
     */
    private ChatReceiver mReceiver = new ChatReceiver();
    private InterstitialAd mInterstitialAd;
    /**
     * Number of replies between interstitials, read from preferences with a default of 3.
     */
    private int app_ads_frequency;
    /**
     * Replaced by a new list object on every fillChatList call, so each rebuild has to install a
     * new adapter rather than notify the old one.
     */
    private List<NotificationModel> chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);

        prepareAd();

        // Without extras, title and packageName stay null, and String.valueOf turns them into the
        // text "null" in the queries below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            packageName = extras.getString("packageName");
        }
        getSupportActionBar().setTitle(title);

        sharedPref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        app_ads_frequency = sharedPref.getInt("app_ads_frequency", 3);

        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        AdView adView = (AdView) this.findViewById(R.id.chat_adView);
        adView.loadAd(adRequest);

        // Must run before the adapter is built, since chatList is created inside fillChatList.
        fillChatList();
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ChatAdapter(chatList);
        mRecyclerView.setAdapter(mAdapter);

        // Scrolls to the last item, which is the newest row because the query orders by time.
        mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, chatList.size() - 1);
    }

    /**
     * Rebuilds chatList from the database for the current title and packageName, oldest first,
     * then inserts an ad placeholder near the end.
     */
    private void fillChatList() {
        SQLiteDatabase db = openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);

        // Creates the table if nothing has been stored yet, so the select below does not fail on a
        // missing table.
        db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );");

        // distinct * drops rows whose four columns are all equal, so exact duplicate rows appear
        // once.
        Cursor c1 = db.rawQuery("select distinct * from notifications where title=? and package_name=? order by time ;",
                new String[]{String.valueOf(title), String.valueOf(packageName)});
        chatList = new ArrayList<>();
        NotificationModel item;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");

        while (c1.moveToNext()) {
            item = new NotificationModel();
            item.setPackageName(c1.getString(0));
            item.setTitle(c1.getString(1));
            item.setBody(c1.getString(2));
            // Column 3 is read as epoch milliseconds and shown with the pattern
            // year.month.day-hour:minute in the device's default time zone.
            item.setDateTime(simpleDateFormat.format(new Date(c1.getLong(3))));
            chatList.add(item);
        }
        // Placeholder entry where the adapter shows an ad
        item = new NotificationModel();
        item.setPackageName("facebookad");
        item.setBody("facebookad");
        item.setTitle("facebookad");
        // With three messages [a, b, c] the placeholder goes in at index 1, giving [a, ad, b, c];
        // with one message [a] it goes in at index 0, giving [ad, a]; an empty list gets no
        // placeholder and stays empty.
        if(chatList.size() > 1){
            chatList.add(chatList.size() - 2, item);
        }else if(chatList.size() == 1){
            chatList.add(chatList.size() - 1, item);
        }

        if(c1!=null){
            c1.close();
        }
        db.close();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReceiver == null) {
            mReceiver = new ChatReceiver();
        }

        // Paired with the unregister in onPause, keeping registration balanced across each pause
        // and resume.
        registerReceiver(mReceiver, new IntentFilter(MainActivity.INTENT_ACTION_NOTIFICATION));

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    /**
     * Returns the builder so callers can add buttons before calling show.
     */
    private AlertDialog.Builder showAlertBox(String title, String msg) {
        // Creating the Alert Dialog
        return new AlertDialog.Builder(this).setTitle(title).setMessage(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete_chat:
                deleteChat();
                return true;
            case R.id.menu_item_reply_chat:
                replyChat();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Counts replies in preferences and, once the count reaches app_ads_frequency, shows the
     * interstitial before opening the source app. With a frequency of 3, the first two replies
     * open the app directly and the third shows the ad if it has loaded. The count resets to 0
     * only when an ad is actually shown, so while none is ready every later reply tries again.
     */
    private void replyChat() {

        int app_entry_count = sharedPref.getInt("app_entry_count", 0);
        app_entry_count++;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("app_entry_count", app_entry_count);
        editor.apply();

        if (app_entry_count >= app_ads_frequency) {
            // Opening the app waits until the ad closes or fails, and a fresh ad is requested
            // either way.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    prepareAd();
                    replyInApp();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    prepareAd();
                    replyInApp();
                }
            });

            if (mInterstitialAd.isLoaded()) {
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor1.putInt("app_entry_count", 0);
                editor1.apply();
                mInterstitialAd.show();
            } else {
                // The app opens now, so a later failure of this ad only requests a new one.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        prepareAd();
                    }
                });
                replyInApp();
            }
        } else {
            replyInApp();
        }
    }

    /**
     * Launches the notification's source app; the package "unseen" marks the welcome message
     * stored by NotificationPermActivity, which has no app to open.
     */
    private void replyInApp() {
        if (packageName != null && !packageName.equals("unseen")) {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // null when the app has been uninstalled or has no launcher activity
            if (LaunchIntent != null) startActivity(LaunchIntent);
        }
    }

    /**
     * Asks for confirmation, then deletes every row of this conversation and rebuilds the list
     * from the database.
     */
    private void deleteChat() {
        showAlertBox(getString(R.string.confirm_title), getString(R.string.confirm_all))
                .setPositiveButton(getString(R.string.confirm_pos), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String del = "delete from notifications where title=? and package_name=?;";
                        try (SQLiteDatabase db = openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null)) {
                            // Lets the delete succeed on a fresh install where the table does not
                            // exist yet; failures are only logged, and the list is rebuilt anyway.
                            db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
                            db.execSQL(del, new Object[]{String.valueOf(title), String.valueOf(packageName)});
                        } catch (Exception e) {
                            Log.i("err", e.toString());
                        }
                        //reload the chat
                        fillChatList();
                        // A new adapter is needed because fillChatList replaced chatList with a
                        // new list object.
                        mRecyclerView.setAdapter(new ChatAdapter(chatList));
                        mRecyclerView.invalidate();
                    }
                })
                .setNegativeButton(getString(R.string.confirm_neg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //User clicked No
                        dialog.dismiss();
                    }
                }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * Reloads the whole conversation on each matching broadcast rather than appending the new
     * item.
     */
    public class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent != null) {
                fillChatList();
                mRecyclerView.setAdapter(new ChatAdapter(chatList));
                mRecyclerView.invalidate();
                // A deleted conversation stays open with no rows, and has nowhere to scroll to.
                if (!chatList.isEmpty())
                    mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, chatList.size() - 1);
            }
        }

    }

    /**
     * Keeps an interstitial that has already loaded, and otherwise creates and loads a new one; a
     * new instance starts with no listener, so replyChat sets one each time.
     */
    private void prepareAd() {
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
