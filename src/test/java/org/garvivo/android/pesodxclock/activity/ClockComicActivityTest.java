/*
 * Opens the comic screen and checks its web view, banner and delayed toast. It checks the loaded
 * page, that the user agent ends with the app's package in brackets, and that the banner container
 * shows as its first child an ad view. It also checks that the waiting toast appears only once the
 * main looper has run for somewhere between 0.9 and 1.1 seconds.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.garvivo.android.pesodxclock.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockComicActivityTest {

    @Test
    public void comicPageBannerAndWaitToast() {
        ClockComicActivity activity = Robolectric.buildActivity(ClockComicActivity.class).setup().get();

        WebView webView = activity.findViewById(R.id.WebComic);
        assertEquals("https://studio.example/lite/comic/comic.php", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" [org.garvivo.android.pesodxclock]"));
        ViewGroup banner = activity.findViewById(R.id.adView_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // 900 ms is before the toast is due and 1100 ms in total is after it, so the delay lies
        // between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("しばらくお待ちください", ShadowToast.getTextOfLatestToast());
    }
}
