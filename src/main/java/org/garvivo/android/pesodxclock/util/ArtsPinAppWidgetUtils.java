/*
 * Shows a dialog for picking one of three clock widget sizes and asks the launcher to pin the
 * chosen widget. showPinWidgetDialog places the choices in a CustomDialog. Each choice calls
 * requestPinWidget with its provider class, clears the pin badge flag in ClockPrefs, hides the
 * anchor view and closes the dialog. requestPinWidget registers PinWidgetReceiver for an action
 * scoped to the package and hands the launcher a broadcast PendingIntent for it, so a toast
 * appears once the launcher reports that the widget was pinned.
 */
package org.garvivo.android.pesodxclock.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider1_1;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider2_2;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider3_3;

public class ArtsPinAppWidgetUtils {
	private static PinWidgetReceiver pinWidgetReceiver = null;

	/**
	 * True on API 26 and above, where pinning app widgets exists.
	 */
	public static boolean isOreoOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	private static void requestPinWidget(
			final Context context, final Class<? extends AppWidgetProvider> widget_class) {
		AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);

		// If the manager is missing or the launcher cannot pin, nothing happens: no receiver is
		// registered and no request is sent.
		if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
			ComponentName componentName = new ComponentName(context, widget_class);

			// Prefixing the action with the package name keeps the filter from matching other
			// apps' broadcasts.
			final String ACTION_PIN_APP_WIDGET = context.getPackageName() + ".ACTION_PIN_APP_WIDGET";
			// Registers the receiver on the given context the first time a pin is requested.
			if (pinWidgetReceiver == null) {
				pinWidgetReceiver = new PinWidgetReceiver();
				context.registerReceiver(pinWidgetReceiver, new IntentFilter(ACTION_PIN_APP_WIDGET));
			}

			Intent intent = new Intent(context, PinWidgetReceiver.class);
			intent.setAction(ACTION_PIN_APP_WIDGET);

			// Request code 0 with the same explicit intent each time, so every request points at
			// the same broadcast target.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			appWidgetManager.requestPinAppWidget(componentName, null, pendingIntent);
		}
	}

	public static class PinWidgetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Toast.makeText(context, R.string.pin_app_widget_success, Toast.LENGTH_LONG).show();
		}
	}

	public static void showPinWidgetDialog(final Activity activity, final View anchorView) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogLayout = inflater.inflate(R.layout.dialog_select_pin_app_widget, null);
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogContent(dialogLayout);

		dialogLayout.findViewById(R.id.LayoutWidget1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPinWidget(activity.getApplicationContext(), ClockWidgetProvider1_1.class);
				// The badge is cleared whether or not the launcher supports pinning, because
				// requestPinWidget gives no result back.
				ClockPrefs.getInstance().setPinAppWidgetBadge(false);
				anchorView.setVisibility(View.GONE);
				dialog.cancel();
			}
		});
		dialogLayout.findViewById(R.id.LayoutWidget2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPinWidget(activity.getApplicationContext(), ClockWidgetProvider2_2.class);
				ClockPrefs.getInstance().setPinAppWidgetBadge(false);
				anchorView.setVisibility(View.GONE);
				dialog.cancel();
			}
		});
		dialogLayout.findViewById(R.id.LayoutWidget3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPinWidget(activity.getApplicationContext(), ClockWidgetProvider3_3.class);
				ClockPrefs.getInstance().setPinAppWidgetBadge(false);
				anchorView.setVisibility(View.GONE);
				dialog.cancel();
			}
		});

		dialog.show();
	}

}
