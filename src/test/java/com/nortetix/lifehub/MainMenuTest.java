/*
 * Robolectric tests start MainMenuActivity2 as a fresh install and walk it through the splash, the
 * age gate, save.bin persistence, the welcome panel, the menu toggle and connectivity changes.
 * Each test builds the activity, then moves the paused main looper forward with idle() so delayed
 * posts such as the splash hide run without real waiting. Activities the menu starts for a result
 * are taken off the shadow's queue by started() and built from their own intent. returnResult()
 * then feeds the child's code and data back to the menu. dm() reads the application's DataManager,
 * which one test clears by reflection so it is read back from disk.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.nortetix.lifehub.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher as Android starts it: splash, age gate, save.bin, welcome panel and the HUD's menu
 * and offline state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {

	/**
	 * Kept in a field so a test can drive later lifecycle steps (pause, resume, stop, destroy) on
	 * the activity launch() returned; each launch() replaces it.
	 */
	private ActivityController<MainMenuActivity2> menu;

	/** Starts the launcher and runs the looper past the splash (2.5 s). */
	private MainMenuActivity2 launch() {
		// setup() runs the activity through create, start and resume, leaving it visible before
		// any delayed work has run.
		menu = Robolectric.buildActivity(MainMenuActivity2.class).setup();
		// 3000 ms clears the 2500 ms splash with margin; the first test shows it still up at 2000
		// ms and gone by 2600 ms.
		idle(3000);
		return menu.get();
	}

	private static void idle(long ms) {
		// Runs every main-looper task due within the span and moves the Robolectric clock forward
		// by it, so posted delays elapse at once.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static DataManager dm() {
		// Looked up on each call rather than cached, so a test that resets the application's field
		// sees the instance obtained after the reset.
		return ((BarbieLifeHubApplication) RuntimeEnvironment.getApplication()).dataManager();
	}

	/** The activity the given one started for a result, built and set up from that intent. */
	private static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
		// Takes the oldest pending startActivityForResult record off the shadow's queue; a later
		// call returns the next one, or null when none is left.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", next);
		// Checks the target class and the request code together, so a wrong child or a mismatched
		// code fails here rather than in a later assertion.
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// Building from the recorded intent gives the child exactly the extras the parent sent.
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands a finished child's result back to the activity that asked for it. */
	private static void returnResult(Activity parent, Activity child, Class<?> type) {
		// A child's result code and intent are only final once it has finished, so reading them
		// earlier would test an incomplete answer.
		assertTrue(child.isFinishing());
		// The intent built here only names the child class, which lets the shadow match it to the
		// pending request and deliver to the parent's onActivityResult.
		shadowOf(parent).receiveResult(new Intent(parent, type), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void freshInstallShowsAgeGateAndCancellingClosesMainMenu() {
		menu = Robolectric.buildActivity(MainMenuActivity2.class).setup();
		MainMenuActivity2 main = menu.get();
		View splash = main.findViewById(R.id.splashLayout);
		// At 2000 ms the splash is still visible and no gate has been requested; 600 ms more
		// passes 2500 ms, hiding the splash and starting the gate.
		idle(2000);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		idle(600);
		assertEquals(View.GONE, splash.getVisibility());
		// The welcome panel shows on the first launch only
		assertEquals(View.VISIBLE, main.findViewById(R.id.welcomeView).getVisibility());

		AgeGateActivity gate = started(main, AgeGateActivity.class, MainMenuActivity2.AGE_GATE);
		// Backing out of the gate gives RESULT_CANCELED, which the menu answers by finishing
		// itself.
		gate.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
		returnResult(main, gate, AgeGateActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void nameAndDateAreStoredAndSurviveRestartThroughSaveBin() throws Exception {
		MainMenuActivity2 main = launch();
		AgeGateActivity gate = started(main, AgeGateActivity.class, MainMenuActivity2.AGE_GATE);
		// The gate is translucent, so the menu beneath it is paused but not stopped
		assertTrue(gate.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent }).getBoolean(0, false));
		// Pausing without stopping matches a translucent child on top; the later resume() brings
		// the menu back to the foreground.
		menu.pause();
		((EditText) gate.findViewById(R.id.nameEdit)).setText("Anna");
		// Tapping the date field shows the picker fragment; idle(10) lets the fragment transaction
		// commit before it is found by tag.
		gate.findViewById(R.id.ageText).performClick();
		idle(10);
		DatePickerDialog picker = (DatePickerDialog) ((AgeGateActivity.DatePickerFragment) gate
				.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// Picks 5 March 2001; after confirming, the field text starts with the two-digit day "05
		// ".
		picker.updateDate(2001, Calendar.MARCH, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(((EditText) gate.findViewById(R.id.ageText)).getText().toString().startsWith("05 "));
		gate.findViewById(R.id.beginBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
		returnResult(main, gate, AgeGateActivity.class);
		assertFalse(main.isFinishing());
		// Back on the menu, the welcome panel shows until it is tapped
		menu.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.welcomeView).getVisibility());

		// Tearing the menu down must leave save.bin in the app's files directory.
		menu.pause().stop().destroy();
		assertTrue(new File(main.getFilesDir(), "save.bin").isFile());
		// A new process: the application's DataManager is read back from save.bin
		Field f = BarbieLifeHubApplication.class.getDeclaredField("dataManager");
		f.setAccessible(true);
		// Nulling the private field drops the in-memory DataManager, so the next dm() call must
		// get the stored name and birthday from save.bin.
		f.set(RuntimeEnvironment.getApplication(), null);
		assertEquals("Anna", dm().getUserName());
		Calendar c = DataManager.getCalendar(dm().getBirthdayDate());
		assertEquals(2001, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));

		// With a birthday stored, the second start shows neither the age gate nor the welcome panel
		MainMenuActivity2 again = launch();
		// launch() has idled 3000 ms, so the splash is gone; yet nothing was started for a result
		// and the welcome panel stays hidden.
		assertEquals(View.GONE, again.findViewById(R.id.splashLayout).getVisibility());
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		assertEquals(View.GONE, again.findViewById(R.id.welcomeView).getVisibility());
	}

	@Test
	public void beginButtonStaysDisabledWhileNameIsEmpty() {
		AgeGateActivity gate = started(launch(), AgeGateActivity.class, MainMenuActivity2.AGE_GATE);
		Button begin = (Button) gate.findViewById(R.id.beginBtn);
		// The button tracks the name field: disabled while empty, enabled once text is present,
		// disabled again when it is cleared.
		assertFalse(begin.isEnabled());
		((EditText) gate.findViewById(R.id.nameEdit)).setText("Anna");
		assertTrue(begin.isEnabled());
		((EditText) gate.findViewById(R.id.nameEdit)).setText("");
		assertFalse(begin.isEnabled());
	}

	@Test
	public void welcomePanelTapClearsFirstLaunch() {
		MainMenuActivity2 main = launch();
		View welcome = main.findViewById(R.id.welcomeView);
		// One tap both hides the panel and clears the first-launch flag in the shared DataManager.
		welcome.performClick();
		assertEquals(View.GONE, welcome.getVisibility());
		assertFalse(dm().isFirstLaunch());
	}

	@Test
	public void menuOpensAndCloses() {
		MainMenuActivity2 main = launch();
		View menuBtn = main.findViewById(R.id.menuBtn);
		View menuLayout = main.findViewById(R.id.menuLayout);
		// The main menu starts with the menu open
		assertTrue(menuBtn.isSelected());
		assertEquals(View.VISIBLE, menuLayout.getVisibility());

		// Idling 1000 ms lets the toggle's transition end before the closed state is checked.
		menuBtn.performClick();
		idle(1000);
		assertFalse(menuBtn.isSelected());
		assertEquals(View.GONE, menuLayout.getVisibility());
		// Closed, the button's bottom margin is 0; reopened, it is 100 while the menu layout's own
		// bottom margin is 0.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).bottomMargin);

		menuBtn.performClick();
		idle(1000);
		assertTrue(menuBtn.isSelected());
		assertEquals(View.VISIBLE, menuLayout.getVisibility());
		assertEquals(100, ((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).bottomMargin);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams()).bottomMargin);
	}

	@Test
	public void offlineDisablesOnlineButtonsAndShowsWifiPrompt() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network info can be restored later to bring the device back online.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// A null active network reads as offline from the first layout of the menu launched next.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainMenuActivity2 main = launch();
		// These four buttons need a network; menuBtn1 and privacyBtn stay enabled offline.
		int[] online = { R.id.menuBtn2, R.id.menuBtn3, R.id.barbieButton, R.id.whatsHotBtn };
		for (int id : online) {
			assertFalse(main.findViewById(id).isEnabled());
		}
		assertTrue(main.findViewById(R.id.menuBtn1).isEnabled());
		assertTrue(main.findViewById(R.id.privacyBtn).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wifiPromptView).getVisibility());

		// Coming back online is picked up from the connectivity broadcast
		shadowOf(cm).setActiveNetworkInfo(connected);
		// The connectivity broadcast reaches the menu's receiver; idle(10) runs its delivery on
		// the main looper before the buttons are checked again.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		for (int id : online) {
			assertTrue(main.findViewById(id).isEnabled());
		}
		assertEquals(View.GONE, main.findViewById(R.id.wifiPromptView).getVisibility());
	}
}
