/*
 * Robolectric test for the three clock widget sizes. For each provider it creates a widget, checks
 * the drawn dial, clicks it, changes that widget's clock type and redraws it, then deletes it. The
 * dial is identified by the resource id that Robolectric stored on the AnalogClock's drawable.
 * Each broadcast is followed by draining the main looper, so the provider has finished before
 * anything is checked.
 */
package org.garvivo.android.pesodxclock.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.garvivo.android.pesodxclock.AppConstants;
import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetProviderTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    private static int dialOf(View widget) {
        // AnalogClock keeps its dial in the private field mDial, which is read here by reflection.
        Drawable dial = ReflectionHelpers.getField(widget.findViewById(R.id.AnalogClock), "mDial");
        return shadowOf(dial).getCreatedFromResId();
    }

    private void broadcast(Class<? extends AppWidgetProvider> provider, String action, int id) {
        // Sends an explicit broadcast to one provider class, carrying a single widget id rather
        // than an id array.
        app.sendBroadcast(new Intent(app, provider).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetsDrawOpenRedrawAndForgetTheirSkin() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(
                ClockWidgetProvider1_1.class, ClockWidgetProvider2_2.class, ClockWidgetProvider3_3.class)) {
            int id = manager.createWidget(provider, R.layout.clock_001);
            // A new widget with no stored type draws row 0 of the clock resources.
            assertEquals(GachaData.clockResIds[0][0], dialOf(manager.getViewFor(id)));

            manager.getViewFor(id).findViewById(R.id.AnalogClock).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(ClockMainActivity.class.getName(), opened.getComponent().getClassName());
            // The opening intent carries the widget id appended to the content URI, so each widget
            // opens with its own data.
            assertEquals(ContentUris.withAppendedId(AppConstants.contentUri, id), opened.getData());

            prefs.setClockType(id, 9);
            // The custom action makes the provider redraw with type 9, read from prefs.
            broadcast(provider, "action_pref_changed", id);
            assertEquals(GachaData.clockResIds[9][0], dialOf(manager.getViewFor(id)));

            broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
            // Deleting the widget removes its per-id preference key, so the default of -1 comes
            // back.
            assertEquals(-1, prefs.getInt("pref_key_clock_type" + id, -1));
        }
    }
}
