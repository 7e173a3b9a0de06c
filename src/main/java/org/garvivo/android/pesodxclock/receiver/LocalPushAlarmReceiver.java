/*
 * Handles two alarm broadcasts. The local push alarm may show a gacha notification, then always
 * reschedules itself. The bonus alarm hands off to BonusPushScheduler.
 */
package org.garvivo.android.pesodxclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.garvivo.android.pesodxclock.BonusPushScheduler;
import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.LocalPushAlarm;
import org.garvivo.android.pesodxclock.NotificationHelper;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class LocalPushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, "org.garvivo.android.pesodxclock.alarm.ALARM_LOCALPUSH")) {
            // The notification shows only if it is enabled, the last launch was more than
            // 259100000 ms ago, and GachaData is not suppressing it.
            boolean locallPushFlag = ClockPrefs.getInstance().isGachaNotificationEnabled();
            if (locallPushFlag) {
                long last_time = ClockPrefs.getInstance().getLastLaunchTime();
                // abs counts a clock moved backwards the same as elapsed time.
                long time_diff = Math.abs(System.currentTimeMillis() - last_time);
                if (time_diff > 259100000L) {
                    if (!GachaData.getInstance().isNotificationSuppressed()) {
                        // Cancels any earlier notification first so only one is shown at a time.
                        NotificationHelper.cancelLocalPushNotification(context);
                        NotificationHelper.showLocalPushNotification(context);
                        Analytics.getInstance().logBackgroundEvent("notification", "gacha_fullstar");
                    }
                }
            }

            // Runs whether or not a notification was shown, so the alarm keeps repeating even
            // while notifications are disabled.
            LocalPushAlarm.cancelLocalPushAlarm(context);
            LocalPushAlarm.scheduleLocalPushAlarm(context);
        } else if (TextUtils.equals(action, "org.garvivo.android.pesodxclock.alarm.BOUNS_NOTIFICATION")){
            BonusPushScheduler.checkBonusNotification(context);
        }
    }
}
