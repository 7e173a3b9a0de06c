/*
 * Holds the clock skins and wallpapers the gacha gives, what of them is owned and new, the gacha
 * draw and the bonus picks, behind a single shared instance like ClockPrefs. Item state is kept in
 * ClockPrefs, one key per item, so ClockPrefs.init must run first.
 */
package org.garvivo.android.pesodxclock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

/**
 * Keeps no item state in fields: each query reads ClockPrefs again, so it sees writes made
 * elsewhere at once. An item is named by its 0-based row index, which is shared by clockResIds,
 * clockLayoutIds and the key suffixes, so index 0 is the row of img_clock_001 and clock_001. The
 * tables hold 103 clocks and 48 wallpapers, so valid indices run 0 to 102 and 0 to 47. A new clock
 * needs a row at the same position in both clock tables.
 */
public class GachaData {

    /**
     * Built when the class loads, so getInstance never returns null and needs no first-call setup;
     * the object carries only behaviour, since every flag lives in ClockPrefs.
     */
    private static GachaData instance = new GachaData();

    /**
     * The full key is this prefix plus the decimal index, e.g. pref_clock_owned_0 for the first
     * clock. getUnowned and draw pass this same constant, so it stays in step with setClockOwned;
     * with a changed prefix, every flag written earlier would read with the false default, that
     * is, as unowned.
     */
    private static final String CLOCK_OWNED = "pref_clock_owned_";
    /**
     * Same scheme for wallpapers, e.g. pref_wallpaper_owned_47 for the last of the 48 rows.
     */
    private static final String WALLPAPER_OWNED = "pref_wallpaper_owned_";

