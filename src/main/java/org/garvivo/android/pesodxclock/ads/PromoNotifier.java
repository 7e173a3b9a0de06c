/*
 * Fetches promotion text over HTTP and shows a store-link dialog for it. startCheck runs a
 * PromoCheckTask on a new thread. The task uses fetchText, parseIntOr and the shared settings,
 * then calls showPromoDialog back on the main thread.
 */
package org.garvivo.android.pesodxclock.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class PromoNotifier {
	/**
	 * Shared with PromoCheckTask, which keeps the launch count, last fetch time, cached text and
	 * last seen id through it.
	 */
	ClockPrefs settings = null;
	
	public PromoNotifier() {
		settings = ClockPrefs.getInstance();
	}

	/**
	 * Returns the trimmed response body, or null when the URL, the connection or the read fails;
	 * it blocks on the network, so Android refuses to run it on the main thread.
	 */
	final String fetchText(final String url) {
		HttpURLConnection connection;
		
		try {
			URL url1 = new URL(url);
			connection = (HttpURLConnection)url1.openConnection();
			connection.setRequestMethod("GET");
				
			// レスポンスの取得
			connection.setDoInput(true);
			connection.setDoOutput(false);
				
			connection.connect();
		}
		catch(MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		catch(IOException e) {
			e.printStackTrace();
			return null;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			// trim drops the trailing newline that readStream adds after the last line.
			return readStream(connection.getInputStream()).trim();
		}
		catch(IllegalStateException | IOException e) {
			return null;
		}
	}

	private static String readStream(final InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            // readLine strips the original line terminators, so every line is rejoined with "\n".
            result.append(line + "\n");
        }
        bufferedReader.close();
        return result.toString();
	}
	
	/**
	 * Any parse failure, null text included, yields the default, e.g. "12" gives 12 and "abc"
	 * gives -1 when called with -1.
	 */
	static int parseIntOr(final String text, final int defaultValue) {
		int result = defaultValue;
		
		try {
			result = Integer.parseInt(text);
		}
		catch (Exception e) {
		}
		
		return result;
	}

	final void showPromoDialog(final Activity activity, final String message, final String targetPackage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.icon);
		builder.setCancelable(false);
		builder.setMessage(message);
		
		String downloadString;
		String cancelString;
		
		if (AppUtils.isJapanese()) {
			downloadString = "ダウンロード";
			cancelString = "キャンセル";
		}
		else {
			downloadString = "Download";
			cancelString = "Cancel";
		}
		
		builder.setPositiveButton(downloadString, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							final String REFERER = "&referrer=peron_" + AppUtils.getReferrerId(activity.getApplicationContext());
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage + REFERER));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);							
							activity.startActivity(intent);
						}
						catch(ActivityNotFoundException e) {
						}
					}
				}
				);	

		builder.setNegativeButton(cancelString, null);
		
		// Checked just before show, because showing a dialog on a finishing or destroyed activity
		// fails with a window token error; in that case the promo is dropped.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		builder.show();
	}

	/**
	 * Each call starts a new thread with a fresh task.
	 */
	public void startCheck(final Activity activity) {
		new Thread(new PromoCheckTask(this, activity)).start();
	}

}
