/*
 * Robolectric tests for the promotion dialog. Each check stores a promo string, runs
 * PromoCheckTask synchronously against a live activity, drains the main looper, and returns the
 * last alert dialog shown or null. The promo string has six fields split by ###: id, package, two
 * fields the tests fill with x, language and message. setUp puts the launch count at 3, the last
 * fetch time at now and the last shown id at 4, so only a larger id that meets every other
 * condition is offered.
 */
package org.garvivo.android.pesodxclock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PromoNotifierTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs.putInt("pref_peron_launch_count", 3);
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        prefs.putInt("pref_peroned_id", 4);
    }

    /**
     * Registers a package with a launcher activity, so code that looks for installed launchable
     * apps finds it; the text ad tests reuse this helper.
     */
    static void installWithLauncher(Activity activity, String pkg) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private AlertDialog check(String promo) {
        prefs.putString("pref_peron", promo);
        new PromoCheckTask(new PromoNotifier(), activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerAppOfferedAndDownloadOpensTheStore() {
        // Id 5 is greater than the stored 4, so the dialog shows the last field as its message and
        // records 5 as shown.
        AlertDialog dialog = check("5###com.example.newapp###x###x###日本語###Try our new app");

        assertEquals("Try our new app", shadowOf(dialog).getMessage().toString());
        assertEquals(5, prefs.getInt("pref_peroned_id", 0));
        // The positive button opens the store page with the promotion referrer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.newapp&referrer=peron_pesodxclock", store.getDataString());
    }

    @Test
    public void noDialogEarlyBadTextOldIdInstalledOrScreenLeft() {
        // A count of 2 suppresses the dialog, but the check still raises the count to 3. The later
        // checks therefore pass the count gate and fail only on their own condition.
        prefs.putInt("pref_peron_launch_count", 2);
        assertNull(check("5###com.example.newapp###x###x###jp###en"));
        assertEquals(3, prefs.getInt("pref_peron_launch_count", 0));

        // A string with five fields is rejected, and an id equal to the stored 4 is neither shown
        // nor stored again.
        assertNull(check("5###com.example.newapp###x###jp###en"));
        assertNull(check("4###com.example.newapp###x###x###jp###en"));
        assertEquals(4, prefs.getInt("pref_peroned_id", 0));

        installWithLauncher(activity, "com.example.installed");
        assertNull(check("6###com.example.installed###x###x###jp###en"));

        // Once the activity is finishing, no dialog is shown, even for an uninstalled app with the
        // new id 7.
        activity.finish();
        assertNull(check("7###com.example.newapp###x###x###jp###en"));
    }
}
