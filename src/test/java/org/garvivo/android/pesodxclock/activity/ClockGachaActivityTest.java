/*
 * Runs the gacha screen end to end with its sounds loaded through AppInitializer. spin starts the
 * activity, checks that one ad was added, and advances the main looper three seconds so the end
 * layout shows. One test forces a hit by seeding three straight misses, then checks the hit
 * message and sound, that exactly one new item was granted with its badge, and that replaced
 * players are released. The other owns every item first and checks that the draw then misses,
 * plays the end sound and sets no badge.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.AppInitializer;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockGachaActivityTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();
    private final GachaData gachaData = GachaData.getInstance();

    /**
     * Three seconds of looper time is enough for the end layout to become visible; the check below
     * fails if the animation has not finished.
     */
    private ClockGachaActivity spin() {
        ClockGachaActivity activity = Robolectric.buildActivity(ClockGachaActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutGachaEnd).getVisibility());
        return activity;
    }

    /**
     * Registers each raw sound with a 10 s duration, long enough to still be playing when checked,
     * then asks AppInitializer to build its players again.
     */
    private void loadSounds() {
        Application app = RuntimeEnvironment.getApplication();
        for (int raw : new int[] {R.raw.sakusaku, R.raw.gacha_start, R.raw.gacha_end, R.raw.gacha_hit}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        AppInitializer.getInstance().loadSounds(app);
    }

    /**
     * Reads a private player field of AppInitializer by name.
     */
    private static MediaPlayer player(String name) {
        return ReflectionHelpers.getField(AppInitializer.getInstance(), name);
    }

    // A player that is replaced is released once the sound it played is stopped 2 s later.
    private static void assertReleasedAfterTwoSeconds(MediaPlayer... players) {
        // Two seconds of looper time covers the delayed stop; afterwards each given player must be
        // in the END state, i.e. released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (MediaPlayer old : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        }
    }

    @Test
    public void theCapsuleEndsInAHitThatOwnsTheItemAsNewWithSound() {
        // Loading twice replaces the first players, so this first hit player and the start player
        // taken next are the old ones that must end up released.
        loadSounds();
        MediaPlayer firstHit = player("gachaHitPlayer");
        loadSounds();
        MediaPlayer start = player("gachaStartPlayer");
        // Three misses in a row force the next draw to be a hit.
        prefs.setContinuouslyLose(3);

        ClockGachaActivity activity = spin();
        assertEquals(activity.getString(R.string.gacha_hit), ((TextView) activity.findViewById(R.id.TextMsg)).getText().toString());
        MediaPlayer hit = player("gachaHitPlayer");
        assertTrue(hit.isPlaying());
        assertReleasedAfterTwoSeconds(firstHit, start, hit);
        int clocks = 0;
        int wallpapers = 0;
        // Index 0 is owned from the start, so counting begins at 1.
        for (int i = 1; i < GachaData.clockResIds.length; i++) {
            clocks += gachaData.isClockOwned(i) && gachaData.isClockNew(i) ? 1 : 0;
        }
        for (int i = 1; i < GachaData.wallpaperResIds.length; i++) {
            if (gachaData.isWallpaperOwned(i) && gachaData.isWallpaperNew(i)) {
                wallpapers++;
                ImageView shown = activity.findViewById(R.id.ImageWallpaper);
                // A newly won wallpaper is shown from column 0 of its resource row.
                assertEquals(GachaData.wallpaperResIds[i][0], shadowOf(shown.getDrawable()).getCreatedFromResId());
            }
        }
        // Exactly one new item overall, and only the badge for its kind is set.
        assertEquals(1, clocks + wallpapers);
        assertEquals(clocks == 1, prefs.isClockKisekaeBadge());
        assertEquals(wallpapers == 1, prefs.isWallpaperKisekaeBadge());
        // The clock layout holds one child only when a clock was won.
        assertEquals(clocks, ((ViewGroup) activity.findViewById(R.id.LayoutClock)).getChildCount());
    }

    @Test
    public void withNothingLeftToWinTheGachaMisses() {
        // With every item owned there is nothing to win, so even after three misses the draw
        // misses.
        for (int i = 0; i < GachaData.clockResIds.length; i++) {
            gachaData.setClockOwned(i, true);
        }
        for (int i = 0; i < GachaData.wallpaperResIds.length; i++) {
            gachaData.setWallpaperOwned(i, true);
        }
        loadSounds();
        prefs.setContinuouslyLose(3);

        ClockGachaActivity activity = spin();
        assertEquals(activity.getString(R.string.gacha_miss), ((TextView) activity.findViewById(R.id.TextMsg)).getText().toString());
        MediaPlayer end = player("gachaEndPlayer");
        assertTrue(end.isPlaying());
        assertReleasedAfterTwoSeconds(end);
        // A miss shows no wallpaper image and sets neither badge.
        assertEquals(View.GONE, activity.findViewById(R.id.ImageWallpaper).getVisibility());
        assertFalse(prefs.isClockKisekaeBadge() || prefs.isWallpaperKisekaeBadge());
    }
}
