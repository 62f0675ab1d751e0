package com.Eltero.unseenmessenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Eltero.unseenmessenger.helper.NotificationReader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;

/**
 * Activity for the Splash Screen.
 */

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds (4000 = 4 s). It is used both before leaving the first splash screen
     * and before the button shakes on the second one.
     */
    private static int SPLASH_TIME_OUT = 4000;

    private SharedPreferences sharedPref;
    private LinearLayout first_splash_linear;
    private LinearLayout second_splash_linear;
    private Button splash_next_btn;

    // The AdMob ads
    private InterstitialAd mInterstitialAd;

    // true once the splash screen has been set up in this process
    private static boolean splashLoaded = false;

    // Runs the delayed splash steps; they are dropped when the activity is destroyed.
    private final Handler handler = new Handler();

    /**
     * Builds the splash screen, then picks the two-screen or one-screen flow from the stored
     * "show_splash" preference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity has never started
        if (!splashLoaded) {
            setContentView(R.layout.activity_splash);
            // The fetch finishes later on the main thread, after onCreate returns. Its callback
            // writes through sharedPref, which is assigned further down. The value it saves only
            // affects a later launch, not the check in this method.
            setFirebaseRemoteValues();

            first_splash_linear = (LinearLayout) findViewById(R.id.first_splash_linear);
            second_splash_linear = (LinearLayout) findViewById(R.id.second_splash_linear);
            TextView splash_top_txt = (TextView) findViewById(R.id.splash_top_txt);
            TextView splash_with_txt = (TextView) findViewById(R.id.splash_with_txt);
            TextView splash_cong_txt = (TextView) findViewById(R.id.splash_cong_txt);
            TextView splash_how_txt = (TextView) findViewById(R.id.splash_how_txt);
            TextView splash_read_txt = (TextView) findViewById(R.id.splash_read_txt);

            splash_next_btn = (Button) findViewById(R.id.splash_next_btn);

            // Phrases are matched case-insensitively against the localized string. A phrase
            // missing from the translation stays unstyled.
            splash_top_txt.setText(makeSectionOfTextBold(getString(R.string.splash_top), "Unseen Messenger!"));
            splash_cong_txt.setText(makeSectionOfTextBold(getString(R.string.splash_cong), "Congratulations!", "read your messages"));
            splash_with_txt.setText(makeSectionOfTextBold(getString(R.string.splash_with), "anybody sees it!"));
            splash_how_txt.setText(makeSectionOfTextBold(getString(R.string.splash_how), "works?"));
            splash_read_txt.setText(makeSectionOfTextBold(getString(R.string.splash_read), "The messages", "Unseen Messenger", "read", "without", "\nknowing!"));

            // The adapters read the same "unseen" file for their chat ad counters.
            sharedPref = getSharedPreferences("unseen", Context.MODE_PRIVATE);

            // Loading starts now so the ad has SPLASH_TIME_OUT to become ready before the first
            // show attempt.
            prepareFullScreenAd();

            // Defaults to true, so the two-screen flow runs until a fetched false has been saved.
            if (sharedPref.getBoolean("show_splash", true)) {
                splash_next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMainFromSecondSplash();
                    }
                });
                // Two-screen flow: after the delay, the ad or its absence leads to the second
                // screen, and the button leads onward.
                startCountdownForTwoSplash();
            } else {
                // One-screen flow: after the delay, show the ad if it is ready, otherwise navigate
                // at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener must be attached before show() so that closing the ad
                        // navigates onward.
                        setOnlyFirstFullScreenAdClose();

                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            if (notificationPermissionCheck())
                                goToMainActivity();
                            else
                                goToNotificationPermActivity();
                        }
                    }
                }, SPLASH_TIME_OUT);
            }

            splashLoaded = true;
        } else {
            // do not show the splash screen for the subsequent launches of the activity
            if (notificationPermissionCheck())
                goToMainActivity();
            else
                goToNotificationPermActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left with Back or rotated away must not navigate when its delay ends.
        handler.removeCallbacksAndMessages(null);
    }

    // Toggle the notification listener
    private void toggleNotificationListenerService() {
        // The disable then enable pair leaves the component enabled. DONT_KILL_APP keeps this
        // process alive across both changes.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReader.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReader.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    // Firebase remote configuration to set the values from the Firebase
    private void setFirebaseRemoteValues() {
        // Get Remote Config instance.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote Config settings with developer mode disabled.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // Developer mode is off, so the check below keeps cacheExpiration at 3600 s. A fetch
        // within one hour of the last one is served from the cache.
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values from the bundled XML.
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_defaults);

        // cacheExpiration is the amount of time fetched parameters are cached.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing is saved, and the previously stored show_splash stays
                        // in effect.
                        if (task.isSuccessful()) {
                            // Once the config is successfully fetched it must be activated
                            mFirebaseRemoteConfig.activateFetched();
                            boolean show = mFirebaseRemoteConfig.getBoolean("show_splash");
                            // save values to shared preferences to access it from the whole app
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("show_splash", show);
                            editor.apply();
                        }
                    }
                });
    }

    // Prepare the full screen Ad
    private void prepareFullScreenAd() {
        // google full screen AdMob ad
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            // The ad is replaced only when it is not loaded, so a ready ad is kept for the next
            // show.
            mInterstitialAd = new InterstitialAd(SplashActivity.this);
            mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    // Hide the first splash screen and show the second one.
    private void hideFirstSplash() {
        first_splash_linear.setVisibility(View.GONE);
        second_splash_linear.setVisibility(View.VISIBLE);
        splash_next_btn.setVisibility(View.VISIBLE);
        // The shake starts SPLASH_TIME_OUT after the second screen appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateButton();
            }
        }, SPLASH_TIME_OUT);
    }

    // Animate the button's shake animation
    private void animateButton() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        splash_next_btn.startAnimation(shake);
    }

    // When the ad is closed or fails, go to the main activity or the permission activity
    private void setSecondFullScreenAdClose() {
        // Closing the ad and failing to load it both navigate onward from the second screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (notificationPermissionCheck())
                    goToMainActivity();
                else
                    goToNotificationPermActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The splash may already have moved on without this ad.
                if (isFinishing())
                    return;
                if (notificationPermissionCheck())
                    goToMainActivity();
                else
                    goToNotificationPermActivity();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        });
    }

    // Hide the first splash screen, show the second one and then load a new Ad
    private void setFirstFullScreenAdClose() {
        // First screen of the two-screen flow: whether the ad closes or fails, the second screen
        // appears and a fresh ad is requested for the button press.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                hideFirstSplash();
                prepareFullScreenAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                hideFirstSplash();
                prepareFullScreenAd();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        });
    }

    // Go to the main activity or the permission activity.
    private void setOnlyFirstFullScreenAdClose() {
        // Same navigation as the second-screen listener, used in the one-screen flow.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (notificationPermissionCheck())
                    goToMainActivity();
                else
                    goToNotificationPermActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The splash may already have moved on without this ad.
                if (isFinishing())
                    return;
                if (notificationPermissionCheck())
                    goToMainActivity();
                else
                    goToNotificationPermActivity();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        });
    }

    // Start the countdown for the two splash screens, which will hide the first splash screen after SPLASH_TIME_OUT.
    private void startCountdownForTwoSplash() {
        // This method will be executed once the timer is over
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before show() so that closing the ad switches to the second screen.
                setFirstFullScreenAdClose();

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    // With no loaded ad, the second screen appears at once and another ad is
                    // requested for the button press.
                    hideFirstSplash();
                    prepareFullScreenAd();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    // Leave the second splash screen, showing the ad if it is loaded
    private void gotoMainFromSecondSplash() {

        // Attached before show() so that closing the ad leads to the next activity.
        setSecondFullScreenAdClose();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            prepareFullScreenAd();
            if (notificationPermissionCheck())
                goToMainActivity();
            else
                goToNotificationPermActivity();
        }
    }

    // Start the main activity
    private void goToMainActivity() {
        // The listener is toggled only on the path where notification access is already granted.
        toggleNotificationListenerService();
        final Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    // Start the notification permission activity.
    private void goToNotificationPermActivity() {
        final Intent intent = new Intent(this, NotificationPermActivity.class);
        startActivity(intent);
        finish();
    }

    // Make pieces of the string bold
    private static SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold) {
        // Only the first occurrence of each phrase is bolded. Empty or whitespace-only phrases are
        // skipped. Example: in "How it works?" the phrase "works?" starts at index 7 and ends at
        // 13.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (String textItem : textToBold) {
            if (textItem.length() > 0 && !textItem.trim().equals("")) {
                //for counting start/end indexes
                String testText = text.toLowerCase(Locale.US);
                String testTextToBold = textItem.toLowerCase(Locale.US);
                // indexOf returns -1 when the phrase is absent, and then no span is set.
                int startingIndex = testText.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();

                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        }
        return builder;
    }

    // Returns true if the notification permission is granted
    private boolean notificationPermissionCheck() {
        ComponentName cn = new ComponentName(this, NotificationReader.class);
        // This secure setting lists enabled listeners as colon-separated flattened component names
        // and can be null. A substring match on this app's component counts as granted.
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }
}
