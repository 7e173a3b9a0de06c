/*
 * Draws clock home-screen widgets and opens ClockMainActivity when the clock is tapped. Each
 * widget's layout comes from the clock type stored for it in ClockPrefs. onUpdate and a custom
 * action_pref_changed broadcast both redraw through updateWidget. A delete broadcast removes the
 * stored type for that widget.
 */
package org.garvivo.android.pesodxclock.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import org.garvivo.android.pesodxclock.AppConstants;
import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class ClockWidgetProvider2_2 extends AppWidgetProvider {
    /**
     * The stored type indexes GachaData.clockLayoutIds, so it must lie within that array. The
     * widget id is appended to the content URI and set as the intent's data. Every widget uses
     * request code 0, so this data is what keeps each widget's PendingIntent distinct.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        int idx = ClockPrefs.getInstance().getClockType(appWidgetId);

        Uri uri = ContentUris.withAppendedId(AppConstants.contentUri, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), GachaData.clockLayoutIds[idx]);

        final Intent intent = new Intent(context, ClockMainActivity.class);
        intent.setData(uri);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.AnalogClock, pendingIntent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }

    public static void onWidgetDeleted(Context context, int appWidgetId) {
        // Skips the invalid id (0), which is also what the callers get when the extra is missing,
        // since they default to 0.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        ClockPrefs.getInstance().removeClockType(appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts, including the updates
        // that reach onUpdate.
        super.onReceive(context, intent);
        String actionStr = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(actionStr)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            ClockWidgetProvider2_2.onWidgetDeleted(context, appWidgetId);
        } else if ("action_pref_changed".equals(actionStr)) {
            Bundle extras = intent.getExtras();
            // A missing id defaults to 0, the invalid id, so no widget is redrawn.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                updateWidget(context, appWidgetId);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }
}