    // One row per clock skin: {dial, hour hand, minute hand, thumbnail}.
    public static final int[][] clockResIds = {
            {R.drawable.img_clock_001_dial, R.drawable.img_clock_001_hour, R.drawable.img_clock_001_minute, R.drawable.img_clock_001_thumb},
            {R.drawable.img_clock_002_dial, R.drawable.img_clock_002_hour, R.drawable.img_clock_002_minute, R.drawable.img_clock_002_thumb},
            {R.drawable.img_clock_003_dial, R.drawable.img_clock_003_hour, R.drawable.img_clock_003_minute, R.drawable.img_clock_003_thumb},
            {R.drawable.img_clock_004_dial, R.drawable.img_clock_004_hour, R.drawable.img_clock_004_minute, R.drawable.img_clock_004_thumb},
            {R.drawable.img_clock_005_dial, R.drawable.img_clock_005_hour, R.drawable.img_clock_005_minute, R.drawable.img_clock_005_thumb},
            {R.drawable.img_clock_006_dial, R.drawable.img_clock_006_hour, R.drawable.img_clock_006_minute, R.drawable.img_clock_006_thumb},
            {R.drawable.img_clock_007_dial, R.drawable.img_clock_007_hour, R.drawable.img_clock_007_minute, R.drawable.img_clock_007_thumb},
            {R.drawable.img_clock_008_dial, R.drawable.img_clock_008_hour, R.drawable.img_clock_008_minute, R.drawable.img_clock_008_thumb},
            {R.drawable.img_clock_009_dial, R.drawable.img_clock_009_hour, R.drawable.img_clock_009_minute, R.drawable.img_clock_009_thumb},
            {R.drawable.img_clock_010_dial, R.drawable.img_clock_010_hour, R.drawable.img_clock_010_minute, R.drawable.img_clock_010_thumb},
            {R.drawable.img_clock_011_dial, R.drawable.img_clock_011_hour, R.drawable.img_clock_011_minute, R.drawable.img_clock_011_thumb},
            {R.drawable.img_clock_012_dial, R.drawable.img_clock_012_hour, R.drawable.img_clock_012_minute, R.drawable.img_clock_012_thumb},
            {R.drawable.img_clock_013_dial, R.drawable.img_clock_013_hour, R.drawable.img_clock_013_minute, R.drawable.img_clock_013_thumb},
            {R.drawable.img_clock_014_dial, R.drawable.img_clock_014_hour, R.drawable.img_clock_014_minute, R.drawable.img_clock_014_thumb},
            {R.drawable.img_clock_015_dial, R.drawable.img_clock_015_hour, R.drawable.img_clock_015_minute, R.drawable.img_clock_015_thumb},
            {R.drawable.img_clock_016_dial, R.drawable.img_clock_016_hour, R.drawable.img_clock_016_minute, R.drawable.img_clock_016_thumb},
            {R.drawable.img_clock_017_dial, R.drawable.img_clock_017_hour, R.drawable.img_clock_017_minute, R.drawable.img_clock_017_thumb},
            {R.drawable.img_clock_018_dial, R.drawable.img_clock_018_hour, R.drawable.img_clock_018_minute, R.drawable.img_clock_018_thumb},
            {R.drawable.img_clock_019_dial, R.drawable.img_clock_019_hour, R.drawable.img_clock_019_minute, R.drawable.img_clock_019_thumb},
            {R.drawable.img_clock_020_dial, R.drawable.img_clock_020_hour, R.drawable.img_clock_020_minute, R.drawable.img_clock_020_thumb},
            {R.drawable.img_clock_021_dial, R.drawable.img_clock_021_hour, R.drawable.img_clock_021_minute, R.drawable.img_clock_021_thumb},
            {R.drawable.img_clock_022_dial, R.drawable.img_clock_022_hour, R.drawable.img_clock_022_minute, R.drawable.img_clock_022_thumb},
            {R.drawable.img_clock_023_dial, R.drawable.img_clock_023_hour, R.drawable.img_clock_023_minute, R.drawable.img_clock_023_thumb},
            {R.drawable.img_clock_024_dial, R.drawable.img_clock_024_hour, R.drawable.img_clock_024_minute, R.drawable.img_clock_024_thumb},
            {R.drawable.img_clock_025_dial, R.drawable.img_clock_025_hour, R.drawable.img_clock_025_minute, R.drawable.img_clock_025_thumb},
            {R.drawable.img_clock_026_dial, R.drawable.img_clock_026_hour, R.drawable.img_clock_026_minute, R.drawable.img_clock_026_thumb},
            {R.drawable.img_clock_027_dial, R.drawable.img_clock_027_hour, R.drawable.img_clock_027_minute, R.drawable.img_clock_027_thumb},
            {R.drawable.img_clock_028_dial, R.drawable.img_clock_028_hour, R.drawable.img_clock_028_minute, R.drawable.img_clock_028_thumb},
            {R.drawable.img_clock_029_dial, R.drawable.img_clock_029_hour, R.drawable.img_clock_029_minute, R.drawable.img_clock_029_thumb},
            {R.drawable.img_clock_030_dial, R.drawable.img_clock_030_hour, R.drawable.img_clock_030_minute, R.drawable.img_clock_030_thumb},
            {R.drawable.img_clock_031_dial, R.drawable.img_clock_031_hour, R.drawable.img_clock_031_minute, R.drawable.img_clock_031_thumb},
            {R.drawable.img_clock_032_dial, R.drawable.img_clock_032_hour, R.drawable.img_clock_032_minute, R.drawable.img_clock_032_thumb},
            {R.drawable.img_clock_033_dial, R.drawable.img_clock_033_hour, R.drawable.img_clock_033_minute, R.drawable.img_clock_033_thumb},
            {R.drawable.img_clock_034_dial, R.drawable.img_clock_034_hour, R.drawable.img_clock_034_minute, R.drawable.img_clock_034_thumb},
            {R.drawable.img_clock_035_dial, R.drawable.img_clock_035_hour, R.drawable.img_clock_035_minute, R.drawable.img_clock_035_thumb},
            {R.drawable.img_clock_036_dial, R.drawable.img_clock_036_hour, R.drawable.img_clock_036_minute, R.drawable.img_clock_036_thumb},
            {R.drawable.img_clock_037_dial, R.drawable.img_clock_037_hour, R.drawable.img_clock_037_minute, R.drawable.img_clock_037_thumb},
            {R.drawable.img_clock_038_dial, R.drawable.img_clock_038_hour, R.drawable.img_clock_038_minute, R.drawable.img_clock_038_thumb},
            {R.drawable.img_clock_039_dial, R.drawable.img_clock_039_hour, R.drawable.img_clock_039_minute, R.drawable.img_clock_039_thumb},
            {R.drawable.img_clock_040_dial, R.drawable.img_clock_040_hour, R.drawable.img_clock_040_minute, R.drawable.img_clock_040_thumb},
            {R.drawable.img_clock_041_dial, R.drawable.img_clock_041_hour, R.drawable.img_clock_041_minute, R.drawable.img_clock_041_thumb},
            {R.drawable.img_clock_042_dial, R.drawable.img_clock_042_hour, R.drawable.img_clock_042_minute, R.drawable.img_clock_042_thumb},
            {R.drawable.img_clock_043_dial, R.drawable.img_clock_043_hour, R.drawable.img_clock_043_minute, R.drawable.img_clock_043_thumb},
            {R.drawable.img_clock_044_dial, R.drawable.img_clock_044_hour, R.drawable.img_clock_044_minute, R.drawable.img_clock_044_thumb},
            {R.drawable.img_clock_045_dial, R.drawable.img_clock_045_hour, R.drawable.img_clock_045_minute, R.drawable.img_clock_045_thumb},
            {R.drawable.img_clock_046_dial, R.drawable.img_clock_046_hour, R.drawable.img_clock_046_minute, R.drawable.img_clock_046_thumb},
            {R.drawable.img_clock_047_dial, R.drawable.img_clock_047_hour, R.drawable.img_clock_047_minute, R.drawable.img_clock_047_thumb},
            {R.drawable.img_clock_048_dial, R.drawable.img_clock_048_hour, R.drawable.img_clock_048_minute, R.drawable.img_clock_048_thumb},
            {R.drawable.img_clock_049_dial, R.drawable.img_clock_049_hour, R.drawable.img_clock_049_minute, R.drawable.img_clock_049_thumb},
            {R.drawable.img_clock_050_dial, R.drawable.img_clock_050_hour, R.drawable.img_clock_050_minute, R.drawable.img_clock_050_thumb},
            {R.drawable.img_clock_051_dial, R.drawable.img_clock_051_hour, R.drawable.img_clock_051_minute, R.drawable.img_clock_051_thumb},
            {R.drawable.img_clock_052_dial, R.drawable.img_clock_052_hour, R.drawable.img_clock_052_minute, R.drawable.img_clock_052_thumb},
            {R.drawable.img_clock_053_dial, R.drawable.img_clock_053_hour, R.drawable.img_clock_053_minute, R.drawable.img_clock_053_thumb},
            {R.drawable.img_clock_054_dial, R.drawable.img_clock_054_hour, R.drawable.img_clock_054_minute, R.drawable.img_clock_054_thumb},
            {R.drawable.img_clock_055_dial, R.drawable.img_clock_055_hour, R.drawable.img_clock_055_minute, R.drawable.img_clock_055_thumb},
            {R.drawable.img_clock_056_dial, R.drawable.img_clock_056_hour, R.drawable.img_clock_056_minute, R.drawable.img_clock_056_thumb},
            {R.drawable.img_clock_057_dial, R.drawable.img_clock_057_hour, R.drawable.img_clock_057_minute, R.drawable.img_clock_057_thumb},
            {R.drawable.img_clock_058_dial, R.drawable.img_clock_058_hour, R.drawable.img_clock_058_minute, R.drawable.img_clock_058_thumb},
            {R.drawable.img_clock_059_dial, R.drawable.img_clock_059_hour, R.drawable.img_clock_059_minute, R.drawable.img_clock_059_thumb},
            {R.drawable.img_clock_060_dial, R.drawable.img_clock_060_hour, R.drawable.img_clock_060_minute, R.drawable.img_clock_060_thumb},
            {R.drawable.img_clock_061_dial, R.drawable.img_clock_061_hour, R.drawable.img_clock_061_minute, R.drawable.img_clock_061_thumb},
            {R.drawable.img_clock_062_dial, R.drawable.img_clock_062_hour, R.drawable.img_clock_062_minute, R.drawable.img_clock_062_thumb},
            {R.drawable.img_clock_063_dial, R.drawable.img_clock_063_hour, R.drawable.img_clock_063_minute, R.drawable.img_clock_063_thumb},
            {R.drawable.img_clock_064_dial, R.drawable.img_clock_064_hour, R.drawable.img_clock_064_minute, R.drawable.img_clock_064_thumb},
            {R.drawable.img_clock_065_dial, R.drawable.img_clock_065_hour, R.drawable.img_clock_065_minute, R.drawable.img_clock_065_thumb},
            {R.drawable.img_clock_066_dial, R.drawable.img_clock_066_hour, R.drawable.img_clock_066_minute, R.drawable.img_clock_066_thumb},
            {R.drawable.img_clock_067_dial, R.drawable.img_clock_067_hour, R.drawable.img_clock_067_minute, R.drawable.img_clock_067_thumb},
            {R.drawable.img_clock_068_dial, R.drawable.img_clock_068_hour, R.drawable.img_clock_068_minute, R.drawable.img_clock_068_thumb},
            {R.drawable.img_clock_069_dial, R.drawable.img_clock_069_hour, R.drawable.img_clock_069_minute, R.drawable.img_clock_069_thumb},
            {R.drawable.img_clock_070_dial, R.drawable.img_clock_070_hour, R.drawable.img_clock_070_minute, R.drawable.img_clock_070_thumb},
            {R.drawable.img_clock_071_dial, R.drawable.img_clock_071_hour, R.drawable.img_clock_071_minute, R.drawable.img_clock_071_thumb},
            {R.drawable.img_clock_072_dial, R.drawable.img_clock_072_hour, R.drawable.img_clock_072_minute, R.drawable.img_clock_072_thumb},
            {R.drawable.img_clock_073_dial, R.drawable.img_clock_073_hour, R.drawable.img_clock_073_minute, R.drawable.img_clock_073_thumb},
            {R.drawable.img_clock_074_dial, R.drawable.img_clock_074_hour, R.drawable.img_clock_074_minute, R.drawable.img_clock_074_thumb},
            {R.drawable.img_clock_075_dial, R.drawable.img_clock_075_hour, R.drawable.img_clock_075_minute, R.drawable.img_clock_075_thumb},
            {R.drawable.img_clock_076_dial, R.drawable.img_clock_076_hour, R.drawable.img_clock_076_minute, R.drawable.img_clock_076_thumb},
            {R.drawable.img_clock_077_dial, R.drawable.img_clock_077_hour, R.drawable.img_clock_077_minute, R.drawable.img_clock_077_thumb},
            {R.drawable.img_clock_078_dial, R.drawable.img_clock_078_hour, R.drawable.img_clock_078_minute, R.drawable.img_clock_078_thumb},
            {R.drawable.img_clock_079_dial, R.drawable.img_clock_079_hour, R.drawable.img_clock_079_minute, R.drawable.img_clock_079_thumb},
            {R.drawable.img_clock_080_dial, R.drawable.img_clock_080_hour, R.drawable.img_clock_080_minute, R.drawable.img_clock_080_thumb},
            {R.drawable.img_clock_081_dial, R.drawable.img_clock_081_hour, R.drawable.img_clock_081_minute, R.drawable.img_clock_081_thumb},
            {R.drawable.img_clock_082_dial, R.drawable.img_clock_082_hour, R.drawable.img_clock_082_minute, R.drawable.img_clock_082_thumb},
            {R.drawable.img_clock_083_dial, R.drawable.img_clock_083_hour, R.drawable.img_clock_083_minute, R.drawable.img_clock_083_thumb},
            {R.drawable.img_clock_084_dial, R.drawable.img_clock_084_hour, R.drawable.img_clock_084_minute, R.drawable.img_clock_084_thumb},
            {R.drawable.img_clock_085_dial, R.drawable.img_clock_085_hour, R.drawable.img_clock_085_minute, R.drawable.img_clock_085_thumb},
            {R.drawable.img_clock_086_dial, R.drawable.img_clock_086_hour, R.drawable.img_clock_086_minute, R.drawable.img_clock_086_thumb},
            {R.drawable.img_clock_087_dial, R.drawable.img_clock_087_hour, R.drawable.img_clock_087_minute, R.drawable.img_clock_087_thumb},
            {R.drawable.img_clock_088_dial, R.drawable.img_clock_088_hour, R.drawable.img_clock_088_minute, R.drawable.img_clock_088_thumb},
            {R.drawable.img_clock_089_dial, R.drawable.img_clock_089_hour, R.drawable.img_clock_089_minute, R.drawable.img_clock_089_thumb},
            {R.drawable.img_clock_090_dial, R.drawable.img_clock_090_hour, R.drawable.img_clock_090_minute, R.drawable.img_clock_090_thumb},
            {R.drawable.img_clock_091_dial, R.drawable.img_clock_091_hour, R.drawable.img_clock_091_minute, R.drawable.img_clock_091_thumb},
            {R.drawable.img_clock_092_dial, R.drawable.img_clock_092_hour, R.drawable.img_clock_092_minute, R.drawable.img_clock_092_thumb},
            {R.drawable.img_clock_093_dial, R.drawable.img_clock_093_hour, R.drawable.img_clock_093_minute, R.drawable.img_clock_093_thumb},
            {R.drawable.img_clock_094_dial, R.drawable.img_clock_094_hour, R.drawable.img_clock_094_minute, R.drawable.img_clock_094_thumb},
            {R.drawable.img_clock_095_dial, R.drawable.img_clock_095_hour, R.drawable.img_clock_095_minute, R.drawable.img_clock_095_thumb},
            {R.drawable.img_clock_096_dial, R.drawable.img_clock_096_hour, R.drawable.img_clock_096_minute, R.drawable.img_clock_096_thumb},
            {R.drawable.img_clock_097_dial, R.drawable.img_clock_097_hour, R.drawable.img_clock_097_minute, R.drawable.img_clock_097_thumb},
            {R.drawable.img_clock_098_dial, R.drawable.img_clock_098_hour, R.drawable.img_clock_098_minute, R.drawable.img_clock_098_thumb},
            {R.drawable.img_clock_099_dial, R.drawable.img_clock_099_hour, R.drawable.img_clock_099_minute, R.drawable.img_clock_099_thumb},
            {R.drawable.img_clock_100_dial, R.drawable.img_clock_100_hour, R.drawable.img_clock_100_minute, R.drawable.img_clock_100_thumb},
            {R.drawable.img_clock_101_dial, R.drawable.img_clock_101_hour, R.drawable.img_clock_101_minute, R.drawable.img_clock_101_thumb},
            {R.drawable.img_clock_102_dial, R.drawable.img_clock_102_hour, R.drawable.img_clock_102_minute, R.drawable.img_clock_102_thumb},
            {R.drawable.img_clock_103_dial, R.drawable.img_clock_103_hour, R.drawable.img_clock_103_minute, R.drawable.img_clock_103_thumb},
    };

