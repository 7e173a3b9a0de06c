/*
 * Runs BonusPushScheduler.checkBonusNotification under Robolectric and checks what it leaves in
 * ClockPrefs and the shadow NotificationManager. For each LADDER row, the first test moves the
 * start time to one day short of the threshold, expecting no change, then to the threshold,
 * expecting the new status, bonus type and single flag. The second test leaves only three clocks
 * unowned and expects nothing to be sent.
 */
package org.garvivo.android.pesodxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonusPushSchedulerTest {

    /**
     * One day in milliseconds, 86,400,000, as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClockPrefs prefs = ClockPrefs.getInstance();

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    // Days since the first launch for each step: {status before, days needed, status after, type, single}.
    private static final int[][] LADDER = {
            {1, 3, 3, 2, 0},
            {3, 7, 7, 1, 0},
            {7, 14, 14, 2, 0},
            {14, 28, 28, 1, 0},
            {28, 43, 43, 1, 1},
            {43, 58, 58, 2, 1},
    };

    @Test
    public void bonusesFollowTheDayLadderThenEveryFifteenDays() {
        BonusPushScheduler.checkBonusNotification(app);
        assertEquals(1, prefs.getLocalPushStatus());
        assertEquals(1, notifications().size());

        for (int[] step : LADDER) {
            // Clears earlier notifications so that get(0) below reads the one sent in this step.
            app.getSystemService(NotificationManager.class).cancelAll();
            prefs.setLocalPushStatus(step[0]);
            // One day short: for the first row, start is set two days back with 3 needed, so
            // status must stay 1 and nothing is sent.
            prefs.setLocalPushStartTime(System.currentTimeMillis() - (step[1] - 1) * DAY);
            BonusPushScheduler.checkBonusNotification(app);
            assertEquals(step[0], prefs.getLocalPushStatus());
            assertTrue(notifications().isEmpty());

            prefs.setLocalPushStartTime(System.currentTimeMillis() - step[1] * DAY);
            BonusPushScheduler.checkBonusNotification(app);
            assertEquals(step[2], prefs.getLocalPushStatus());
            Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
            assertEquals(step[3], open.getIntExtra("extra_key_bonus_type", 0));
            assertEquals(step[4] == 1, open.getBooleanExtra("extra_key_is_single", false));
        }
    }

    @Test
    public void withFewerThanFourUnownedItemsNoBonusIsSent() {
        // Owns clock indices 0 to 99, leaving 100, 101 and 102 unowned: three clocks, one fewer
        // than pickFour needs.
        for (int i = 0; i < GachaData.clockResIds.length - 3; i++) {
            GachaData.getInstance().setClockOwned(i, true);
        }
        BonusPushScheduler.checkBonusNotification(app);
        assertEquals(1, prefs.getLocalPushStatus());
        assertTrue(notifications().isEmpty());
        assertNull(BonusPushScheduler.getSavedStampIds());
    }
}
