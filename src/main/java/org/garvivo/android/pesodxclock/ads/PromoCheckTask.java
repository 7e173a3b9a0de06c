/*
 * Decides off the main thread whether to show a promotion dialog. It counts launches, and after
 * the third it fetches promo text at most once per 24 hours, caches it in ClockPrefs and parses
 * the fetched or cached copy. A match is handed to PromoDialogTask, which runs on the main thread.
 */
package org.garvivo.android.pesodxclock.ads;

import android.app.Activity;
import android.text.TextUtils;

import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ThreadUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

class PromoCheckTask implements Runnable {
	final PromoNotifier notifier;
	final Activity activity;
	/**
	 * Filled only when handlePromoData returns true; PromoDialogTask reads both fields.
	 */
	String promoMessage;
	String targetPackage;

	PromoCheckTask(final PromoNotifier notifier, final Activity activity) {
		this.notifier = notifier;
		this.activity = activity;

		promoMessage = "";
		targetPackage = "";
	}

	private boolean handlePromoData(final String promo, final Activity activity) {
		if (promo == null) {
			return false;
		}

		// Expects six fields split on "###": id, target package, two fields not read here, the
		// Japanese message and the other-language message.
		String[] strings = TextUtils.split(promo, "###");
		if (strings != null && strings.length == 6) {
			int id = PromoNotifier.parseIntOr(strings[0], -1);
			// The stored id is raised even when the app is already installed, so each promo id is
			// considered once; a non-numeric id parses to -1 and never beats the default 0.
			if (id > notifier.settings.getInt("pref_peroned_id", 0)) {
				notifier.settings.putInt("pref_peroned_id", id);
				// 未インストールの場合のみ表示する
				if (!InterstitialAd.isAppInstalled(activity, strings[1])) {
					promoMessage = AppUtils.isJapanese() ? strings[4] : strings[5];
					targetPackage = strings[1];
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void run() {
		ClockPrefs settings = notifier.settings;
		boolean showPromo = false;

		int launchCount = settings.getInt("pref_peron_launch_count", 0);

		//起動4回目サーバー取得
		if (launchCount < 3) {
			launchCount++;
			settings.putInt("pref_peron_launch_count", launchCount);
		} else {
			long lastTimeInMillis = settings.getLong("pref_peron_get_time", 0);
			long nowTimeInMillis = System.currentTimeMillis();
			// Absolute difference, so a clock moved back by more than a day also triggers a fetch;
			// with no stored time the default 0 makes the first check fetch.
			long diff = Math.abs(lastTimeInMillis - nowTimeInMillis);

			// 取得間隔は24時間
			String promoData;
			if (diff > 24 * 60 * 60 * 1000) {
				settings.putLong("pref_peron_get_time", nowTimeInMillis);

				String packageName = activity.getPackageName();
				// The token is the last package segment, e.g. a.b.clock gives clock.
				String token = packageName.substring(packageName.lastIndexOf(".") + 1);
				final String URL_PROMO = "https://notice.example/lite/notification_ad/" + token + ".txt";
				promoData = notifier.fetchText(URL_PROMO);

				// データを保存する
				settings.putString("pref_peron", promoData);
			} else {
				promoData = settings.getString("pref_peron", "");
			}

			showPromo = handlePromoData(promoData, activity);
		}

		if (showPromo) {
			// ダイアログはメインスレッドで表示する
			ThreadUtils.postToMain(new PromoDialogTask(this));
		}

	}
}
