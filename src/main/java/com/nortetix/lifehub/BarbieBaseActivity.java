/*
 * Base activity that plays one looping background track, shared through a static MediaPlayer, plus
 * an entry sound, and keeps an analytics session open while the app is in front. A subclass sets a
 * raw resource id with setBackgroundMusic, and onResume then posts startBackgroundMusic through
 * mHandler: after 2 seconds on a fresh create, or after 0.5 seconds once onActivityResult has
 * cleared needsSoundOnStart. isDestroy is set by onPause, onStop, finish and onDestroy and cleared
 * by onCreate and onResume. While it is set, no new player is created. onStop releases the player
 * and ends the session only when no process of this package is in the foreground.
 */
package com.nortetix.lifehub;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.sound.SoundManager;
import com.kontagent.Kontagent;

import java.util.List;

public class BarbieBaseActivity extends FragmentActivity {

	/**
	 * Static, so consecutive activities share one player; each start of music replaces it.
	 */
	private static MediaPlayer _musicPlayer;
	private int _backgroundMusicResId = 0;

	/**
	 * When true, a track that is already playing is left running by startBackgroundMusic and by
	 * onPause.
	 */
	public static boolean keepBackgroundMusic = false;

	/**
	 * Chooses, in onResume, between the entry sound with a 2-second delay and no sound with a
	 * 0.5-second delay.
	 */
	protected boolean needsSoundOnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needsSoundOnStart = true;
		isDestroy = false;
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	public int getBackgroundMusic() {
		return _backgroundMusicResId;
	}

	public void setBackgroundMusic(int m) {
		_backgroundMusicResId = m;
	}

	public void stopBackgroundMusic() {
		try {
			if ((_musicPlayer != null) && _musicPlayer.isPlaying()) {
				_musicPlayer.stop();
			}
		} catch (Exception ex) {

		}
	}

	boolean isDestroy = false;

	public void startBackgroundMusic() {
		// Zero, the default, or any negative id means no track, and the current player is left
		// untouched.
		if (_backgroundMusicResId < 1) {
			return;
		}

		// The track restarts unless it is already playing and keepBackgroundMusic is set: any
		// current player is stopped and released, and a new looping one is built from this
		// activity's resource.
		if ((_musicPlayer == null) || !_musicPlayer.isPlaying() || !keepBackgroundMusic) {
			try {
				if ((_musicPlayer != null) && _musicPlayer.isPlaying()) {
					_musicPlayer.stop();
				}
				if (_musicPlayer != null) {
					_musicPlayer.release();
					_musicPlayer = null;
				}
				// An activity that is leaving releases the old player without creating a new one,
				// so the player stays null.
				if (!isDestroy) {
					_musicPlayer = MediaPlayer.create(getBaseContext(), _backgroundMusicResId);
					_musicPlayer.setLooping(true);
				}

			} catch (Exception ex) {

			}

			DataManager dm = ((BarbieLifeHubApplication) this.getApplicationContext()).dataManager();

			try {
				// The player is created even with volume off, but it starts only when the
				// DataManager reports volume on.
				if (dm.isVolumeOn() && (_musicPlayer != null)) {
					_musicPlayer.start();
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isDestroy = false;

		HUDElementsView hud = (HUDElementsView) findViewById(R.id.hud); // hud can be null
		if (hud != null) {
			hud.update();
		}

		
		if (!needsSoundOnStart) {
			delayedStartMusic(500); //0.5 sec
		} else {
			
			SoundManager.playSound(R.raw.sfx_barbie_enter);
			delayedStartMusic(2000); //2 sec
		}
		
		Kontagent kt = Kontagent.getInstance();
		// A session starts only when none is open, so moving between activities keeps a single
		// session.
		if (kt.getSession() == null) {
			Kontagent.startSession("YOUR_KONTAGENT_API_KEY", this, "production");
			Kontagent.sendDeviceInformation(null);
		}
	}

	Handler mHandler = new Handler();

	Runnable startBgMusicRunnable = new Runnable() {
		public void run() {
			startBackgroundMusic();
		}
	};

	private void delayedStartMusic(int delay) {
		// Removing first keeps at most one start pending, so a quick pause and resume does not
		// start the music twice.
		mHandler.removeCallbacks(startBgMusicRunnable);

		if (!isDestroy) {
			mHandler.postDelayed(startBgMusicRunnable, delay);
		}
	}
	

	@Override
	public void finish() {
		isDestroy = true;
		// Every finish plays the back click, including the super.finish calls made by subclasses.
		SoundManager.playSound(R.raw.sfx_click_back);
		super.finish();
	}
	
	@Override
	public void onStop() {
		isDestroy = true;
		// The check covers the whole package, so the music and session survive while another
		// activity of this app is in front.
		boolean foreground = isAppOnForeground(getApplicationContext());
		if (!foreground) {
			Kontagent.stopSession();
			stopBackgroundMusic();
			// The shared player is released; onResume creates a new one through startBackgroundMusic.
			if (_musicPlayer != null) {
				_musicPlayer.release();
				_musicPlayer = null;
			}
		}
		// Drops any pending start, so music cannot begin after this activity has stopped.
		mHandler.removeCallbacks(startBgMusicRunnable);
		super.onStop();
	}
	
	@Override
	public void onPause() {
		isDestroy = true;

		if (!keepBackgroundMusic) {
			stopBackgroundMusic();
		}

		super.onPause();
	}

	/**
	 * Returns true when a running process named after this package has foreground importance; a
	 * null process list counts as background.
	 */
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resume that follows a returned result therefore skips the entry sound and starts
		// music after 0.5 seconds.
		needsSoundOnStart = false;
	}

}
