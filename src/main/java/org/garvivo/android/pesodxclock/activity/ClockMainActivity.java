/*
 * Runs the app's main menu screen: it shows the selected clock face and wallpaper, a star counter
 * for the gacha, and menu buttons that open alarms, clock and wallpaper kisekae, the game, gacha,
 * task kill, info and settings. Persistent state sits in ClockPrefs and GachaData; this activity
 * reads it on every onResume through refreshMainView, which redraws the clock, refills stars from
 * elapsed time and refreshes badges and the rewarded-ad gacha button. The gacha button's ImageView
 * tag records which of three states it is in, and onGachaClick reads that tag to choose between
 * showing a rewarded ad and spending a star. Intents carrying a widget URI select which widget's
 * clock type is shown, and intent actions can trigger an upgrade dialog or a bonus grant. Task
 * kill runs the package restart through ThreadUtils while a spinner animation plays in a dialog,
 * then shows the result through AdManager.
 */
package org.garvivo.android.pesodxclock.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.AppConstants;
import org.garvivo.android.pesodxclock.BonusPushScheduler;
import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.NotificationHelper;
import org.garvivo.android.pesodxclock.SchedulePermissionHelper;
import org.garvivo.android.pesodxclock.UpgradeDialogHelper;
import org.garvivo.android.pesodxclock.ads.AdManager;
import org.garvivo.android.pesodxclock.ads.BannerAd;
import org.garvivo.android.pesodxclock.ads.InterstitialAd;
import org.garvivo.android.pesodxclock.ads.PromoNotifier;
import org.garvivo.android.pesodxclock.ads.RewardedAdManager;
import org.garvivo.android.pesodxclock.util.AlarmChecker;
import org.garvivo.android.pesodxclock.util.AppInitializer;
import org.garvivo.android.pesodxclock.util.AppSetup;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.Analytics;
import org.garvivo.android.pesodxclock.util.ArtsPinAppWidgetUtils;
import org.garvivo.android.pesodxclock.util.ClockPrefs;
import org.garvivo.android.pesodxclock.util.CustomDialog;
import org.garvivo.android.pesodxclock.util.ProcessUtils;
import org.garvivo.android.pesodxclock.util.ThreadUtils;

/**
 * Views are set up once in onCreate, and the clock area, background and badges are rebuilt on
 * every onResume, so changes made in other activities show on return.
 */
public class ClockMainActivity extends BaseActivity {
    /**
     * Assigned in bindClockClick and emptied and refilled with the current clock layout in
     * refreshMainView, so initViews must have run before the first onResume.
     */
    private LinearLayout clockContainer = null;
    private LayoutInflater inflater = null;

    /**
     * Seven color buttons in the settings dialog; a button's position in this array is the color
     * index saved in ClockPrefs and used to index bottomBgColors, so both arrays must keep the
     * same length and order.
     */
    private static final int[] bgColorButtonIds = {
        R.id.ImageMenuButtonBgColor01,
        R.id.ImageMenuButtonBgColor02,
        R.id.ImageMenuButtonBgColor03,
        R.id.ImageMenuButtonBgColor04,
        R.id.ImageMenuButtonBgColor05,
        R.id.ImageMenuButtonBgColor06,
        R.id.ImageMenuButtonBgColor07
    };

    /**
     * -1 means the task kill was refused because the last one was too recent; otherwise 0, reset
     * at start, or the value ProcessUtils.restartBackgroundPackages returned, read when the
     * spinner animation ends.
     */
    private int killResult = 0;

    /**
     * Id taken from the launching intent's data URI, 0 when there is none; it chooses the clock
     * type in refreshMainView and is passed on to the kisekae screens.
     */
    private int appWidgetId = 0;

    /**
     * Once set by onNewIntent it stays true, so onResume stops rereading getIntent(), which
     * Android keeps pointing at the first intent unless setIntent is called, and keeps the id from
     * the newer intent.
     */
    private boolean newIntentReceived = false;

    private AdManager adManager = null;

    /**
     * Background colors for the bottom menu, indexed by the saved main menu color (0 to 6); index
     * 0 is the base color.
     */
    private final int[] bottomBgColors = {
            R.color.base,
            R.color.bg_pink,
            R.color.bg_blue,
            R.color.bg_light_blue,
            R.color.bg_yellow,
            R.color.bg_orange,
            R.color.bg_green
    };