    // The layout of each clock skin, an AnalogClock made of the row above.
    public static final int[] clockLayoutIds = {
            R.layout.clock_001,
            R.layout.clock_002,
            R.layout.clock_003,
            R.layout.clock_004,
            R.layout.clock_005,
            R.layout.clock_006,
            R.layout.clock_007,
            R.layout.clock_008,
            R.layout.clock_009,
            R.layout.clock_010,
            R.layout.clock_011,
            R.layout.clock_012,
            R.layout.clock_013,
            R.layout.clock_014,
            R.layout.clock_015,
            R.layout.clock_016,
            R.layout.clock_017,
            R.layout.clock_018,
            R.layout.clock_019,
            R.layout.clock_020,
            R.layout.clock_021,
            R.layout.clock_022,
            R.layout.clock_023,
            R.layout.clock_024,
            R.layout.clock_025,
            R.layout.clock_026,
            R.layout.clock_027,
            R.layout.clock_028,
            R.layout.clock_029,
            R.layout.clock_030,
            R.layout.clock_031,
            R.layout.clock_032,
            R.layout.clock_033,
            R.layout.clock_034,
            R.layout.clock_035,
            R.layout.clock_036,
            R.layout.clock_037,
            R.layout.clock_038,
            R.layout.clock_039,
            R.layout.clock_040,
            R.layout.clock_041,
            R.layout.clock_042,
            R.layout.clock_043,
            R.layout.clock_044,
            R.layout.clock_045,
            R.layout.clock_046,
            R.layout.clock_047,
            R.layout.clock_048,
            R.layout.clock_049,
            R.layout.clock_050,
            R.layout.clock_051,
            R.layout.clock_052,
            R.layout.clock_053,
            R.layout.clock_054,
            R.layout.clock_055,
            R.layout.clock_056,
            R.layout.clock_057,
            R.layout.clock_058,
            R.layout.clock_059,
            R.layout.clock_060,
            R.layout.clock_061,
            R.layout.clock_062,
            R.layout.clock_063,
            R.layout.clock_064,
            R.layout.clock_065,
            R.layout.clock_066,
            R.layout.clock_067,
            R.layout.clock_068,
            R.layout.clock_069,
            R.layout.clock_070,
            R.layout.clock_071,
            R.layout.clock_072,
            R.layout.clock_073,
            R.layout.clock_074,
            R.layout.clock_075,
            R.layout.clock_076,
            R.layout.clock_077,
            R.layout.clock_078,
            R.layout.clock_079,
            R.layout.clock_080,
            R.layout.clock_081,
            R.layout.clock_082,
            R.layout.clock_083,
            R.layout.clock_084,
            R.layout.clock_085,
            R.layout.clock_086,
            R.layout.clock_087,
            R.layout.clock_088,
            R.layout.clock_089,
            R.layout.clock_090,
            R.layout.clock_091,
            R.layout.clock_092,
            R.layout.clock_093,
            R.layout.clock_094,
            R.layout.clock_095,
            R.layout.clock_096,
            R.layout.clock_097,
            R.layout.clock_098,
            R.layout.clock_099,
            R.layout.clock_100,
            R.layout.clock_101,
            R.layout.clock_102,
            R.layout.clock_103,
    };

