/*
 * Wraps AlarmManager to set one-shot alarms using the most exact call each API level offers. It
 * sets nothing when exact alarms are not permitted.
 */
package org.garvivo.android.pesodxclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmChecker {
	private AlarmManager alarmManager;

	public AlarmChecker(Context context) {
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * From API 31, exact alarms depend on a permission the user or system can withdraw; below that
	 * they are always allowed.
	 */
	public static boolean canScheduleExact(AlarmManager alarmManager) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.S) {
			return alarmManager.canScheduleExactAlarms();
		}
		return true;
	}

	public void cancelAlarm(PendingIntent pendingIntent) {
		alarmManager.cancel(pendingIntent);
	}

	public void scheduleAlarm(
			int type, long triggerAtMillis, PendingIntent operation) {

		// When exact alarms are not permitted the request is dropped, with no inexact alarm set in
		// its place.
		if (canScheduleExact(alarmManager)) {
			int sdkInt = Build.VERSION.SDK_INT;
			// API 23 and above use the call that also fires during Doze, API 19 to 22 use
			// setExact, and older versions use set.
			if (sdkInt >= Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
			} else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(type, triggerAtMillis, operation);
			} else {
				alarmManager.set(type, triggerAtMillis, operation);
			}
		}
	}
}
