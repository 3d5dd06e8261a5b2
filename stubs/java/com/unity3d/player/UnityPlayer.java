// Stand-in for the Unity engine's player (the host program that loads the plug-ins).
// UnitySendMessage logs each message and keeps it, so a run can read what the plug-ins sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent, oldest first, as "gameObject.method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		Log.i("Unity", line);
		synchronized (messages) {
			messages.add(line);
		}
	}
}