    // One row per wallpaper: {screen background, live-wallpaper image, thumbnail}.
    public static final int[][] wallpaperResIds = {
            {R.drawable.img_wallpaper_001_bg, R.drawable.img_wallpaper_001_live, R.drawable.img_wallpaper_001_thumb},
            {R.drawable.img_wallpaper_002_bg, R.drawable.img_wallpaper_002_live, R.drawable.img_wallpaper_002_thumb},
            {R.drawable.img_wallpaper_003_bg, R.drawable.img_wallpaper_003_live, R.drawable.img_wallpaper_003_thumb},
            {R.drawable.img_wallpaper_004_bg, R.drawable.img_wallpaper_004_live, R.drawable.img_wallpaper_004_thumb},
            {R.drawable.img_wallpaper_005_bg, R.drawable.img_wallpaper_005_live, R.drawable.img_wallpaper_005_thumb},
            {R.drawable.img_wallpaper_006_bg, R.drawable.img_wallpaper_006_live, R.drawable.img_wallpaper_006_thumb},
            {R.drawable.img_wallpaper_007_bg, R.drawable.img_wallpaper_007_live, R.drawable.img_wallpaper_007_thumb},
            {R.drawable.img_wallpaper_008_bg, R.drawable.img_wallpaper_008_live, R.drawable.img_wallpaper_008_thumb},
            {R.drawable.img_wallpaper_009_bg, R.drawable.img_wallpaper_009_live, R.drawable.img_wallpaper_009_thumb},
            {R.drawable.img_wallpaper_010_bg, R.drawable.img_wallpaper_010_live, R.drawable.img_wallpaper_010_thumb},
            {R.drawable.img_wallpaper_011_bg, R.drawable.img_wallpaper_011_live, R.drawable.img_wallpaper_011_thumb},
            {R.drawable.img_wallpaper_012_bg, R.drawable.img_wallpaper_012_live, R.drawable.img_wallpaper_012_thumb},
            {R.drawable.img_wallpaper_013_bg, R.drawable.img_wallpaper_013_live, R.drawable.img_wallpaper_013_thumb},
            {R.drawable.img_wallpaper_014_bg, R.drawable.img_wallpaper_014_live, R.drawable.img_wallpaper_014_thumb},
            {R.drawable.img_wallpaper_015_bg, R.drawable.img_wallpaper_015_live, R.drawable.img_wallpaper_015_thumb},
            {R.drawable.img_wallpaper_016_bg, R.drawable.img_wallpaper_016_live, R.drawable.img_wallpaper_016_thumb},
            {R.drawable.img_wallpaper_017_bg, R.drawable.img_wallpaper_017_live, R.drawable.img_wallpaper_017_thumb},
            {R.drawable.img_wallpaper_018_bg, R.drawable.img_wallpaper_018_live, R.drawable.img_wallpaper_018_thumb},
            {R.drawable.img_wallpaper_019_bg, R.drawable.img_wallpaper_019_live, R.drawable.img_wallpaper_019_thumb},
            {R.drawable.img_wallpaper_020_bg, R.drawable.img_wallpaper_020_live, R.drawable.img_wallpaper_020_thumb},
            {R.drawable.img_wallpaper_021_bg, R.drawable.img_wallpaper_021_live, R.drawable.img_wallpaper_021_thumb},
            {R.drawable.img_wallpaper_022_bg, R.drawable.img_wallpaper_022_live, R.drawable.img_wallpaper_022_thumb},
            {R.drawable.img_wallpaper_023_bg, R.drawable.img_wallpaper_023_live, R.drawable.img_wallpaper_023_thumb},
            {R.drawable.img_wallpaper_024_bg, R.drawable.img_wallpaper_024_live, R.drawable.img_wallpaper_024_thumb},
            {R.drawable.img_wallpaper_025_bg, R.drawable.img_wallpaper_025_live, R.drawable.img_wallpaper_025_thumb},
            {R.drawable.img_wallpaper_026_bg, R.drawable.img_wallpaper_026_live, R.drawable.img_wallpaper_026_thumb},
            {R.drawable.img_wallpaper_027_bg, R.drawable.img_wallpaper_027_live, R.drawable.img_wallpaper_027_thumb},
            {R.drawable.img_wallpaper_028_bg, R.drawable.img_wallpaper_028_live, R.drawable.img_wallpaper_028_thumb},
            {R.drawable.img_wallpaper_029_bg, R.drawable.img_wallpaper_029_live, R.drawable.img_wallpaper_029_thumb},
            {R.drawable.img_wallpaper_030_bg, R.drawable.img_wallpaper_030_live, R.drawable.img_wallpaper_030_thumb},
            {R.drawable.img_wallpaper_031_bg, R.drawable.img_wallpaper_031_live, R.drawable.img_wallpaper_031_thumb},
            {R.drawable.img_wallpaper_032_bg, R.drawable.img_wallpaper_032_live, R.drawable.img_wallpaper_032_thumb},
            {R.drawable.img_wallpaper_033_bg, R.drawable.img_wallpaper_033_live, R.drawable.img_wallpaper_033_thumb},
            {R.drawable.img_wallpaper_034_bg, R.drawable.img_wallpaper_034_live, R.drawable.img_wallpaper_034_thumb},
            {R.drawable.img_wallpaper_035_bg, R.drawable.img_wallpaper_035_live, R.drawable.img_wallpaper_035_thumb},
            {R.drawable.img_wallpaper_036_bg, R.drawable.img_wallpaper_036_live, R.drawable.img_wallpaper_036_thumb},
            {R.drawable.img_wallpaper_037_bg, R.drawable.img_wallpaper_037_live, R.drawable.img_wallpaper_037_thumb},
            {R.drawable.img_wallpaper_038_bg, R.drawable.img_wallpaper_038_live, R.drawable.img_wallpaper_038_thumb},
            {R.drawable.img_wallpaper_039_bg, R.drawable.img_wallpaper_039_live, R.drawable.img_wallpaper_039_thumb},
            {R.drawable.img_wallpaper_040_bg, R.drawable.img_wallpaper_040_live, R.drawable.img_wallpaper_040_thumb},
            {R.drawable.img_wallpaper_041_bg, R.drawable.img_wallpaper_041_live, R.drawable.img_wallpaper_041_thumb},
            {R.drawable.img_wallpaper_042_bg, R.drawable.img_wallpaper_042_live, R.drawable.img_wallpaper_042_thumb},
            {R.drawable.img_wallpaper_043_bg, R.drawable.img_wallpaper_043_live, R.drawable.img_wallpaper_043_thumb},
            {R.drawable.img_wallpaper_044_bg, R.drawable.img_wallpaper_044_live, R.drawable.img_wallpaper_044_thumb},
            {R.drawable.img_wallpaper_045_bg, R.drawable.img_wallpaper_045_live, R.drawable.img_wallpaper_045_thumb},
            {R.drawable.img_wallpaper_046_bg, R.drawable.img_wallpaper_046_live, R.drawable.img_wallpaper_046_thumb},
            {R.drawable.img_wallpaper_047_bg, R.drawable.img_wallpaper_047_live, R.drawable.img_wallpaper_047_thumb},
            {R.drawable.img_wallpaper_048_bg, R.drawable.img_wallpaper_048_live, R.drawable.img_wallpaper_048_thumb},
    };

