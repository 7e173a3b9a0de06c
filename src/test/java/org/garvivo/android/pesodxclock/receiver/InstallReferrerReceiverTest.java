/*
 * Robolectric test for the install referrer receiver. It sends INSTALL_REFERRER broadcasts, then
 * reads the stored referrer from ClockPrefs and the analytics lines from the log. Without a
 * referrer extra, or with only an unrelated extra, the stored value stays organic.
 */
package org.garvivo.android.pesodxclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void theReferrerIsStoredUrlEncodedAndSentToAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("organic", ClockPrefs.getInstance().getInstallReferrer());
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("utm_source", "a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("organic", ClockPrefs.getInstance().getInstallReferrer());

        // The value is form-encoded before it is stored: '=' becomes %3D, the space becomes +, and
        // '&' becomes %26.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a b&x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source%3Da+b%26x", ClockPrefs.getInstance().getInstallReferrer());
        // The same encoded value is sent both as an event parameter and as a user property; each
        // is checked by a substring of a FirebaseAnalytics log line.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(
                l -> l.msg.contains("event background install_referrer=utm_source%3Da+b%26x")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(
                l -> l.msg.contains("user property install_referrer=utm_source%3Da+b%26x")));
    }
}
