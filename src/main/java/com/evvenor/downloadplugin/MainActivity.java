/*
 * Static entry points for Unity scripts: one starts DownloaderTask with the url, path and name
 * extras that onStartCommand reads, and the other opens ExitActivity in a fresh task kept out of
 * recents.
 */
package com.evvenor.downloadplugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	public static void DownloadFile(final String fileUrl, final String path, final String jsonName,
			final Context context) {

		String TAG = "DownloadPlugin";

		Log.d(TAG, "calling set variables");

		Intent downloadIntent = new Intent(context, DownloaderTask.class);
		// These keys must match the ones DownloaderTask reads; jsonName becomes the Unity object
		// that receives progress and failure messages.
		downloadIntent.putExtra("url", fileUrl);
		downloadIntent.putExtra("path", path);
		downloadIntent.putExtra("name", jsonName);

		context.startService(downloadIntent);

	}

	public static void ExitApplicationAndRemoveFromRecent(Context context) {
		String TAG = "ExitPlugin";

		Log.d(TAG, "Calling method");

		Intent intent = new Intent(context, ExitActivity.class);
		// NEW_TASK allows starting from a non-Activity context, CLEAR_TASK empties that task first
		// and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

}
