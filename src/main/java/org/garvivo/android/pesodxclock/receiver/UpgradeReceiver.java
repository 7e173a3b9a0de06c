/*
 * Receives the broadcast sent when this app's own package is replaced. A null intent or any other
 * action is ignored, and the matching branch takes no action.
 */
package org.garvivo.android.pesodxclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
        }
    }
}
