/*
 * Robolectric tests that drive the Unity plug-ins through their static entry points or by building
 * their activities. Each test then reads the strings the plug-ins sent back, formatted as
 * object.method(args). Download tests run DownloaderTask against the local feed server or an
 * in-process HttpServer, and poll the main looper until a final message arrives. Notification
 * tests fire the scheduled alarms by hand through ShadowAlarmManager. Gallery tests answer the
 * intents and dialogs each GalleryActivity opens.
 */
package com.evvenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.evvenor.downloadplugin.DownloaderTask;
import com.evvenor.downloadplugin.ExitActivity;
import com.evvenor.downloadplugin.MainActivity;
import com.evvenor.nativeHandler.CameraActivity;
import com.evvenor.nativeHandler.GalleryActivity;
import com.evvenor.notification.NotificationTest;
import com.evvenor.notification.TestActivity;
import com.evvenor.notification.UnityNotificationManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity plug-ins through their own entry points, with UnityPlayer.currentActivity set as the Unity
 * host sets it and UnitySendMessage read back from UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PluginsTest {

	/**
	 * Base URL of the feed server that the download tests expect to be running. Its videos.json
	 * must match the copy under DATA byte for byte, and missing.json must answer 404.
	 */
	private static final String FEED = "http://127.0.0.1:8765/";
	/**
	 * A relative path, resolved against the working directory of the test run.
	 */
	private static final String DATA = "stubs/feedserver/data/";

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so download targets never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private Activity unity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// messages is static, so it is cleared before every test; otherwise size and last-entry
		// checks would see earlier tests' messages.
		UnityPlayer.messages.clear();
		// setup() runs create, start and resume, giving a live activity to pass to the plug-ins as
		// their context.
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	// ---- com.evvenor.downloadplugin

	@Test
	public void downloadFileFetchesWholeFileWithProgress() throws Exception {
		File out = new File(tmp.getRoot(), "videos.json");
		download(FEED + "videos.json", out, "videos", "Main.OnDownloadComplete(");
		byte[] expected = Files.readAllBytes(Paths.get(DATA + "videos.json"));
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
		List<String> msgs = messages();
		// Progress reports the running byte count, so a message at 2048 means videos.json holds at
		// least 2048 bytes.
		assertTrue(msgs.toString(), msgs.contains("videos.OnProgressChange(2048)"));
		// Completion comes last and carries the name and the total length, with no third argument
		// for a fresh download.
		assertEquals("Main.OnDownloadComplete(videos," + expected.length + ")", msgs.get(msgs.size() - 1));
	}

	@Test
	public void downloadFileResumesPartialFileWithRange() throws Exception {
		byte[] expected = Files.readAllBytes(Paths.get(DATA + "videos.json"));
		File out = new File(tmp.getRoot(), "part.json");
		// Leaves the first 1000 bytes of the file, as an interrupted download would.
		FileOutputStream part = new FileOutputStream(out);
		part.write(expected, 0, 1000);
		part.close();
		// With 1000 bytes already on disk, the first progress is 1000 + 2048 = 3048, checked
		// below.
		download(FEED + "videos.json", out, "videos", "Main.OnDownloadComplete(");
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
		// progress counts on from the bytes already there
		assertEquals("videos.OnProgressChange(3048)", messages().get(0));

		// a whole file is only reported as downloaded
		UnityPlayer.messages.clear();
		// The second run finds the whole file on disk. It must report completion with a trailing
		// true and send no progress at all.
		download(FEED + "videos.json", out, "videos", "Main.OnDownloadComplete(");
		// Sleeps and idles once more, so any late progress message would land before the
		// exact-list check.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Main.OnDownloadComplete(videos," + expected.length + ",true)"), messages());
	}

	@Test
	public void downloadFileFromHostWithNoLengthThatIgnoresRange() throws Exception {
		// a file host that answers every GET with 200 and the whole file, chunked, so with no length
		final byte[] expected = Files.readAllBytes(Paths.get(DATA + "videos.json"));
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes the server send the body chunked, so the response has no
			// Content-Length. The handler ignores any Range header.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(expected);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/videos.json";
			File out = new File(tmp.getRoot(), "chunked.json");
			download(url, out, "videos", "Main.OnDownloadComplete(");
			assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
			// With no length sent, the total reported is the bytes received, expected.length.
			assertEquals("Main.OnDownloadComplete(videos," + expected.length + ")", last());

			// a partial file is written over by the whole body, not added to
			FileOutputStream part = new FileOutputStream(out);
			part.write(expected, 0, 1000);
			part.close();
			UnityPlayer.messages.clear();
			download(url, out, "videos", "Main.OnDownloadComplete(");
			assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
			assertEquals("Main.OnDownloadComplete(videos," + expected.length + ")", last());
		} finally {
			// stop(0) shuts the server down without waiting, and runs even when an assertion
			// failed.
			server.stop(0);
		}
	}

	@Test
	public void downloadFileReportsNetworkFailure() throws Exception {
		File out = new File(tmp.getRoot(), "none.json");
		// Binding to port 0 and then closing yields a port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int unused = socket.getLocalPort();
		socket.close();
		// A refused connection still ends in a NetworkFailure message named after the download.
		download("http://127.0.0.1:" + unused + "/videos.json", out, "videos", "videos.NetworkFailure(");
		download(FEED + "missing.json", out, "missing", "missing.NetworkFailure(");
		// Each failed download leaves exactly one message, so the 404 report from the feed server
		// is at index 1.
		assertTrue(messages().toString(), messages().get(1).startsWith("missing.NetworkFailure(ResponseCode:404"));
	}

	@Test
	public void exitStartsExitActivityWhichEndsTheTask() {
		// The Unity activity is the context that starts ExitActivity.
		MainActivity.ExitApplicationAndRemoveFromRecent(unity);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), started.getComponent().getClassName());
		// The intent must clear its task, so that finishAndRemoveTask in ExitActivity removes the
		// whole app task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// ExitActivity calls finishAndRemoveTask during onCreate, so it is already finishing right
		// after setup.
		assertTrue(Robolectric.buildActivity(ExitActivity.class, started).setup().get().isFinishing());
	}

	/** DownloadFile starts the service; it runs as Android runs it until a message starting with done comes. */
	private void download(String url, File out, String name, String done) throws Exception {
		// DownloadFile only starts DownloaderTask. Robolectric records started services without
		// running them, so the intent is taken back and the service is driven by hand.
		MainActivity.DownloadFile(url, out.getPath(), name, unity);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloaderTask.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(DownloaderTask.class, service).create().startCommand(0, 1);
		// Waits up to 200 × 25 ms = 5 s. Each pass idles the main looper so that anything the
		// service posted to the main thread runs and can add its message.
		for (int i = 0; i < 200 && !last().startsWith(done); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// Fails with the whole message list when the wait runs out.
		assertTrue(messages().toString(), last().startsWith(done));
	}

	// ---- com.evvenor.notification

	@Test
	public void notificationQueueFiresInOrderAndClears() throws Exception {
		String unityClass = UnityPlayerNativeActivity.class.getName();
		// Delays are milliseconds from now: 60000 is one minute, 120000 is two.
		UnityNotificationManager.addNotification(60000, "First", "one", unityClass, "app_icon");
		UnityNotificationManager.addNotification(120000, "Second", "two", unityClass, "app_icon");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// addNotification only queues an entry; alarms are set by initSchedule.
		assertNull("adding arms nothing", alarms.peekNextScheduledAlarm());

		UnityNotificationManager.initSchedule();
		// Only the head of the queue is armed, not both entries.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm head = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, head.type);
		// The trigger time is now plus the delay, allowing 2 s between the two clock reads.
		assertEquals(60000, head.triggerAtTime - System.currentTimeMillis(), 2000);

		// fireAlarm sends the alarm's PendingIntent; idling the main looper runs whatever it
		// delivered.
		alarms.fireAlarm(head);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ids count from 1 in queue order.
		Notification posted = shadowOf(nm).getNotification(1);
		assertNotNull(posted);
		assertEquals("First", shadowOf(posted).getContentTitle().toString());
		assertEquals("one", shadowOf(posted).getContentText().toString());
		// The icon name given to addNotification is resolved as a drawable of the app package.
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
				posted.getSmallIcon().getResId());
		// Tapping the notification opens the activity named by the class name passed to
		// addNotification.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntents()[0];
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());

		// the next entry is armed in its turn, the fired one left the queue
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// Each alarm's intent carries its entry's title in the title extra.
		assertEquals("Second", shadowOf(next.operation).getSavedIntent().getStringExtra("title"));
		alarms.fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("two", shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString());
		// After the last entry fires, nothing is left to arm.
		assertEquals(0, alarms.getScheduledAlarms().size());

		UnityNotificationManager.addNotification(1000, "Third", "three", unityClass, "app_icon");
		UnityNotificationManager.initSchedule();
		// clearAll cancels the armed alarm and empties the queue, so the following initSchedule
		// arms nothing.
		UnityNotificationManager.clearAll();
		assertEquals(0, alarms.getScheduledAlarms().size());
		UnityNotificationManager.initSchedule();
		assertEquals("the queue is empty", 0, alarms.getScheduledAlarms().size());

		// alarm ids start again after clearAll, and the new alarm carries its own entry
		UnityNotificationManager.addNotification(1000, "Fourth", "four", unityClass, "app_icon");
		UnityNotificationManager.initSchedule();
		assertEquals("Fourth", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void notificationWithClassNameThatDoesNotLoadStillPosts() {
		// A class name that cannot be loaded does not stop the notification from being posted.
		UnityNotificationManager.addNotification(1000, "Lost", "no class", "com.example.NoSuchActivity", "app_icon");
		UnityNotificationManager.initSchedule();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("no class", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
	}

	@Test
	public void testActivityPostsNotificationThatOpensNotificationTest() throws Exception {
		// TestActivity posts its notification, id 123, while it is being set up.
		Robolectric.buildActivity(TestActivity.class).setup();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(123);
		assertEquals("Exercise of Notification!", shadowOf(posted).getContentTitle().toString());
		// send() runs the PendingIntent, which Robolectric records as a started activity.
		posted.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationTest.class.getName(), open.getComponent().getClassName());
		// NotificationTest must get through setup and provide a content view.
		assertNotNull(Robolectric.buildActivity(NotificationTest.class, open).setup().get().findViewById(android.R.id.content));
	}

	// ---- com.evvenor.nativeHandler

	@Test
	public void galleryPicksImageAndVideo() {
		GalleryActivity gallery = gallery(GalleryActivity.ACTION_IMAGE);
		// answerPick checks that the gallery asked for ACTION_PICK on the image collection, then
		// answers with a new row.
		String path = answerPick(gallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png");
		// The path sent is the picked row's DATA column, not its Uri.
		assertEquals("Native.ETC_ReturnImagePath(" + path + ")", last());
		// The gallery finishes itself once it has answered.
		assertTrue(gallery.isFinishing());

		gallery = gallery(GalleryActivity.ACTION_VIDEO);
		path = answerPick(gallery, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4");
		assertEquals("Native.ETC_ReturnVideoPath(" + path + ")", last());

		// a cancelled pick sends nothing
		gallery = gallery(GalleryActivity.ACTION_IMAGE);
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		// A cancel with no data intent still finishes the gallery.
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(gallery.isFinishing());
		// The two messages are the image path and the video path from above; the cancel added
		// none.
		assertEquals(2, messages().size());
	}

	@Test
	public void galleryCameraCaptureGoesThroughFileProvider() throws Exception {
		// When this folder is set, captured photos go into it; the second half of the test clears
		// it.
		GalleryActivity.SaveDirectoryPath = tmp.newFolder("shots").getPath();
		GalleryActivity gallery = gallery(GalleryActivity.ACTION_CAMERA);
		Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// The output is a content Uri under the app's FileProvider authority, so the camera app is
		// given no file path.
		assertEquals("com.nortetix.lifehub.provider", output.getAuthority());
		// The camera result carries no data, so the gallery reports the file it named before
		// starting the capture.
		shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("Native.ETC_ReturnImagePath(" + GalleryActivity.SaveDirectoryPath + "/"
				+ output.getLastPathSegment() + ")", last());
		// The name is Capture_, then 8 digits, an underscore, 6 digits and .png.
		assertTrue(output.getLastPathSegment().matches("Capture_\\d{8}_\\d{6}\\.png"));

		// with no folder set, the photo goes to DCIM and that is the path sent
		GalleryActivity.SaveDirectoryPath = "";
		gallery = gallery(GalleryActivity.ACTION_CAMERA);
		capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
		shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String segment = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		// With an empty SaveDirectoryPath, the path sent is DCIM plus the Uri's last segment.
		assertEquals("Native.ETC_ReturnImagePath(" + new File(dcim, segment).getPath() + ")", last());
	}

	@Test
	public void galleryChoicesLeadToTheirPicks() {
		// image or video: video tells Unity the choice, then captures a video
		GalleryActivity gallery = gallery(GalleryActivity.ACTION_IMG_OR_VID);
		// Item 1 of the choice dialog is video.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The choice is reported before the capture starts.
		assertEquals("Native.ETC_ReturnUserChoice(VIDEO)", last());
		Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// For video, the sent path is the output Uri's encoded path rather than a directory plus a
		// file name.
		assertEquals("Native.ETC_ReturnVideoPath(" + output.getEncodedPath() + ")", last());

		// camera or gallery: gallery picks an image; cancel just closes
		gallery = gallery(GalleryActivity.ACTION_CAM_OR_GALLERY);
		// Item 0 of this dialog is the gallery, which then picks an image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String path = answerPick(gallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png");
		assertEquals("Native.ETC_ReturnImagePath(" + path + ")", last());
		gallery = gallery(GalleryActivity.ACTION_CAM_OR_GALLERY);
		// Item 2 is cancel: the gallery finishes and sends nothing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(gallery.isFinishing());
		// Three messages in all: the video choice, the video path and the image path.
		assertEquals(3, messages().size());
	}

	@Test
	public void galleryDatePickerSendsChosenDateOnceOrToday() {
		// The default is month;day;year with a 0-based month, so 11;3;2020 comes back as
		// 12/3/2020, with 1 added to the month.
		Intent intent = new Intent(app, GalleryActivity.class).setAction(GalleryActivity.ACTION_DATE_PICKER)
				.putExtra("com.evvenor.androidetc.defaultvalue", "11;3;2020");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Pressing OK sends the chosen date; idling the looper lets the dialog's handlers run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one message, so OK followed by the dialog closing does not send the date twice.
		assertEquals(Arrays.asList("Native.ETC_ReturnDate(12/3/2020)"), messages());
		assertTrue(gallery.isFinishing());

		// dismissed without a choice: today
		gallery = gallery(GalleryActivity.ACTION_DATE_PICKER);
		// Dismissing without OK still sends a date: today's, checked below.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar now = Calendar.getInstance();
		assertEquals("Native.ETC_ReturnDate(" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH)
				+ "/" + now.get(Calendar.YEAR) + ")", last());
		// Two messages: one for each picker session.
		assertEquals(2, messages().size());
	}

	@Test
	public void galleryNumberScrollerReturnsChosenRows() {
		// #! separates pickers and ; separates their rows, so the input builds pickers a,b and
		// c,d,e. The default 1;2 selects index 1 and index 2, giving b and e. The result lists
		// each chosen value followed by a semicolon.
		Intent intent = new Intent(app, GalleryActivity.class).setAction(GalleryActivity.ACTION_NUMBER_SCROLLER)
				.putExtra("com.evvenor.androidetc.scrollerinput", "a;b#!c;d;e")
				.putExtra("com.evvenor.androidetc.defaultvalue", "1;2");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// Collects every view in the window, depth first, so find's index counts pickers and
		// buttons in layout order.
		List<View> views = views(gallery.getWindow().getDecorView(), new ArrayList<View>());
		NumberPicker first = find(views, NumberPicker.class, 0);
		assertArrayEquals(new String[] {"a", "b"}, first.getDisplayedValues());
		// The first button confirms the choice.
		find(views, Button.class, 0).performClick();
		assertEquals("Native.ETC_ReturnScrollerValue(b;e;)", last());
		assertTrue(gallery.isFinishing());

		// flip switch: the last picker chooses the second input set
		intent = new Intent(app, GalleryActivity.class).setAction(GalleryActivity.ACTION_NUMBER_SCROLLER)
				.putExtra("com.evvenor.androidetc.scrollerinput", "a;b#!c;d#!off;on")
				.putExtra("com.evvenor.androidetc.inputSet_2", "x;y;z#!u;v;w#!off;on")
				.putExtra("com.evvenor.androidetc.flipswitch", true);
		gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		views = views(gallery.getWindow().getDecorView(), new ArrayList<View>());
		// Turning the last picker to on switches the other pickers to inputSet_2, so this is done
		// before choosing. Picker 0 then offers x, y, z, and index 1 gives y; picker 1 stays at
		// its first row, u.
		find(views, NumberPicker.class, 2).setValue(1);
		find(views, NumberPicker.class, 0).setValue(1);
		find(views, Button.class, 0).performClick();
		assertEquals("Native.ETC_ReturnScrollerValue(y;u;on;)", last());
	}

	@Test
	public void cameraActivityStarts() {
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
		// Only checks that setup does not finish the camera activity.
		assertFalse(camera.get().isFinishing());
	}

	private GalleryActivity gallery(String action) {
		// Builds a GalleryActivity with only the action set; setup runs onCreate, which starts the
		// intent or dialog that the action selects.
		return Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).setAction(action))
				.setup().get();
	}

	/** Answers the pick the gallery started with a new media row named name; returns the row's file path. */
	private String answerPick(GalleryActivity gallery, Uri collection, String name) {
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(collection, pick.getData());
		// The row only needs a display name; the path is read back from DATA after the answer.
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		Uri picked = app.getContentResolver().insert(collection, row);
		// The answer carries the new row's Uri as its data.
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Cursor cursor = app.getContentResolver().query(picked, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/**
	 * Depth first, each parent before its children.
	 */
	private static List<View> views(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	private static <T extends View> T find(List<View> views, Class<T> type, int index) {
		for (View view : views) {
			// index counts down on matches only, so the post-decrement returns the match when
			// index reaches 0. With index 2, the third match of the type is returned.
			if (type.isInstance(view) && index-- == 0) {
				return type.cast(view);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + index);
	}

	private static List<String> messages() {
		// Copies under the list's own lock, so the test works on a snapshot even while messages
		// are still being added.
		synchronized (UnityPlayer.messages) {
			return new ArrayList<String>(UnityPlayer.messages);
		}
	}

	private static String last() {
		List<String> msgs = messages();
		// Gives an empty string when nothing has arrived, so the startsWith checks in download are
		// simply false instead of failing.
		return msgs.isEmpty() ? "" : msgs.get(msgs.size() - 1);
	}
}
