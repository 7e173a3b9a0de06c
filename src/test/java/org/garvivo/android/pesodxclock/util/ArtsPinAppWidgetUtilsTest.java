/*
 * Checks pinning a clock widget from the main activity. choose clicks the pin entry, picks a size
 * in the dialog it opens and runs queued main-looper tasks. The first pick happens while pinning
 * is unsupported and checks the dialog and badge. The second comes after the shadow
 * AppWidgetManager is told to support pinning and checks the pinned widget and toast.
 */
package org.garvivo.android.pesodxclock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider1_1;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider3_3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArtsPinAppWidgetUtilsTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the dialog so the caller can check that it closed after the choice.
     */
    private Dialog choose(ClockMainActivity activity, int sizeId) {
        activity.findViewById(R.id.LayoutPinAppWidget).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(sizeId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void chosenSizeIsPinnedWithAToastAndClearsTheBadge() {
        // Counts the interstitial as fetched just now, as AppSetupTest does in its setUp.
        prefs.putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
        // Set before the activity starts, so the activity shows the badge.
        prefs.setPinAppWidgetBadge(true);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        View badge = activity.findViewById(R.id.ImageBadgePinAppWidget);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // The launcher cannot pin: the badge goes anyway.
        Dialog dialog = choose(activity, R.id.LayoutWidget1);
        // The dialog closes, and no 1 x 1 widget is added and no toast appears.
        assertFalse(dialog.isShowing());
        assertEquals(0, manager.getAppWidgetIds(new ComponentName(app, ClockWidgetProvider1_1.class)).length);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(prefs.isPinAppWidgetBadge());
        assertEquals(View.GONE, badge.getVisibility());

        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        choose(activity, R.id.LayoutWidget3);
        // Once pinning is supported, the 3 x 3 choice adds exactly one ClockWidgetProvider3_3
        // widget and toasts the success string.
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, ClockWidgetProvider3_3.class)).length);
        assertEquals(app.getString(R.string.pin_app_widget_success), ShadowToast.getTextOfLatestToast());
    }
}
