package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieGallery.BarbieGalleryActivity;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.dreambook.DreamBookTemplatesActivity;
import com.nortetix.lifehub.mlh.MyLifeHubActivity;
import com.nortetix.lifehub.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's parallax and the screens its HUD opens: sound, what's hot and its video player,
 * the privacy page behind the child lock, and My Life Hub's profile picture. Pictures are real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuScreensTest {

	private ActivityController<MainMenuActivity2> menu;

	@Before
	public void setUp() {
		// The raw tracks are not decoded here: any source plays as one minute of sound
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The device has a gyroscope, and the user has passed the age gate before
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		dm().setBirthdayDate(new Date(0));
		menu = Robolectric.buildActivity(MainMenuActivity2.class).setup();
		idle(3000);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static DataManager dm() {
		return ((BarbieLifeHubApplication) RuntimeEnvironment.getApplication()).dataManager();
	}

	/** Follows the screen that from started: from pauses, the new one comes up, from stops. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		from.pause();
		ActivityController<T> to = Robolectric.buildActivity(type, next).setup();
		from.stop();
		return to;
	}

	/** The finished top screen goes away; its result reaches the one below, which comes back. */
	private static void back(ActivityController<?> below, ActivityController<?> top) {
		Activity child = top.get();
		assertTrue(child.isFinishing());
		top.pause();
		shadowOf(below.get()).receiveResult(new Intent(below.get(), child.getClass()),
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		below.restart().resume();
		top.stop().destroy();
		idle(1000);
	}

	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + text, found.isEmpty());
		found.get(0).performClick();
	}

	private static MediaPlayer music() throws Exception {
		Field f = BarbieBaseActivity.class.getDeclaredField("_musicPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(null);
	}

	/** Whether SoundManager played the effect since the last call, which forgets it. */
	private static boolean played(int rawId) throws Exception {
		Field loaded = SoundManager.class.getDeclaredField("loaded");
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		loaded.setAccessible(true);
		pool.setAccessible(true);
		for (int i = 0; i < 40 && !loaded.getBoolean(null); i++) {
			Thread.sleep(50);
		}
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
		boolean was = sounds.wasResourcePlayed(rawId);
		sounds.clearPlayed();
		return was;
	}

	private static int icon(ImageView b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** Opens what's hot from the HUD and waits, bounded, for the feed to fill the pager. */
	private ActivityController<WhatsNewActivity> whatsHot() throws Exception {
		menu.get().findViewById(R.id.whatsHotBtn).performClick();
		ActivityController<WhatsNewActivity> hot = open(menu, WhatsNewActivity.class);
		ViewPager pager = (ViewPager) hot.get().findViewById(R.id.pager);
		for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
			Thread.sleep(50);
			idle(50);
		}
		assertNotNull("feed not loaded", pager.getAdapter());
		idle(100);
		return hot;
	}

	/** The what's hot page of that title, if the pager has made it. */
	private static View page(WhatsNewActivity hot, String title) {
		for (Fragment f : hot.getSupportFragmentManager().getFragments()) {
			if (f instanceof WhatsHotFragment && f.getView() != null
					&& title.equals(((TextView) f.getView().findViewById(R.id.titleText)).getText().toString())) {
				return f.getView();
			}
		}
		return null;
	}

	/** Where the character layer's left edge is in the parallax's picture, on one row. */
	private static int character(ParallaxView parallax) {
		Bitmap b = parallax.getResultImage();
		for (int x = 0; x < b.getWidth(); x++) {
			// Its pink, #E91E8C, as the 16-bit snapshot keeps it
			int c = b.getPixel(x, 300);
			if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) > 100) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void parallaxFollowsDragAndGyroscope() {
		ParallaxView parallax = (ParallaxView) ((ViewGroup) menu.get().findViewById(R.id.frameLayout)).getChildAt(0);
		int x = character(parallax);
		assertTrue(x > 0);
		long t = SystemClock.uptimeMillis();
		parallax.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 240, 0));
		for (int i = 1; i <= 4; i++) {
			parallax.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 400 - 25 * i, 240, 0));
		}
		parallax.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 240, 0));
		// The base layer follows the finger
		assertEquals(x - 100, character(parallax));

		SensorManager sensors = (SensorManager) menu.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { 4f, 0f, 0f }).build());
		assertEquals(x - 110, character(parallax));
		// A reading within the noise threshold leaves it where it is
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { 0.5f, 0f, 0f }).build());
		assertEquals(x - 110, character(parallax));
	}

	/** The topmost row of the character layer's pink in the snapshot, which no layer may leave black. */
	private static int characterTop(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int top = -1;
		for (int i = 0; i < px.length; i++) {
			assertTrue("uncovered at " + i, (px[i] & 0xFFFFFF) != 0);
			if (top < 0 && Color.red(px[i]) > 200 && Color.green(px[i]) < 60 && Color.blue(px[i]) > 100) {
				top = i / b.getWidth();
			}
		}
		return top;
	}

	@Test
	public void parallaxCoversEachScreenAndPansWithoutJumps() {
		for (String size : new String[] { "w800dp-h480dp", "w1280dp-h720dp", "w1920dp-h1080dp" }) {
			RuntimeEnvironment.setQualifiers(size + "-land-mdpi");
			ParallaxView parallax = (ParallaxView) ((ViewGroup) Robolectric.buildActivity(MainMenuActivity2.class).setup()
					.get().findViewById(R.id.frameLayout)).getChildAt(0);
			int top = characterTop(parallax.getResultImage());
			// A drag upwards lifts the layers
			parallax.move(0, 60);
			assertTrue(size, characterTop(parallax.getResultImage()) < top);
			// Dragged to either corner, the layers stop there, still cover the window and hold still
			for (float d : new float[] { -5000, 10000 }) {
				parallax.move(d, d);
				Bitmap first = parallax.getResultImage();
				characterTop(first);
				assertTrue(size, first.sameAs(parallax.getResultImage()));
			}
		}
	}

	@Test
	public void soundAndMuteButtonsFlipVolumeIconsAndMusic() throws Exception {
		MainMenuActivity2 main = menu.get();
		ImageButton sound = (ImageButton) main.findViewById(R.id.soundBtn);
		assertTrue(music().isPlaying());
		assertEquals(R.drawable.btn_menu_sound_on, icon(sound));

		sound.performClick();
		assertFalse(dm().isVolumeOn());
		assertEquals(R.drawable.btn_menu_sound_off, icon(sound));
		assertFalse(music().isPlaying());
		sound.performClick();
		assertTrue(dm().isVolumeOn());
		assertEquals(R.drawable.btn_menu_sound_on, icon(sound));
		assertTrue(music().isPlaying());

		// Other screens have the mute button; its state comes back to the main menu's icons
		played(R.raw.sfx_barbie_enter);
		ActivityController<WhatsNewActivity> hot = whatsHot();
		assertTrue(played(R.raw.sfx_barbie_enter));
		idle(2500);
		assertTrue(music().isPlaying());
		View mute = hot.get().findViewById(R.id.muteButton);
		assertEquals(View.VISIBLE, mute.getVisibility());
		ImageButton hotSound = (ImageButton) hot.get().findViewById(R.id.soundBtn);
		mute.performClick();
		assertFalse(dm().isVolumeOn());
		assertTrue(mute.isSelected());
		assertEquals(R.drawable.btn_menu_sound_off, icon(hotSound));
		assertFalse(music().isPlaying());
		// Both show the volume setting whichever is tapped
		hotSound.performClick();
		assertFalse(mute.isSelected());
		mute.performClick();
		hot.get().findViewById(R.id.backButton).performClick();
		assertFalse(played(R.raw.sfx_click_back));
		back(menu, hot);
		assertEquals(R.drawable.btn_menu_sound_off, icon(sound));
		assertEquals(R.drawable.btn_menu_volume_mute, icon((ImageView) main.findViewById(R.id.volumeBtn)));
		assertFalse(music().isPlaying());
	}

	@Test
	public void whatsHotShowsTheFeedItems() throws Exception {
		ActivityController<WhatsNewActivity> hot = whatsHot();
		ViewPager pager = (ViewPager) hot.get().findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, hot.get().findViewById(R.id.activityIndicator).getVisibility());
		String[] titles = { "Make a dream book", "New video", "Sing along" };
		for (int i = 0; i < titles.length; i++) {
			pager.setCurrentItem(i, false);
			idle(100);
			assertNotNull(titles[i], page(hot.get(), titles[i]));
		}
		assertEquals("WATCH", ((TextView) page(hot.get(), "New video").findViewById(R.id.headerTextView)).getText().toString());
		// Rebuilt by Android, as after a locale change, the pages show their items again
		hot.recreate();
		assertNotNull(page(hot.get(), "Sing along"));
		// The HUD's tap was logged through the analytics service
		boolean logged = false;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Kontagent")) {
			logged |= l.msg.startsWith("customEvent WhatsHot ");
		}
		assertTrue(logged);
	}

	@Test
	public void videoItemOpensPlayerWithIdFromItsLink() throws Exception {
		ActivityController<WhatsNewActivity> hot = whatsHot();
		page(hot.get(), "New video").findViewById(R.id.videoImage).performClick();
		ActivityController<YouTubePlayerActivity> player = open(hot, YouTubePlayerActivity.class);
		assertEquals("hot00000002", player.get().getIntent().getStringExtra("videoId"));
		assertEquals("New video", ((TextView) player.get().findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("\u25B6 hot00000002", ((TextView) player.get().findViewById(R.id.playerView)).getText().toString());
	}

	@Test
	public void sectionLinkItemOpensDreamBook() throws Exception {
		ActivityController<WhatsNewActivity> hot = whatsHot();
		page(hot.get(), "Make a dream book").findViewById(R.id.videoImage).performClick();
		// With no dream book saved yet, its templates open; what's hot closes
		assertEquals(DreamBookTemplatesActivity.class.getName(),
				shadowOf(hot.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hot.get().isFinishing());
	}

	/** Opens the privacy page from the HUD and taps a link on it; the child lock comes up. */
	private ActivityController<ChildLockActivity> tapPrivacyLink(ActivityController<WebActivity> web, String url) {
		WebView view = (WebView) web.get().findViewById(R.id.webView);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		assertEquals(WebActivity.AGE_GATE, shadowOf(web.get()).peekNextStartedActivityForResult().requestCode);
		return open(web, ChildLockActivity.class);
	}

	private static void type(ChildLockActivity lock, String digits) {
		for (char c : digits.toCharArray()) {
			lock.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
		}
		click(lock, "OK");
	}

	/** The digits the child lock asks for, read back from its words. */
	private static String answer(ChildLockActivity lock) {
		int[] ids = { R.string.zero, R.string.one, R.string.two, R.string.three, R.string.four, R.string.five,
				R.string.six, R.string.seven, R.string.eight, R.string.nine };
		List<String> words = new ArrayList<String>();
		for (int id : ids) {
			words.add(lock.getString(id));
		}
		String digits = "";
		for (String w : ((TextView) lock.findViewById(R.id.numbersTextView)).getText().toString().split(", ")) {
			assertTrue(w, words.contains(w));
			digits += words.indexOf(w);
		}
		assertEquals(3, digits.length());
		return digits;
	}

	@Test
	@Config(qualifiers = "de-w800dp-h480dp-land-mdpi")
	public void privacyPageForLocaleAndLinkBehindChildLock() throws Exception {
		menu.get().findViewById(R.id.privacyBtn).performClick();
		ActivityController<WebActivity> web = open(menu, WebActivity.class);
		WebView view = (WebView) web.get().findViewById(R.id.webView);
		assertEquals("file:///android_asset/privacy_de.html", shadowOf(view).getLastLoadedUrl());
		assertEquals(web.get().getString(R.string.privacy_header),
				((TextView) web.get().findViewById(R.id.webViewTitle)).getText().toString());

		String link = "https://www.example.com/privacy/more";
		ActivityController<ChildLockActivity> lock = tapPrivacyLink(web, link);
		String right = answer(lock.get());
		String wrong = (char) ('0' + (right.charAt(0) - '0' + 1) % 10) + right.substring(1);
		type(lock.get(), wrong);
		assertFalse(lock.get().isFinishing());
		TextView entry = (TextView) lock.get().findViewById(R.id.digitsEdit);
		assertEquals(wrong, entry.getText().toString());
		click(lock.get(), "Clear");
		type(lock.get(), right);
		assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
		back(web, lock);
		assertEquals(link, shadowOf(view).getLastLoadedUrl());

		// Closing the child lock leaves the page as it was
		lock = tapPrivacyLink(web, "https://www.example.com/other");
		click(lock.get(), "Close");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lock.get()).getResultCode());
		back(web, lock);
		assertEquals(link, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void profilePictureChosenInMyLifeHubShowsInHud() throws Exception {
		dm().setUserName("Anna");
		menu.get().findViewById(R.id.profileBar).performClick();
		ActivityController<MyLifeHubActivity> mlh = open(menu, MyLifeHubActivity.class);
		assertEquals("Anna", ((TextView) mlh.get().findViewById(R.id.titleTextView)).getText().toString());

		click(mlh.get(), "Choose picture");
		ActivityController<BarbieGalleryActivity> gallery = open(mlh, BarbieGalleryActivity.class);
		GridView grid = (GridView) gallery.get().findViewById(R.id.gridView);
		idle(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(gallery.get()).getResultCode());
		back(mlh, gallery);
		assertTrue(new File(mlh.get().getExternalFilesDir(null), "userpic.jpg").isFile());

		click(mlh.get(), "Back");
		back(menu, mlh);
		Bitmap shown = ((BitmapDrawable) ((ImageView) menu.get().findViewById(R.id.userImage)).getDrawable()).getBitmap();
		// The gallery's pictures are 200 x 150, the sample profile picture 64 x 64
		assertEquals(200, shown.getWidth());
		assertEquals(150, shown.getHeight());
	}
}
