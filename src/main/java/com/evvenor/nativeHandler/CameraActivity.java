/*
 * Logs at creation whether the activity starts fresh or is being restored from saved state, and
 * does nothing else.
 */
package com.evvenor.nativeHandler;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CameraActivity extends Activity {

	protected static final String TAG = "AndroidETC";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if( savedInstanceState == null ) Log.d(TAG, "Creating instance");
		else Log.d(TAG, "Instance already exists");
	}
}