    /**
     * Outcome of one draw. A miss returns it untouched, with hit false, type 0 and index 0; since
     * 0 is also a real item index, callers must test hit before using index.
     */
    public static class GachaResult {
        public boolean hit = false;
        // 1 clock, 2 wallpaper, as the bonus types.
        public int type = 0;
        /**
         * Row index into clockResIds when type is 1 and into wallpaperResIds when type is 2;
         * 0-based, so index 4 is the fifth row.
         */
        public int index = 0;
    }

    /**
     * Empty; the instance in use is the one held in instance and handed out by getInstance.
     */
    protected GachaData() {

    }

    /**
     * Hands back the one object built at class load on every call.
     */
    public static synchronized GachaData getInstance() {
        return instance;
    }

    /**
     * Owns index 0 of each kind, without its new flag, so draw and the bonus picks never offer
     * those two items. It only writes true, so calling it again changes nothing unless index 0 was
     * set unowned in between.
     */
    public void initialize() {
        setClockOwned(0, true);
        setWallpaperOwned(0, true);
    }

    /**
     * An index whose key was never written reads false, so every item starts unowned. There is no
     * range check: any int builds a key, and one outside 0 to 102 just reads false.
     */
    public boolean isClockOwned(int index) {
        return ClockPrefs.getInstance().getBoolean(CLOCK_OWNED + index, false);
    }

