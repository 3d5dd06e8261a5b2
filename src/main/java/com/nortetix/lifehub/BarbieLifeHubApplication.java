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

	private DataManager dataManager;

	public void outputDeviceScreenDensity() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int density = metrics.densityDpi;
		String densityString = "";
		// Every listed density bucket logs "XXHIGH". Any other value logs an empty string.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_XHIGH:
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

		SoundManager.initSounds(getBaseContext());

		// Sounds load on a background thread so startup is not blocked. playSound may therefore be
		// called before loading finishes.
		Runnable r = new Runnable() {
			public void run() {
				SoundManager.loadSounds();
			}
		};

		Thread thr = new Thread(null, r, "MagentoBackground");
		thr.start();

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(true).build();

		// Disk caching is on, only one size per image is kept in memory, and the newest requests
		// load first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();

		ImageLoader.getInstance().init(config);

		
		TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
		
	}

	/**
	 * Synchronized, so the main thread and background loaders such as BookShopActivity's get one
	 * shared instance.
	 */
	public synchronized DataManager dataManager() {
		if (dataManager == null) {
			
			try {
				// Restores the state serialized in save.bin under the files directory. Any
				// failure, including a missing file, yields a fresh DataManager instead.
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(this.getFilesDir() + "/save.bin")));
				dataManager = (DataManager) ois.readObject();
				
				// The context is set only after deserialization.
				dataManager.setContext(this.getBaseContext());
				dataManager.initData(this.getBaseContext());
				Log.d("BarbieLifeHubApplication", "DataManager restored from " + this.getFilesDir() + "/save.bin");
			} catch (Exception ex) {
				Log.e("BarbieLifeHubApplication", "Error:" + ex.getMessage());
				dataManager = new DataManager();
				dataManager.initData(this.getBaseContext());
				
			}
			
		}
		return dataManager;
	}

}
