/*
 * Holds the app's sound effects as a single shared set of MediaPlayer objects. loadSounds must run
 * first to create one player per raw sound; until then each play method does nothing because its
 * player is null. The gacha end and hit sounds are stopped two seconds after they start and
 * replaced with a new player, so the next play starts from the beginning. The gacha start sound is
 * reset that way only when reloadGachaStart is called.
 */
package org.garvivo.android.pesodxclock.util;

import android.content.Context;
import android.media.MediaPlayer;

import org.garvivo.android.pesodxclock.R;

public class AppInitializer {
	private static AppInitializer instance = new AppInitializer();

	private MediaPlayer sakusakuPlayer = null;

	private MediaPlayer gachaStartPlayer = null;
	private MediaPlayer gachaEndPlayer = null;
	private MediaPlayer gachaHitPlayer = null;

	protected AppInitializer() {

	}

	public static synchronized AppInitializer getInstance() {
		return instance;
	}

	public void loadSounds(Context context) {
		// Stops and releases any player already there before making a new one, so loadSounds can be
		// called more than once.
		if (sakusakuPlayer != null) {
			sakusakuPlayer.stop();
			sakusakuPlayer.release();
			sakusakuPlayer = null;
		}
		sakusakuPlayer = MediaPlayer.create(context, R.raw.sakusaku);

		if (gachaStartPlayer != null) {
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			gachaStartPlayer = null;
		}
		gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);

		if (gachaEndPlayer != null) {
			gachaEndPlayer.stop();
			gachaEndPlayer.release();
			gachaEndPlayer = null;
		}
		gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);

		if (gachaHitPlayer != null) {
			gachaHitPlayer.stop();
			gachaHitPlayer.release();
			gachaHitPlayer = null;
		}
		gachaHitPlayer = MediaPlayer.create(context, R.raw.gacha_hit);
	}

	public void playGachaEnd(final Context context) {
		if (gachaEndPlayer != null) {
			gachaEndPlayer.start();
			// After 2000 ms on the main thread, the sound is stopped and the player recreated from
			// the context captured here, so that context must still be usable at that point.
			ThreadUtils.postDelayedOnMain(new ThreadUtils.Task() {
				@Override
				public void execute() {
					gachaEndPlayer.stop();
					gachaEndPlayer.release();
					gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);
				}
			}, 2000L);
		}
	}

	public void playGachaHit(final Context context) {
		if (gachaHitPlayer != null) {
			gachaHitPlayer.start();
			ThreadUtils.postDelayedOnMain(new ThreadUtils.Task() {
				@Override
				public void execute() {
					gachaHitPlayer.stop();
					gachaHitPlayer.release();
					gachaHitPlayer = MediaPlayer.create(context, R.raw.gacha_hit);
				}
			}, 2000L);
		}
	}

	public void playGachaStart() {
		if (gachaStartPlayer != null) {
			gachaStartPlayer.start();
		}
	}

	public void playSakusaku() {
		if (sakusakuPlayer != null) {
			sakusakuPlayer.start();
		}
	}

	public void reloadGachaStart(Context context) {
		// Reloads only when a player already exists; if loadSounds never ran, nothing is created.
		if (gachaStartPlayer != null) {
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);
		}
	}	
}
