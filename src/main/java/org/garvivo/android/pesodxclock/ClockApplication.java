/*
 * Starts the app process. It sets up ClockPrefs first, because later steps read and write it. It
 * then loads gacha data and sounds, schedules the three-day local push alarm, and sets up
 * analytics and notification channels. Finally it records the local push start time on first
 * launch only and refreshes the daily bonus alarm.
 */
package org.garvivo.android.pesodxclock;

import android.app.Application;

import org.garvivo.android.pesodxclock.util.AppInitializer;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class ClockApplication extends Application {

    /**
     * Assigned to the application object when onCreate runs.
     */
    private static ClockApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        // Must run before any other ClockPrefs access below, including the start time read and the
        // refresh that schedules the bonus alarm.
        clockPrefs.init(getApplicationContext());

        GachaData.getInstance().initialize();

        AppInitializer.getInstance().loadSounds(getApplicationContext());

        scheduleLocalPushAlarm();

        Analytics.getInstance().init(getApplicationContext());

        // 通知系はアプリ起動時に生成する
        NotificationHelper.createNotificationChannels(getApplicationContext());

        long firstBoot = clockPrefs.getLocalPushStartTime();
        // A stored value of 0 means no start time yet. Writing it only then keeps the original
        // anchor that BonusPushScheduler counts its day thresholds from.
        if(firstBoot == 0){
            clockPrefs.setLocalPushStartTime(System.currentTimeMillis());
        }

        BonusPushScheduler.refreshAlarms(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void scheduleLocalPushAlarm(){
        LocalPushAlarm.scheduleLocalPushAlarm(this);
    }

}
