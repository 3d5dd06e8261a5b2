// Stand-in for the TestFlight beta-testing SDK (an outside service): takeOff only logs.
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {

	public static void takeOff(Application application, String appToken) {
		Log.i("TestFlight", "takeOff " + application.getPackageName());
	}
}
