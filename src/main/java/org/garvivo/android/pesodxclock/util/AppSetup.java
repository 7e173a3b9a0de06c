/*
 * Runs the in-app review prompt from a counter kept in ClockPrefs. checkReviewPrompt is called
 * again and again and raises the counter until it reaches 10, then shows the first dialog; -1
 * means never ask again. In the first dialog, Yes opens a second dialog that offers the store
 * page, No opens a third that offers a feedback page, and Close resets the counter to 0 so the
 * cycle starts over. Every button in the second and third dialogs ends the cycle with -1, except
 * Close in the second, which resets to 0.
 */
package org.garvivo.android.pesodxclock.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.pesodxclock.R;

public class AppSetup {
	private static int getNewReviewCount() {
		// A fresh install starts at 5, so five calls move it up to 10 and the sixth shows the
		// first dialog.
		return ClockPrefs.getInstance().getInt("pref_key_new_review_count", 5);
	}

	private static String getAppVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the version becomes an empty string so the feedback
			// address can still be built.
			versionName = "";
		}
		return versionName;
	}

	private static void setNewReviewCount(int count) {
		ClockPrefs.getInstance().putInt("pref_key_new_review_count", count);
	}

	@SuppressLint("InflateParams") private static void showFirstReviewDialog(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogLayout = inflater.inflate(R.layout.dialog_review_first, null);
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogContent(dialogLayout);
		// Turning off cancel blocks back-button dismissal, so the user must press a button and
		// every path through the dialogs ends by writing the counter.
		dialog.setCancelable(false);

		dialogLayout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Resetting to 0 means ten more calls to get back to 10; the eleventh shows the
				// dialog again.
				setNewReviewCount(0);
			}
		});
		dialogLayout.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				showSecondReviewDialog(activity);
			}
		});
		dialogLayout.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				showThirdReviewDialog(activity);
			}
		});

		dialog.show();
	}

	public static void checkReviewPrompt(final Activity activity) {
		int count = getNewReviewCount();
		// -1 stops all prompting for good.
		if (count == -1) {
			return;
		}
		// Only exactly 10 triggers the dialog, and showing it does not change the counter; the
		// dialog's buttons do that.
		if (count == 10) {
			showFirstReviewDialog(activity);
		} else {
			setNewReviewCount(++count);
		}
	}

	@SuppressLint("InflateParams") private static void showSecondReviewDialog(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogLayout = inflater.inflate(R.layout.dialog_review_second, null);
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogContent(dialogLayout);
		dialog.setCancelable(false);

		dialogLayout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setNewReviewCount(0);
			}
		});
		dialogLayout.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Set to -1 before opening the store, so prompting ends even if no app can handle
				// the store link and the exception is caught.
				setNewReviewCount(-1);

				try {
					String packageName = activity.getPackageName();

					Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					// The store page opens as a new task rather than on top of this activity.
					playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(playStoreIntent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
		});
		dialogLayout.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setNewReviewCount(-1);
			}
		});

		dialog.show();
	}

	@SuppressLint("InflateParams") private static void showThirdReviewDialog(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogLayout = inflater.inflate(R.layout.dialog_review_third, null);
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogContent(dialogLayout);
		dialog.setCancelable(false);

		dialogLayout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setNewReviewCount(-1);
			}
		});
		dialogLayout.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setNewReviewCount(-1);

				// Uses "ja" for Japanese users and "en" for everyone else, then adds the package
				// name and version name as query parameters.
				String langCode = "ja";
				if (!AppUtils.isJapanese()) {
					langCode = "en";
				}
				final String packageName = activity.getPackageName();
				final String versionName = getAppVersionName(activity.getApplicationContext());


				StringBuilder sb = new StringBuilder();
				sb.append("https://app-vendor.example/m/feedback.php")
						.append("?l=").append(langCode)
						.append("&pkg=").append(packageName)
						.append("&v=").append(versionName);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(sb.toString()));
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
		dialogLayout.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setNewReviewCount(-1);
			}
		});

		dialog.show();
	}
}
