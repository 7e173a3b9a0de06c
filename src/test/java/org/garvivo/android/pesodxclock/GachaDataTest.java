/*
 * Exercises the gacha draw and the bonus picks of the GachaData singleton, together with the miss
 * counter kept in ClockPrefs. One test draws 60 times and checks after each draw that the stored
 * miss count matches the results and never passes three. The other checks that bonus picks are
 * four distinct unowned items or null, and that notifications are suppressed only once every clock
 * and every wallpaper is owned.
 */
package org.garvivo.android.pesodxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GachaDataTest {

    private final GachaData gachaData = GachaData.getInstance();
    private final ClockPrefs prefs = ClockPrefs.getInstance();

    @Test
    public void missesCountUpAndTheFourthDrawAfterThreeMissesHits() {
        int misses = 0;
        // Sixty draws give many chances to reach the three-miss limit; a hit resets the local
        // count, which must equal the stored one after every draw.
        for (int draw = 0; draw < 60; draw++) {
            GachaData.GachaResult result = gachaData.draw();
            if (result.hit) {
                misses = 0;
                // Type 1 marks a clock; any other type is checked as a wallpaper.
                boolean clock = result.type == 1;
                assertTrue(clock ? gachaData.isClockNew(result.index) : gachaData.isWallpaperNew(result.index));
            } else {
                misses++;
                assertTrue("a hit must follow three misses", misses <= 3);
            }
            assertEquals(misses, prefs.getContinuouslyLose());
        }
    }

    @Test
    public void bonusPicksAreFourDifferentUnownedItemsOrNone() {
        List<Integer> clocks = gachaData.getStampIdsForBonusType1();
        assertEquals(4, new HashSet<>(clocks).size());
        // Index 0 is owned from the start, so it must never be offered as a bonus.
        assertFalse(clocks.contains(0));

        // Leaves only three wallpapers unowned, one short of the four a bonus needs, so the pick
        // returns null.
        for (int i = 0; i < GachaData.wallpaperResIds.length - 3; i++) {
            gachaData.setWallpaperOwned(i, true);
        }
        assertNull(gachaData.getStampIdsForBonusType2());

        for (int i = 0; i < GachaData.clockResIds.length; i++) {
            gachaData.setClockOwned(i, true);
        }
        // Owning every clock is not enough; suppression also needs every wallpaper owned.
        assertFalse(gachaData.isNotificationSuppressed());
        for (int i = 0; i < GachaData.wallpaperResIds.length; i++) {
            gachaData.setWallpaperOwned(i, true);
        }
        assertTrue(gachaData.isNotificationSuppressed());
    }
}