    /**
     * One listener serves all six menu layouts and dispatches on the view id; each branch calls
     * performClickFeedback before acting, and an id not listed here does nothing.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.LayoutAlarm:{
                    performClickFeedback();
                    openAlarmList();
                }
                break;
                case R.id.LayoutClockKisekae:{
                    performClickFeedback();
                    openClockKisekae();
                }
                break;
                case R.id.LayoutWallpaperKisekae:{
                    performClickFeedback();
                    openWallpaperKisekae();
                }
                break;
                case R.id.LayoutGame:{
                    performClickFeedback();
                    openGame();
                }
                break;
                case R.id.LayoutGacha:{
                    performClickFeedback();
                    onGachaClick();
                }
                break;
                case R.id.LayoutTaskkill:{
                    performClickFeedback();
                    onTaskkillClick();
                }
                break;
            }
        }
    }

    private void openAlarmList() {
        try {
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start an alarm screen, such as no installed app handling
            // ACTION_SHOW_ALARMS, ends in a short toast rather than a crash.
            Toast.makeText(getApplicationContext(), R.string.no_alarm_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void openClockKisekae() {
        // Opening the screen counts as seeing the new item, so the badge is hidden and its saved
        // flag cleared before launching; updateBadges would show it again otherwise.
        View imageBadgeClockKisekae = findViewById(R.id.ImageBadgeClockKisekae);
        if (imageBadgeClockKisekae.getVisibility() == View.VISIBLE) {
            imageBadgeClockKisekae.setVisibility(View.GONE);
            ClockPrefs.getInstance().setClockKisekaeBadge(false);
        }

        Intent intent = new Intent(getApplicationContext(), ClockKisekaeActivity.class);
        // The widget id goes along so the kisekae screen can act on the same widget shown here; 0
        // when the activity was not opened from a widget.
        intent.putExtra("extra_key_appwidgetid", appWidgetId);
        startActivity(intent);
    }

    private void openWallpaperKisekae() {
        View imageBadgeWallpaperKisekae = findViewById(R.id.ImageBadgeWallpaperKisekae);
        if (imageBadgeWallpaperKisekae.getVisibility() == View.VISIBLE) {
            imageBadgeWallpaperKisekae.setVisibility(View.GONE);
            ClockPrefs.getInstance().setWallpaperKisekaeBadge(false);
        }

        Intent intent = new Intent(getApplicationContext(), ClockWallpaperKisekaeActivity.class);
        intent.putExtra("extra_key_appwidgetid", appWidgetId);
        startActivity(intent);
    }

    private void openGame() {
        AppUtils.launchGame(this);
    }

    /**
     * The image tag set by the setGachaButton* methods decides the action; a null tag leaves resId
     * at 0, which, like the normal gacha tag, falls through to spending a star.
     */
    private void onGachaClick() {
        int resId = 0;

        ImageView imageBtn = (ImageView) findViewById(R.id.ImageGacha);
        Object obj = imageBtn.getTag();
        if(obj != null) {
            resId = (int)obj;
        }

        // Reward state: an ad is loaded, so showing it is the way to get stars; the disabled state
        // means an ad is still loading and the tap is ignored.
        if (resId == R.drawable.btn_reward) {
            RewardedAdManager.getInstance().showRewardedAd();
        } else if (resId == R.drawable.btn_reward_disable) {
            // 広告読み込み中は何もしない
        }else {
            spendStarAndGacha();
        }
    }

    private void onTaskkillClick(){
        // The red badge appears after a day without a kill; tapping clears it and stamps the time
        // that bindMenuButtons compares against on the next launch.
        final ImageView view = (ImageView) findViewById(R.id.ImageBadgeTaskkill);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            ClockPrefs.getInstance().setLastTaskKilledTime(System.currentTimeMillis());
        }

