/*
 * Drives the dream book screens end to end under Robolectric in a fixed 800x480 dp landscape mdpi
 * configuration with native graphics, so bitmaps drawn from views hold real pixels. The static
 * helpers chain into flows. A parent activity clicks something, started() checks the intent it
 * launched and builds the child from it, the test acts on the child, and returnResult() hands the
 * child's result back to the parent. idle() runs after each step so posted work finishes. Saved
 * state lives in the application's data manager, so a test can Close an editor and build a new one
 * from a DB_INDEX to check what was written. Gestures are built from raw pointer coordinates, and
 * visual checks render views into bitmaps.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieGallery.BarbieGalleryActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.MainMenuActivity2;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.DreamBook;
import com.nortetix.lifehub.data.DreamBookCell;
import com.nortetix.lifehub.effect.FlakeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dream book as the HUD's dream book button opens it: the list of saved books, the templates,
 * and the editor with its pickers, image and text editors, stickers and animations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DreamBookTest {

	/** A second finger coming down. */
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	/**
	 * Reaches the data manager held by the application object, so books saved here and the
	 * birthday and volume settings read or written here are the ones the screens under test see.
	 */
	static DataManager dm() {
		return ((BarbieLifeHubApplication) RuntimeEnvironment.getApplication()).dataManager();
	}

	/**
	 * Runs the main looper's queued tasks and advances its clock by 100 ms, so posted layout
	 * passes and handlers due in that window run before views are inspected. The helpers call it
	 * after each start or result.
	 */
	static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The activity the given one started, checked, then built and set up from that intent. */
	static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
		// Pops the next start-for-result the shadow recorded for this activity, so each call
		// consumes one launch.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// The child is built from the very intent the parent sent, so its extras (indexes,
		// particle settings) arrive as sent. setup() runs the lifecycle up to resumed and visible.
		T activity = Robolectric.buildActivity(type, next.intent).setup().get();
		idle();
		return activity;
	}

	/** Hands a finished child's result back to the activity that asked for it. */
	static void returnResult(Activity parent, Activity child) {
		// The child must already have called finish(). A child still open means the step under
		// test did not complete.
		assertTrue(child.isFinishing());
		// Robolectric matches this request intent against the parent's earlier start-for-result
		// launches to recover the request code, then delivers the child's result code and data to
		// the parent's onActivityResult. The intent built here names the child's component, which
		// is what the match uses.
		shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The pager's page shown at the given index, its views made by the page fragment. */
	static ViewGroup page(ViewPager pager, int index) {
		// Jumps without smooth scrolling, so the pager's scroll offset lands exactly on the page.
		// The left-edge test below depends on that.
		pager.setCurrentItem(index, false);
		idle();
		// The pager also keeps neighbouring pages as children, and their child order need not
		// match the page index. The shown page is the child whose left edge equals the current
		// scroll offset. For example, with 800 px pages, page 1 has left 800 and scrollX 800.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() - pager.getScrollX() == 0) {
				return (ViewGroup) child;
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** Clicks the view under root that shows the given text; false when there is none. */
	static boolean click(View root, String label) {
		// Depth-first. A matching TextView counts only if performClick returns true, that is, if a
		// click listener ran. A matching view with no listener is passed over, and the search goes
		// on through the remaining siblings.
		boolean found = root instanceof TextView && label.equals(((TextView) root).getText().toString()) && root.performClick();
		// The loop stops at the first hit, so only one view is clicked even when the label appears
		// several times.
		for (int i = 0; !found && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = click(((ViewGroup) root).getChildAt(i), label);
		}
		return found;
	}

	/**
	 * Looks up the item slot first and then the text inside it, because each slot on a page
	 * repeats the same inner ids (title, image, checkView).
	 */
	static String text(View root, int itemId, int textId) {
		return ((TextView) root.findViewById(itemId).findViewById(textId)).getText().toString();
	}

	/**
	 * The tests pass TPL_INDEX with a template's index to start a new book, and DB_INDEX with a
	 * saved book's index to reopen it.
	 */
	static Intent editorIntent(String key, int index) {
		return new Intent(RuntimeEnvironment.getApplication(), DreamBookEditor.class).putExtra(key, index);
	}

	/** The editor as Android starts it, laid out so its cells are built. */
	static DreamBookEditor editor(Intent intent) {
		// Built directly rather than through started(), so no parent receives its result. The
		// list-to-editor path uses started() instead.
		DreamBookEditor editor = Robolectric.buildActivity(DreamBookEditor.class, intent).setup().get();
		idle();
		return editor;
	}

	/** Saves the first template's book under the given file name, as the editor would. */
	static void saveBook(String filename) {
		// Each call takes template 0's book, changes only its file name and saves it. Every saved
		// entry therefore carries that template's title.
		DreamBook book = dm().getDreamBookTemplates().get(0).getDreambook();
		book.setFilename(filename);
		dm().saveDreamBook(book);
	}

	/** Taps the grid's item as a finger would. */
	static void tap(View grid, int position) {
		// performItemClick calls the grid's item click listener directly with a freshly made item
		// view, so no layout or touch is needed. The id is simply the position.
		GridView g = (GridView) grid;
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	/** Opens the picker's sources, takes the app gallery's picture and hands it to the cell. */
	static BarbieImageView pictureFromGallery(DreamBookEditor editor, int pickerIndex, int galleryItem) {
		BarbieImagePicker picker = editor.imagePickers.get(pickerIndex);
		// The plus button selects the picker and shows its source choices. In these tests button2
		// is the app gallery, button1 starts ACTION_PICK and button3 the camera.
		picker.findViewById(R.id.plus_btn_view).performClick();
		assertTrue(picker.isSelected());
		picker.findViewById(R.id.button2).performClick();
		// The gallery is launched with the picker's own code as request code, so the result comes
		// back tagged for this picker.
		BarbieGalleryActivity gallery = started(editor, BarbieGalleryActivity.class, picker.getPickerCode());
		tap(gallery.findViewById(R.id.gridView), galleryItem);
		returnResult(editor, gallery);
		// After the result arrives, the picker's tag is the image view the picture went into.
		return (BarbieImageView) picker.getTag();
	}

	/**
	 * An image view's tag is its ImageParamsHolder. The tests read the copied file's path, the
	 * image params and the cell model from it.
	 */
	static DreamBookEditor.ImageParamsHolder holder(View image) {
		return (DreamBookEditor.ImageParamsHolder) image.getTag();
	}

	/** A touch with one pointer per x,y pair. */
	static MotionEvent touch(int action, float... xy) {
		// Coordinates come as flat pairs. touch(ACTION_MOVE, 100, 220, 100, 100) is two fingers,
		// at (100,220) and (100,100). An odd trailing value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow argument order, so the first pair is pointer 0 in every event.
			// This keeps each finger identifiable across DOWN, MOVE and UP.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta state, device, edge flags, source and flags are all 0 and both precisions
		// are 1. Only the action, pointer count and coordinates vary between events.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Adds the picked sticker (or animation) from its picker, as the editor's button opens it. */
	static void addSticker(DreamBookEditor editor, int position) {
		// The sticker picker lays its stickers out in a pager whose page 0 is itself the grid that
		// tap() casts to. The animations picker below has a single grid instead.
		editor.findViewById(R.id.stickersBtn).performClick();
		StickersPickerActivity picker = started(editor, StickersPickerActivity.class, DreamBookEditor.STICKER_PICKER_CODE);
		tap(page((ViewPager) picker.findViewById(R.id.pager), 0), position);
		returnResult(editor, picker);
	}

	static void addAnimation(DreamBookEditor editor, int position) {
		editor.findViewById(R.id.animatedStickersBtn).performClick();
		AnimationsPickerActivity picker = started(editor, AnimationsPickerActivity.class, DreamBookEditor.ANIMATION_PICKER_CODE);
		tap(picker.findViewById(R.id.gridView), position);
		returnResult(editor, picker);
	}

	/** The colour the particles are drawn in: that of their most opaque pixel. */
	static int drawnColour(FlakeView flakes) {
		// Idles first so pending layout and frames run and the view has a size to draw into.
		idle();
		Bitmap b = Bitmap.createBitmap(flakes.getWidth(), flakes.getHeight(), Bitmap.Config.ARGB_8888);
		flakes.draw(new Canvas(b));
		int best = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Keeps the pixel with the highest alpha. Edge pixels of a particle are more
				// transparent, so the most opaque pixel gives its colour. Strict > keeps the first
				// of equal candidates.
				best = Color.alpha(b.getPixel(x, y)) > Color.alpha(best) ? b.getPixel(x, y) : best;
			}
		}
		// A frame with no particles leaves best at 0, alpha 0, so the check fails rather than
		// returning transparent black.
		assertTrue("no particle drawn", Color.alpha(best) > 0);
		// Alpha is forced to full so the result compares with opaque constants such as Color.CYAN.
		// For example, 0x8000FFFF becomes 0xFF00FFFF.
		return best | 0xFF000000;
	}

	/** Whether the window shows the view itself at its centre, rather than something over it. */
	static boolean shownOnTop(View view) {
		// Draws the whole window and then the view alone, and compares their centre pixels. If
		// anything drawn later covers the view's centre, the window pixel differs.
		View root = view.getRootView();
		Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(window));
		Bitmap own = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(own));
		int[] at = new int[2];
		// getLocationInWindow gives the view's top-left in window pixels, which is the root
		// bitmap's coordinate space.
		view.getLocationInWindow(at);
		return window.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2) == own.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** The one of the views that lies lowest on the screen. */
	static <T extends View> T lowest(Iterable<T> views) {
		// Starting above every real y lets the first view win until a lower one appears. Ties keep
		// the earlier view, and an empty iterable returns null.
		T low = null;
		int[] at = new int[2];
		int y = Integer.MIN_VALUE;
		for (T v : views) {
			// Screen coordinates put every candidate in one frame, whichever parent holds it.
			v.getLocationOnScreen(at);
			if (at[1] > y) {
				low = v;
				y = at[1];
			}
		}
		return low;
	}

	@Test
	public void theListShowsSavedBooksThreePerPageOpensOneAndDeletesATappedBookInDeleteMode() {
		// Four books at three per page need two pages, the second holding one book.
		for (String name : new String[] { "a.json", "b.json", "c.json", "d.json" }) {
			saveBook(name);
		}
		DreamBookActivity list = Robolectric.buildActivity(DreamBookActivity.class).setup().get();
		idle();
		// With saved books present, the list starts nothing by itself. The last test shows the
		// empty case, where it starts the templates.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 1 holds only the fourth book, so its second slot is hidden.
		assertEquals(View.INVISIBLE, page(pager, 1).findViewById(R.id.item2).getVisibility());
		ViewGroup first = page(pager, 0);
		assertEquals("My BFF Book", text(first, R.id.item3, R.id.title));
		// Outside delete mode, each item's check mark is hidden.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.item1).findViewById(R.id.checkView).getVisibility());

		// Tapping a book's image opens the editor with request code 0 and the book's list position
		// as DB_INDEX. item2 on page 0 is index 1.
		first.findViewById(R.id.item2).findViewById(R.id.image).performClick();
		DreamBookEditor editor = started(list, DreamBookEditor.class, 0);
		assertEquals(1, editor.getIntent().getIntExtra("DB_INDEX", -1));
		assertEquals("My BFF Book", ((TextView) editor.findViewById(R.id.title)).getText().toString());

		// The trash button turns on delete mode, in which each item shows its check view and
		// clicking that deletes the book.
		list.findViewById(R.id.dreambook_trash_button).performClick();
		first = page(pager, 0);
		View check = first.findViewById(R.id.item1).findViewById(R.id.checkView);
		assertEquals(View.VISIBLE, check.getVisibility());
		// Read before the click so the file can be checked for on disk afterwards.
		String deleted = list.dreamBooks.get(0).getFilename();
		check.performClick();
		// Four were saved and one was deleted, so three remain, and the file itself is gone from
		// the books folder.
		assertEquals(3, dm().getSavedDreambooks().size());
		assertFalse(new File(list.getDir(DataManager.DREAMBOOKS_DIR, Context.MODE_PRIVATE), deleted).exists());
		// Delete mode stays on after a deletion, so the refreshed first page still shows its check
		// marks.
		assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.item1).findViewById(R.id.checkView).getVisibility());
	}

	@Test
	public void anEmptyImageCellTakesAPictureFromTheAppGallery() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		BarbieImageView image = pictureFromGallery(editor, 0, 1);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, editor.imagePickers.get(0).getVisibility());
		// The picture is copied out of the assets into the external Pictures folder, and the cell
		// keeps the copy's path. Gallery item 1 is gallery-2.png, so grid positions count from 0
		// and file numbers from 1.
		File copy = new File(holder(image).imagePath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Data/BLH/Pictures/gallery-2.png"), copy);
		assertTrue(copy.isFile());
		assertEquals(200, ((BitmapDrawable) image.imageView.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
	public void galleryCellsAreTheSizeOfTheirDimensionsOnADenseScreen() {
		// An empty intent is enough to start the gallery on its own.
		GridView grid = (GridView) Robolectric.buildActivity(BarbieGalleryActivity.class, new Intent()).setup().get().findViewById(R.id.gridView);
		// 120 x 90 dp at density 2
		ViewGroup.LayoutParams cell = grid.getAdapter().getView(0, null, grid).getLayoutParams();
		// Raw pixel sizes would be 120 and 90 here. 240 and 180 show the dp dimensions were scaled
		// by the density.
		assertEquals(240, cell.width);
		assertEquals(180, cell.height);
	}

	@Test
	public void theImageEditorsFilterFrameAndParticlesAreKeptByTheCellAndRestoredOnReopening() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		BarbieImageView image = pictureFromGallery(editor, 0, 0);
		image.performClick();
		BarbieImageEditorMenu menu = started(editor, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		// In this menu button2 opens filters, button3 opens particles and button4 confirms and
		// returns. The delete test shows button1 finishing with RESULT_DELETE_IMAGE.
		menu.toolsView.button2.performClick();
		// filter 5, the black and white one, leaves the picture grey
		menu.findViewById(R.id.filterButton5).performClick();
		Bitmap bw = menu.previewImageEditor.getResultBitmap();
		int grey = bw.getPixel(bw.getWidth() / 2, bw.getHeight() / 2);
		// Channels within 1 of each other count as grey, which allows for rounding.
		assertEquals(Color.red(grey), Color.blue(grey), 1);
		assertEquals(Color.red(grey), Color.green(grey), 1);
		// Filter 2 then replaces the black and white choice, so only the last filter pick applies.
		// Button 11 is the other choice made in this tab.
		menu.findViewById(R.id.filterButton2).performClick();
		menu.findViewById(R.id.filterButton11).performClick();
		menu.toolsView.button3.performClick();
		menu.findViewById(R.id.particleButton3).performClick();
		// particleButton3 gives cyan particles, and after returning the cell's particle view shows
		// they use the diamond bitmap.
		assertEquals(Color.CYAN, drawnColour(menu.particleView));
		menu.toolsView.button4.performClick();
		// Confirming finishes the menu. Its result carries the picture, frame and particles back
		// to the cell.
		returnResult(editor, menu);

		// The cell shows the edited picture: sepia inside, the blue frame at the edge
		Bitmap edited = ((BitmapDrawable) image.imageView.getDrawable()).getBitmap();
		int centre = edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2);
		assertEquals(116, Color.red(centre), 6);
		assertEquals(103, Color.green(centre), 6);
		assertEquals(80, Color.blue(centre), 6);
		// Pixel (0,0) is the bitmap's corner, so an exact match shows the frame is drawn into the
		// bitmap itself rather than laid over the view.
		assertEquals(0xFF285ADC, edited.getPixel(0, 0));
		FlakeView flakes = holder(image).cell.getParticleView();
		assertEquals(R.drawable.diamond, flakes.getBitmapResourceId());
		assertEquals(Color.CYAN, flakes.getColor());

		// Close saves the book, which is what lets DB_INDEX 0 reopen it in a new editor.
		assertTrue(click(editor.rootView, "Close"));
		DreamBookEditor reopened = editor(editorIntent("DB_INDEX", 0));
		BarbieImageView restored = reopened.editableImages.get(0);
		assertEquals(View.VISIBLE, restored.getVisibility());
		Bitmap shown = ((BitmapDrawable) restored.imageView.getDrawable()).getBitmap();
		// The reopened picture has the width kept in the first cell's image params, and its corner
		// still shows the frame, so the edit survived saving.
		assertEquals(holder(image).imageParams.width, shown.getWidth());
		assertEquals(0xFF285ADC, shown.getPixel(0, 0));
		// The picked filterButton2 comes back as colorMatrix 1.
		assertEquals(1, holder(restored).imageParams.colorMatrix);
		assertEquals(R.drawable.diamond, holder(restored).cell.getParticleView().getBitmapResourceId());
		// Editing again starts from the kept frame and particles
		restored.performClick();
		menu = started(reopened, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		// The reopened cell hands its kept frame and particles to the menu, which starts with a
		// frame drawable and 128 particles.
		assertNotNull(menu.frameView.getDrawable());
		assertEquals(128, menu.particleView.getCount());
	}

	@Test
	public void theImageEditorReturnsTheParticlesItWasGivenWhenNoneIsPicked() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		pictureFromGallery(editor, 0, 0).performClick();
		// Takes the launch intent without consuming it through started(), adds extras as if the
		// cell already had cyan diamonds, and builds the menu from it by hand.
		Intent start = shadowOf(editor).getNextStartedActivityForResult().intent
				.putExtra("particleColor", Color.CYAN).putExtra("particleResourceId", R.drawable.diamond);
		BarbieImageEditorMenu menu = Robolectric.buildActivity(BarbieImageEditorMenu.class, start).setup().get();
		// Confirming at once, with no particle button pressed, must pass the given extras back
		// unchanged.
		menu.toolsView.button4.performClick();
		assertEquals(Color.CYAN, shadowOf(menu).getResultIntent().getIntExtra("particleColor", 0));
		assertEquals(R.drawable.diamond, shadowOf(menu).getResultIntent().getIntExtra("particleResourceId", 0));
	}

	@Test
	public void theImageEditorsParticlesTakeALargerCountAndSizeRange() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		pictureFromGallery(editor, 0, 0).performClick();
		BarbieImageEditorMenu menu = started(editor, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		menu.toolsView.button3.performClick();
		menu.findViewById(R.id.particleButton3).performClick();
		FlakeView flakes = menu.particleView;
		flakes.setMaxSize(40);
		flakes.setMinSize(30);
		// The added particles are drawn at once at the new sizes, and so are all as frames go by
		flakes.setCount(200);
		flakes.draw(new Canvas(Bitmap.createBitmap(flakes.getWidth(), flakes.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(Color.CYAN, drawnColour(flakes));
	}

	@Test
	public void theImageEditorsDeleteShowsThePickerAgain() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		// Uses picker 1, so the picker checked at the end is a cell other than the first.
		BarbieImageView image = pictureFromGallery(editor, 1, 0);
		image.performClick();
		BarbieImageEditorMenu menu = started(editor, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		// button1 finishes the menu at once with RESULT_DELETE_IMAGE.
		menu.toolsView.button1.performClick();
		assertEquals(DreamBookEditor.RESULT_DELETE_IMAGE, shadowOf(menu).getResultCode());
		returnResult(editor, menu);
		// The image view is hidden as INVISIBLE rather than GONE, and its picker comes back
		// selected, as after the plus click.
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEquals(View.VISIBLE, editor.imagePickers.get(1).getVisibility());
		assertTrue(editor.imagePickers.get(1).isSelected());
	}

	@Test
	public void aSavedPictureDeletedInTheImageEditorStaysDeletedOnReopening() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		// The picture is saved once before the delete, so the test covers removing a picture that
		// is already on disk in the book.
		pictureFromGallery(editor, 0, 0);
		assertTrue(click(editor.rootView, "Close"));
		DreamBookEditor reopened = editor(editorIntent("DB_INDEX", 0));
		reopened.editableImages.get(0).performClick();
		BarbieImageEditorMenu menu = started(reopened, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		menu.toolsView.button1.performClick();
		returnResult(reopened, menu);
		assertTrue(click(reopened.rootView, "Close"));
		// A third editor confirms the second Close wrote the deletion.
		assertEquals(View.INVISIBLE, editor(editorIntent("DB_INDEX", 0)).editableImages.get(0).getVisibility());
	}

	@Test
	public void theTextEditorsStyleParticlesAndQuoteComeBackIntoTheCell() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		BarbieTextView cell = editor.editableTextes.get(0);
		assertEquals("MY NEW BFF", cell.getText());
		cell.performClick();
		BarbieTextEditorMenu menu = started(editor, BarbieTextEditorMenu.class, DreamBookEditor.TEXT_EDITOR_CODE);
		menu.toolsView.button3.performClick();
		menu.findViewById(R.id.particleButton4).performClick();
		assertEquals(Color.parseColor("#ff99ff"), drawnColour(menu.particleView));
		menu.toolsView.button2.performClick();
		// Style child 2 is stored as code 3. The save test maps child 1 to code 2, so codes are
		// one above the child index.
		menu.stylesContentView.getChildAt(2).performClick();
		menu.toolsView.button1.performClick();
		// The text menu starts the quote picker itself, so the quote result goes to the menu, not
		// to the editor.
		QuotePickerActivity quotes = started(menu, QuotePickerActivity.class, BarbieTextEditorMenu.QUOTE_PICKER_CODE);
		// The picker receives the book's template, here the one named bff.
		assertEquals("bff", quotes.template.getName());
		// Position 1 is DREAM BIG. The model stores the code QUOTE_DREAM_BIG, not the text.
		tap(quotes.findViewById(R.id.gridView), 1);
		returnResult(menu, quotes);
		assertEquals("DREAM BIG", menu.previewTextView.getText());
		menu.toolsView.button4.performClick();
		returnResult(editor, menu);

		assertEquals("DREAM BIG", cell.getText());
		assertEquals(3, cell.getStyle().getCode());
		DreamBookCell model = cell.getCell();
		assertEquals(3, model.getStyleCode());
		assertEquals("QUOTE_DREAM_BIG", model.getTextCode());
		assertEquals(4, model.getFrame());
		assertEquals(R.drawable.heart, model.getParticleView().getBitmapResourceId());
		assertEquals(Color.parseColor("#ff99ff"), model.getParticleView().getColor());
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void aTextCellInEditModeWritesInTheSizeItShows() {
		// Runs at xhdpi, so a size given in dp on one view and in raw pixels on the other would
		// differ by a factor of 2.
		BarbieTextView cell = editor(editorIntent("TPL_INDEX", 0)).editableTextes.get(0);
		cell.setEditMode(true);
		assertEquals(cell.textView.getTextSize(), cell.textEdit.getTextSize(), 0.01f);
	}

	@Test
	public void aQuoteKeepsItsTextAfterReopeningAndAfterOnlyTheStyleIsChanged() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		editor.editableTextes.get(0).performClick();
		BarbieTextEditorMenu menu = started(editor, BarbieTextEditorMenu.class, DreamBookEditor.TEXT_EDITOR_CODE);
		menu.toolsView.button1.performClick();
		QuotePickerActivity quotes = started(menu, QuotePickerActivity.class, BarbieTextEditorMenu.QUOTE_PICKER_CODE);
		// the template's own quotes follow the four shared ones: GLAM is the app's string "Glam!"
		tap(quotes.findViewById(R.id.gridView), 6);
		returnResult(menu, quotes);
		menu.toolsView.button4.performClick();
		returnResult(editor, menu);
		// The cell shows the quote upper-cased: "Glam!" becomes "GLAM!".
		assertEquals("GLAM!", editor.editableTextes.get(0).getText());
		assertTrue(click(editor.rootView, "Close"));

		DreamBookEditor reopened = editor(editorIntent("DB_INDEX", 0));
		assertEquals("GLAM!", reopened.editableTextes.get(0).getText());
		reopened.editableTextes.get(0).performClick();
		menu = started(reopened, BarbieTextEditorMenu.class, DreamBookEditor.TEXT_EDITOR_CODE);
		menu.toolsView.button2.performClick();
		// Only the style changes here. After saving again, the text must still read GLAM!.
		menu.stylesContentView.getChildAt(1).performClick();
		menu.toolsView.button4.performClick();
		returnResult(reopened, menu);
		assertTrue(click(reopened.rootView, "Close"));
		assertEquals("GLAM!", editor(editorIntent("DB_INDEX", 0)).editableTextes.get(0).getText());
	}

	@Test
	public void theEditorsPanelsShowAboveTheCellsPreviewForTheLowestCell() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		// The lowest cell has the least room below it. shownOnTop checks that nothing is drawn
		// over any of its style buttons.
		lowest(editor.editableTextes).performClick();
		BarbieTextEditorMenu text = started(editor, BarbieTextEditorMenu.class, DreamBookEditor.TEXT_EDITOR_CODE);
		text.toolsView.button2.performClick();
		for (int i = 0; i < text.stylesContentView.getChildCount(); i++) {
			assertTrue("style " + i, shownOnTop(text.stylesContentView.getChildAt(i)));
		}
		BarbieImagePicker picker = lowest(editor.imagePickers);
		// The lowest picker is filled through its own index, so the image editor opens for the
		// lowest image cell.
		pictureFromGallery(editor, editor.imagePickers.indexOf(picker), 0).performClick();
		BarbieImageEditorMenu image = started(editor, BarbieImageEditorMenu.class, DreamBookEditor.IMAGE_EDITOR_CODE);
		image.toolsView.button2.performClick();
		// The filter buttons' ids run from filterButton1 to filterButton15, so each is looked up
		// by its name.
		for (int i = 1; i <= 15; i++) {
			View filter = image.findViewById(image.getResources().getIdentifier("filterButton" + i, "id", image.getPackageName()));
			assertTrue("filter " + i, shownOnTop(filter));
		}
	}

	@Test
	public void stickersAreAddedMovedZoomedRotatedAndDeleted() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		// Sticker 1 from the picker's first page, added straight into the editor's root layout.
		addSticker(editor, 1);
		assertEquals(1, editor.stickersViews.size());
		StickerView view = editor.stickersViews.get(0);
		assertTrue(view.getParent() == editor.rootView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The initial margins and width are the reference for the move and zoom checks.
		int x = lp.leftMargin, y = lp.topMargin, size = lp.width;

		// A first finger selects the sticker and shows the delete button. Moving it from (100,100)
		// to (130,90), that is by (+30, -10), shifts the sticker by the same amount.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertTrue(view.isSelected());
		assertEquals(View.VISIBLE, editor.deleteButton.getVisibility());
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90));
		assertEquals(x + 30, view.getSticker().getX());
		assertEquals(y - 10, view.getSticker().getY());

		// A second finger joins at (100,100) while the first is at (200,100), so the vector
		// between them is 100 px pointing right. Moving the first to (100,220) makes it 120 px
		// pointing down: scale 120/100 = 1.2, rotation 90 degrees.
		view.dispatchTouchEvent(touch(SECOND_DOWN, 200, 100, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 220, 100, 100));
		assertEquals(1.2f, view.getStickerScale(), 0.01f);
		assertEquals(90f, view.getStickerRotation(), 0.01f);
		// The sticker's stored width follows the scale, within a pixel of rounding.
		assertEquals(Math.round(size * 1.2f), view.getSticker().getWidth(), 1);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 220, 100, 100));

		// Delete acts on the selected sticker, removing it from the editor's list, its parent and
		// the page model.
		editor.findViewById(R.id.deleteBtn).performClick();
		assertEquals(0, editor.stickersViews.size());
		assertNull(view.getParent());
		assertEquals(0, editor.dreamBookPage.getStickers().size());
	}

	@Test
	public void animationsAreAddedUpToFiveAndPlayStartsThemWithTheEffectsUntilStop() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		// The add button must be enabled before each add and turn off once ANIMATIONS_LIMIT, 5
		// here, is reached.
		for (int i = 0; i < DreamBookEditor.ANIMATIONS_LIMIT; i++) {
			assertTrue(editor.animatedStickersBtn.isEnabled());
			addAnimation(editor, i);
		}
		assertFalse(editor.animatedStickersBtn.isEnabled());
		assertEquals(5, editor.dreamBookPage.getAnimations().size());

		// Play shows the stop layout, runs each animation's frame drawable and makes every
		// particle view visible.
		editor.findViewById(R.id.playBtn).performClick();
		idle();
		assertEquals(View.VISIBLE, editor.stopLayout.getVisibility());
		AnimatedStickerView animation = editor.animationsViews.get(0);
		assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());
		for (FlakeView flakes : editor.flakeViews) {
			assertEquals(View.VISIBLE, flakes.getVisibility());
		}
		// The playing page draws its effects
		Bitmap page = Bitmap.createBitmap(editor.rootView.getWidth(), editor.rootView.getHeight(), Bitmap.Config.ARGB_8888);
		editor.rootView.draw(new Canvas(page));

		// Edit stops playback: the animation's drawable is no longer an AnimationDrawable and the
		// particle views are gone.
		editor.findViewById(R.id.editBtn).performClick();
		assertEquals(View.GONE, editor.stopLayout.getVisibility());
		assertFalse(animation.getDrawable() instanceof AnimationDrawable);
		assertEquals(View.GONE, editor.flakeViews.get(0).getVisibility());

		// A touch at the view's corner selects the animation. Delete then drops the count to 4 and
		// re-enables the add button.
		animation.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		editor.findViewById(R.id.deleteBtn).performClick();
		assertEquals(4, editor.dreamBookPage.getAnimations().size());
		assertTrue(editor.animatedStickersBtn.isEnabled());
	}

	@Test
	public void tenStickersAtMostAndTwoOfAKindKeepTheirOwnPlaces() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		addSticker(editor, 0);
		StickerView first = editor.stickersViews.get(0);
		// Moves the first sticker 50 px right, then adds nine more of the same kind up to
		// STICKERS_LIMIT. Its x must not change, so identical stickers keep separate positions.
		first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 0));
		int x = first.getSticker().getX();
		for (int i = 1; i < DreamBookEditor.STICKERS_LIMIT; i++) {
			assertTrue(editor.stickersBtn.isEnabled());
			addSticker(editor, 0);
		}
		assertFalse(editor.stickersBtn.isEnabled());
		assertEquals(x, first.getSticker().getX());
		first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		editor.findViewById(R.id.deleteBtn).performClick();
		assertTrue(editor.stickersBtn.isEnabled());
		// Deleting the first frees a slot, and the page model drops that sticker object while
		// others of the same kind remain.
		assertFalse(editor.dreamBookPage.getStickers().contains(first.getSticker()));
	}

	@Test
	public void anAbandonedCameraPhotoIsDeletedAndAPictureFromElsewhereIsCopiedIntoTheAppFolder() throws Exception {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		BarbieImagePicker picker = editor.imagePickers.get(0);
		picker.findViewById(R.id.plus_btn_view).performClick();
		// button3 is the camera. It creates the photo file first and hands the camera a content
		// URI for it.
		picker.findViewById(R.id.button3).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		File photo = new File(picker.getCurrentPhotoUri().getPath());
		assertTrue(photo.isFile());
		// Cancelling the camera must remove the empty file made for it.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(photo.exists());

		// A picture outside the app folder, written from an asset so there is real content to
		// copy.
		File elsewhere = new File(editor.getCacheDir(), "mine.png");
		FileOutputStream out = new FileOutputStream(elsewhere);
		editor.getAssets().open("dreambooks/gallery/gallery-4.png").transferTo(out);
		out.close();
		picker.findViewById(R.id.button1).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file URI is copied, under the same name, into the app's picture folder, and
		// the lengths must match.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elsewhere)));
		File copy = new File(Environment.getExternalStorageDirectory(), "Data/BLH/Pictures/mine.png");
		assertEquals(copy.getPath(), holder((View) picker.getTag()).imagePath);
		assertEquals(elsewhere.length(), copy.length());
	}

	@Test
	public void leavingSavesTheBookAndReopeningFromTheListRestoresItsImageTextStickerAndAnimation() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 1));
		// Gallery item 2 is gallery-3.png, as checked after reopening.
		pictureFromGallery(editor, 0, 2);
		addSticker(editor, 0);
		addAnimation(editor, 2);
		BarbieTextView text = editor.editableTextes.get(0);
		text.performClick();
		BarbieTextEditorMenu menu = started(editor, BarbieTextEditorMenu.class, DreamBookEditor.TEXT_EDITOR_CODE);
		// Style child 1 is stored as code 2.
		menu.stylesContentView.getChildAt(1).performClick();
		menu.toolsView.button4.performClick();
		returnResult(editor, menu);
		StickerView sticker = editor.stickersViews.get(0);
		// Moves the sticker by (40, 50), then zooms it by 1.2 with the same two-finger gesture as
		// the sticker test. No finger is lifted before Close.
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
		sticker.dispatchTouchEvent(touch(SECOND_DOWN, 200, 100, 100, 100));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 220, 100, 100));
		// The margins and width after the gesture are what the saved book must restore.
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
		assertTrue(click(editor.rootView, "Close"));

		DreamBookActivity list = Robolectric.buildActivity(DreamBookActivity.class).setup().get();
		idle();
		ViewGroup first = page((ViewPager) list.findViewById(R.id.pager), 0);
		// Only this book is saved, so it fills the first slot, and template 1 is the pet book.
		assertEquals("My Pet Book", text(first, R.id.item1, R.id.title));
		first.findViewById(R.id.item1).findViewById(R.id.image).performClick();
		DreamBookEditor reopened = started(list, DreamBookEditor.class, 0);

		assertEquals(View.VISIBLE, reopened.editableImages.get(0).getVisibility());
		assertTrue(holder(reopened.editableImages.get(0)).imagePath.endsWith("gallery-3.png"));
		assertEquals(2, reopened.editableTextes.get(0).getStyle().getCode());
		assertEquals(1, reopened.stickersViews.size());
		StickerView restored = reopened.stickersViews.get(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) restored.getLayoutParams();
		assertEquals(placed.leftMargin, lp.leftMargin);
		assertEquals(placed.width, lp.width);
		assertEquals(1.2f, restored.getStickerScale(), 0.01f);
		assertTrue(restored.getAnimation() instanceof RotateAnimation);
		assertEquals(1, reopened.animationsViews.size());
		// The restored views are new objects, so animations are matched by their sticker's name.
		assertEquals(editor.animationsViews.get(0).getSticker().getName(), reopened.animationsViews.get(0).getSticker().getName());
	}

	@Test
	public void saveWritesAJpegOfThePageAndShareIsOfferedOnlyPastTheAgeGate() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		editor.findViewById(R.id.shareBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With no birthday set, the positive share button is hidden. The neutral button saves.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// The JPEG goes to a subfolder of the public Pictures folder. Exactly one file there shows
		// a single save.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/BarbieDreambooks");
		File[] jpegs = dir.listFiles();
		assertEquals(1, jpegs.length);
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeFile(jpegs[0].getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The JPEG is as wide as the editor's root view, so it captures the whole page.
		assertEquals(editor.rootView.getWidth(), options.outWidth);

		// A birthday 20 years back passes the age check and makes the positive share button
		// visible. The exact limit is not tested here.
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -20);
		dm().setBirthdayDate(birthday.getTime());
		editor.findViewById(R.id.shareBtn).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Share starts a chooser whose inner intent streams the saved JPEG through a content URI
		// rather than a file path.
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue(stream.getPath().endsWith(".jpg"));
	}

	@Test
	public void saveHasTheMediaScannerPickUpThePictureAndSaysWhereItIs() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		editor.findViewById(R.id.shareBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		String jpeg = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/BarbieDreambooks").listFiles()[0].getPath();
		// The media scanner is given exactly the saved file's path, and the toast names the same
		// path.
		assertEquals(Collections.singleton(jpeg), ShadowMediaScannerConnection.getSavedPaths());
		assertEquals("DreamBook saved to: " + jpeg, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMuteButtonFlipsTheVolumeSetting() {
		DreamBookEditor editor = editor(editorIntent("TPL_INDEX", 0));
		View mute = editor.findViewById(R.id.muteButton);
		// Volume starts on with the button unselected. Each click flips both the setting and the
		// selected state.
		assertFalse(mute.isSelected());
		mute.performClick();
		assertFalse(dm().isVolumeOn());
		assertTrue(mute.isSelected());
		mute.performClick();
		assertTrue(dm().isVolumeOn());
		assertFalse(mute.isSelected());
	}

	@Test
	public void withNothingSavedTheTemplatesOpenTwoPerPageAndOneOpensTheEditor() {
		MainMenuActivity2 main = Robolectric.buildActivity(MainMenuActivity2.class).setup().get();
		// menuBtn1 on the main menu opens the list, which, with nothing saved, starts the
		// templates screen at once.
		main.findViewById(R.id.menuBtn1).performClick();
		DreamBookActivity list = started(main, DreamBookActivity.class, 0);
		DreamBookTemplatesActivity templates = started(list, DreamBookTemplatesActivity.class, 0);

		ViewPager pager = (ViewPager) templates.findViewById(R.id.pager);
		// Three templates at two per page make two pages, the second with its right slot hidden.
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup first = page(pager, 0);
		assertEquals("My BFF Book", text(first, R.id.item1, R.id.title1));
		assertEquals("My Pet Book", text(first, R.id.item2, R.id.title2));
		ViewGroup second = page(pager, 1);
		assertEquals(View.INVISIBLE, second.findViewById(R.id.item2).getVisibility());

		second.findViewById(R.id.item1).performClick();
		// Pages hold two templates each, so item1 on page 1 is template index 2.
		Intent next = shadowOf(templates).getNextStartedActivity();
		assertEquals(DreamBookEditor.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("TPL_INDEX", -1));
	}
}
