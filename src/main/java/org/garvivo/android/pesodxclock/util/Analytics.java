/*
 * A single shared instance that sends Firebase Analytics events. init must run before any log call
 * or setUserProperty, because firebaseAnalytics is null until then. init also reads the install
 * referrer from ClockPrefs, so ClockPrefs.init has to run before it. Each log method wraps one
 * key/value pair in a Bundle and sends it under a fixed event name: "background", "click" or
 * "view".
 */
package org.garvivo.android.pesodxclock.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
	private static Analytics instance = new Analytics();

	private FirebaseAnalytics firebaseAnalytics;

	protected Analytics() {

	}

	public static synchronized Analytics getInstance() {
		return instance;
	}

	private void logEvent(String name, Bundle params) {
		firebaseAnalytics.logEvent(name, params);
	}

	public void init(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);

		String referrer = ClockPrefs.getInstance().getInstallReferrer();
		// Tags the user with the stored referrer, or with "organic" when none was saved.
		setUserProperty("install_referrer", referrer);
	}

	public void logBackgroundEvent(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		logEvent("background", bundle);
	}

	public void logClickEvent(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		logEvent("click", bundle);
	}

	public void logViewEvent(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		logEvent("view", bundle);
	}

	public void setUserProperty(String name, String value) {
		firebaseAnalytics.setUserProperty(name, value);
	}
}
