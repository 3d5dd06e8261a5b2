/*
 * Drives the movie theater, book shop and digital downloads screens under Robolectric the way a
 * user would. Each test builds the main menu, clicks a HUD button and builds the next activity
 * from the intent the menu started. loadedPager then idles the main looper and sleeps in turn
 * until the screen's feed work has set a pager adapter, and grid and titles read the created pages
 * by their tags. Each id click is followed by an idle, so queued UI work runs before the
 * assertions. Results travel between activities only by hand through receiveResult, because the
 * shadow records started intents without running them.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Movie theater, book shop and digital downloads, each opened from the main menu's HUD buttons and
 * fed by the stub feed server on 127.0.0.1:8765 (stubs/feedserver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopAndVideosTest {

	// ---- movie theater ----

	@Test
	public void movieTheaterShowsBlidVideosInPagesOfTwoByFour() {
		Activity a = openFromHud(R.id.menuBtn2, MovieTheaterActivity.class);
		ViewPager pager = loadedPager(a);
		assertEquals(View.GONE, a.findViewById(R.id.activityIndicator).getVisibility());
		// 10 blid videos, highest sortIndex first: a full page of 8, then 2
		assertEquals(2, pager.getAdapter().getCount());
		// Grid tags count from 1, so page 1 is the pager's first item (index 0).
		GridView page1 = grid(pager, 1);
		assertEquals(4, page1.getNumColumns());
		assertEquals(Arrays.asList("BLID VIDEO 1", "BLID VIDEO 2", "BLID VIDEO 3", "BLID VIDEO 4",
				"BLID VIDEO 5", "BLID VIDEO 6", "BLID VIDEO 7", "BLID VIDEO 8"), titles(page1));
		// setCurrentItem(1) shows the second page, and idle lets the pager create its view so
		// grid(pager, 2) can find it.
		pager.setCurrentItem(1);
		idle();
		assertEquals(Arrays.asList("BLID VIDEO 9", "BLID VIDEO 10"), titles(grid(pager, 2)));
	}

	@Test
	public void movieTheaterNavButtonsSwitchCategory() {
		Activity a = openFromHud(R.id.menuBtn2, MovieTheaterActivity.class);
		ViewPager pager = loadedPager(a);
		// The 3 fairytale videos fit on a single 8-cell page, so the page count drops to 1.
		click(a, R.id.navButton2);
		assertTrue(a.findViewById(R.id.navButton2).isSelected());
		assertFalse(a.findViewById(R.id.navButton1).isSelected());
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(Arrays.asList("FAIRYTALE VIDEO 1", "FAIRYTALE VIDEO 2", "FAIRYTALE VIDEO 3"), titles(grid(pager, 1)));
		click(a, R.id.navButton3);
		assertEquals(Arrays.asList("MORE VIDEO 1", "MORE VIDEO 2", "MORE VIDEO 3"), titles(grid(pager, 1)));
		click(a, R.id.navButton1);
		// Back in the first category, the 10 blid videos again span 2 pages.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void movieTheaterTakesAResultThatComesBeforeItsVideos() {
		Activity a = openFromHud(R.id.menuBtn2, MovieTheaterActivity.class);
		Intent player = new Intent(a, YouTubePlayerActivity.class);
		// The result is delivered before loadedPager has waited at all, so an early
		// onActivityResult must not stop the pager from filling with the 2 blid pages.
		a.startActivityForResult(player, 1);
		shadowOf(a).receiveResult(player, Activity.RESULT_OK, null);
		assertEquals(2, loadedPager(a).getAdapter().getCount());
	}

	@Test
	public void tappedVideoOpensPlayerWithItsId() {
		Activity a = openFromHud(R.id.menuBtn2, MovieTheaterActivity.class);
		ViewPager pager = loadedPager(a);
		pager.setCurrentItem(1);
		idle();
		// the second cell of page 2 is the 10th video
		GridView g = grid(pager, 2);
		// Position 1 on page 2 follows the 8 cells of page 1, giving overall index 9, the 10th
		// video.
		g.performItemClick(g.getChildAt(1), 1, g.getItemIdAtPosition(1));
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
		// The extras keep the feed's own case, while the grid cells show titles in upper case.
		assertEquals("blid0000010", player.getStringExtra("videoId"));
		assertEquals("Blid video 10", player.getStringExtra("title"));
	}

	// ---- book shop ----

	@Test
	public void bookShopShowsEachSectionInItsGrid() {
		Activity a = openFromHud(R.id.menuBtn3, BookShopActivity.class);
		ViewPager pager = loadedPager(a);
		TextView noResults = (TextView) a.findViewById(R.id.newsNoResultsText);
		// section 0: the local downloads, "wallpaper" titles localized
		assertEquals(View.INVISIBLE, noResults.getVisibility());
		assertEquals(3, grid(pager, 1).getNumColumns());
		assertEquals(Arrays.asList("WALLPAPER", "WALLPAPER", "PURPLE DREAM"), titles(grid(pager, 1)));
		// sections 1-4 split the news feed by article type; 3 and 4 are 2 x 2
		int[] buttons = { R.id.navButton2, R.id.navButton3, R.id.navButton4, R.id.navButton5 };
		int[] cols = { 3, 3, 2, 2 };
		List<List<String>> expected = Arrays.asList(
				Arrays.asList("MOVIE NIGHT", "CARTOON FUN", "BIG ADVENTURE"),
				Arrays.asList("SING ALONG", "DANCE PARTY"),
				Arrays.asList("STORY TIME", "FAIRY TALES"),
				Arrays.asList("PAINT PAD", "PUZZLE PALS"));
		// Each nav button switches section, and page 1's grid is read again after the click so its
		// columns and titles come from the new section.
		for (int s = 0; s < buttons.length; s++) {
			click(a, buttons[s]);
			assertEquals(cols[s], grid(pager, 1).getNumColumns());
			assertEquals(expected.get(s), titles(grid(pager, 1)));
			assertEquals(View.INVISIBLE, noResults.getVisibility());
		}
	}

	@Test
	public void bookShopPagesALongSectionAndShowsNoResultsForAnEmptyOne() {
		// The shared DataManager is changed before the shop is built, so section 0 loads the seven
		// entries below.
		DataManager dm = ((BarbieLifeHubApplication) RuntimeEnvironment.getApplication()).dataManager();
		ArrayList<News> local = dm.getDownloads();
		// 7 downloads at 2 x 3: a full page, then 1, whose picture is missing from the assets
		ArrayList<News> seven = new ArrayList<News>();
		// Six copies cycle through the three real downloads, since i % 3 gives 0, 1, 2, 0, 1, 2.
		for (int i = 0; i < 6; i++) {
			seven.add(local.get(i % 3));
		}
		// Gson parses this lenient literal, with unquoted keys and single-quoted strings, straight
		// into a News.
		seven.add(new Gson().fromJson("{title: 'Lost', text: '', imageUrl: 'local/lost-thumb.png',"
				+ " linkUrl: 'local/lost.png', articleType: 'freebies'}", News.class));
		dm.setDownloads(seven);
		Activity a = openFromHud(R.id.menuBtn3, BookShopActivity.class);
		ViewPager pager = loadedPager(a);
		assertEquals(2, pager.getAdapter().getCount());
		// getChildCount counts cell views, 6 on a full 2 x 3 page, and the 7th entry makes the
		// second page.
		assertEquals(6, grid(pager, 1).getChildCount());
		pager.setCurrentItem(1);
		idle();
		GridView page2 = grid(pager, 2);
		assertEquals(Arrays.asList("LOST"), titles(page2));
		// a missing picture copies nothing and asks no viewer
		page2.getChildAt(0).findViewById(R.id.imageButton).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// an empty section has no pages and shows the no-results text; another section hides it
		dm.setDownloads(new ArrayList<News>());
		// A new activity is built because the first one has already loaded the seven entries.
		Activity b = openFromHud(R.id.menuBtn3, BookShopActivity.class);
		pager = loadedPager(b);
		View noResults = b.findViewById(R.id.newsNoResultsText);
		// Zero entries give zero pages rather than one empty page.
		assertEquals(0, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, noResults.getVisibility());
		click(b, R.id.navButton2);
		assertEquals(View.INVISIBLE, noResults.getVisibility());
		click(b, R.id.navButton1);
		assertEquals(View.VISIBLE, noResults.getVisibility());
	}

	@Test
	public void localDownloadBecomesWallpaperShownByAViewer() throws Exception {
		Activity a = openFromHud(R.id.menuBtn3, BookShopActivity.class);
		ViewPager pager = loadedPager(a);
		// the second cell: local/wallpaper-blue.png
		grid(pager, 1).getChildAt(1).findViewById(R.id.imageButton).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		// The tapped asset is copied under the fixed name wallpaper.png in the app's external
		// files dir, and that file's Uri is what the viewer receives.
		File wallpaper = new File(a.getExternalFilesDir(null), "wallpaper.png");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(wallpaper), view.getData());
		assertEquals("image/*", view.getType());
		InputStream in = a.getAssets().open("local/wallpaper-blue.png");
		// The byte-for-byte comparison shows that the file is a copy of the tapped asset and not
		// another download's picture.
		assertArrayEquals(in.readAllBytes(), Files.readAllBytes(wallpaper.toPath()));
		in.close();
	}

	// ---- digital downloads ----

	@Test
	public void remoteDownloadOpensItsUrlAfterTheRightChildLockAnswer() {
		Activity downloads = openRemoteDownload();
		Intent lockIntent = lockIntent(downloads);
		Activity lock = Robolectric.buildActivity(ChildLockActivity.class, lockIntent).setup().get();
		// a wrong answer keeps the lock open
		View root = lock.getWindow().getDecorView();
		// The lock shows its code as number words, and digitsOf turns them back into the digits
		// the keypad expects.
		String words = ((TextView) lock.findViewById(R.id.numbersTextView)).getText().toString();
		String answer = digitsOf(lock, words);
		// The wrong code differs from the answer at its first digit, so it cannot match: 000 when
		// the answer starts with 9, 999 otherwise.
		String wrong = answer.charAt(0) == '9' ? "000" : "999";
		type(root, wrong);
		assertFalse(lock.isFinishing());
		// Clear empties the typed digits, so the right answer is not appended to the wrong one.
		click(root, "Clear");
		type(root, answer);
		assertTrue(lock.isFinishing());
		ShadowActivity lockShadow = shadowOf(lock);
		// Nothing opens until the lock's result is passed back to the downloads activity.
		assertNull(shadowOf(downloads).getNextStartedActivity());
		shadowOf(downloads).receiveResult(lockIntent, lockShadow.getResultCode(), lockShadow.getResultIntent());
		Intent view = shadowOf(downloads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.example.com/movies/1"), view.getData());
		assertTrue(downloads.isFinishing());
	}

	@Test
	public void cancelledChildLockClosesWithoutOpeningTheUrl() {
		Activity downloads = openRemoteDownload();
		Intent lockIntent = lockIntent(downloads);
		Activity lock = Robolectric.buildActivity(ChildLockActivity.class, lockIntent).setup().get();
		// Close is the cancel path, and the lock reports RESULT_CANCELED.
		click(lock.getWindow().getDecorView(), "Close");
		ShadowActivity lockShadow = shadowOf(lock);
		assertEquals(Activity.RESULT_CANCELED, lockShadow.getResultCode());
		shadowOf(downloads).receiveResult(lockIntent, lockShadow.getResultCode(), lockShadow.getResultIntent());
		assertTrue(downloads.isFinishing());
		assertNull(shadowOf(downloads).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Movies section of the shop, first cell's button: DigitalDownloadsActivity with its URL. */
	private Activity openRemoteDownload() {
		Activity a = openFromHud(R.id.menuBtn3, BookShopActivity.class);
		ViewPager pager = loadedPager(a);
		// navButton2 is the movies section, whose first cell holds a remote URL rather than a
		// local asset.
		click(a, R.id.navButton2);
		grid(pager, 1).getChildAt(0).findViewById(R.id.imageButton).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DigitalDownloadsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.example.com/movies/1", intent.getStringExtra("url"));
		// The downloads activity is built from the exact intent the shop started, so it reads the
		// same url extra.
		return Robolectric.buildActivity(DigitalDownloadsActivity.class, intent).setup().get();
	}

	/** The child lock DigitalDownloadsActivity starts first, for its AGE_GATE result. */
	private static Intent lockIntent(Activity downloads) {
		ShadowActivity.IntentForResult started = shadowOf(downloads).getNextStartedActivityForResult();
		assertEquals(ChildLockActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(DigitalDownloadsActivity.AGE_GATE, started.requestCode);
		// The lock intent is also recorded among the plain started activities, and removing it
		// here lets later getNextStartedActivity calls see only what starts after the lock
		// answers.
		shadowOf(downloads).getNextStartedActivity();
		return started.intent;
	}

	/** Clicks a HUD section button on the main menu and builds the activity it starts. */
	private static Activity openFromHud(int buttonId, Class<? extends Activity> expected) {
		Activity menu = Robolectric.buildActivity(MainMenuActivity2.class).setup().get();
		View button = menu.findViewById(R.id.hud).findViewById(buttonId);
		// The section button has to be enabled, as it would be for a user.
		assertTrue(button.isEnabled());
		button.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets the feed thread finish and the main looper fill the pager (bounded wait). */
	private static ViewPager loadedPager(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Up to 200 rounds of idle plus a 50 ms sleep, about 10 seconds, give the feed thread time
		// to post its results to the main looper.
		for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertNotNull("pager never filled", pager.getAdapter());
		// A final idle runs the work posted after the adapter was set, so the page views exist
		// when grid looks for them.
		idle();
		return pager;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void click(View root, String text) {
		List<View> found = new ArrayList<View>();
		// The cast through List<?> passes a List<View> where findViewsWithText takes an
		// ArrayList<View>, which it is at runtime.
		root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any view whose text contains the given text, ignoring case,
		// and the last match is clicked; if nothing matches, get(-1) throws.
		found.get(found.size() - 1).performClick();
	}

	/** Presses each digit's keypad button, then OK. */
	private static void type(View root, String digits) {
		for (char c : digits.toCharArray()) {
			// Keypad buttons are found by tags that hold single-digit strings.
			root.findViewWithTag(String.valueOf(c)).performClick();
		}
		click(root, "OK");
	}

	/** The grid of page num (its tag), among the pager's pages. */
	private static GridView grid(ViewPager pager, int num) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
			// Only pages the pager has already created are children, so a page that is not built
			// yet is reported as missing.
			if (g != null && Integer.valueOf(num).equals(g.getTag())) {
				return g;
			}
		}
		throw new AssertionError("no page " + num);
	}

	private static List<String> titles(ViewGroup grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Every cell is expected to hold a TextView with the title id.
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	/** The digits whose words the child lock shows, e.g. "four, zero, seven" gives "407". */
	private static String digitsOf(Activity lock, String words) {
		int[] ids = { R.string.zero, R.string.one, R.string.two, R.string.three, R.string.four,
				R.string.five, R.string.six, R.string.seven, R.string.eight, R.string.nine };
		StringBuilder b = new StringBuilder();
		// Index d of ids stands for digit d, so each matching word appends its position, and a
		// word that matches no string adds nothing.
		for (String w : words.split(", ")) {
			for (int d = 0; d < ids.length; d++) {
				if (lock.getString(ids[d]).equals(w)) {
					b.append(d);
				}
			}
		}
		return b.toString();
	}
}
