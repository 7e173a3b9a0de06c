/*
 * Drives the main screen through its features: the widget's skin, wallpaper, colour, stars, badges
 * and ads, star refill, the gacha button's states, reward ads, task kill, settings, external
 * links, and bonus and upgrade notifications. Each test seeds ClockPrefs and starts the activity
 * with start, which runs setup and drains the main looper. It then clicks views and reads prefs,
 * dialogs or started intents. Dialog text is found by searching a dialog's decor view for any
 * TextView containing a given string.
 */
package org.garvivo.android.pesodxclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.garvivo.android.pesodxclock.AppConstants;
import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockMainActivityTest {

    /**
     * One minute in milliseconds; star timings below are counted in minutes.
     */
    private static final long MINUTE = 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClockPrefs prefs = ClockPrefs.getInstance();

    @Before
    public void setUp() {
        // The text-ad server is not reachable here: its settings count as fetched just now.
        prefs.putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
    }

    private static int resIdOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper after setup so posted work such as dialogs and ad loads has run before
     * anything is checked.
     */
    private static ClockMainActivity start(Intent intent) {
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ClockMainActivity start() {
        return start(new Intent());
    }

    /**
     * Depth-first search that returns true at the first TextView whose text contains the string,
     * and false if no view in the tree does.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks only at the most recent dialog; anyDialogSays searches every dialog shown.
     */
    private static boolean latestDialogSays(String text) {
        return hasText(latestDialog().getWindow().getDecorView(), text);
    }

    private static boolean anyDialogSays(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> hasText(d.getWindow().getDecorView(), text));
    }

    /**
     * Returns and consumes the next started intent, or null if none is left.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsTheWidgetsSkinWallpaperColourStarsBadgesAndAds() {
        // Widget id 7 gets skin 5; the start intent below carries id 7 appended to the content
        // URI, so the screen shows that widget's skin.
        prefs.setClockType(7, 5);
        prefs.setWallpaperId(3);
        // Button background index 2 is the blue checked below.
        prefs.setMainMenuButtonBack(2);
        // Two stars, so star 2 shows and star 3 is hidden.
        prefs.setGameGachaStar(2);
        // Launch time of now means no stars are refilled on start.
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setClockKisekaeBadge(true);

        ClockMainActivity activity = start(new Intent().setData(ContentUris.withAppendedId(AppConstants.contentUri, 7)));

        View clock = activity.findViewById(R.id.AnalogClock);
        assertEquals(GachaData.clockResIds[5][0], resIdOf((Drawable) ReflectionHelpers.getField(clock, "mDial")));
        assertEquals(GachaData.wallpaperResIds[3][0], resIdOf(activity.findViewById(R.id.LayoutTop).getBackground()));
        assertEquals(activity.getColor(R.color.bg_blue), ((ColorDrawable) activity.findViewById(R.id.LayoutBottom).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageStar2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ImageStar3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageBadgeClockKisekae).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        // The task-kill and pin-widget badges show without any pref set here.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageBadgeTaskkill).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageBadgePinAppWidget).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adView_container)).getChildCount());
        // The ad text arrives from another thread, so this drains the looper and yields up to 200
        // times until the TextAd view has text.
        for (int i = 0; i < 200 && ((TextView) activity.findViewById(R.id.TextAd)).length() == 0; i++) {
            idle();
            Thread.yield();
        }
        assertEquals("[Ad] Developer app list", ((TextView) activity.findViewById(R.id.TextAd)).getText().toString());

        // Opening the clock kisekae clears its badge and hands on the widget id.
        activity.findViewById(R.id.LayoutClockKisekae).performClick();
        assertFalse(prefs.isClockKisekaeBadge());
        Intent kisekae = nextStarted(activity);
        assertEquals(ClockKisekaeActivity.class.getName(), kisekae.getComponent().getClassName());
        // The widget id passes on unchanged to the skin screen.
        assertEquals(7, kisekae.getIntExtra("extra_key_appwidgetid", 0));
    }

    @Test
    public void starsRefillOnePerFiveMinutesUpToFour() {
        // One star, 1 minute to the next, last launch 10 minutes ago: after 1 minute there are 2
        // stars, 5 more minutes make 3, and the 4 minutes left leave 1 minute to go again.
        prefs.setGameGachaStar(1);
        prefs.setRecoverTimeForStar(MINUTE);
        prefs.setLastLaunchTime(System.currentTimeMillis() - 10 * MINUTE);
        start();
        assertEquals(3, prefs.getGameGachaStar());
        // Allows 5 s of slack for time passing during the test.
        assertTrue(Math.abs(prefs.getRecoverTimeForStar() - MINUTE) < 5000);

        // 60 minutes from 3 stars reaches the cap of 4, and the stored recover time is then 0.
        prefs.setGameGachaStar(3);
        prefs.setLastLaunchTime(System.currentTimeMillis() - 60 * MINUTE);
        start();
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(0, prefs.getRecoverTimeForStar());
    }

    @Test
    public void gachaButtonExplainsFirstThenNeedsAStarThenOpensTheGacha() {
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setGameGachaStar(0);
        // A reward shortly before keeps the button the plain gacha one, so clicking with no stars
        // shows the shortage dialog rather than a reward offer.
        prefs.setLastRewardVideoTime(System.currentTimeMillis());
        ClockMainActivity activity = start();
        View gacha = activity.findViewById(R.id.LayoutGacha);

        // The first click only explains the cost and clears the first-time flag; it starts
        // nothing.
        gacha.performClick();
        assertTrue(latestDialogSays("Spend one star"));
        assertFalse(prefs.isFirstGameGacha());

        gacha.performClick();
        assertTrue(latestDialogSays("Not enough stars"));
        assertNull(nextStarted(activity));

        // With 2 stars a click spends one, hides star 2 and starts the gacha screen.
        prefs.setGameGachaStar(2);
        gacha.performClick();
        assertEquals(1, prefs.getGameGachaStar());
        assertEquals(View.GONE, activity.findViewById(R.id.ImageStar2).getVisibility());
        assertEquals(ClockGachaActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aWatchedAdRefillsTheStarsAndSaysSoOnReturn() {
        prefs.setFirstGameGacha(false);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setGameGachaStar(0);
        // A reward 4 hours ago is past the 3-hour wait, so with no stars the button becomes the
        // reward button.
        prefs.setLastRewardVideoTime(System.currentTimeMillis() - 4 * 60 * MINUTE);
        ActivityController<ClockMainActivity> controller = Robolectric.buildActivity(ClockMainActivity.class).setup();
        ClockMainActivity activity = controller.get();
        ImageView button = activity.findViewById(R.id.ImageGacha);
        assertEquals(R.drawable.btn_reward, button.getTag());

        // The click plays the reward ad, whose reward sets the stars to 4.
        activity.findViewById(R.id.LayoutGacha).performClick();
        assertEquals(4, prefs.getGameGachaStar());
        // Pause and resume, as on returning from the ad, shows the reward message and restores the
        // plain button.
        controller.pause().resume();
        idle();
        assertTrue(latestDialogSays(activity.getString(R.string.reward_rewarded_meesage)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageStar4).getVisibility());
        assertEquals(R.drawable.btn_gachya, button.getTag());

        // Within 3 hours of the last reward the button stays the plain gacha button.
        prefs.setGameGachaStar(0);
        // The reward just given is recent, so zero stars still leaves the plain button.
        controller.pause().resume();
        assertEquals(R.drawable.btn_gachya, button.getTag());
    }

    @Test
    public void taskKillClosesBackgroundAppsTwiceThenSaysItWasAlreadyDone() {
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // Fakes one running process and a launchable app with the same package, so the task kill
        // finds one background app.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 1, new String[] {"com.example.game"})));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.processName = "com.example.game";
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        launcher.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_HAS_CODE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        ClockMainActivity activity = start();

        activity.findViewById(R.id.LayoutTaskkill).performClick();
        // Four seconds of looper time covers the delay before the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog result = latestDialog();
        assertEquals(activity.getString(R.string.task_kill_end_for_m), ((TextView) result.findViewById(R.id.TextMessage)).getText().toString());
        // The result icon is one of the character thumbnails.
        assertTrue(Arrays.stream(AppConstants.characterThumbnailIds).anyMatch(
                id -> id == resIdOf(((ImageView) result.findViewById(R.id.ImageIcon)).getDrawable())));
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(View.GONE, activity.findViewById(R.id.ImageBadgeTaskkill).getVisibility());

        // A second kill seconds later still goes through; a third within 10 minutes does not.
        result.findViewById(R.id.ButtonClose).performClick();
        activity.findViewById(R.id.LayoutTaskkill).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog second = latestDialog();
        // Each kill builds a new dialog, so latestDialog cannot return the earlier one.
        assertNotSame(result, second);
        assertEquals(activity.getString(R.string.task_kill_end_for_m), ((TextView) second.findViewById(R.id.TextMessage)).getText().toString());

        second.findViewById(R.id.ButtonClose).performClick();
        activity.findViewById(R.id.LayoutTaskkill).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotSame(second, latestDialog());
        // The third press within 10 minutes shows the already-done message instead.
        assertEquals(activity.getString(R.string.aleady_task_killed), ((TextView) latestDialog().findViewById(R.id.TextMessage)).getText().toString());
    }

    @Test
    public void settingsDialogSetsColourSoundVibrationAndGachaNotice() {
        ClockMainActivity activity = start();
        activity.findViewById(R.id.LayoutSetting).performClick();
        Dialog settings = latestDialog();

        // The third colour button stores index 2 (blue); the picked button gets a light grey
        // background and the others are cleared to 0, i.e. transparent.
        settings.findViewById(R.id.ImageMenuButtonBgColor03).performClick();
        assertEquals(2, prefs.getMainMenuButtonBack());
        assertEquals(activity.getColor(R.color.bg_blue), ((ColorDrawable) activity.findViewById(R.id.LayoutBottom).getBackground()).getColor());
        assertEquals(0xFFDDDDDD, ((ColorDrawable) settings.findViewById(R.id.ImageMenuButtonBgColor03).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) settings.findViewById(R.id.ImageMenuButtonBgColor01).getBackground()).getColor());

        // Sound starts on and vibration off; each toggle click flips one of them.
        settings.findViewById(R.id.ToggleSound).performClick();
        assertFalse(prefs.isSoundEnabled());
        settings.findViewById(R.id.ToggleVibration).performClick();
        assertTrue(prefs.isVibrationEnabled());
        settings.findViewById(R.id.ButtonClose).performClick();
        // Closing the dialog with vibration on makes the device vibrate.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Without the exact-alarm permission the notice switch asks for it and stays off.
        activity.findViewById(R.id.LayoutSetting).performClick();
        // Without the permission the click shows the request dialog, and the stored setting is
        // still true afterwards.
        latestDialog().findViewById(R.id.ToggleGachaNotification).performClick();
        assertTrue(latestDialogSays(activity.getString(R.string.schedule_permission_request_text_for_gacha_full_notification)));
        assertTrue(prefs.isGachaNotificationEnabled());

        // With the permission granted, the same click turns the setting off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        activity.findViewById(R.id.LayoutSetting).performClick();
        latestDialog().findViewById(R.id.ToggleGachaNotification).performClick();
        assertFalse(prefs.isGachaNotificationEnabled());
    }

    @Test
    public void alarmGameAndLineButtonsOpenTheirPages() {
        ClockMainActivity activity = start();
        activity.findViewById(R.id.LayoutAlarm).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextStarted(activity).getAction());
        activity.findViewById(R.id.LayoutGame).performClick();
        assertEquals("https://studio.example/lite/game/", nextStarted(activity).getDataString());
        activity.findViewById(R.id.TextLineStamp).performClick();
        assertEquals("line://shop/detail/23022", nextStarted(activity).getDataString());

        // checkActivities(true) makes startActivity throw when no activity handles the intent, so
        // the alarm button falls back to the no-app toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.LayoutAlarm).performClick();
        assertEquals(activity.getString(R.string.no_alarm_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingABonusNotificationGrantsItsItems() {
        // Seeds bonus items 3 to 6; type 2 grants wallpapers, and with is_single false all four
        // are granted.
        prefs.setBonusStamp("3,4,5,6");
        prefs.setLocalPushStatus(3);
        Intent bonus = new Intent("action_local_push_bouns").putExtra("extra_key_bonus_type", 2).putExtra("extra_key_is_single", false);
        start(bonus);
        GachaData gachaData = GachaData.getInstance();
        for (int i = 3; i <= 6; i++) {
            assertTrue(gachaData.isWallpaperOwned(i) && gachaData.isWallpaperNew(i));
        }
        assertTrue(prefs.isWallpaperKisekaeBadge());
        // Several dialogs may be shown, so the bonus dialog is picked out by its title view.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.TextBonusTitle) != null).findFirst().get();
        // The fourth stamp image shows item 6 from column 2 of its resource row.
        assertEquals(GachaData.wallpaperResIds[6][2], resIdOf(((ImageView) dialog.findViewById(R.id.ImageStamp04)).getDrawable()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_bouns_title),
                ((TextView) dialog.findViewById(R.id.TextBonusTitle)).getText().toString());

        // A single bonus grants only the first item.
        prefs.setBonusStamp("7,8,9,10");
        // Type 1 grants clocks; without the is_single extra only the first id, 7, is granted.
        start(new Intent("action_local_push_bouns").putExtra("extra_key_bonus_type", 1));
        assertTrue(gachaData.isClockOwned(7));
        assertFalse(gachaData.isClockOwned(8));
        assertTrue(prefs.isClockKisekaeBadge());
    }

    @Test
    public void upgradeNotificationLaunchShowsTheUpgradeDialog() {
        // The upgrade-notify action makes the screen show a dialog mentioning the update.
        start(new Intent("action_upgrade_notify"));
        assertTrue(anyDialogSays("updated"));
    }
}
