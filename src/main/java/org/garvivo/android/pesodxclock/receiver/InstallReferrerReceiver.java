/*
 * Receives the install referrer broadcast, URL-encodes the referrer extra as UTF-8, and stores it
 * in ClockPrefs. It also records the referrer in Analytics as both a background event and a user
 * property. When the extra is absent, referrer stays empty and nothing is saved or logged.
 */
package org.garvivo.android.pesodxclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String referrer = "";
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString("referrer") != null) {
            String rawReferrer = extras.getString("referrer");
            // Set before encoding so any failure leaves a non-empty marker that still gets saved;
            // UTF-8 is a charset every Java platform supports.
            referrer = "urlencode_error";
            try {
                referrer = URLEncoder.encode(rawReferrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                referrer = "urlencode_error";
            }
        }

        if (!TextUtils.isEmpty(referrer)) {
            //save
            ClockPrefs.getInstance().setInstallReferrer(referrer);
            Analytics.getInstance().logBackgroundEvent("install_referrer", referrer);
            Analytics.getInstance().setUserProperty("install_referrer", referrer);
        }
    }
}
