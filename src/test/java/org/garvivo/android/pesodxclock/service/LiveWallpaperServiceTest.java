/*
 * Checks the engine that LiveWallpaperService creates. The test stores a wallpaper id in
 * ClockPrefs and attaches and creates the engine. It then sends surface, offset and visibility
 * events and reads the engine's private bitmap, scrollX and parallaxOffset fields by reflection.
 * Expected colours come from colourOfWallpaper.
 */
package org.garvivo.android.pesodxclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();

    /**
     * Decodes the resource in the second column of the given row of GachaData.wallpaperResIds and
     * returns its top-left pixel, the value compared with pixel (0, 0) of the engine's bitmap.
     */
    private static int colourOfWallpaper(int index) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                GachaData.wallpaperResIds[index][1]).getPixel(0, 0);
    }

    // Stands for the system's attach, which isPreview() needs.
    private static void attach(WallpaperService.Engine engine, boolean preview) throws Exception {
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper", false, WallpaperService.class.getClassLoader());
        // allocateInstance makes the wrapper without running its constructor, so mIsPreview is its
        // only field given a value; a second call replaces the engine's wrapper.
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
    }

    @Test
    public void engineShowsScalesShiftsAndReloadsTheChoice() throws Exception {
        // The two wallpapers must differ at the top-left pixel, or the reload check at the end
        // would pass without a reload.
        assertNotEquals(colourOfWallpaper(4), colourOfWallpaper(7));
        prefs.setWallpaperId(4);
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        attach(engine, false);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);

        Bitmap bitmap = ReflectionHelpers.getField(engine, "bitmap");
        // For a 480 x 800 surface the bitmap matches the surface height and is 1200 wide; scrollX
        // 720 is 1200 − 480, the whole width beyond the surface.
        assertEquals(800, bitmap.getHeight());
        assertEquals(1200, bitmap.getWidth());
        assertEquals(colourOfWallpaper(4), bitmap.getPixel(0, 0));
        assertEquals(720, (int) ReflectionHelpers.getField(engine, "scrollX"));

        engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
        // Outside preview an xOffset of 0.25 is stored as is; after attach with preview true the
        // same call stores 0.5.
        assertEquals(0.25f, ReflectionHelpers.getField(engine, "parallaxOffset"), 0f);
        attach(engine, true);
        engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.5f, ReflectionHelpers.getField(engine, "parallaxOffset"), 0f);
        engine.onVisibilityChanged(true);
        // Becoming visible with an unchanged id keeps the same Bitmap object, so nothing is
        // reloaded.
        assertSame(bitmap, ReflectionHelpers.getField(engine, "bitmap"));

        prefs.setWallpaperId(7);
        // After the id changes, becoming visible loads the new wallpaper at the same height.
        engine.onVisibilityChanged(true);
        bitmap = ReflectionHelpers.getField(engine, "bitmap");
        assertEquals(800, bitmap.getHeight());
        assertEquals(colourOfWallpaper(7), bitmap.getPixel(0, 0));
    }
}