    /**
     * Writes one key; passing false makes the clock drawable again, since getUnowned then lists
     * it.
     */
    public void setClockOwned(int index, boolean owned) {
        ClockPrefs.getInstance().putBoolean(CLOCK_OWNED + index, owned);
    }

    /**
     * The new flag is kept apart from the owned flag. Within this class only draw sets it to true,
     * together with owned; clearing it is left to callers through setClockNew(index, false).
     */
    public boolean isClockNew(int index) {
        return ClockPrefs.getInstance().getBoolean("pref_clock_new_" + index, false);
    }

    /**
     * The prefix pref_clock_new_ is a literal here and in isClockNew, so the two must change
     * together.
     */
    public void setClockNew(int index, boolean isNew) {
        ClockPrefs.getInstance().putBoolean("pref_clock_new_" + index, isNew);
    }

    /**
     * Reads the owned key for a wallpaper row, false when absent, with no range check.
     */
    public boolean isWallpaperOwned(int index) {
        return ClockPrefs.getInstance().getBoolean(WALLPAPER_OWNED + index, false);
    }

    /**
     * Setting false puts the wallpaper back in the pool that draw and getStampIdsForBonusType2
     * choose from.
     */
    public void setWallpaperOwned(int index, boolean owned) {
        ClockPrefs.getInstance().putBoolean(WALLPAPER_OWNED + index, owned);
    }

