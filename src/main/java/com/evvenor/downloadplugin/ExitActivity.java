package com.evvenor.downloadplugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Started by ExitApplicationAndRemoveFromRecent in a cleared task: it ends that task, so the app
 * closes and leaves no entry in the recent apps.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ExitPlugin", "Exiting");
		finishAndRemoveTask();
	}
}
