// Stand-in for the Kontagent analytics SDK (an outside service that cannot be had here).
// It keeps the session state and logs each event it is given instead of sending it.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Kontagent {

	private static final String TAG = "Kontagent";
	private static final Kontagent INSTANCE = new Kontagent();

	private String session;

	public static Kontagent getInstance() {
		return INSTANCE;
	}

	public String getSession() {
		return session;
	}

	public static void startSession(String apiKey, Context context, String mode) {
		INSTANCE.session = apiKey + ":" + mode;
		Log.i(TAG, "startSession " + INSTANCE.session);
	}

	public static void sendDeviceInformation(Map<String, String> params) {
		Log.i(TAG, "sendDeviceInformation " + params);
	}

	public static void stopSession() {
		Log.i(TAG, "stopSession " + INSTANCE.session);
		INSTANCE.session = null;
	}

	public static void customEvent(String eventName, Map<String, String> params) {
		Log.i(TAG, "customEvent " + eventName + " " + params);
	}
}
