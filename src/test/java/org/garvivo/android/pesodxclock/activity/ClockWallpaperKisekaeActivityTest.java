/*
 * Robolectric tests for the wallpaper selection screen. They build the activity, click its
 * thumbnails and buttons, and then check preferences, gacha flags, backgrounds and the intents it
 * starts. The first test seeds ownership and the new flag in GachaData before the activity is
 * built, because the grid already shows them once setup returns. The second test covers the
 * set-wallpaper button and the how-to banner with its dialog. It then makes Robolectric refuse
 * intents that do not resolve, which forces the chooser path.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.service.LiveWallpaperService;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperKisekaeActivityTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private final GachaData gacha = GachaData.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the drawable resource id that Robolectric recorded when the drawable was loaded, so
     * images are compared by resource rather than by pixels.
     */
    private static int resIdOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads the solid background color of a view; it throws ClassCastException if the background
     * is not a ColorDrawable, which the selection highlight is expected to be.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Checks that the intent asks the system live-wallpaper picker to preselect this app's
     * LiveWallpaperService, comparing only the class name of the component extra.
     */
    private static void assertPicker(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void ownedWallpaperBecomesTheBackground() {
        // Wallpaper index 3 is shown by ImageItem004, because item ids count from 1; index 4,
        // shown by ImageItem005, stays unowned.
        gacha.setWallpaperOwned(3, true);
        gacha.setWallpaperNew(3, true);
        ClockWallpaperKisekaeActivity activity = Robolectric.buildActivity(ClockWallpaperKisekaeActivity.class).setup().get();

        ImageView owned = activity.findViewById(R.id.ImageItem004);
        ImageView locked = activity.findViewById(R.id.ImageItem005);
        FrameLayout ownedFrame = (FrameLayout) owned.getParent();
        // An owned item shows its thumbnail, column 2 of its resource row, and a locked item shows
        // the key image; child 1 of the item frame is the new badge.
        assertEquals(GachaData.wallpaperResIds[3][2], resIdOf(owned.getDrawable()));
        assertEquals(R.drawable.img_clock_key, resIdOf(locked.getDrawable()));
        assertEquals(View.VISIBLE, ownedFrame.getChildAt(1).getVisibility());

        // Clicking the locked item after the owned one must not move the selection, so the id is
        // expected to stay 3.
        owned.performClick();
        locked.performClick();

        assertEquals(3, prefs.getWallpaperId());
        // Selecting item 3 applies column 0 of its row as the full background, hides the badge and
        // clears the new flag. It also highlights only the chosen frame in red and leaves item 1's
        // frame transparent.
        assertEquals(GachaData.wallpaperResIds[3][0], resIdOf(activity.findViewById(R.id.LayoutTop).getBackground()));
        assertEquals(View.GONE, ownedFrame.getChildAt(1).getVisibility());
        assertFalse(gacha.isWallpaperNew(3));
        assertEquals(Color.RED, colorOf(ownedFrame));
        assertEquals(Color.TRANSPARENT, colorOf((View) activity.findViewById(R.id.ImageItem001).getParent()));
    }

    @Test
    public void pickerOrChooserAndBanner() {
        ClockWallpaperKisekaeActivity activity = Robolectric.buildActivity(ClockWallpaperKisekaeActivity.class).setup().get();
        activity.findViewById(R.id.ImageSetWallpaper).performClick();
        // By default Robolectric records any started intent, whether or not it resolves, so the
        // picker intent is captured here.
        assertPicker(shadowOf(app).getNextStartedActivity());

        View banner = activity.findViewById(R.id.LayoutHowToSetupBase);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner opens a suggestion dialog whose guide image launches the same picker.
        activity.findViewById(R.id.LayoutHowToSetup).performClick();
        Dialog suggest = ShadowDialog.getLatestDialog();
        suggest.findViewById(R.id.ImageGuide).performClick();
        assertPicker(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.LayoutHowToSetup).performClick();
        suggest = ShadowDialog.getLatestDialog();
        ((ToggleButton) suggest.findViewById(R.id.ToggleNoDisplay)).setChecked(true);
        // Closing the dialog with the do-not-show toggle checked turns the how-to preference off
        // and hides the banner at once.
        suggest.findViewById(R.id.ButtonClose).performClick();
        assertFalse(prefs.isHowtoSetupWallpaperEnabled());
        assertEquals(View.GONE, banner.getVisibility());

        // No picker: the chooser.
        shadowOf(app).checkActivities(true);
        // With activity checking on, the picker action no longer resolves and starting it fails.
        // The only resolvable target is this empty ResolveInfo registered for the chooser action,
        // and the activity is expected to fall back to it.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        activity.findViewById(R.id.ImageSetWallpaper).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }
}
