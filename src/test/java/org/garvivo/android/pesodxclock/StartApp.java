/*
 * Boots the main screen under Robolectric with native graphics, prints the visible view tree and
 * writes a PNG of the window. The test starts the activity and drains the main looper. It then
 * hands the decor view to the recursive dump and draws it into a bitmap of the decor's size.
 */
package org.garvivo.android.pesodxclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, prints the visible view tree and saves a screenshot.
 * Not part of the normal suite: run with  mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // The text-ad server is not reachable here: mark its settings as fetched just now.
        ClockPrefs.getInstance().putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        // Runs queued main-looper tasks so layout and posted UI updates are done before sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName()
                + " decor " + decor.getWidth() + "x" + decor.getHeight());
        dump(decor, 0);

        // createBitmap throws on a zero width or height, so this relies on the decor having been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The output path can be overridden with the start.screenshot system property.
        File out = new File(System.getProperty("start.screenshot", "target/start-screenshot.png"));
        // Creates missing directories; the default relative path has a directory part, so
        // getParentFile is not null for it.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect; the assertion fails if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, indented two spaces per level, then recurses into
     * children; a view that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not resources, such as generated view
            // ids, so the raw id is printed in hex instead.
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        // Position is left,top relative to the parent, followed by the size, e.g. " [0,48
        // 1080x200]".
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            line.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
