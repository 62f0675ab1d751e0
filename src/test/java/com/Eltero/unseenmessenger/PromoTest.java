/*
 * Counts launches of MainActivity and checks which launch brings up the promo dialog and what its
 * three clickable views do. launch builds the activity the given number of times and returns the
 * one non-rating dialog shown during them; the launch count carries over between calls within a
 * test, as launch(4) followed by launch(1) yields the promo. After any answer, ten more launches,
 * which cover launches 10 and 15, must show none.
 */
package com.Eltero.unseenmessenger;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.Eltero.unseenmessenger.helper.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cross-promotion dialog of every fifth launch. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        Host.grantAccess();
    }

    /** Launches the main screen as often as given; answers the promo dialog it shows, if any. */
    private static Dialog launch(int times) {
        Dialog promo = null;
        for (int launch = 0; launch < times; launch++) {
            // Cleared before each launch so getLatestDialog reports only a dialog this launch
            // opened, not one left from an earlier launch.
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Rating prompts are skipped: in launch(10) after five launches, launches 6 and 12
            // bring the rating dialog, which must not count as a promo.
            if (latest != null && !(latest instanceof RatingDialog)) {
                // Fails the test if one call meets more than one promo.
                assertNull("a second promo dialog", promo);
                promo = latest;
            }
        }
        return promo;
    }

    @Test
    public void yesOnTheFifthLaunchOpensTheLinkAndThePromoNeverComesBack() {
        assertNull(launch(4));
        Dialog promo = launch(1);
        assertNotNull(promo);
        assertTrue(promo.isShowing());
        // Views are found by the numeric ids 100, 101 and 102; by these tests 101 and 102 open the
        // link and 100 only closes the dialog.
        ImageView main = (ImageView) promo.findViewById(102);
        assertNotNull(main.getDrawable());
        assertNotNull(((ImageView) promo.findViewById(100)).getDrawable());

        promo.findViewById(101).performClick();
        assertFalse(promo.isShowing());
        // The link is expected as an ACTION_VIEW intent whose data is the promote_link string.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.promote_link), link.getDataString());
        assertNull(launch(10));
    }

    @Test
    public void theMainImageOpensTheLinkToo() {
        Dialog promo = launch(5);
        promo.findViewById(102).performClick();
        assertEquals(app.getString(R.string.promote_link), shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(launch(10));
    }

    @Test
    public void noClosesThePromoForGood() {
        Dialog promo = launch(5);
        promo.findViewById(100).performClick();
        assertFalse(promo.isShowing());
        // Declining starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(launch(10));
    }
}
