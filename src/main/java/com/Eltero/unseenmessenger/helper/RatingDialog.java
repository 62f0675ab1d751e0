/*
 * A Builder collects every setting, build() wraps it in the dialog, and show() or the system's
 * onCreate read the Builder's fields only when they run, so changing the Builder after build()
 * still changes the dialog. show() may skip the dialog by way of a counter kept in the
 * "RatingDialog" preferences. onCreate wires three paths: a rating change either clears the
 * threshold, which ends in the store page and dismissal, or fails it, which swaps the bar for the
 * feedback form. The submit and close buttons both dismiss, and only submit passes text to the
 * form listener.
 */
package com.Eltero.unseenmessenger.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.Eltero.unseenmessenger.R;

/**
 * Asks the user to rate the app. A rating at or above the threshold opens the app's store page;
 * one below it turns the dialog into a short feedback form. With a session count, show() only
 * shows it on every n-th call, counted in its own preferences.
 */
public class RatingDialog extends AppCompatDialog {

    private final Builder builder;

    /**
     * Private, so build() is the only way in; the Builder is kept by reference, not copied.
     */
    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        final EditText feedback = (EditText) findViewById(R.id.rating_feedback);
        final Button submit = (Button) findViewById(R.id.rating_submit);
        // Zero means no colour was set; any other value is a colour resource id, resolved through
        // ContextCompat.
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), builder.ratingBarColor)));
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // threshold defaults to 0, so with none set every rating, even 0, takes this
                // branch. The listener runs before the store page opens and the dialog closes, and
                // declined is always false from here.
                if (rating >= builder.threshold) {
                    if (builder.thresholdClearedListener != null) {
                        builder.thresholdClearedListener.onThresholdCleared(RatingDialog.this, rating, false);
                    }
                    openStorePage();
                    dismiss();
                } else {
                    if (builder.thresholdFailedListener != null) {
                        builder.thresholdFailedListener.onThresholdFailed(RatingDialog.this, rating, false);
                    }
                    // Hiding the bar stops further rating changes while the form is shown.
                    ratingBar.setVisibility(View.GONE);
                    feedback.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.formListener != null) {
                    builder.formListener.onFormSubmitted(feedback.getText().toString());
                }
                dismiss();
            }
        });
        findViewById(R.id.rating_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // A session of 0 or below skips the counter, so the dialog shows on every call.
        if (builder.session > 0 && !isSessionReached()) {
            return;
        }
        super.show();
    }

    /**
     * Counts this call; on the session-th one the count starts again and the dialog is due.
     */
    private boolean isSessionReached() {
        SharedPreferences prefs = getContext().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        int count = prefs.getInt("session_count", 0) + 1;
        // With session 3, the first two calls store 1 and 2 and return false; the third reaches 3,
        // stores 0 and shows, so the cycle starts again.
        boolean reached = count >= builder.session;
        prefs.edit().putInt("session_count", reached ? 0 : count).apply();
        return reached;
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getContext().getPackageName()));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }

    /**
     * Unset fields keep Java defaults: session 0, threshold 0, no tint, and null listeners, which
     * onCreate skips.
     */
    public static class Builder {
        private final Context context;
        private int session;
        private float threshold;
        private int ratingBarColor;
        private RatingThresholdClearedListener thresholdClearedListener;
        private RatingThresholdFailedListener thresholdFailedListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener listener) {
            this.thresholdClearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdFailedListener listener) {
            this.thresholdFailedListener = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }

        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog dialog, float rating, boolean declined);
        }

        public interface RatingThresholdFailedListener {
            void onThresholdFailed(RatingDialog dialog, float rating, boolean declined);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }
    }
}
