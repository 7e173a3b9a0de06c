/*
 * Small static helpers shared by the screens: random picks, sizes, the language, and the links
 * that leave the app (web pages, the store, LINE, the game).
 */
package org.garvivo.android.pesodxclock.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

public class AppUtils {
	private static final Random random = new Random();

	/**
	 * A random index below length that is never exclude; -1 excludes nothing.
	 */
	public static int getRandomIndex(int length, int exclude) {
		if (exclude < 0) {
			return random.nextInt(length);
		}
		int index = random.nextInt(length - 1);
		return index >= exclude ? index + 1 : index;
	}

	public static int dpToPx(Context context, int dp) {
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDisplayWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isJapanese() {
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens the store page of the package the argument starts with; the rest of it, such as
	 * "&referrer=...", goes along.
	 */
	public static void openUrlWithReferrer(Activity activity, String packageAndReferrer) {
		openUrl(activity, "market://details?id=" + packageAndReferrer);
	}

	/**
	 * This app's tag for store referrers: the last part of the package name.
	 */
	public static String getReferrerId(Context context) {
		String packageName = context.getPackageName();
		return packageName.substring(packageName.lastIndexOf(".") + 1);
	}

	public static void openLineStamp(Activity activity, String id) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://shop/detail/" + id));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			openUrl(activity, "http://line.me/S/sticker/" + id);
		}
	}

	public static void launchGame(Activity activity) {
		openUrl(activity, "https://studio.example/lite/game/");
	}
}
