/*
 * Checks the review prompt driven by the count under pref_key_new_review_count. Each
 * ClockMainActivity start raises the count until the start that finds 10, which shows a dialog
 * with ButtonYes instead. The dialog buttons set the count to 0 or to -1 and may open the store or
 * the feedback page.
 */
package org.garvivo.android.pesodxclock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();

    @Before
    public void setUp() {
        // The ad and promo servers are not reachable here: both count as fetched just now.
        prefs.putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
    }

    /**
     * Reads the count with default 5, the value before any start, so after start n it is 5 + n.
     */
    private static int count() {
        return ClockPrefs.getInstance().getInt("pref_key_new_review_count", 5);
    }

    /**
     * Keeps the last shown dialog that holds a ButtonYes view, so other dialogs are skipped; null
     * when none has been shown.
     */
    private static Dialog latestReviewDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.ButtonYes) != null) {
                found = dialog;
            }
        }
        return found;
    }

    @Test
    public void theSixthStartAsksForAReviewAndRatingEndsIt() {
        for (int start = 1; start <= 5; start++) {
            Robolectric.buildActivity(ClockMainActivity.class).setup();
            assertEquals(5 + start, count());
        }
        assertEquals(null, latestReviewDialog());
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        // Runs the main looper's queued tasks before the dialog is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = latestReviewDialog();
        // The sixth start shows the prompt and leaves the count at 10 rather than 11.
        assertEquals(10, count());

        // Yes on the first dialog opens a second one; yes there sets -1 and opens the store
        // listing.
        first.findViewById(R.id.ButtonYes).performClick();
        Dialog second = latestReviewDialog();
        assertNotSame(first, second);
        second.findViewById(R.id.ButtonYes).performClick();
        assertEquals(-1, count());
        assertEquals("market://details?id=org.garvivo.android.pesodxclock",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Robolectric.buildActivity(ClockMainActivity.class).setup();
        // With the count at -1 a further start shows no new prompt.
        assertSame(second, latestReviewDialog());
    }

    @Test
    public void laterStartsOverAndNoAsksForFeedback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs.putInt("pref_key_new_review_count", 10);
        // checkReviewPrompt is called directly on a plain Activity with the count set to 10.
        AppSetup.checkReviewPrompt(activity);
        latestReviewDialog().findViewById(R.id.ButtonClose).performClick();
        // Close resets the count to 0, whether on the first dialog or on the one that yes opens.
        assertEquals(0, count());

        prefs.putInt("pref_key_new_review_count", 10);
        AppSetup.checkReviewPrompt(activity);
        latestReviewDialog().findViewById(R.id.ButtonYes).performClick();
        latestReviewDialog().findViewById(R.id.ButtonClose).performClick();
        assertEquals(0, count());

        prefs.putInt("pref_key_new_review_count", 10);
        AppSetup.checkReviewPrompt(activity);
        // No opens a second dialog whose yes sets -1 and opens the feedback page instead of the
        // store.
        latestReviewDialog().findViewById(R.id.ButtonNo).performClick();
        latestReviewDialog().findViewById(R.id.ButtonYes).performClick();
        assertEquals(-1, count());
        assertEquals("https://app-vendor.example/m/feedback.php?l=en&pkg=org.garvivo.android.pesodxclock&v=1.0",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
