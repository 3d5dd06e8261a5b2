package com.nortetix.lifehub.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;

import java.util.HashMap;

/**
 * Short interface sounds (the sfx_* raw resources) in one SoundPool. loadSounds runs on a
 * background thread, so playSound stays silent until it is done.
 */
public class SoundManager {

	private static final int[] SOUNDS = { R.raw.sfx_barbie_enter, R.raw.sfx_click_back, R.raw.sfx_menu_arrived,
			R.raw.sfx_menu_click, R.raw.sfx_menu_collapse, R.raw.sfx_menu_open };

	private static Context mContext;
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundIds = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> mStreamIds = new HashMap<Integer, Integer>();
	private static volatile boolean loaded = false;

	public static void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
	}

	public static void loadSounds() {
		for (int rawId : SOUNDS) {
			mSoundIds.put(rawId, mSoundPool.load(mContext, rawId, 1));
		}
		loaded = true;
	}

	/**
	 * Plays only while the volume setting is on and the sounds are loaded.
	 */
	public static void playSound(int rawId) {
		if (!loaded || !mSoundIds.containsKey(rawId)) {
			return;
		}
		BarbieLifeHubApplication app = (BarbieLifeHubApplication) mContext.getApplicationContext();
		if (!app.dataManager().isVolumeOn()) {
			return;
		}
		mStreamIds.put(rawId, mSoundPool.play(mSoundIds.get(rawId), 1f, 1f, 1, 0, 1f));
	}

	public static void stopAllSounds() {
		if (mSoundPool == null) {
			return;
		}
		for (int streamId : mStreamIds.values()) {
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}
}
