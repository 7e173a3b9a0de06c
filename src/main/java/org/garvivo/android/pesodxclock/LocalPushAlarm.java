/*
 * Schedules and cancels a one-shot wake-up alarm three days out that sends the ALARM_LOCALPUSH
 * broadcast to LocalPushAlarmReceiver. Both operations build the same PendingIntent, so a cancel
 * matches the scheduled alarm.
 */
package org.garvivo.android.pesodxclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.pesodxclock.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.pesodxclock.util.AlarmChecker;

public class LocalPushAlarm {


    public static void scheduleLocalPushAlarm(Context context) {
        // 259,200,000 ms, or three days, which still fits in int before it widens to long.
        long delay = 1000 * 60 * 60 * 24 * 3;
        long alarmTime = System.currentTimeMillis() + delay;

        new AlarmChecker(context).scheduleAlarm(AlarmManager.RTC_WAKEUP, alarmTime, createLocalPushIntent(context));
    }

    public static void cancelLocalPushAlarm(Context context){
        new AlarmChecker(context).cancelAlarm(createLocalPushIntent(context));
    }

    private static PendingIntent createLocalPushIntent(Context context){
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        // BonusPushScheduler also targets this receiver with request code 0, so this action keeps
        // the two PendingIntents distinct.
        intent.setAction("org.garvivo.android.pesodxclock.alarm.ALARM_LOCALPUSH");
        intent.setPackage(context.getPackageName());

        // FLAG_UPDATE_CURRENT keeps one PendingIntent identity, which the cancel path relies on;
        // FLAG_IMMUTABLE gives the mutability flag that newer Android versions require.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0,intent, flag);
        return pendingIntent;
    }
}
