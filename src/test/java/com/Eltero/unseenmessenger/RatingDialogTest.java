/*
 * Opens the rating dialog of MainActivity the way a user does, through the options menu, then sets
 * the star rating and checks what follows: four stars open the store page and close the dialog,
 * two stars swap the stars for a feedback form, and the close view dismisses it with nothing
 * started. A dialog built directly with RatingDialog.Builder checks the threshold and form
 * callbacks. The last test counts rating dialogs across twelve launches, whose count carries over
 * within one test.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.Eltero.unseenmessenger.helper.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating dialog, from the Rate menu item and at every sixth launch. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        Host.grantAccess();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RatingDialog rateFromMenu(MainActivity main) {
        // onCreateOptionsMenu runs first so the menu items are inflated into the RoboMenu; without
        // it findItem would find no rate item.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_rate));
        // The newest dialog is cast to RatingDialog, so the helper only works where the menu's
        // dialog is the latest one shown, as on a first launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (RatingDialog) dialog;
    }

    /**
     * ShadowDialog is not reset here, so the count covers every RatingDialog shown since the test
     * began, across all its launches.
     */
    private static int ratingDialogsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof RatingDialog ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void fourStarsFromTheMenuOpenTheStorePage() {
        RatingDialog dialog = rateFromMenu(launch());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        // Setting the rating alone, with no submit click, is expected to open the store page.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Eltero.unseenmessenger", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoStarsTurnTheDialogIntoAFeedbackForm() {
        RatingDialog dialog = rateFromMenu(launch());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        // Below the store branch the dialog stays open, shows the feedback field, hides the rating
        // bar and starts nothing.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.rating_feedback).isShown());
        assertEquals(View.GONE, dialog.findViewById(R.id.rating_bar).getVisibility());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        final List<String> submitted = new ArrayList<>();
        final List<Float> failed = new ArrayList<>();
        // A threshold of 4 makes 3 stars a failure: the failed listener is expected once with 3.0,
        // and submitting then passes the typed text to the form listener.
        RatingDialog own = new RatingDialog.Builder(launch()).threshold(4)
                .onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
                    @Override
                    public void onThresholdFailed(RatingDialog dialog, float rating, boolean declined) {
                        failed.add(rating);
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        submitted.add(feedback);
                    }
                }).build();
        own.show();
        ((RatingBar) own.findViewById(R.id.rating_bar)).setRating(3);
        ((EditText) own.findViewById(R.id.rating_feedback)).setText("More dark colours");
        own.findViewById(R.id.rating_submit).performClick();
        assertEquals(1, failed.size());
        assertEquals(3f, failed.get(0), 0f);
        // The list's toString shows exactly one submitted feedback with exactly that text.
        assertEquals("[More dark colours]", submitted.toString());
        assertFalse(own.isShowing());
    }

    @Test
    public void theDialogClosesWithoutARating() {
        RatingDialog dialog = rateFromMenu(launch());
        dialog.findViewById(R.id.rating_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLaunchPromptComesOnEverySixthLaunch() {
        // Launches 1 to 5 bring no rating dialog, though the fifth brings the promo, which is not
        // a RatingDialog and so is not counted.
        for (int launch = 1; launch <= 5; launch++) {
            launch();
        }
        assertEquals(0, ratingDialogsShown());
        // The sixth launch shows the first prompt and it is the newest dialog; launches 7 to 11
        // add none and the twelfth adds the second.
        launch();
        assertEquals(1, ratingDialogsShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        for (int launch = 7; launch <= 11; launch++) {
            launch();
        }
        assertEquals(1, ratingDialogsShown());
        launch();
        assertEquals(2, ratingDialogsShown());
    }
}
