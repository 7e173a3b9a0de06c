/*
 * Keeps app settings and state in one private SharedPreferences file behind a single shared
 * instance. init must be called with a Context before any get, put or remove, because preferences
 * stays null until then. The generic put, get and remove methods do the work, and every write goes
 * through commitEdit. The many typed accessors below only fix a key string and a default for each
 * setting. Each put opens its own editor, so separate calls are saved separately rather than as
 * one batch.
 */
package org.garvivo.android.pesodxclock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressLint({"CommitPrefEdits", "NewApi"})
public class ClockPrefs {
	// Created when the class loads. getInstance only returns it, so whoever calls init first sets
	// the shared state.
	private static ClockPrefs instance = new ClockPrefs();

	private static String prefsName = "PREF_GARVIVO";
	// Evaluated once when the class loads; the NewApi lint suppression covers the apply call this
	// guards.
	private static boolean supportsApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	private SharedPreferences preferences;

	// Protected, so code outside the package that is not a subclass must use getInstance.
	protected ClockPrefs() {

	}

	public static synchronized ClockPrefs getInstance() {
		return instance;
	}	
	
	public void init(Context context) {
		// Calling init again replaces the handle, but the file name is fixed, so the same stored
		// data is seen.
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		commitEdit(editor);
	}
	
	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		commitEdit(editor);
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		commitEdit(editor);
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		commitEdit(editor);
	}
	
	public int getInt(String key, int default_value) {
		return preferences.getInt(key, default_value);
	}
	
	public long getLong(String key, long default_value) {
		return preferences.getLong(key, default_value);
	}
	
	public String getString(String key, String default_value) {
		return preferences.getString(key, default_value);
	}
	
	public boolean getBoolean(String key, boolean default_value) {
		return preferences.getBoolean(key, default_value);
	}
	
	public void remove(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		commitEdit(editor);
	}

	// Builds one key per position, for example pos 2 gives "pref_key_clock_type2", so each
	// position keeps its own type. getClockType returns 0 for a position never set.
	public void setClockType(int pos, int type) {
		putInt("pref_key_clock_type" + pos, type);
	}

	public int getClockType(int pos) {
		return getInt("pref_key_clock_type" + pos, 0);
	}

	public void removeClockType(int pos) {
		remove("pref_key_clock_type" + pos);
	}	
	
	// apply updates memory at once and writes to disk in the background without blocking; commit
	// writes synchronously.
	private void commitEdit(SharedPreferences.Editor editor) {
		if (supportsApply) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	public boolean isHowtoSetupEnabled() {
		// Defaults to true, so the setup how-to stays on until something turns it off.
		return getBoolean("pref_enable_howto_setup", true);
	}

	public void setHowtoSetupEnabled(boolean enabled) {
		putBoolean("pref_enable_howto_setup", enabled);
	}

	public boolean isHowtoSetupWallpaperEnabled() {
		return getBoolean("pref_enable_howto_setup_wallpaper", true);
	}

	public void setHowtoSetupWallpaperEnabled(boolean enabled) {
		putBoolean("pref_enable_howto_setup_wallpaper", enabled);
	}

	public int getContinuouslyLose() {
		return getInt("pref_continuously_lose", 0);
	}

	public void setContinuouslyLose(int continuously_lose) {
		putInt("pref_continuously_lose", continuously_lose);
	}

	public void setSoundEnabled(boolean enable) {
		putBoolean("pref_key_sound_enable", enable);
	}

	public boolean isSoundEnabled() {
		// Sound defaults to on and vibration, below, defaults to off.
		return getBoolean("pref_key_sound_enable", true);
	}

	public void setVibrationEnabled(boolean enable) {
		putBoolean("pref_key_vibration", enable);
	}

	public boolean isVibrationEnabled() {
		return getBoolean("pref_key_vibration", false);
	}

	public void setBonusStamp(String stamp) {
		putString("pref_4bouns_stamp", stamp);
	}

	public String getBonusStamp() {
		return getString("pref_4bouns_stamp", "");
	}

	public void setGameGachaStar(int star) {
		putInt("pref_game_gacha_star", star);
	}

	public int getGameGachaStar() {
		// A star count that has never been saved reads as 4.
		return getInt("pref_game_gacha_star", 4);
	}

	public boolean isFirstGameGacha() {
		return getBoolean("pref_is_first_game_gacha", true);
	}

	public void setFirstGameGacha(boolean ok) {
		putBoolean("pref_is_first_game_gacha", ok);
	}

	public void setGachaNotification(boolean enable) {
		putBoolean("pref_key_gacha_notification", enable);
	}

	public boolean isGachaNotificationEnabled() {
		return getBoolean("pref_key_gacha_notification", true);
	}

	public void setRecoverTimeForStar(long time) {
		putLong("pref_recover_time_for_star", time);
	}

	public long getRecoverTimeForStar() {
		return getLong("pref_recover_time_for_star", 0);
	}

	public void setInstallReferrer(String referrer) {
		putString("pref_install_referrer", referrer);
	}

	public String getInstallReferrer() {
		// Reads as "organic" when no referrer was ever stored; Analytics.init sends this value as
		// a user property.
		return getString("pref_install_referrer", "organic");
	}

	public void setLocalPushStartTime(long time) {
		putLong("pref_key_local_push_start_time", time);
	}

	public long getLocalPushStartTime() {
		return getLong("pref_key_local_push_start_time", 0);
	}

	public int getLocalPushStatus() {
		return getInt("pref_local_push_status", 0);
	}

	public void setLocalPushStatus(int status) {
		putInt("pref_local_push_status", status);
	}

	public void setClockKisekaeBadge(boolean need) {
		putBoolean("pref_is_clock_kisekae_badge", need);
	}

	public boolean isClockKisekaeBadge() {
		// Both kisekae badges default to off until set.
		return getBoolean("pref_is_clock_kisekae_badge", false);
	}

	public void setWallpaperKisekaeBadge(boolean need) {
		putBoolean("pref_is_wallpaper_kisekae_badge", need);
	}

	public boolean isWallpaperKisekaeBadge() {
		return getBoolean("pref_is_wallpaper_kisekae_badge", false);
	}

	public void setLastTaskKillTime(long time) {
		// This key differs from "pref_last_taskkilled_time" used by setLastTaskKilledTime, so the
		// two values are stored apart.
		putLong("pref_last_taskkill_time", time);
	}

	public long getLastTaskKillTime() {
		return getLong("pref_last_taskkill_time", 0);
	}

	public void setLastLaunchTime(long time) {
		putLong("pref_last_launch_time", time);
	}

	public long getLastLaunchTime() {
		return getLong("pref_last_launch_time", 0);
	}

	public void setWallpaperId(int wallpaper_id) {
		putInt("pref_key_wallpaper", wallpaper_id);
	}


	public int getWallpaperId() {
		// Defaults to 0. LiveWallpaperService uses this value as the row index into the wallpaper
		// resource table.
		return getInt("pref_key_wallpaper", 0);
	}


	public void setLastLastTaskKilledTime(long time) {
		putLong("pref_last_last_taskkilled_time", time);
	}

	public long getLastLastTaskKilledTime() {
		return getLong("pref_last_last_taskkilled_time", 0);
	}

	public void setLastTaskKilledTime(long time) {
		putLong("pref_last_taskkilled_time", time);
	}

	public long getLastTaskKilledTime() {
		return getLong("pref_last_taskkilled_time", 0);
	}

	public void setLastShowComicNewDay(int day) {
		putInt("pref_last_show_comic_new_day", day);
	}

	public int getLastShowComicNewDay() {
		return getInt("pref_last_show_comic_new_day", 0);
	}

	public void setLastRewardVideoTime(long time) {
		// The stored key must stay exactly as written, or values already saved under it would no
		// longer be found.
		putLong("pref_last_reward_videwo_time", time);
	}

	public long getLastRewardVideoTime() {
		return getLong("pref_last_reward_videwo_time", 0);
	}

	public void setMainMenuButtonBack(int action) {
		putInt("pref_main_menu_button_back", action);
	}
	
	public int getMainMenuButtonBack() {
		return getInt("pref_main_menu_button_back", 0);
	}

	public void setPinAppWidgetBadge(boolean enabled) {
		putBoolean("pref_pin_app_widget_badge", enabled);
	}

	public boolean isPinAppWidgetBadge() {
		// Defaults to true. ArtsPinAppWidgetUtils sets it to false once a widget size is chosen.
		return getBoolean("pref_pin_app_widget_badge", true);
	}
}
