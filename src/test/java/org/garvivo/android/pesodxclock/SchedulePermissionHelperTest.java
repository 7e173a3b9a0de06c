/*
 * Checks how often the exact-alarm permission dialog is shown. Opening the main screen shows the
 * bonus wording, stamps the request time under KEY, and its button starts the system's exact-alarm
 * settings screen. Later calls on a plain activity show nothing when the last request is 13 days
 * old or when the permission is held. They show one dialog when the last request is 15 days old
 * and the permission is missing.
 */
package org.garvivo.android.pesodxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulePermissionHelperTest {

    /**
     * Preference key holding the time of the last permission request.
     */
    private static final String KEY = "pref_key_last_request_schedule_permission";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final ClockPrefs prefs = ClockPrefs.getInstance();

    /**
     * Number of dialogs shown so far in this test, compared before and after a call to see whether
     * it added one.
     */
    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void theMainScreenAsksForExactAlarmsAtMostEveryFourteenDays() {
        // Marks the text-ad settings as fetched just now so the main screen does not try to reach
        // their server.
        prefs.putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.schedule_permission_request_text_for_bonus),
                ((TextView) dialog.findViewById(R.id.TextMessage)).getText().toString());
        // The stored request time must be within 5 s of now, showing the dialog just wrote it.
        assertTrue(System.currentTimeMillis() - prefs.getLong(KEY, 0) < 5000);
        dialog.findViewById(R.id.ButtonRequestPermission).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        int before = shown();
        // 13 days is inside the 14-day gap, so no dialog appears even though the permission is
        // missing.
        prefs.putLong(KEY, System.currentTimeMillis() - 13 * DAY);
        SchedulePermissionHelper.requestSchedulePermissionIfNeeded(other);
        assertEquals(before, shown());

        // 15 days is past the gap, but the permission is granted, so still no dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs.putLong(KEY, System.currentTimeMillis() - 15 * DAY);
        SchedulePermissionHelper.requestSchedulePermissionIfNeeded(other);
        assertEquals(before, shown());

        // Same 15-day-old stamp with the permission withdrawn: now exactly one more dialog is
        // shown.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        SchedulePermissionHelper.requestSchedulePermissionIfNeeded(other);
        assertEquals(before + 1, shown());
    }
}
