/*
 * Runs a staged series of bonus notifications and keeps a one-day alarm that re-triggers the
 * check. checkBonusNotification cancels the alarm and reads the stage from ClockPrefs. Once enough
 * days have passed since the stored local push start time, it advances the stage, then reschedules
 * the alarm. sendBonusNotification asks GachaData for four stamp ids and stores them as a
 * comma-separated string that getSavedStampIds reads back. It maps the ids to image resources,
 * shows the notification through NotificationHelper and logs the new stage to Analytics.
 */
package org.garvivo.android.pesodxclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.pesodxclock.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.pesodxclock.util.AlarmChecker;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class BonusPushScheduler {

    /**
     * Smallest stage value handled by the open-ended branch of checkBonusNotification; stage
     * values below it that match no listed stage stop the check.
     */
    private static final int LINE_29D = 28;

    /**
     * Cancels by rebuilding an equal PendingIntent, so it only works while
     * createBonusPendingIntent keeps the same action, component and request code.
     */
    public static void cancelBonusAlarm(Context context){
       new AlarmChecker(context).cancelAlarm(createBonusPendingIntent(context));
    }

    /**
     * Reads back the string written by saveStampIds, such as "5,12,3,40", and returns [5, 12, 3,
     * 40]. It returns null unless there are exactly four comma-separated parts and all of them
     * parse as integers.
     */
    public static List<Integer> getSavedStampIds(){
        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        String stampIdsStr = clockPrefs.getBonusStamp();
        String[] stampIds = stampIdsStr.split(",");
        int num = stampIds.length;
        if(num == 4){
            List<Integer> stampIdList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try {
                    int id = Integer.parseInt(stampIds[i]);
                    stampIdList.add(id);
                } catch (NumberFormatException e){
                    e.printStackTrace();
                    // A single unparsable part makes the whole result null rather than a shorter
                    // list.
                    return null;
                }

            }
            return stampIdList;
        } else {
            return null;
        }

    }

    /**
     * Builds the PendingIntent used both to schedule and to cancel the bonus alarm. It is an
     * explicit broadcast to LocalPushAlarmReceiver with request code 0.
     */
    public static PendingIntent createBonusPendingIntent(Context context){
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        // LocalPushAlarm uses the same receiver and request code 0, so this action string is what
        // keeps the two alarms from matching each other.
        intent.setAction("org.garvivo.android.pesodxclock.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());

        // FLAG_UPDATE_CURRENT keeps one PendingIntent identity across calls, which
        // cancelBonusAlarm relies on; FLAG_IMMUTABLE gives the mutability flag that newer Android
        // versions require.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0,intent, flag);
        return pendingIntent;
    }


    /**
     * Measures from the one fixed local push start time, not from the previous notification, so
     * stage thresholds are cumulative. For num = 7 the threshold is 604,800,000 ms.
     */
    private static boolean hasElapsedDays(int num){
        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        long lastBonusTime = clockPrefs.getLocalPushStartTime();
        long now = System.currentTimeMillis();
        // Taking the absolute value makes a device clock set before the start time count as
        // elapsed distance too.
        long diff = Math.abs(now - lastBonusTime);
        // The 1000L literal makes the product a long, so large day counts such as 58 do not
        // overflow int.
        long days = 1000L * 60 * 60 * 24 * num;

        return (diff >= days) ? true : false;
    }

    /**
     * Cancelling first leaves only the newly scheduled alarm, which fires 24 hours from now.
     */
    public static void refreshAlarms(Context context){
        cancelBonusAlarm(context);
        scheduleBonusAlarm(context);
    }

    /**
     * The event label carries the day count, e.g. 7 gives "local_push_7".
     */
    public static void logLocalPushDialogShown(int days){
        Analytics.getInstance().logViewEvent("dialog", "local_push_" + days);
    }

    public static void logLocalPushNotificationShown(int days){
        Analytics.getInstance().logBackgroundEvent("notification", "local_push_" + days);
    }

    /**
     * Stage values advance 0 → 1 → 3 → 7 → 14 → 28 → 43 → 58 and so on. Each stage after the first
     * fires only when that many days have passed since the start time. The stage is saved before
     * the notification is sent, so sendBonusNotification logs the new value.
     */
    public static void checkBonusNotification(Context context){
        // The alarm is cancelled up front and rescheduled at the end, so a check run before the
        // alarm fires still pushes the next one to a full day later.
        cancelBonusAlarm(context);

        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        int lastIndex = clockPrefs.getLocalPushStatus();

        // Stage 0 has no time check, so the first call after the start time is set sends the
        // one-day notification at once.
        if(lastIndex == 0){ // 1日
            clockPrefs.setLocalPushStatus(1);
            sendBonusNotification(context, R.string.notification_1day_title, R.string.notification_1day_text, 1, false);
        } else if(lastIndex == 1){ //3日
            boolean isElapsed = hasElapsedDays(3);
            if(isElapsed){
                clockPrefs.setLocalPushStatus(3);
                sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2, false);
            }
        } else if(lastIndex == 3){ //7日
            boolean isElapsed = hasElapsedDays(7);
            if(isElapsed){
                clockPrefs.setLocalPushStatus(7);
                sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1, false);
            }
        } else if(lastIndex == 7){ //14日
            boolean isElapsed = hasElapsedDays(14);
            if(isElapsed){
                clockPrefs.setLocalPushStatus(14);
                sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2, false);
            }
        } else if(lastIndex == 14){ //28日
            boolean isElapsed = hasElapsedDays(28);
            if(isElapsed){
                clockPrefs.setLocalPushStatus(28);
                sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1, false);
            }
        } else { //29日以降
            // A stage value that is not one of the listed stages and is below 28 returns here,
            // before scheduleBonusAlarm, so no new bonus alarm is set.
            if(lastIndex < LINE_29D){
                return;
            }
            // From 28 on, each step adds 15 days: 28 → 43 → 58, with each threshold counted from
            // the start time.
            int count = lastIndex + 15;
            boolean isElapsed = hasElapsedDays(count);
            if(isElapsed){
                clockPrefs.setLocalPushStatus(count);
                // The parity of the previous stage picks the type: 28 is even and gives type 1, 43
                // is odd and gives type 2, and 58 gives type 1 again. isSingle is true only in
                // this branch.
                if(lastIndex % 2 == 0){
                    sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 1 ,true);
                } else {
                    sendBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text, 2 ,true);
                }
            }
        }

        scheduleBonusAlarm(context);
    }

    /**
     * Type 1 takes ids from getStampIdsForBonusType1 and clock images; any other type takes ids
     * from getStampIdsForBonusType2 and wallpaper images. The list must hold at least four ids,
     * because indexes 0 to 3 are read.
     */
    private static void sendBonusNotification(Context context, int titleResId, int textResId, int bounsType, boolean isSingle){

        List<Integer> stampIdList = null;
        GachaData gachaData = GachaData.getInstance();
        if(bounsType == 1){
            stampIdList = gachaData.getStampIdsForBonusType1();
        } else {
            stampIdList = gachaData.getStampIdsForBonusType2();
        }

        // When GachaData returns null, nothing is saved, shown or logged, even though the caller
        // has already advanced the stage.
        if(stampIdList != null){

            // SharedPreferenceに保持
            saveStampIds(stampIdList);

            List<Integer> imageResourceIdList = new ArrayList<>();
            if(bounsType == 1){
                // Column 3 of clockResIds and column 2 of wallpaperResIds hold the image used in
                // the notification; the stamp id selects the row.
                imageResourceIdList.add(GachaData.clockResIds[stampIdList.get(0)][3]);
                imageResourceIdList.add(GachaData.clockResIds[stampIdList.get(1)][3]);
                imageResourceIdList.add(GachaData.clockResIds[stampIdList.get(2)][3]);
                imageResourceIdList.add(GachaData.clockResIds[stampIdList.get(3)][3]);
            } else {
                imageResourceIdList.add(GachaData.wallpaperResIds[stampIdList.get(0)][2]);
                imageResourceIdList.add(GachaData.wallpaperResIds[stampIdList.get(1)][2]);
                imageResourceIdList.add(GachaData.wallpaperResIds[stampIdList.get(2)][2]);
                imageResourceIdList.add(GachaData.wallpaperResIds[stampIdList.get(3)][2]);
            }

            NotificationHelper.showBonusNotification(context, "action_local_push_bouns", titleResId, textResId, imageResourceIdList, bounsType, isSingle);

            // Reads the stage that checkBonusNotification just stored, so the event is labelled
            // with the new stage, e.g. "local_push_3".
            int lastBonusLineIndex = ClockPrefs.getInstance().getLocalPushStatus();
            logLocalPushNotificationShown(lastBonusLineIndex);

        }
    }

    /**
     * Joins the ids with commas and no trailing separator, e.g. [5, 12, 3, 40] becomes
     * "5,12,3,40", the format getSavedStampIds expects.
     */
    private static void saveStampIds(List<Integer> stampIdList){
        int num = stampIdList.size();
        String stampIds = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            sb.append(stampIdList.get(i));
            if(i != (num - 1)){
                sb.append(",");
            }
        }
        stampIds = sb.toString();
        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        clockPrefs.setBonusStamp(stampIds);
    }

    public static void scheduleBonusAlarm(Context context) {
        // 86,400,000 ms, or 24 hours, which fits in int before it widens to long.
        long delay = 1000 * 60 * 60 * 24;
        long alarmTime = System.currentTimeMillis() + delay;

        new AlarmChecker(context).scheduleAlarm(AlarmManager.RTC_WAKEUP, alarmTime, createBonusPendingIntent(context));
    }

}
