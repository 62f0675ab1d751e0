/*
 * Lets the user switch three per-app options on or off. Each change is saved at once to the shared
 * "unseen" preferences under the switch's key, and true is the default when nothing is stored.
 * Leaving through the up arrow shows an interstitial ad if one has loaded and goes back after it
 * closes; otherwise it goes back right away. The ad is requested once, in onCreate.
 */
package com.Eltero.unseenmessenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        sharedPref = getSharedPreferences("unseen", Context.MODE_PRIVATE);

        prepareAd();
        final Switch whatsapp_switch = (Switch) findViewById(R.id.whatsapp_switch);
        Switch messenger_switch = (Switch) findViewById(R.id.messenger_switch);
        Switch instagram_switch = (Switch) findViewById(R.id.instagram_switch);

        // The saved states are set before the listeners are attached, so restoring them does not
        // write them back.
        whatsapp_switch.setChecked(sharedPref.getBoolean("whatsapp_switch", true));
        messenger_switch.setChecked(sharedPref.getBoolean("messenger_switch", true));
        instagram_switch.setChecked(sharedPref.getBoolean("instagram_switch", true));

        // apply writes to disk asynchronously, but later reads of the same preferences see the new
        // value at once.
        whatsapp_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("whatsapp_switch", checked);
                editor.apply();
            }
        });

        messenger_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("messenger_switch", checked);
                editor.apply();
            }
        });

        instagram_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("instagram_switch", checked);
                editor.apply();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Only closing the ad triggers navigation; an ad that failed to load is not loaded, so the
        // else branch below goes back directly.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                onBackPressed();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(int error) {

            }
        });
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            onBackPressed();
        }
        // Returning true marks the up navigation as handled in both branches.
        return true;
    }

    /**
     * Always creates a fresh interstitial, unlike ChatActivity's version, which keeps one that has
     * already loaded.
     */
    private void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