    /**
     * Like isClockNew, under the literal prefix pref_wallpaper_new_ that setWallpaperNew also
     * uses.
     */
    public boolean isWallpaperNew(int index) {
        return ClockPrefs.getInstance().getBoolean("pref_wallpaper_new_" + index, false);
    }

    public void setWallpaperNew(int index, boolean isNew) {
        ClockPrefs.getInstance().putBoolean("pref_wallpaper_new_" + index, isNew);
    }

    // The indices below count whose owned flag, stored under ownedKey + index, is not set.
    private static List<Integer> getUnowned(String ownedKey, int count) {
        // A new list on every call, so pickFour may shuffle it in place without reordering
        // anything another caller holds.
        List<Integer> list = new ArrayList<>();
        // Reads one key per index, count reads in all, and the list comes out ascending: after
        // initialize alone the clock list is 1, 2, ..., 102, size 102. A count of 0 gives an empty
        // list.
        for (int i = 0; i < count; i++) {
            if (!ClockPrefs.getInstance().getBoolean(ownedKey + i, false)) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * A draw hits one time in two, and always after 3 misses in a row; a hit owns one item not
     * yet owned, as new. With nothing left to win, a draw misses.
     */
    public GachaResult draw() {
        ClockPrefs clockPrefs = ClockPrefs.getInstance();
        // Starts as a miss, and the early return hands it back unchanged.
        GachaResult result = new GachaResult();

        // Both pools are rebuilt from ClockPrefs on each draw, so items owned by any other path
        // are already left out.
        List<Integer> clocks = getUnowned(CLOCK_OWNED, clockResIds.length);
        List<Integer> wallpapers = getUnowned(WALLPAPER_OWNED, wallpaperResIds.length);
        // Clocks and wallpapers share one range of numbers: positions below clocks.size() are
        // clocks, the rest are wallpapers.
        int total = clocks.size() + wallpapers.size();
        // Misses in a row so far, read from and written back to ClockPrefs.
        int lose = clockPrefs.getContinuouslyLose();
        // getRandomIndex(2, -1) is nextInt(2), 0 or 1 with equal chance, and 1 means a miss. Once
        // lose reaches 3 the && stops before any number is drawn and the draw hits: from 0, three
        // misses take lose to 3 and the fourth draw hits. total is tested first, so
        // getRandomIndex(total, -1) below never gets 0, a bound Random.nextInt rejects.
        if (total == 0 || (lose < 3 && AppUtils.getRandomIndex(2, -1) != 0)) {
            // The counter rises on every miss, including misses with nothing left to win.
            clockPrefs.setContinuouslyLose(lose + 1);
            return result;
        }
        // Only a hit resets the streak.
        clockPrefs.setContinuouslyLose(0);

        // Uniform over every unowned item, so each kind is weighted by what is left: with 102
        // clocks and 47 wallpapers unowned, total is 149 and a clock comes up 102 times in 149.
        int pick = AppUtils.getRandomIndex(total, -1);
        result.hit = true;
        // With 102 unowned clocks, pick 101 is the last clock and pick 102 falls through to the
        // wallpaper branch.
        if (pick < clocks.size()) {
            result.type = 1;
            // Maps a list position to a row index: with clocks 1 to 102 unowned, pick 0 gives
            // index 1.
            result.index = clocks.get(pick);
            // Owned is set before returning, so the next getUnowned leaves this index out and no
            // later draw can give it again.
            setClockOwned(result.index, true);
            setClockNew(result.index, true);
        } else {
            result.type = 2;
            // Shifts the shared range down: pick 102 with 102 unowned clocks is wallpapers.get(0),
            // the lowest unowned wallpaper index.
            result.index = wallpapers.get(pick - clocks.size());
            // The same two writes as for a clock: owned takes it out of the pool, and new marks it
            // for callers.
            setWallpaperOwned(result.index, true);
            setWallpaperNew(result.index, true);
        }
        // hit is true, and type and index name the item just owned.
        return result;
    }

    // Four different unowned indices in random order, or null when fewer than four remain.
    private static List<Integer> pickFour(List<Integer> unowned) {
        // null, not a shorter list, signals too few items, so callers must test for it; exactly 4
        // unowned still gives a result.
        if (unowned.size() < 4) {
            return null;
        }
        // Shuffles the list passed in; both callers pass the fresh list from getUnowned, so no
        // shared list is reordered.
        Collections.shuffle(unowned);
        // subList is a view backed by the shuffled list, so it is copied into its own ArrayList.
        // The four differ because getUnowned lists each index once, and none is owned at the time
        // of the call.
        return new ArrayList<>(unowned.subList(0, 4));
    }

    /**
     * Type 1 means clocks, as in GachaResult.type. It gives four unowned clock row indices, or
     * null when fewer than four clocks remain, and marks nothing owned, so draw can still give the
     * same indices.
     */
    public List<Integer> getStampIdsForBonusType1() {
        return pickFour(getUnowned(CLOCK_OWNED, clockResIds.length));
    }

    /**
     * The wallpaper counterpart for type 2, choosing among the 48 wallpaper rows.
     */
    public List<Integer> getStampIdsForBonusType2() {
        return pickFour(getUnowned(WALLPAPER_OWNED, wallpaperResIds.length));
    }

    /**
     * True only when both pools are empty, which is also the state in which every draw misses
     * because total is 0. Each call reads all 151 owned keys.
     */
    public boolean isNotificationSuppressed() {
        return getUnowned(CLOCK_OWNED, clockResIds.length).isEmpty() && getUnowned(WALLPAPER_OWNED, wallpaperResIds.length).isEmpty();
    }
}
