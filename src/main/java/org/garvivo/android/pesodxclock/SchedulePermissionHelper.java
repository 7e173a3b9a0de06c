/*
 * Asks the user, at most once every 14 days, to grant the exact-alarm permission when AlarmChecker
 * reports it missing. The request time is stored under a ClockPrefs key before the dialog opens.
 * The dialog links to the system exact-alarm settings screen and logs that it was shown.
 */
package org.garvivo.android.pesodxclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.pesodxclock.util.AlarmChecker;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.util.CustomDialog;

public class SchedulePermissionHelper {

    public static void requestSchedulePermissionIfNeeded(Activity activity) {
        ClockPrefs clockPrefs = ClockPrefs.getInstance();

        long lastRequestTime = clockPrefs.getLong("pref_key_last_request_schedule_permission", 0);
        long now = System.currentTimeMillis();
        // 1,209,600,000 ms is 14 × 86,400,000, i.e. 14 days. With the default of 0 the gap is far
        // larger, so the first call passes this check.
        if(Math.abs(now - lastRequestTime) <= 1209600000){ // 14日
            return;
        }

        if(AlarmChecker.canScheduleExact((AlarmManager) activity.getApplication().getSystemService(Context.ALARM_SERVICE))){
            // When exact alarms are already allowed no timestamp is written, so later calls keep
            // checking the permission.
            return;
        }

        // The time is recorded before the dialog is shown, so closing it without granting still
        // starts a new 14-day wait.
        clockPrefs.putLong("pref_key_last_request_schedule_permission", now);

        showSchedulePermissionDialog(activity, R.string.schedule_permission_request_text_for_bonus);

    }

    /**
     * Public and unthrottled, so callers can show it with other message text, bypassing the 14-day
     * check in requestSchedulePermissionIfNeeded.
     */
    public static void showSchedulePermissionDialog(final Activity activity, int textResourceId){

        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_request_schedule_permission, null);

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogContent(dialogView);

        ((TextView)dialogView.findViewById(R.id.TextMessage)).setText(textResourceId);

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no activity handles the settings intent, the exception is caught and printed,
                // and the dialog still closes.
                try {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });

        dialog.show();
        // Logged each time the dialog opens, whatever the user chooses later.
        Analytics.getInstance().logViewEvent("dialog", "request_schedule_permission");
    }
}
