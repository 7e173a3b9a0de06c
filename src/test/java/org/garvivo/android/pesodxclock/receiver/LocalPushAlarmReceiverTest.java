/*
 * Robolectric tests for the local push receiver. They call onReceive directly with an explicit
 * intent and inspect the shadow notification and alarm managers. The gacha reminder depends on
 * time since the last launch, the notification setting, and whether any clock or wallpaper is
 * still unowned. The bonus action posts a custom notification of four unowned clocks and saves
 * their ids in BonusPushScheduler. After each fire the tests expect exactly one scheduled alarm.
 */
package org.garvivo.android.pesodxclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushAlarmReceiverTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000; the long suffix keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClockPrefs prefs = ClockPrefs.getInstance();

    @Before
    public void setUp() {
        // Allows exact alarms, so the receiver's rescheduling shows up in the scheduled alarm
        // list.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void fire(String action) {
        // Calls the receiver on the test thread, so its results are visible without idling a
        // looper.
        new LocalPushAlarmReceiver().onReceive(app, new Intent(app, LocalPushAlarmReceiver.class).setAction(action));
    }

    private int alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    @Test
    public void gachaReminderComesAfterThreeDaysAwayWhenOnAndItemsRemain() {
        String action = "org.garvivo.android.pesodxclock.alarm.ALARM_LOCALPUSH";
        // One day away is too soon: nothing is posted, yet the next alarm is still scheduled.
        prefs.setLastLaunchTime(System.currentTimeMillis() - DAY);
        fire(action);
        assertTrue(notifications().isEmpty());
        assertEquals(1, alarms());

        prefs.setLastLaunchTime(System.currentTimeMillis() - 3 * DAY);
        // Three days away with the setting off still posts nothing.
        prefs.setGachaNotification(false);
        fire(action);
        assertTrue(notifications().isEmpty());

        prefs.setGachaNotification(true);
        fire(action);
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.local_push_message), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ClockMainActivity.class.getName(),
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // After several fires there is still one scheduled alarm, so the reminder replaces its
        // alarm instead of adding another.
        assertEquals(1, alarms());

        // Clearing first makes the empty check below depend only on ownership. Once every clock
        // and wallpaper row is owned, nothing is left to win and no reminder is posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        for (int i = 0; i < GachaData.clockResIds.length; i++) {
            GachaData.getInstance().setClockOwned(i, true);
        }
        for (int i = 0; i < GachaData.wallpaperResIds.length; i++) {
            GachaData.getInstance().setWallpaperOwned(i, true);
        }
        fire(action);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void bonusAlarmPostsFourUnownedItemsAndSavesThem() {
        fire("org.garvivo.android.pesodxclock.alarm.BOUNS_NOTIFICATION");

        Notification notification = notifications().get(0);
        List<Integer> saved = org.garvivo.android.pesodxclock.BonusPushScheduler.getSavedStampIds();
        assertEquals(4, saved.size());
        // The expanded layout is inflated from its RemoteViews into a throwaway parent, so its
        // texts and images can be read.
        View view = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.notification_1day_title), ((TextView) view.findViewById(R.id.TextTitle)).getText().toString());
        assertEquals(app.getString(R.string.notification_1day_text), ((TextView) view.findViewById(R.id.TextText)).getText().toString());
        int[] stamps = {R.id.ImageStamp01, R.id.ImageStamp02, R.id.ImageStamp03, R.id.ImageStamp04};
        for (int i = 0; i < 4; i++) {
            assertTrue(!GachaData.getInstance().isClockOwned(saved.get(i)));
            ImageView image = view.findViewById(stamps[i]);
            // Each stamp slot shows column 3 of the saved clock's resource row, in saved order,
            // and none of the four clocks is owned.
            assertEquals(GachaData.clockResIds[saved.get(i)][3], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(1, alarms());
    }
}
