/*
 * Application-wide setup, plus the single DataManager that activities reach through dataManager().
 * onCreate logs the screen density bucket, initialises the sound manager and loads sounds on a
 * background thread, configures the shared ImageLoader and starts the test SDK. dataManager()
 * lazily restores the DataManager by Java deserialisation from save.bin in the app's files
 * directory, and falls back to a new instance when that fails.
 */
package com.nortetix.lifehub;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.sound.SoundManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.testflightapp.lib.TestFlight;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class BarbieLifeHubApplication extends Application {

	/**
	 * Null until the first dataManager() call; after that the same instance is returned.
	 */
	private DataManager dataManager;

	public void outputDeviceScreenDensity() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int density = metrics.densityDpi;
		String densityString = "";
		// Each listed density bucket logs its own name. Any other value logs an empty string.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			densityString = "LOW";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityString = "MEDIUM";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			densityString = "HIGH";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityString = "XHIGH";
			break;
		case DisplayMetrics.DENSITY_XXHIGH: {
			densityString = "XXHIGH";
			break;
		}
		default:
			break;
		}

		Log.i("DPI", "density: " + densityString);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		outputDeviceScreenDensity();

		// initSounds finishes on the main thread before the thread that calls loadSounds is
		// started.
		SoundManager.initSounds(getBaseContext());

		Runnable r = new Runnable() {
			public void run() {
				SoundManager.loadSounds();
			}
		};

		// onCreate does not wait for this thread, so sounds may still be loading when the first
		// activity appears.
		Thread thr = new Thread(null, r, "MagentoBackground");
		thr.start();

		// Images are cached on disc and shown unscaled, and a view is cleared before it receives a
		// new image.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(true).build();

		// LIFO processing serves the most recently requested images first, and loader threads run
		// two steps below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();

		// The loader must be initialised before any display call, and Application.onCreate runs
		// before any activity is created.
		ImageLoader.getInstance().init(config);

		
		TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
		
	}

	/**
	 * Synchronized because BookShopActivity calls this from a background thread as well as from
	 * the main thread; without it, both could build an instance.
	 */
	public synchronized DataManager dataManager() {
		if (dataManager == null) {
			
			FileInputStream in = null;
			// A missing file, a failed read, a failed cast or an exception from initData all land
			// in the catch, which builds a new DataManager; setContext is called only on the
			// restore path.
			try {
				in = new FileInputStream(new File(this.getFilesDir() + "/save.bin"));
				ObjectInputStream ois = new ObjectInputStream(in);
				dataManager = (DataManager) ois.readObject();
				
				dataManager.setContext(this.getBaseContext());
				dataManager.initData(this.getBaseContext());
				Log.d("BarbieLifeHubApplication", "DataManager restored from " + this.getFilesDir() + "/save.bin");
			} catch (Exception ex) {
				Log.e("BarbieLifeHubApplication", "Error:" + ex.getMessage());
				dataManager = new DataManager();
				dataManager.initData(this.getBaseContext());
				
			} finally {
				try {
					if (in != null) {
						// Closing is best effort, and a failure to close is ignored.
						in.close();
					}
				} catch (Exception ex) {
				}
			}
			
		}
		return dataManager;
	}

}
