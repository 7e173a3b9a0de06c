/*
 * Robolectric tests for the text ad. Each test stores an ad settings string in ClockPrefs, binds
 * the views through InterstitialAd or the main screen, and waits for the label to appear. It then
 * taps the label and inspects the started intent. Each settings line is comma separated as type,
 * language, label, target and image URL. Native graphics mode makes PNG encoding and decoding
 * real, so a cached image keeps its true size.
 */
package org.garvivo.android.pesodxclock.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.activity.ClockMainActivity;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialAdTest {

    private final ClockPrefs prefs = ClockPrefs.getInstance();

    @Before
    public void setUp() {
        // Every test starts with the last interstitial time set to the current time.
        prefs.putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, idling the main looper each round so
     * results posted from background work reach the view. On timeout it returns quietly, and the
     * next assertion then fails.
     */
    private static void waitForText(TextView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent tap(Activity activity, TextView text) {
        text.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Stores the settings before binding, because the ad reads its lines when bindViews runs. A
     * fresh TextView each time means waitForText sees only the new label.
     */
    private TextView bind(Activity activity, ImageView image, String settings) throws InterruptedException {
        prefs.putString("pref_key_interstitial_str", settings);
        TextView text = new TextView(activity);
        new InterstitialAd().bindViews(activity, image, text);
        waitForText(text);
        return text;
    }

    @Test
    public void mainScreenTextAdOpensTheStorePage() throws Exception {
        prefs.putString("pref_key_interstitial_str", "app,日本語,Get the app,com.example.adapp,");
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.TextAd);
        waitForText(text);

        assertEquals("Get the app", text.getText().toString());
        // An app line opens its store page with the text-ad referrer appended.
        assertEquals("market://details?id=com.example.adapp&referrer=textad_pesodxclock", tap(activity, text).getDataString());
    }

    @Test
    public void firstUsableLineCachedImageOrDefault() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoNotifierTest.installWithLauncher(activity, "com.example.installed");
        File cache = new File(activity.getFilesDir(), "interstitial");
        cache.mkdirs();
        // A 3x5 PNG cached under the last path segment of the image URL, banner.png, lets the test
        // detect a cache hit by the width of 3.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "banner.png"))) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = new ImageView(activity);

        TextView text = bind(activity, image, "bad,line\napp,jp,Installed,com.example.installed,\n"
                + "url,jp,Visit,https://site.example/page,https://img.example/ads/banner.png\nline,jp,Stamp,123,");
        // The url line is the first usable one, so its label, cached image and link win over the
        // later line entry.
        assertEquals("Visit", text.getText().toString());
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("https://site.example/page", tap(activity, text).getDataString());

        text = bind(activity, image, "line,jp,Stamp,123,");
        // A line entry turns target 123 into a shop detail link.
        assertEquals("line://shop/detail/123", tap(activity, text).getDataString());

        // With an empty settings string, the default developer-list ad is shown.
        text = bind(activity, image, "");
        assertEquals("[Ad] Developer app list", text.getText().toString());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", tap(activity, text).getDataString());
    }
}
