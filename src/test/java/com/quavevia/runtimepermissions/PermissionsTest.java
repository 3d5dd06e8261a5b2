/*
 * Tests drive PermissionGranter under Robolectric, the way Unity calls it, on a Host activity that
 * stands in for the Unity player. Each request is put through in order. A call to grantPermission
 * or grantPermissionInActivity is followed by answer, which plays the system dialog. Then a test
 * reads the callback string recorded in the static UnityPlayer.messages. Whether the rationale
 * flag is set decides whether a denial is reported as PERMISSION_DENIED or
 * PERMISSION_ALWAYS_DENIED.
 */
package com.quavevia.runtimepermissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * PermissionGranter as Unity calls it, on an AppCompatActivity host; the system's answer to the
 * request PermissionFragment issues comes back to the host as the result of that request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PermissionsTest {

	/**
	 * Permission code passed to PermissionGranter; answer asserts that it asks for
	 * Manifest.permission.CAMERA, and callbacks report it back as 1.
	 */
	private static final int CAMERA = 1;

	/** The Unity host as an AppCompatActivity, which needs an AppCompat theme. */
	public static class Host extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so that AppCompat finds an AppCompat theme
			// when it builds the window.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			// Points UnityPlayer.currentActivity at this host, as UnityPlayerActivity does.
			UnityPlayer.currentActivity = this;
		}
	}

	private Application app;
	private Host host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The list is static and outlives each test, so it is cleared here to make get(0) this
		// test's first message.
		UnityPlayer.messages.clear();
		// setup() drives the activity to resumed, so its fragment manager can commit fragments.
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void grantPermissionAsksThroughFragmentAndReportsAnswer() {
		PermissionGranter.grantPermission(host, CAMERA);
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals("PermissionGranter.permissionRequestCallbackInternal(1,PERMISSION_GRANTED)", UnityPlayer.messages.get(0));
		// The fragment is gone once the answer arrives.
		assertEquals(0, host.getSupportFragmentManager().getFragments().size());

		// once granted, no fragment asks again
		PermissionGranter.grantPermission(host, CAMERA);
		// No answer follows, because an already granted permission is reported without a new
		// request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, host.getSupportFragmentManager().getFragments().size());
		assertEquals("PermissionGranter.permissionRequestCallbackInternal(1,PERMISSION_GRANTED)", UnityPlayer.messages.get(1));
	}

	@Test
	public void grantPermissionInActivityAsksAndReportsAsGrantPermissionDoes() {
		PermissionGranter.grantPermissionInActivity(host, CAMERA);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals("PermissionGranter.permissionRequestCallbackInternal(1,PERMISSION_ALWAYS_DENIED)", UnityPlayer.messages.get(0));
	}

	@Test
	public void statusAndAnswersTellDeniedFromAlwaysDenied() {
		// A permission that was never asked reads as plain denied, not always denied.
		assertEquals("never asked", PackageManager.PERMISSION_DENIED, PermissionGranter.getPermissionStatus(host, CAMERA));

		// With a rationale to show, a denial counts as a plain denial.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		PermissionGranter.grantPermission(host, CAMERA);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals("PermissionGranter.permissionRequestCallbackInternal(1,PERMISSION_DENIED)", UnityPlayer.messages.get(0));
		assertEquals(PackageManager.PERMISSION_DENIED, PermissionGranter.getPermissionStatus(host, CAMERA));

		// Without a rationale, the same denial reads as always denied.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		PermissionGranter.grantPermission(host, CAMERA);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals("PermissionGranter.permissionRequestCallbackInternal(1,PERMISSION_ALWAYS_DENIED)", UnityPlayer.messages.get(1));
		assertEquals(PermissionGranter.PERMISSION_ALWAYS_DENIED_INT, PermissionGranter.getPermissionStatus(host, CAMERA));

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		assertEquals(PackageManager.PERMISSION_GRANTED, PermissionGranter.getPermissionStatus(host, CAMERA));
	}

	/** Gives the system's answer to the request the fragment made, as the permission dialog would. */
	private void answer(int result) {
		// Runs the pending fragment commit so its request has been started for a result.
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertEquals(Manifest.permission.CAMERA, names[0]);
		if (result == PackageManager.PERMISSION_GRANTED) {
			// The grant is recorded before the result arrives, so status checks after it agree
			// with the answer.
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		}
		shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
		// Lets the result reach the fragment and its callback reach UnityPlayer.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
