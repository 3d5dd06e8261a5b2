package com.evvenor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvenor.downloadplugin.DownloaderTask;
import com.evvenor.downloadplugin.MainActivity;
import com.evvenor.nativeHandler.GalleryActivity;
import com.evvenor.notification.UnityNotificationManager;
import com.quavevia.runtimepermissions.PermissionGranter;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Unity host's part and no more: sets UnityPlayer.currentActivity, calls the plug-ins' public
 * entry points and prints what UnitySendMessage receives. The download needs the feed server running.
 * Run: mvn test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Activity unity = UnityPlayer.currentActivity;

		// download plug-in; Android then runs the service it started
		File file = new File(app.getCacheDir(), "news.json");
		MainActivity.DownloadFile("http://127.0.0.1:8765/news.json", file.getPath(), "news", unity);
		Robolectric.buildService(DownloaderTask.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !UnityPlayer.messages.toString().contains("OnDownloadComplete")
				&& !UnityPlayer.messages.toString().contains("NetworkFailure"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		// notification plug-in: one notification a minute from now
		UnityNotificationManager.addNotification(60000, "Hello", "From Unity", UnityPlayerActivity.class.getName(), "app_icon");
		UnityNotificationManager.initSchedule();
		UnityNotificationManager.clearAll();

		// permissions plug-in: 0 granted, -1 denied, 1 always denied
		System.out.println("getPermissionStatus(CAMERA) = " + PermissionGranter.getPermissionStatus(unity, 1));

		// native plug-in: the number scroller, where the user presses Done
		Intent scroller = new Intent(unity, GalleryActivity.class).setAction(GalleryActivity.ACTION_NUMBER_SCROLLER)
				.putExtra("com.evvenor.androidetc.scrollerinput", "1;2;3#!a;b;c");
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, scroller).setup().get();
		done(gallery.getWindow().getDecorView());

		System.out.println("UnitySendMessage received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
	}

	private static boolean done(View view) {
		if (view instanceof Button && "Done".equals(((Button) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (done(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
