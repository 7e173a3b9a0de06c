/*
 * Tests the screen that picks a clock skin for a widget. The first test owns skin 5 as new and
 * passes widget id 7. It checks that owned items show their thumbnail and new marker while locked
 * ones show a key, and that tapping the owned item saves it for widget 7, clears the marker,
 * frames it red and previews its dial. It also checks that a locked tap changes nothing and that
 * pausing broadcasts a change to the 2_2 widget provider. The second test goes through the how-to
 * banner dialogs, turns the banner off and then leaves without a widget id.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.List;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.provider.ClockWidgetProvider2_2;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockKisekaeActivityTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private final GachaData gacha = GachaData.getInstance();

    /**
     * Resource id the drawable was created from, as recorded by the Robolectric shadow.
     */
    private static int resIdOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The view's background must be a ColorDrawable, otherwise the cast throws.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void ownedSkinIsSavedPreviewedAndTheWidgetTold() {
        gacha.setClockOwned(5, true);
        gacha.setClockNew(5, true);
        Intent intent = new Intent().putExtra("extra_key_appwidgetid", 7);
        ActivityController<ClockKisekaeActivity> controller = Robolectric.buildActivity(ClockKisekaeActivity.class, intent).setup();
        ClockKisekaeActivity activity = controller.get();

        // Item views are numbered from 001, so index 5 is ImageItem006 and index 6 is
        // ImageItem007.
        ImageView owned = activity.findViewById(R.id.ImageItem006);
        ImageView locked = activity.findViewById(R.id.ImageItem007);
        FrameLayout ownedFrame = (FrameLayout) owned.getParent();
        // The item shows column 3 of the clock's resource row, while the preview dial checked
        // below uses column 0.
        assertEquals(GachaData.clockResIds[5][3], resIdOf(owned.getDrawable()));
        assertEquals(R.drawable.img_clock_key, resIdOf(locked.getDrawable()));
        // Child 1 of the item's frame is the new marker.
        assertEquals(View.VISIBLE, ownedFrame.getChildAt(1).getVisibility());

        owned.performClick();
        // The locked item is tapped after the owned one; the selection must stay on index 5 for
        // the checks below to hold.
        locked.performClick();

        assertEquals(5, prefs.getClockType(7));
        assertEquals(View.GONE, ownedFrame.getChildAt(1).getVisibility());
        assertFalse(gacha.isClockNew(5));
        assertEquals(Color.RED, colorOf(ownedFrame));
        assertEquals(Color.TRANSPARENT, colorOf((View) activity.findViewById(R.id.ImageItem001).getParent()));
        View clock = ((ViewGroup) activity.findViewById(R.id.LayoutClock)).getChildAt(0).findViewById(R.id.AnalogClock);
        // mDial is the analog clock view's private dial drawable, read through reflection.
        assertEquals(GachaData.clockResIds[5][0], resIdOf((Drawable) ReflectionHelpers.getField(clock, "mDial")));

        // Pausing is what sends the broadcast, so the last intent sent after pause is the one
        // checked.
        controller.pause();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent told = sent.get(sent.size() - 1);
        assertEquals("action_pref_changed", told.getAction());
        assertEquals(ClockWidgetProvider2_2.class.getName(), told.getComponent().getClassName());
        assertEquals(7, told.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void howToSetupBannerDialogsThenLeavingWithoutAWidget() {
        ActivityController<ClockKisekaeActivity> controller = Robolectric.buildActivity(ClockKisekaeActivity.class).setup();
        ClockKisekaeActivity activity = controller.get();
        View banner = activity.findViewById(R.id.LayoutHowToSetupBase);
        assertEquals(View.VISIBLE, banner.getVisibility());

        activity.findViewById(R.id.LayoutHowToSetup).performClick();
        Dialog suggest = ShadowDialog.getLatestDialog();
        suggest.findViewById(R.id.ButtonHowto).performClick();
        Dialog howTo = ShadowDialog.getLatestDialog();
        howTo.findViewById(R.id.ButtonClose).performClick();
        assertFalse(howTo.isShowing());

        ((ToggleButton) suggest.findViewById(R.id.ToggleNoDisplay)).setChecked(true);
        suggest.findViewById(R.id.ButtonClose).performClick();
        assertFalse(prefs.isHowtoSetupEnabled());
        assertEquals(View.GONE, banner.getVisibility());

        // Opened from the main screen (no widget): leaving tells the provider, which skips widget id 0.
        controller.pause().stop().destroy();
        // Drains the looper so the broadcast sent on leaving is handled; the test passes as long
        // as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
