/*
 * Walks through the info screen's entries. tapForDialog clicks an entry and returns the newest
 * dialog; tapForUrl clicks one and returns the data of the VIEW intent it started. The test checks
 * that the how-to dialog closes and that each of three app entries asks before opening its store
 * page with a fixed referrer. It also checks that No opens nothing, that the comic entry hides its
 * badge while opening the comic screen, and where the four link entries lead.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.garvivo.android.pesodxclock.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockInfoActivityTest {

    /**
     * Set at the start of the test; both helpers use it.
     */
    private ClockInfoActivity activity;

    private Dialog tapForDialog(int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String tapForUrl(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each started intent is read once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void infoScreenEntriesOpenTheirDialogsAndPages() {
        // The comic-badge extra makes the badge start visible, so the test can watch it disappear.
        activity = Robolectric.buildActivity(ClockInfoActivity.class, new Intent().putExtra("extra_comic_badge", true)).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        Dialog howTo = tapForDialog(R.id.LayoutHowtoSetup);
        howTo.findViewById(R.id.ButtonClose).performClick();
        assertFalse(howTo.isShowing());

        int[] apps = {R.id.LayoutApp01, R.id.LayoutApp02, R.id.LayoutApp03};
        String[] packages = {"pesolinestamp", "pesonagamochi", "pesomemo"};
        for (int i = 0; i < apps.length; i++) {
            Dialog install = tapForDialog(apps[i]);
            install.findViewById(R.id.ButtonYes).performClick();
            // Each store link is built from the package suffix at the same index plus the same
            // referrer.
            assertEquals("market://details?id=org.garvivo.android." + packages[i] + "&referrer=memo_pesodxclock",
                    shadow.getNextStartedActivity().getDataString());
        }
        tapForDialog(R.id.LayoutApp01).findViewById(R.id.ButtonNo).performClick();
        // No starts nothing; the null also shows that every earlier intent was consumed.
        assertNull(shadow.getNextStartedActivity());

        View comicBadge = activity.findViewById(R.id.ImageBadgeComic);
        assertEquals(View.VISIBLE, comicBadge.getVisibility());
        activity.findViewById(R.id.LayoutComic).performClick();
        assertEquals(ClockComicActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, comicBadge.getVisibility());

        assertEquals("market://details?id=org.garvivo.android.pesodxclock", tapForUrl(R.id.LayoutReview));
        assertEquals("https://studio-docs.example/privacy/policy.html", tapForUrl(R.id.LayoutPrivacyPolicy));
        assertEquals("https://twitter.com/sample_account", tapForUrl(R.id.LayoutTwitter));
        assertEquals("https://line.me/S/shop/theme/detail?id=YOUR_THEME_ID", tapForUrl(R.id.LayoutLineTheme));
    }
}
