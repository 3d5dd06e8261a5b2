/*
 * Robolectric tests cover activities started straight from an intent: the GL parallax menu
 * MainMenuActivity, WelcomeActivity, HouseRoomActivity, the DreamBookTpl1 template page and
 * BarbieImageColorFilterEditor, plus OSParallaxView on its own. The GL menu's renderer is read by
 * reflection and driven through a proxy GL10 whose FakeGl handler numbers textures and logs each
 * drawn quad as its bound texture and x translation. drawFrame() turns that log back into resource
 * names with positions, so scrolling, wrapping and flinging can be checked in pixels. Image tests
 * write real PNG files with ImageIO, and the Photos provider answers MediaStore queries with one
 * of their paths. waitFor() polls for background work, optionally running the main looper between
 * polls.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetix.lifehub.dreambook.BarbieImageColorFilterEditor;
import com.nortetix.lifehub.dreambook.BarbieImageEditorMenu;
import com.nortetix.lifehub.dreambook.BarbieTextEditorMenu;
import com.nortetix.lifehub.dreambook.BarbieTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens started by intent only: the GL parallax menu, welcome, house room, template page 1, the colour
 * filter editor and OSParallaxView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OtherScreensTest {

	/**
	 * GL stand-in: hands out texture names, records each quad drawn as its texture and x and the names
	 * deleted; like the platform's GL it refuses to delete more names than a buffer has left.
	 */
	static class FakeGl implements InvocationHandler {
		/**
		 * names is the last texture name given out, so names run 1, 2, 3 in order and the final
		 * value counts them; bound is the texture of the latest glBindTexture.
		 */
		int names, bound;
		/**
		 * Holds the latest glTranslatef x, truncated to int when a quad is recorded.
		 */
		float x;
		/**
		 * One {texture name, x} pair per glDrawArrays call, in draw order.
		 */
		List<int[]> quads = new ArrayList<int[]>();
		List<Integer> deleted = new ArrayList<Integer>();

		/**
		 * Dispatches on the method name only; glGenTextures(n, textures, offset) writes a single
		 * new name at textures[offset].
		 */
		public Object invoke(Object proxy, Method m, Object[] a) {
			String n = m.getName();
			if (n.equals("glGenTextures")) ((int[]) a[1])[(Integer) a[2]] = ++names;
			// The IntBuffer form reads n names from the buffer's position onward with absolute
			// gets, leaving the position unchanged, and throws when fewer than n remain.
			if (n.equals("glDeleteTextures") && a[1] instanceof IntBuffer) {
				IntBuffer buffer = (IntBuffer) a[1];
				if (buffer.remaining() < (Integer) a[0]) throw new IllegalArgumentException("remaining() < n < needed");
				for (int i = 0; i < (Integer) a[0]; i++) deleted.add(buffer.get(buffer.position() + i));
			}
			// The array form reads n names starting at the given offset into the array.
			if (n.equals("glDeleteTextures") && a[1] instanceof int[]) {
				for (int i = 0; i < (Integer) a[0]; i++) deleted.add(((int[]) a[1])[(Integer) a[2] + i]);
			}
			if (n.equals("glBindTexture")) bound = (Integer) a[1];
			if (n.equals("glTranslatef")) x = (Float) a[0];
			if (n.equals("glDrawArrays")) quads.add(new int[] { bound, (int) x });
			// Every other call does nothing; int methods answer 0, boolean ones false and the rest
			// null, so no primitive return is unboxed from null.
			return m.getReturnType() == int.class ? Integer.valueOf(0) : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}
	}

	/** Answers MediaStore's DATA column for any content uri with the path in {@link #picturePath}. */
	public static class Photos extends ContentProvider {
		/**
		 * Static so the test can set it before registering the provider; every query returns one
		 * row with this path, whatever uri, projection or selection is asked.
		 */
		static String picturePath;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column is offered, because the requested projection is ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picturePath });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Each test instance gets its own recorder, and the proxy below routes every GL10 call to it.
	 */
	FakeGl fake = new FakeGl();
	GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, fake);

	private static Object field(Object o, String name) throws Exception {
		// Looks only at fields declared on the object's own class; an inherited field would throw
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits up to 5 s for a background thread's work, running the main looper unless the clock must stand still. */
	private static void waitFor(Callable<Boolean> done, boolean idle) throws Exception {
		// Up to 250 polls 20 ms apart, about 5 s of real time; the final assert fails when the
		// condition never held.
		for (int i = 0; i < 250 && !done.call(); i++) {
			// Idling without a span runs only tasks already due, so the clock does not move;
			// passing false keeps main-thread tasks from running as well.
			if (idle) ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Draws one frame as the GL thread would and names the quads drawn: "parallax_<layer>_<nn>@x". */
	private List<String> drawFrame(MainMenuActivity menu) throws Exception {
		// Calling onDrawFrame on the test thread records the quads of one frame without any real
		// GL surface.
		Scene scene = (Scene) field(menu, "renderer");
		fake.quads.clear();
		scene.onDrawFrame(gl);
		List<String> drawn = new ArrayList<String>();
		// images maps a drawable resource id to its texture name, so each quad's texture is found
		// by value, its key turned into an entry name, e.g. parallax_1_00 drawn at x 240 gives
		// "parallax_1_00@240".
		SparseIntArray images = scene.images;
		for (int[] q : fake.quads) {
			drawn.add(menu.getResources().getResourceEntryName(images.keyAt(images.indexOfValue(q[0]))) + "@" + q[1]);
		}
		return drawn;
	}

	ActivityController<MainMenuActivity> menuController;

	/** Starts the GL menu, creates its surface and draws the first frame, then waits for all 64 frames to load. */
	private MainMenuActivity loadedMenu() throws Exception {
		// After setup() resumes the activity, surface creation and sizing at 800x480 are called by
		// hand, then one frame is drawn.
		menuController = Robolectric.buildActivity(MainMenuActivity.class, new Intent()).setup();
		final MainMenuActivity menu = menuController.get();
		Scene scene = (Scene) field(menu, "renderer");
		scene.onSurfaceCreated(gl, null);
		scene.onSurfaceChanged(gl, 800, 480);
		scene.onDrawFrame(gl);
		// Loading happens off the main thread; the label reading "Loading: 100%" marks all 64
		// frames ready.
		waitFor(() -> menu.loading.getText().toString().equals("Loading: 100%"), true);
		return menu;
	}

	/** Touches down at the first x and moves through the rest at mid height, resting before lifting (no fling). */
	private static void drag(View view, float... xs) {
		// Event times are relative to the current uptime; the last move repeats the final x 1000
		// ms in, so the lift carries no speed and no fling follows.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 240, 0));
		for (int i = 1; i < xs.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 240, 0));
		}
		float last = xs[xs.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, last, 240, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, last, 240, 0));
	}

	private static View withText(View view, String text) {
		// Depth-first search returning the first view whose text equals the string exactly, or
		// null when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static File picture(int w, int h, int rgb) throws Exception {
		// TYPE_INT_RGB has no alpha, so every pixel is opaque in the given colour.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
		// Each call writes a new temporary PNG, so files from separate calls never collide.
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void glMenuOpensWhatsNewWhenAllFramesAreLoaded() throws Exception {
		MainMenuActivity menu = loadedMenu();
		// A fully loaded menu has started WhatsNewActivity; 1500 ms more on the looper hides the
		// splash.
		assertEquals(WhatsNewActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, menu.findViewById(R.id.splashLayout).getVisibility());
	}

	@Test
	public void glMenuLayersWrapWhenScrolledPastTheStripStart() throws Exception {
		MainMenuActivity menu = loadedMenu();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// the middle layer starts with its centre frame 2 at the left edge; 1200 px to the right passes frame 0
		assertTrue(drawFrame(menu).contains("parallax_1_02@0"));
		View root = menu.findViewById(android.R.id.content);
		// Two drags of 600 px each move the strip 1200 px right, so frame 2 would sit at 1200 and
		// frame 0 at 1200 - 2 × 480 = 240, with frame 20 wrapped in just left of it at -240.
		drag(root, 100, 400, 700);
		drag(root, 100, 400, 700);
		List<String> drawn = drawFrame(menu);
		assertTrue(drawn.toString(), drawn.contains("parallax_1_20@-240") && drawn.contains("parallax_1_00@240"));
	}

	@Test
	public void glMenuNavigateBringsTheButtonFrameToTheScreenCentre() throws Exception {
		final MainMenuActivity menu = loadedMenu();
		menu.navigateTheaterButton();
		// Ten seconds on the looper lets the navigation settle; 10.35 frames puts the centre 0.35
		// × 480 = 168 px into frame 10, so that frame starts at 400 - 168 = 232.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// the theatre button sits at 10.35 frames of 480 px: frame 10 spans 232..712 around the centre 400
		waitFor(() -> drawFrame(menu).contains("parallax_1_10@232"), true);
	}

	@Test
	public void glMenuFlingGoesOnAfterTheFingerLifts() throws Exception {
		final MainMenuActivity menu = loadedMenu();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		View root = menu.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		// Moves 200 px every 10 ms and lifts at 700, so the release carries speed and a fling
		// starts.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 240, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 240, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 240, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 700, 240, 0));
		// the drag moved 400 px; the fling at the top speed 8000 px/s slides 800 - 35 = 765 px in its
		// first 0.1 s, and no more while the clock stands still (the looper stays still, so it does)
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		// Frame 0 starts at -960 (frame 2 at 0); -960 + 400 px dragged + 765 px flung = 205, and
		// false keeps the looper still so only the advanced clock moves it.
		waitFor(() -> drawFrame(menu).contains("parallax_1_00@205"), false);
		// The 300 ms real sleep checks that the fling does not move further while the clock stands
		// still.
		Thread.sleep(300);
		assertTrue(drawFrame(menu).contains("parallax_1_00@205"));
		// the next 0.1 s, from 7300 px/s, slides 695 px more; by 2 s on the fling is over
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		// 205 + 695 = 900 for frame 0, so frame 20, one frame before it, is at 900 - 480 = 420.
		waitFor(() -> drawFrame(menu).contains("parallax_1_20@420"), false);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// slowdownSpeed reaching 0 marks the fling as over.
		waitFor(() -> (Float) field(menu, "slowdownSpeed") == 0, false);
	}

	@Test
	public void glMenuDeletesTheTexturesItMadeWhenLeft() throws Exception {
		loadedMenu();
		// Tearing the activity down must delete every texture name it was given.
		menuController.pause().stop().destroy();
		// every name made for the 64 frames, each once
		java.util.Collections.sort(fake.deleted);
		// 64 names handed out means one per frame; the sorted delete log must equal 1..64, so no
		// name is skipped or deleted twice.
		assertEquals(64, fake.names);
		assertEquals(java.util.stream.IntStream.rangeClosed(1, 64).boxed().collect(java.util.stream.Collectors.toList()), fake.deleted);
	}

	@Test
	public void glMenuHudSectionButtonsOpenTheSections() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, new Intent()).setup().get();
		// Buttons and sections are paired by index, each click checked against the next started
		// activity in turn.
		int[] buttons = { R.id.menuBtn1, R.id.menuBtn2, R.id.menuBtn3 };
		Class<?>[] sections = { com.nortetix.lifehub.dreambook.DreamBookActivity.class, MovieTheaterActivity.class, BookShopActivity.class };
		for (int i = 0; i < 3; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(sections[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void welcomeStoresTheNameAndOpensTheGlMenu() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().get();
		((EditText) welcome.findViewById(R.id.nameField)).setText("Anna");
		// The Begin button is found by its text, as the test uses no id for it.
		withText(welcome.getWindow().getDecorView(), "Begin").performClick();
		// The name is stored in the BARBIE_PREFS preferences under the key username.
		assertEquals("Anna", welcome.getSharedPreferences("BARBIE_PREFS", Context.MODE_PRIVATE).getString("username", null));
		assertEquals(MainMenuActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void houseRoomShowsTheHouseInteriorWithItsMusic() {
		HouseRoomActivity room = Robolectric.buildActivity(HouseRoomActivity.class, new Intent()).setup().get();
		ImageView interior = (ImageView) room.findViewById(R.id.houseInterior);
		// The interior image is shown and the layout has no pager.
		assertTrue(interior.isShown() && room.findViewById(R.id.pager) == null);
		// The shadow records which drawable resource the interior was created from.
		assertEquals(R.drawable.bg_house_interior, shadowOf(interior.getDrawable()).getCreatedFromResId());
		assertEquals(R.raw.amb_interior_house, room.getBackgroundMusic());
	}

	@Test
	public void templatePageShowsThePickedPhotoAndTakesTheTextEditorResult() throws Exception {
		DreamBookTpl1 page = Robolectric.buildActivity(DreamBookTpl1.class, new Intent()).setup().get();
		ShadowActivity shadow = shadowOf(page);
		// picker 1: plus, then the gallery; the gallery answers with a file
		View picker1 = page.findViewById(R.id.barbieImagePicker1);
		picker1.findViewById(R.id.plus_btn_view).performClick();
		picker1.findViewById(R.id.button2).performClick();
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(DreamBookTpl1.IMAGE_PICKER_1_CODE, gallery.requestCode);
		// A 40x30 red PNG; at mdpi the album image's intrinsic width of 40 shows this file was
		// decoded at full width.
		File picked = picture(40, 30, 0xFF0000);
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ImageView album1 = (ImageView) page.findViewById(R.id.albumImage1);
		assertEquals(View.VISIBLE, album1.getVisibility());
		assertEquals(40, album1.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, picker1.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.albumImage2).getVisibility());

		// picker 2 through the camera: the camera answers without data, the photo is in the file it was given
		View picker2 = page.findViewById(R.id.barbieImagePicker2);
		picker2.findViewById(R.id.plus_btn_view).performClick();
		picker2.findViewById(R.id.button3).performClick();
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		// The camera intent carries the output uri; writing the photo there and answering with
		// null data matches how a camera app replies.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = page.getContentResolver().openOutputStream(photo)) {
			Files.copy(picture(60, 20, 0x00FF00).toPath(), out);
		}
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(60, ((ImageView) page.findViewById(R.id.albumImage2)).getDrawable().getIntrinsicWidth());
		// Slot 1 keeps its own picture after slot 2 is filled.
		assertEquals(40, album1.getDrawable().getIntrinsicWidth());

		// the colour filter editor opens slot 1's file and answers with the filtered picture itself
		withText(page.getWindow().getDecorView(), "Filters").performClick();
		ShadowActivity.IntentForResult filters = shadow.getNextStartedActivityForResult();
		assertEquals(BarbieImageColorFilterEditor.class.getName(), filters.intent.getComponent().getClassName());
		// The editor is built from the page's own intent, so it opens the slot 1 file the page
		// passed.
		BarbieImageColorFilterEditor filterEditor = Robolectric.buildActivity(BarbieImageColorFilterEditor.class, filters.intent).setup().get();
		withText(filterEditor.getWindow().getDecorView(), "Done").performClick();
		Drawable unfiltered = album1.getDrawable();
		shadow.receiveResult(filters.intent, Activity.RESULT_OK, shadowOf(filterEditor).getResultIntent());
		// A new drawable of the same 40 px width replaces the unfiltered one, showing the returned
		// picture was used.
		assertNotSame(unfiltered, album1.getDrawable());
		assertEquals(40, album1.getDrawable().getIntrinsicWidth());

		// Edit and a tap on the photo open the image editor on slot 1's picture
		withText(page.getWindow().getDecorView(), "Edit").performClick();
		Intent edit = shadow.getNextStartedActivityForResult().intent;
		// Both the Edit button and a tap on the photo hand the editor slot 1's file path, read
		// back through its imagePath field.
		assertEquals(picked.getPath(), field(Robolectric.buildActivity(BarbieImageEditorMenu.class, edit).setup().get(), "imagePath"));
		album1.performClick();
		edit = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked.getPath(), field(Robolectric.buildActivity(BarbieImageEditorMenu.class, edit).setup().get(), "imagePath"));
		// the image editor's delete empties slot 1 and brings its picker back
		shadow.receiveResult(edit, DreamBookTpl1.RESULT_DELETE_IMAGE, null);
		assertEquals(View.INVISIBLE, album1.getVisibility());
		assertEquals(View.VISIBLE, picker1.getVisibility());
		// and Edit and Filters no longer open an editor on the removed photo
		withText(page.getWindow().getDecorView(), "Edit").performClick();
		withText(page.getWindow().getDecorView(), "Filters").performClick();
		// Neither button started anything, so the result queue is empty.
		assertNull(shadow.getNextStartedActivityForResult());

		// text field 2: the editor answers with its text and the style it was given
		BarbieTextView text2 = (BarbieTextView) page.findViewById(R.id.barbieTextView2);
		text2.performClick();
		ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
		assertEquals(BarbieTextEditorMenu.class.getName(), editor.intent.getComponent().getClassName());
		// The reply echoes the style parcel the page sent, with size 20 and new text; the page
		// shows that text upper-cased.
		Intent result = new Intent().putExtra("style", (android.os.Parcelable) editor.intent.getParcelableExtra("style")).putExtra("size", 20f).putExtra("text", "My puppy Rex");
		shadow.receiveResult(editor.intent, Activity.RESULT_OK, result);
		assertEquals("MY PUPPY REX", text2.getText());
		// Field 1 keeps its starting text, so only the field that was tapped changes.
		assertEquals("My dream life", ((BarbieTextView) page.findViewById(R.id.barbieTextView1)).getText());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
	public void templatePageTextComesBackFromTheTextEditorAtItsSize() {
		DreamBookTpl1 page = Robolectric.buildActivity(DreamBookTpl1.class, new Intent()).setup().get();
		BarbieTextView text = (BarbieTextView) page.findViewById(R.id.barbieTextView2);
		// At xhdpi a pixel size is twice its dp size, so the round trip must keep the unit as well
		// as the value.
		float size = text.getTextSize();
		text.performClick();
		ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
		BarbieTextEditorMenu editor = Robolectric.buildActivity(BarbieTextEditorMenu.class, edit.intent).setup().get();
		// Done is pressed until the editor finishes, since one press may not end it.
		while (!editor.isFinishing()) {
			withText(editor.getWindow().getDecorView(), "Done").performClick();
		}
		shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals(size, text.getTextSize(), 0.01f);
	}

	private Intent filterEditorResult(File picture, int filterButton) {
		// The path is set before the provider is registered under the media authority, so the
		// content uri below resolves to this file.
		Photos.picturePath = picture.getAbsolutePath();
		Robolectric.setupContentProvider(Photos.class, "media");
		// The start intent carries the image uri and a 300x200 rect whose top-left corner is (10,
		// 20).
		Intent start = new Intent().putExtra("image", Uri.parse("content://media/external/images/media/7")).putExtra("rect", new Rect(10, 20, 310, 220));
		BarbieImageColorFilterEditor editor = Robolectric.buildActivity(BarbieImageColorFilterEditor.class, start).setup().get();
		editor.findViewById(filterButton).performClick();
		withText(editor.getWindow().getDecorView(), "Done").performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colourFilterEditorReturnsThePictureWithTheChosenFilter() throws Exception {
		// NATIVE graphics gives real pixels; filterButton3 turns white into pure blue, and the
		// 400x300 picture's 120000 pixels exceed the budget, so only one pixel is checked.
		Bitmap large = filterEditorResult(picture(400, 300, 0xFFFFFF), R.id.filterButton3).getParcelableExtra("image");
		assertEquals(Color.BLUE, large.getPixel(100, 100));
		// within the 100000 pixel budget the picture is decoded at full size
		Bitmap small = filterEditorResult(picture(200, 100, 0x808080), R.id.filterButton4).getParcelableExtra("image");
		assertEquals(200, small.getWidth());
		assertEquals(Color.rgb(0x80, 0x80, 0), small.getPixel(50, 50));
	}

	private static View layer(Context context) {
		View view = new View(context);
		// RelativeLayout params of 100x100, since the parallax view moves each layer through its
		// margins.
		view.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
		return view;
	}

	/** An 800x480 parallax view with a background of the given size. */
	private static OSParallaxView parallaxView(Activity activity, int width, int height) {
		OSParallaxView parallax = new OSParallaxView(activity);
		// Measured and laid out at exactly 800x480.
		parallax.setBackgroundImage(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		parallax.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		parallax.layout(0, 0, 800, 480);
		return parallax;
	}

	@Test
	public void parallaxViewMovesItsLayersByTheirFactors() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OSParallaxView parallax = parallaxView(activity, 100, 100);
		View front = layer(activity), middle = layer(activity);
		parallax.setFrontView(front);
		parallax.addSubview(middle);
		parallax.setContentOffset(new Point(120, 40));
		// three layers at distance factor 2: background 120/6, the subview 120/4, the front view -120/20
		int[][] margins = new int[3][];
		// The y margins follow the same divisors: -40/6 truncates to -6, -40/4 is -10 and the
		// front view's 40/20 is 2.
		View[] views = { parallax.getBackgroundImageView(), middle, front };
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) views[i].getLayoutParams();
			margins[i] = new int[] { p.leftMargin, p.topMargin };
		}
		assertEquals("[[20, -6], [30, -10], [-6, 2]]", java.util.Arrays.deepToString(margins));
	}

	@Test
	public void parallaxViewStopsABackgroundLargerThanItAtItsEdges() {
		OSParallaxView parallax = parallaxView(Robolectric.buildActivity(Activity.class).setup().get(), 1000, 600);
		RelativeLayout.LayoutParams background = (RelativeLayout.LayoutParams) parallax.getBackgroundImageView().getLayoutParams();
		parallax.setContentOffset(new Point(60, 0));
		// An offset of 60 would move the background 30 px right, but its left edge may not pass
		// the view's, so it stays at 0.
		assertEquals(0, background.leftMargin);
		// -1000 would move it by -500; it stops with its right edge on the view's, at -200
		parallax.setContentOffset(new Point(-1000, 0));
		assertEquals(-200, background.leftMargin);
	}

	@Test
	public void parallaxViewKeepsItsLayersInPlaceWhenItsSizeChanges() {
		OSParallaxView parallax = parallaxView(Robolectric.buildActivity(Activity.class).setup().get(), 100, 100);
		parallax.setContentOffset(new Point(120, 0));
		// turned to portrait, the background keeps the 60 px the offset moved it
		parallax.layout(0, 0, 480, 800);
		// The new layout keeps the background at 120 / 2 = 60 rather than resetting the margin.
		assertEquals(60, ((RelativeLayout.LayoutParams) parallax.getBackgroundImageView().getLayoutParams()).leftMargin);
	}

	@Test
	public void parallaxViewFollowsTheOrientationSensor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		OSParallaxView parallax = parallaxView(activity, 100, 100);
		parallax.setGyroscopeControl(true);
		// pitch 4 and roll 2, scaled by 2.5: the offset moves by (10, 5), the background, the only layer, by half of it
		SensorEvent tilt = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] { 0f, 4f, 2f }).build();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		// 4 × 2.5 = 10 and 2 × 2.5 = 5; the background moves by half of 10, giving a left margin
		// of 5.
		assertEquals(new Point(10, 5), parallax.getContentOffset());
		assertEquals(5, ((RelativeLayout.LayoutParams) parallax.getBackgroundImageView().getLayoutParams()).leftMargin);

		// made with a style, the view is set up as well, lays out and follows the sensor
		OSParallaxView styled = new OSParallaxView(activity, null, 0);
		// Laid out without a prior measure before sensor control is switched on; the same tilt
		// must give the same offset.
		styled.layout(0, 0, 800, 480);
		styled.setGyroscopeControl(true);
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		assertEquals(new Point(10, 5), styled.getContentOffset());
	}
}
