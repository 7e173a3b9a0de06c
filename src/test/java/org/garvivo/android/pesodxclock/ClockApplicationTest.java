/*
 * Checks what the application's startup does under Robolectric: a first-launch push time is
 * stored, item 0 of both kinds is owned, two notification channels exist and an organic
 * install-referrer line is logged. It then runs onCreate a second time with the exact-alarm
 * permission granted and the four raw sounds registered with the media shadow. After that second
 * start it checks that the sound player is built, that the first-launch time is kept and that
 * exactly two alarms are scheduled, about one and three days ahead.
 */
package org.garvivo.android.pesodxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.garvivo.android.pesodxclock.util.AppInitializer;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockApplicationTest {

    /**
     * One day in milliseconds, used to turn alarm trigger times into whole-day delays.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void appStartLoadsEverythingAndSetsItsAlarms() {
        ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
        long firstLaunch = ClockPrefs.getInstance().getLocalPushStartTime();
        assertTrue(firstLaunch > 0);
        assertTrue(GachaData.getInstance().isClockOwned(0) && GachaData.getInstance().isWallpaperOwned(0));
        List<String> channels = shadowOf(app.getSystemService(NotificationManager.class)).getNotificationChannels()
                .stream().map(c -> c.getId()).collect(Collectors.toList());
        assertTrue(channels.contains("channel_id") && channels.contains("channel_id_bonus"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("install_referrer=organic")));

        // Started again with the exact-alarm permission and the sounds at hand.
        for (int raw : new int[] {R.raw.sakusaku, R.raw.gacha_start, R.raw.gacha_end, R.raw.gacha_hit}) {
            // Registers each raw sound's resource URI with a 100 ms duration so the shadowed
            // MediaPlayer can prepare it; a source that is not registered would fail to load.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Taken just before onCreate so the delays are measured from the moment the alarms are
        // set.
        long now = System.currentTimeMillis();
        app.onCreate();

        assertNotNull(ReflectionHelpers.<MediaPlayer>getField(AppInitializer.getInstance(), "sakusakuPlayer"));
        // A second onCreate must not overwrite the stored first-launch time.
        assertEquals(firstLaunch, ClockPrefs.getInstance().getLocalPushStartTime());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // Adds half a day before the integer division to round to the nearest whole day; e.g. a
        // trigger 2 s short of 3 days gives (3·DAY − 2000 + DAY/2) / DAY = 3.
        List<Long> delays = alarms.stream().map(a -> (a.getTriggerAtMs() - now + DAY / 2) / DAY).sorted().collect(Collectors.toList());
        assertEquals(List.of(1L, 3L), delays);
    }
}