        runTaskKill();
    }

    // スター消費してガチャを回す
    private void spendStarAndGacha() {
        // The very first gacha tap only shows the intro dialog and clears the flag, spending no
        // star and opening no gacha; from the second tap on, one star is used per spin.
        if(ClockPrefs.getInstance().isFirstGameGacha()) {
            ClockPrefs.getInstance().setFirstGameGacha(false);
            showGachaFirstDialog();
        }else {
            int stars = ClockPrefs.getInstance().getGameGachaStar();
            // With no stars left a dialog is shown instead; the count is saved before updateStars
            // redraws, so a value of 3 becomes 2 both in prefs and on screen before
            // ClockGachaActivity opens.
            if (stars <= 0) {
                showNotEnoughStarDialog();
            } else {
                ClockPrefs.getInstance().setGameGachaStar(stars - 1);
                updateStars(stars - 1);
                openGacha();
            }
        }
    }

    /**
     * Marks items from the bonus push as owned and new; bonusType 1 means clock items, any other
     * value wallpaper items, and isSingle grants only the first saved id instead of all four.
     */
    private void grantBonus(int bonusType, boolean isSingle){
        List<Integer> stampList = BonusPushScheduler.getSavedStampIds();

        if(isSingle){
            // The saved stamp list must hold exactly four ids; anything else, including null,
            // returns early with nothing granted and no dialog shown.
            if(stampList != null && stampList.size() == 4) {
                int index = stampList.get(0);
                GachaData gData = GachaData.getInstance();
                if(bonusType != 1){
                    gData.setWallpaperOwned(index, true);
                    GachaData.getInstance().setWallpaperNew(index, true);

                    // Turning the kisekae badge on makes updateBadges show it on the next refresh,
                    // pointing the user at the new item.
                    ClockPrefs.getInstance().setWallpaperKisekaeBadge(true);
                }else{
                    gData.setClockOwned(index, true);
                    GachaData.getInstance().setClockNew(index, true);

                    ClockPrefs.getInstance().setClockKisekaeBadge(true);
                }
            }else{
                return;
            }
        }else {
            // Multi grant: all four saved ids get both the owned and new flags, then one badge
            // flag is set for the whole group.
            if(stampList != null && stampList.size() == 4) {
                if(bonusType != 1){
                    for (int i=0; i<4; i++){
                        int index = stampList.get(i);
                        GachaData.getInstance().setWallpaperOwned(index, true);
                        GachaData.getInstance().setWallpaperNew(index, true);
                    }

                    ClockPrefs.getInstance().setWallpaperKisekaeBadge(true);
                }else{
                    for (int i=0; i<4; i++){
                        int index = stampList.get(i);
                        GachaData.getInstance().setClockOwned(index, true);
                        GachaData.getInstance().setClockNew(index, true);
                    }

                    ClockPrefs.getInstance().setClockKisekaeBadge(true);
                }
            }else{
                return;
            }
        }

        // Reached only after a grant succeeded; the same list is passed on so the dialog shows the
        // items just granted.
        showBonusDialog(stampList, bonusType, isSingle);
    }

    /**
     * A widget launch puts the id in the intent's data URI; ContentUris.parseId reads its last
     * path segment as a number, and the cast to int keeps the low 32 bits.
     */
    private void readAppWidgetId(Intent intent){
        if(intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A URI whose last segment is not numeric makes parseId throw, so the data must be
                // a widget URI of that form.
                appWidgetId = (int) ContentUris.parseId(uri);
            }else{
                appWidgetId = 0;
            }
        }else{
            appWidgetId = 0;
        }
    }

    /**
     * Shows the first starCount of four star images, so 2 gives two visible and two gone; values
     * above 4 show all four and negative values leave the views unchanged.
     */
    private void updateStars(int starCount) {
        final ImageView imageStart1st = (ImageView) findViewById(R.id.ImageStar1);
        final ImageView imageStart2nd = (ImageView) findViewById(R.id.ImageStar2);
        final ImageView imageStart3rd = (ImageView) findViewById(R.id.ImageStar3);
        final ImageView imageStart4th = (ImageView) findViewById(R.id.ImageStar4);

        if (starCount == 0) {
            imageStart1st.setVisibility(View.GONE);
            imageStart2nd.setVisibility(View.GONE);
            imageStart3rd.setVisibility(View.GONE);
            imageStart4th.setVisibility(View.GONE);
        } else if(starCount == 1) {
            imageStart1st.setVisibility(View.VISIBLE);
            imageStart2nd.setVisibility(View.GONE);
            imageStart3rd.setVisibility(View.GONE);
            imageStart4th.setVisibility(View.GONE);
        } else if(starCount == 2) {
            imageStart1st.setVisibility(View.VISIBLE);
            imageStart2nd.setVisibility(View.VISIBLE);
            imageStart3rd.setVisibility(View.GONE);
            imageStart4th.setVisibility(View.GONE);
        } else if(starCount == 3) {
            imageStart1st.setVisibility(View.VISIBLE);
            imageStart2nd.setVisibility(View.VISIBLE);
            imageStart3rd.setVisibility(View.VISIBLE);
            imageStart4th.setVisibility(View.GONE);
        } else if(starCount >= 4) {
            imageStart1st.setVisibility(View.VISIBLE);
            imageStart2nd.setVisibility(View.VISIBLE);
            imageStart3rd.setVisibility(View.VISIBLE);
            imageStart4th.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both indexes come straight from ClockPrefs and are used as array indexes, so a saved value
     * outside the tables would throw here at startup.
     */
    private void applyBackgrounds() {
        int themeId = ClockPrefs.getInstance().getWallpaperId();
        final View layoutTop = findViewById(R.id.LayoutTop);
        layoutTop.setBackgroundResource(GachaData.wallpaperResIds[themeId][0]);

        int colorId = ClockPrefs.getInstance().getMainMenuButtonBack();
        final View layoutBottom = findViewById(R.id.LayoutBottom);
        layoutBottom.setBackgroundResource(bottomBgColors[colorId]);
    }

    private void runTaskKill(){
        // The cooldown reads getLastLastTaskKilledTime, which onAnimationEnd fills with the prior
        // value of getLastTaskKillTime when it records a new kill.
        long lastKillTime = ClockPrefs.getInstance().getLastLastTaskKilledTime();

        // 600000 ms is ten minutes; abs keeps the check working if the clock was set back, so a
        // gap in either direction larger than ten minutes allows a new kill.
        if(Math.abs(System.currentTimeMillis() - lastKillTime) > 600000L) {
            killResult = 0;

            // The package restart runs inside isReady of the task given to ThreadUtils, which
            // returns false, and runOnMain does nothing; the only result kept is the value stored
            // into killResult.
            ThreadUtils.postIfConditionMet(new ThreadUtils.ConditionalTask(){
                @Override
                public boolean isReady() {
                    List<String> runningPkgList = new ArrayList<>();

                    // 自分自身は除外して終了するようにする
                    runningPkgList.add(getApplicationContext().getPackageName());
                    killResult = ProcessUtils.restartBackgroundPackages(getApplicationContext(), runningPkgList);
                    return false;
                }

                @Override
                public void runOnMain() {
                }
            });
        } else{
            // Within the cooldown nothing is restarted, but the same spinner dialog still plays
            // and ends with the already-killed message.
            killResult = -1;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_taskkill, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(layout);
        dialog.setCancelable(false);

        // The dialog is not laid out yet, so the spinner's parent is measured by hand to obtain
        // sizes for the rotation pivot.
        final View viewSpiner = layout.findViewById(R.id.ViewSpiner);
        ((View)viewSpiner.getParent()).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The pivot is the spinner's own center in pixels, e.g. a 120x120 measured view turns
        // around (60, 60).
        int centerX = viewSpiner.getMeasuredWidth() / 2;
        int centerY = viewSpiner.getMeasuredHeight() / 2;

        // 1080*4 + 360 is 4680 degrees, thirteen full turns, eased in and out over 3.3 s after a
        // 0.2 s delay, so the dialog stays up for about 3.5 s.
        RotateAnimation rotate = new RotateAnimation(0, 1080 * 4 + 360 * 1, centerX, centerY);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setRepeatCount(0);
        rotate.setDuration(3300); // 3.3秒
        rotate.setStartOffset(200);// 0.2秒待ってから開始
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){}

            @Override
            public void onAnimationRepeat(Animation animation){
            }

            @Override
            public void onAnimationEnd(Animation animation){
                // The dialog is non-cancelable, so the end of the animation is what closes it
                // before the result is shown.
                dialog.cancel();

                if(ClockPrefs.getInstance().isSoundEnabled()) {
                    AppInitializer.getInstance().playSakusaku();
                }

                // A character thumbnail is chosen through AppUtils.getRandomIndex over the
                // thumbnail array and passed to the result dialog.
                int[] thumbIds = AppConstants.characterThumbnailIds;
                int random = AppUtils.getRandomIndex(thumbIds.length, -1);
                final int taskkillThumb = thumbIds[random];

                final String taskkillMessage;
                // -1 is the cooldown case and leaves the saved kill times unchanged, so refused
                // attempts do not extend the window.
                if(killResult == -1){
                    taskkillMessage = getString(R.string.aleady_task_killed);
                }else{
                    // From API 22 up, or when nothing was counted, a message without a number is
                    // used; only older devices with a nonzero result get the count formatted into
                    // the text.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 || killResult == 0){
                        taskkillMessage = getString(R.string.task_kill_end_for_m);
                    }else{
                        taskkillMessage = String.format(getString(R.string.task_kill_end), killResult);
                    }

                    // The previous kill time moves into the second slot before the new time is
                    // stored, so the two prefs keep the last two kill times.
                    long now = System.currentTimeMillis();
                    long previousKillTime = ClockPrefs.getInstance().getLastTaskKillTime();
                    ClockPrefs.getInstance().setLastLastTaskKilledTime(previousKillTime);
                    ClockPrefs.getInstance().setLastTaskKillTime(now);
                }

                // The result appears through AdManager's task-kill dialog, so adManager must have
                // been created by initServices before any kill can finish.
                adManager.showTaskKillDialog(ClockMainActivity.this, taskkillMessage, taskkillThumb);
            }
        });

        viewSpiner.clearAnimation();
        viewSpiner.startAnimation(rotate);

        // The animation is started before show(); the offset and duration count from when the view
        // is first drawn in the dialog.
        dialog.show();
    }

    private void openGacha(){
        Intent intent = new Intent(getApplicationContext(), ClockGachaActivity.class);
        startActivity(intent);
    }

    private void bindMenuButtons(){
        MenuClickListener listener = new MenuClickListener();
        findViewById(R.id.LayoutAlarm).setOnClickListener(listener);
        findViewById(R.id.LayoutClockKisekae).setOnClickListener(listener);
        findViewById(R.id.LayoutWallpaperKisekae).setOnClickListener(listener);
        findViewById(R.id.LayoutGame).setOnClickListener(listener);
        findViewById(R.id.LayoutGacha).setOnClickListener(listener);
        findViewById(R.id.LayoutTaskkill).setOnClickListener(listener);

        // バッチ
        long intervalTime = Math.abs(System.currentTimeMillis() - ClockPrefs.getInstance().getLastTaskKilledTime());
        // The task-kill badge is shown only when a full day (DateUtils.DAY_IN_MILLIS) has passed
        // since the stamp saved in onTaskkillClick; a gap of 23 hours keeps it hidden.
        findViewById(R.id.ImageBadgeTaskkill).setVisibility(intervalTime < DateUtils.DAY_IN_MILLIS ? View.GONE : View.VISIBLE);
    }

    private void bindClockClick(){
        // Stores the container refreshMainView fills; tapping anywhere on the clock opens the same
        // screen as the clock kisekae menu item.
        clockContainer = (LinearLayout)findViewById(R.id.LayoutClock);
        clockContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openClockKisekae();
            }
        });
    }

    private void setupMenuAndBadges(){
        Calendar rightNow = Calendar.getInstance();
        final ImageView badgeInfo = (ImageView)findViewById(R.id.ImageBadgeInfo);
        badgeInfo.setVisibility(View.GONE);
        // The info badge appears only on Wednesdays, and only if it was not already dismissed on
        // the same day of the year, so dismissing it keeps it hidden until a later Wednesday.
        if(Calendar.WEDNESDAY == rightNow.get(Calendar.DAY_OF_WEEK)) {
            int prevBadgeTime = ClockPrefs.getInstance().getLastShowComicNewDay();
            int currentTime = rightNow.get(Calendar.DAY_OF_YEAR);
            if (prevBadgeTime != currentTime) {
                badgeInfo.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                performClickFeedback();
                final Intent intent = new Intent(getApplicationContext(), ClockInfoActivity.class);
                // The extra tells ClockInfoActivity whether the badge was showing; clearing it
                // stores today's day of year so setupMenuAndBadges keeps it hidden for the rest of
                // the day.
                if(badgeInfo.getVisibility() == View.VISIBLE) {
                    badgeInfo.setVisibility(View.GONE);
                    intent.putExtra("extra_comic_badge", true);
                    final Calendar rightNow = Calendar.getInstance();
                    ClockPrefs.getInstance().setLastShowComicNewDay(rightNow.get(Calendar.DAY_OF_YEAR));
                }else{
                    intent.putExtra("extra_comic_badge", false);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.LayoutSetting).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                performClickFeedback();
                showSettingsDialog();
            }
        });

        // ホーム画面用ウィジェット（ピン止め)
        final View pinLayout = findViewById(R.id.LayoutPinAppWidget);
        // The pin widget item is shown only when ArtsPinAppWidgetUtils.isOreoOrNewer() is true;
        // its badge view is handed to the pin dialog helper along with the activity.
        if(ArtsPinAppWidgetUtils.isOreoOrNewer()) {
            pinLayout.setVisibility(View.VISIBLE);
            final View pinBadge = findViewById(R.id.ImageBadgePinAppWidget);
            if(ClockPrefs.getInstance().isPinAppWidgetBadge()) {
                pinBadge.setVisibility(View.VISIBLE);
            }else{
                pinBadge.setVisibility(View.GONE);
            }

            pinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClickFeedback();
                    ArtsPinAppWidgetUtils.showPinWidgetDialog(ClockMainActivity.this, pinBadge);
                }
            });
        }else{
            pinLayout.setVisibility(View.GONE);
        }
    }

    private void bindLineButton(){
        findViewById(R.id.TextLineStamp).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                performClickFeedback();
                // Opens the stamp page through AppUtils with a fixed id and logs the tap as a
                // button click event.
                AppUtils.openLineStamp(ClockMainActivity.this, "23022");
                Analytics.getInstance().logClickEvent("button", "line");
            }
        });
    }

    private void initViews(){
        // setContentView must run before any findViewById; the steps after it only bind views and
        // read prefs, and bindClockClick sets clockContainer for later refreshes.
        setContentView(R.layout.activity_main);
        inflater = LayoutInflater.from(this);

        applyBackgrounds();
        bindMenuButtons();
        setupMenuAndBadges();
        bindClockClick();
        bindLineButton();
}

    /**
     * Builds the one-item or four-item bonus dialog for items grantBonus already granted; clock
     * previews use column 3 of clockResIds and wallpaper previews column 2 of wallpaperResIds.
     */
    private void showBonusDialog(List<Integer> stampIdList, int bonusType, boolean isSingle) {
        // The local push status picks the title: 1 selects the one-day title, any other value the
        // general one, and the same value is logged after the dialog is shown.
        int day = ClockPrefs.getInstance().getLocalPushStatus();

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;
        if(isSingle){
            layout = inflater.inflate(R.layout.dialog_1bonus_kisekae, null);

            if(bonusType == 1) {
                ((ImageView) layout.findViewById(R.id.ImageStamp01)).setImageResource(GachaData.clockResIds[stampIdList.get(0)][3]);
            }else{
                ((ImageView) layout.findViewById(R.id.ImageStamp01)).setImageResource(GachaData.wallpaperResIds[stampIdList.get(0)][2]);
            }
        }else{
            layout = inflater.inflate(R.layout.dialog_4bonus_kisekae, null);

            // The four-item layout reads list positions 0 to 3, which grantBonus's size check
            // guarantees exist.
            if(bonusType == 1) {
                ((ImageView) layout.findViewById(R.id.ImageStamp01)).setImageResource(GachaData.clockResIds[stampIdList.get(0)][3]);
                ((ImageView) layout.findViewById(R.id.ImageStamp02)).setImageResource(GachaData.clockResIds[stampIdList.get(1)][3]);
                ((ImageView) layout.findViewById(R.id.ImageStamp03)).setImageResource(GachaData.clockResIds[stampIdList.get(2)][3]);
                ((ImageView) layout.findViewById(R.id.ImageStamp04)).setImageResource(GachaData.clockResIds[stampIdList.get(3)][3]);
            }else{
                ((ImageView) layout.findViewById(R.id.ImageStamp01)).setImageResource(GachaData.wallpaperResIds[stampIdList.get(0)][2]);
                ((ImageView) layout.findViewById(R.id.ImageStamp02)).setImageResource(GachaData.wallpaperResIds[stampIdList.get(1)][2]);
                ((ImageView) layout.findViewById(R.id.ImageStamp03)).setImageResource(GachaData.wallpaperResIds[stampIdList.get(2)][2]);
                ((ImageView) layout.findViewById(R.id.ImageStamp04)).setImageResource(GachaData.wallpaperResIds[stampIdList.get(3)][2]);
            }
        }

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(layout);

        int title = day == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title;
        ((TextView)layout.findViewById(R.id.TextBonusTitle)).setText(title);

        View buttonClose = layout.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        View buttonGacha = layout.findViewById(R.id.ButtonGacha);
        buttonGacha.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gacha button goes through the normal star path, so it can show the
                        // intro or not-enough-stars dialog instead of opening the gacha.
                        spendStarAndGacha();
                        dialog.cancel();
                    }
                });
        // Touching outside does not close it; the close and gacha buttons are the ways out, though
        // back still cancels since setCancelable is not turned off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        BonusPushScheduler.logLocalPushDialogShown(day);
    }

    @SuppressLint("InflateParams")
    private void showGachaFirstDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_gacha_first, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(layout);

        // Not cancelable, so only the close button dismisses this intro dialog.
        dialog.setCancelable(false);
        dialog.show();

        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                performClickFeedback();
            }
        });
    }

    /**
     * Reward state: an ad is ready, so onGachaClick will show it; the label set by
     * setGachaButtonDisabled is left as it was.
     */
    private void setGachaButtonReward(){
        ImageView imageButton = (ImageView)findViewById(R.id.ImageGacha);
        imageButton.setImageResource(R.drawable.btn_reward);
        imageButton.setTag(R.drawable.btn_reward);
    }

    /**
     * Loading state shown while a rewarded ad loads; onGachaClick ignores taps while this tag is
     * set.
     */
    private void setGachaButtonDisabled(){
        ImageView imageButton = (ImageView)findViewById(R.id.ImageGacha);
        imageButton.setImageResource(R.drawable.btn_reward_disable);
        imageButton.setTag(R.drawable.btn_reward_disable);

        ((TextView)findViewById(R.id.TextGacha)).setText(R.string.reward_loaded);
    }

    /**
     * Normal state: taps spend stars through spendStarAndGacha.
     */
    private void setGachaButtonNormal(){
        ImageView imageButton = (ImageView)findViewById(R.id.ImageGacha);
        imageButton.setImageResource(R.drawable.btn_gachya);
        imageButton.setTag(R.drawable.btn_gachya);

        ((TextView)findViewById(R.id.TextGacha)).setText(R.string.btn_gacha);
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_not_enogh_star, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(layout);

        dialog.show();
        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                performClickFeedback();
            }
        });
    }

    private void loadRewardedAd(){
        // スターが0で前回の報酬から一定時間経過していなければリクエストしない
        if(!canGetFreeGacha()){
            setGachaButtonNormal();
            return;
        }

        // The button goes to the loading state first and the listener moves it to reward on load
        // or back to normal on failure, so it never stays stuck loading after a failed request.
        setGachaButtonDisabled();
        // The listener is replaced on every refresh, so callbacks always reach this activity's
        // current views.
        RewardedAdManager.getInstance().setRewardedListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                setGachaButtonReward();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A completed reward refills stars to the full four and stamps the time that
                // canGetFreeGacha measures its three-hour wait from.
                RewardedAdManager.getInstance().grantReward();
                ClockPrefs.getInstance().setGameGachaStar(4);
                ClockPrefs.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                setGachaButtonNormal();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        RewardedAdManager.getInstance().loadRewardedAd();
    }

    private void showRewardedResultDialog(){
        // The granted flag set in onRewarded is read on the next refresh; resetting it first makes
        // the thank-you dialog appear once per reward.
        if(RewardedAdManager.getInstance().isRewardGranted()){
            RewardedAdManager.getInstance().resetReward();

            LayoutInflater inflater = LayoutInflater.from(this);
            final CustomDialog dialog = new CustomDialog(this);
            final View dialogView = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogContent(dialogView);

            ((TextView)dialogView.findViewById(R.id.TextMessage)).setText(R.string.reward_rewarded_meesage);

            Button buttonPositive = (Button) dialogView.findViewById(R.id.ButtonPositive);
            buttonPositive.setText(R.string.reward_dialog_close);
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    @SuppressLint("InflateParams")
    private void showSettingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_pref, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogContent(layout);

        View buttonClose = layout.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClickFeedback();
                    dialog.cancel();
                }
            });

        // bgColor
        int count = bgColorButtonIds.length;
        // Each color button carries its own index as a tag, so one handler shape serves all seven
        // without captured loop variables.
        final ImageView[] views = new ImageView[count];
        for(int i = 0; i <count; i++) {
            views[i] = (ImageView) layout.findViewById(bgColorButtonIds[i]);
            views[i].setTag(i);
            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight is cleared using the saved index before the new one is
                    // saved, so exactly one button stays highlighted; picking 2 while 0 is saved
                    // clears 0 and highlights 2.
                    int currentColor = ClockPrefs.getInstance().getMainMenuButtonBack();
                    views[currentColor].setBackgroundColor(Color.TRANSPARENT);

                    int colorId = (int)v.getTag();
                    //本体への反映
                    ClockPrefs.getInstance().setMainMenuButtonBack(colorId);
                    // The change applies at once to the main screen behind the dialog as well as
                    // to prefs.
                    findViewById(R.id.LayoutBottom).setBackgroundResource(bottomBgColors[colorId]);

                    //選択中の色を強調
                    views[colorId].setBackgroundColor(Color.parseColor("#DDDDDD"));
                }
            });
        }
        // Highlights the color already chosen when the dialog opens.
        int currentColor = ClockPrefs.getInstance().getMainMenuButtonBack();
        views[currentColor].setBackgroundColor(Color.parseColor("#DDDDDD"));

        // sound
        ToggleButton toggleSound = (ToggleButton)layout.findViewById(R.id.ToggleSound);
        toggleSound.setChecked(ClockPrefs.getInstance().isSoundEnabled());
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockPrefs.getInstance().setSoundEnabled(isChecked);
            }
        });

        // vibration
        ToggleButton toggleVib = (ToggleButton)layout.findViewById(R.id.ToggleVibration);
        toggleVib.setChecked(ClockPrefs.getInstance().isVibrationEnabled());
        toggleVib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                ClockPrefs.getInstance().setVibrationEnabled(isChecked);
            }
        });

        // gachya noti
        final ToggleButton toggleGacha = (ToggleButton)layout.findViewById(R.id.ToggleGachaNotification);
        final AlarmManager alarmManager = (AlarmManager)getApplication().getSystemService(Context.ALARM_SERVICE);

        // Without permission to set exact alarms the toggle is shown off whatever the saved
        // preference is.
        if(AlarmChecker.canScheduleExact(alarmManager)){
            toggleGacha.setChecked(ClockPrefs.getInstance().isGachaNotificationEnabled());
        }else{
            toggleGacha.setChecked(false);
        }

        toggleGacha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // With permission the choice is saved; without it a permission dialog is shown and
                // the toggle is forced back off, leaving the saved preference untouched.
                if(AlarmChecker.canScheduleExact(alarmManager)){
                    ClockPrefs.getInstance().setGachaNotification(isChecked);
                }else{
                    SchedulePermissionHelper.showSchedulePermissionDialog(
                            ClockMainActivity.this
                            , R.string.schedule_permission_request_text_for_gacha_full_notification);
                    toggleGacha.setChecked(false);
                }
            }
        });

        dialog.show();
    }

    /**
     * Refills stars at one per five minutes (300000 ms) of time since the last launch, carrying
     * the leftover part of a period between launches, with a cap of four.
     */
    private void updateStarsFromTime() {
        long currentTime = System.currentTimeMillis();
        int starCount = ClockPrefs.getInstance().getGameGachaStar();

        // A full counter stores no leftover time, so refilling after the next spend starts from
        // zero rather than from an old remainder.
        if(starCount == 4){
            //スターが満タンだった場合
            ClockPrefs.getInstance().setRecoverTimeForStar(0);
        }else{
            // 時間更新
            long lastLaunchTime = ClockPrefs.getInstance().getLastLaunchTime();
            // Leftover plus elapsed, e.g. 100000 saved and 700000 elapsed gives 800000, so inc is
            // 2 and 200000 ms is kept for the next star.
            long restTime= ClockPrefs.getInstance().getRecoverTimeForStar() + Math.abs(currentTime - lastLaunchTime);
            int inc = (int)(restTime / 300000L);

            starCount += inc;
            // Reaching the cap drops the remainder; 2 stars plus an hour away gives 14, clamped to
            // 4 with no stored leftover.
            if(starCount >= 4){
                starCount = 4;
                ClockPrefs.getInstance().setRecoverTimeForStar(0);
            }else{
                ClockPrefs.getInstance().setRecoverTimeForStar(restTime % 300000L);
            }

            ClockPrefs.getInstance().setGameGachaStar(starCount);
        }

        // The launch time is stored on every call, including a full counter, so the next call
        // measures only the new gap.
        ClockPrefs.getInstance().setLastLaunchTime(currentTime);
        updateStars(starCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The theme must be set before super.onCreate and before any views are inflated to take
        // effect.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        initViews();
        // Ads and services come after initViews because InterstitialAd binds to ImageAd and
        // TextAd, which exist only once the layout is set.
        initServices();
        //intentからアクションを取得して、表示以後に実行するべきものがあれば設定
        handleIntentAction(getIntent());

        AppSetup.checkReviewPrompt(this);

        // 予約通知系に対する許可設定を行う
        SchedulePermissionHelper.requestSchedulePermissionIfNeeded(this);
    }

    @Override
    protected void onNewIntent(Intent newIntent){
        super.onNewIntent(newIntent);
        // The widget id is taken from the new intent here because getIntent() would still return
        // the first one.
        readAppWidgetId(newIntent);
        newIntentReceived = true;

        handleIntentAction(newIntent);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Only an intent that has not been replaced by onNewIntent is read, so the id always comes
        // from the most recent launch.
        if(!newIntentReceived) {
            Intent intent = getIntent();
            readAppWidgetId(intent);
        }
        // Runs on every return to the screen, so changes made in kisekae, gacha or settings are
        // redrawn.
        refreshMainView();

        // Any pending local push notification is cleared once the user is in the app.
        NotificationHelper.cancelLocalPushNotification(getApplicationContext());
    }

    private void handleIntentAction(Intent intent){
        if(intent == null){
            return;
        }

        String action = intent.getAction();
        // Only two actions are handled; any other action or a null action does nothing.
        if("action_upgrade_notify".equals(action)){
            Analytics.getInstance().logViewEvent("from_launch", "upgrade_notification");
            UpgradeDialogHelper.showUpgradeDialog(this);
        }else if("action_local_push_bouns".equals(action)){
            // A bonus intent without extras defaults to type 1 (clock items) and a single grant.
            int bonusType = intent.getIntExtra("extra_key_bonus_type", 1);
            boolean isSingle = intent.getBooleanExtra("extra_key_is_single", true);
            grantBonus(bonusType, isSingle);
        }
    }

    private  void initServices(){
        new BannerAd(this).load();

        adManager = new AdManager(this);
        // Created here and used when a task kill finishes to show its result dialog.
        adManager.load();

        new InterstitialAd().bindViews(
            this
            , (ImageView)findViewById(R.id.ImageAd)
            , (TextView)findViewById(R.id.TextAd));

        new PromoNotifier().startCheck(this);

        // リワード広告
        RewardedAdManager.getInstance().initialize(getApplicationContext());

    }

    /**
     * A free refill is offered only when no stars are left and more than three hours (10800000 ms)
     * have passed since the last rewarded video, in either direction of clock change.
     */
    private boolean canGetFreeGacha(){
        return (ClockPrefs.getInstance().getGameGachaStar() == 0) && (Math.abs(System.currentTimeMillis() - ClockPrefs.getInstance().getLastRewardVideoTime()) > 10800000L);
    }

    private void refreshMainView() {
        // Clock type is stored per widget id, so appWidgetId must be read before this; the layout
        // is rebuilt rather than updated so a newly chosen clock type shows.
        int type = ClockPrefs.getInstance().getClockType(appWidgetId);
        clockContainer.removeAllViews();
        clockContainer.addView(inflater.inflate(GachaData.clockLayoutIds[type], null));

        int themeId = ClockPrefs.getInstance().getWallpaperId();
        findViewById(R.id.LayoutTop).setBackgroundResource(GachaData.wallpaperResIds[themeId][0]);
        // Stars are refilled before the reward check, so canGetFreeGacha sees the count after
        // time-based recovery.
        updateStarsFromTime();
        updateBadges();

        //報酬関連の処理
        loadRewardedAd();
        // Runs after loadRewardedAd so a reward earned while away is acknowledged on the first
        // refresh back.
        showRewardedResultDialog();
    }

    /**
     * Syncs both kisekae badges with their saved flags, which grantBonus sets and the open methods
     * clear.
     */
    private void updateBadges() {
        if(ClockPrefs.getInstance().isClockKisekaeBadge()){
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.GONE);
        }
        if(ClockPrefs.getInstance().isWallpaperKisekaeBadge()){
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.GONE);
        }
    }
}
