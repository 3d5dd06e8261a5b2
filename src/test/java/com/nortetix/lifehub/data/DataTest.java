/*
 * Checks the app's shared DataManager, from restored settings and asset lists through network
 * feeds and saved dream books to sound playback, under Robolectric. Class setup reuses a feed
 * server that already answers on the feeds' URL; otherwise it launches one as a separate JVM and
 * polls until it answers. Class teardown destroys only a process it launched itself. Each test
 * reaches the manager through the application's dataManager(). Default locale and time zone are
 * changed only inside try/finally, so later tests see the original values.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.media.SoundPool;

import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.sound.SoundManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DataManager as the app reaches it through BarbieLifeHubApplication.dataManager(): save.bin, the
 * asset lists, the three feeds from the feed server on loopback, saved dream books, the age gate,
 * template strings, and the sounds that follow the volume setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DataTest {

	/** The feed server started here when none answers on the feeds' port. */
	private static Process feedServer;

	@BeforeClass
	public static void feedServer() throws Exception {
		// Checking first avoids starting a second server on a port that something already serves.
		if (answers("http://127.0.0.1:8765/news.json")) {
			return;
		}
		// Runs the single-file source with the same java that runs the tests, and sends its
		// combined output to a log under target.
		feedServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/feedserver/FeedServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/feedserver.log")).start();
		// Polls up to 300 times, 100 ms apart, about 30 seconds; if the server never answers,
		// setup still returns and the feed test fails later.
		for (int i = 0; i < 300 && !answers("http://127.0.0.1:8765/news.json"); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stopFeedServer() {
		// The field stays null when a running server was reused, so that server is left alone.
		if (feedServer != null) {
			feedServer.destroy();
		}
	}

	private static boolean answers(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect timeout is set; a 200 status means ready, and any other status or
			// any exception reads as not answering.
			c.setConnectTimeout(500);
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	private static BarbieLifeHubApplication app() {
		return (BarbieLifeHubApplication) RuntimeEnvironment.getApplication();
	}

	private static DataManager dm() {
		return app().dataManager();
	}

	private static void writeSaveBin(Object o) throws Exception {
		// Overwrites any earlier save.bin in the app's files dir, the file the manager is expected
		// to restore from.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(app().getFilesDir(), "save.bin")));
		oos.writeObject(o);
		oos.close();
	}

	// --- save.bin ---

	@Test
	public void restoresSettingsFromSaveBinAndReloadsAssets() throws Exception {
		// ObjectOutputStream accepts only Serializable objects, so this write needs DataManager to
		// be Serializable.
		DataManager saved = new DataManager();
		saved.setUserName("Ann");
		saved.setVolumeOn(false);
		saved.setFirstLaunch(false);
		Date birthday = new Date(0);
		saved.setBirthdayDate(birthday);
		writeSaveBin(saved);

		// Along with the restored fields, the asset-backed lists are filled, so restoring does not
		// leave them empty.
		DataManager dm = dm();
		assertEquals("Ann", dm.getUserName());
		assertFalse(dm.isVolumeOn());
		assertFalse(dm.isFirstLaunch());
		assertEquals(birthday, dm.getBirthdayDate());
		assertEquals(4, dm.getTextStyles().size());
		assertEquals(3, dm.getDownloads().size());
		assertEquals("Dream big", dm.getDreamBookStringResources().get("QUOTE_DREAM_BIG"));
		assertEquals(3, dm.getDreamBookTemplates().size());
	}

	@Test
	public void badSaveBinGivesFreshDataManager() throws Exception {
		// A String deserializes without error but is not a DataManager, so the manager falls back
		// to defaults: volume on, first launch, empty name.
		writeSaveBin("not a data manager");
		DataManager dm = dm();
		assertTrue(dm.isVolumeOn());
		assertTrue(dm.isFirstLaunch());
		assertEquals("", dm.getUserName());
		assertEquals(4, dm.getTextChoices().size());
		// Repeated dataManager() calls return the same object.
		assertTrue(dm == dm());
	}

	// --- asset lists ---

	@Test
	public void assetListsLoad() {
		DataManager dm = dm();
		Context context = app();

		// Code 3 is a style drawn from an image, so its hex colour is empty.
		TextStyle imageStyle = dm.getTextStyleByCode(3);
		assertEquals("", imageStyle.getBackgroundColorHex());
		assertNotNull(imageStyle.getBackgroundColorImageBitmap(context));
		// An unknown code such as 99 falls back to the style with code 1.
		assertEquals(1, dm.getTextStyleByCode(99).getCode());
		assertEquals("QUOTE_BEST_DAY", dm.getTextChoices().get(0).getTextCode());

		for (Template t : dm.getDreamBookTemplates()) {
			// The template name serves as the assertion message, so a failing template can be
			// identified.
			assertNotNull(t.getName(), t.getTitle());
			DreamBook db = t.getDreambook();
			assertEquals(t.getName(), db.getCode());
			assertNotNull(db.getPages().get(0).getLeftCells());
			assertNotNull(t.getCover());
			assertNotNull(t.getPreview());
			assertNotNull(t.getBackground());
		}
		assertEquals("My Pet Book", dm.getDreamBookTemplateByName("PETS").getTitle());
		assertNull(dm.getDreamBookTemplateByName("none"));

		for (String cat : new String[] { "BLID", "Fairies", "Pets" }) {
			ArrayList<Sticker> stickers = dm.getStickersByCat(cat);
			assertFalse(cat, stickers.isEmpty());
			Sticker s = stickers.get(0);
			assertEquals(cat, s.getCategory());
			assertNotNull(s.getBitmap());
			// Lookup by name returns the same object as the category list, not a copy.
			assertTrue(s == dm.getStickersByName(s.getName()));
		}
		assertEquals(3, dm.getStickersCategoryCount());

		// The first 15 animations come in this fixed order, and any after them are not checked.
		List<String> named = Arrays.asList("silo-01", "flowers-02", "ladybug-01", "heart-05", "bow-01", "silo-05", "stars-01",
				"heart-06", "wow-01", "stars-02", "butterfly-01", "stars-03", "sparkle-01", "silo-06", "questionmark-01");
		ArrayList<AnimatedSticker> animations = dm.getAnimations();
		for (int i = 0; i < named.size(); i++) {
			assertEquals(named.get(i), animations.get(i).getName());
		}
		AnimatedSticker a = dm.getAnimationByName("heart-05");
		assertNotNull(a.getBitmap());
		assertTrue(a.getFrames().size() > 1);
		assertNotNull(a.getDisplayImage());

		ArrayList<GalleryItem> gallery = dm.getGallery();
		assertFalse(gallery.isEmpty());
		assertNotNull(gallery.get(0).getThumb());
	}

	// --- feeds ---

	@Test
	public void feedsLoadOverHttp() {
		DataManager dm = dm();
		// The getters are read right after, so these calls are expected to finish their fetches
		// before returning.
		dm.initVideos();
		dm.initNews();
		dm.initWhatsHot();

		ArrayList<Video> fairy = dm.getVideosWithKey("fairytale");
		assertEquals(3, fairy.size());
		for (int i = 0; i < fairy.size(); i++) {
			assertEquals("fairytale", fairy.get(i).getCategories());
			// Within a category, sortIndex never increases from one video to the next.
			assertTrue(i == 0 || fairy.get(i - 1).getSortIndex() >= fairy.get(i).getSortIndex());
		}
		assertEquals(10, dm.getVideosWithKey("blid").size());
		// Keys match case-sensitively: "Blid" finds nothing, while "blid" finds 10.
		assertTrue(dm.getVideosWithKey("Blid").isEmpty());

		assertFalse(dm.getNews().isEmpty());
		assertNotNull(dm.getNews().get(0).getArticleType());
		assertEquals("sectionLink", dm.getWhatsHot().get(0).getWhatsHotType());
		// The what's-hot feed is also written to whatsHot.json in the files dir.
		assertTrue(new File(app().getFilesDir(), "whatsHot.json").exists());
	}

	// --- saved dream books ---

	@Test
	public void dreamBookSavedListedAndDeleted() throws Exception {
		DataManager dm = dm();
		assertTrue(dm.getSavedDreambooks().isEmpty());
		// An unparsable file in the saved-books dir must be skipped when listing, and deleting
		// another book must leave it in place.
		File bad = new File(app().getDir(DataManager.DREAMBOOKS_DIR, Context.MODE_PRIVATE), "bad.json");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("{not json".getBytes());
		out.close();

		DreamBook db = dm.getDreamBookTemplateByName("bff").getDreambook();
		DreamBookPage page = db.getPages().get(0);
		Sticker sticker = dm.getStickersByCat("Pets").get(0);
		sticker.setX(40);
		page.addSticker(sticker);
		page.addAnimation(dm.getAnimationByName("stars-01"));
		page.getLeftCells().get(1).setTextCode("GLAM");
		// a zone where it is now 18:xx, so the name's hour is not the 12-hour clock's 06
		TimeZone zone = TimeZone.getDefault();
		// For example, at 20:xx UTC the offset is (18 - 20 + 24) % 24 = 22, which is over 11, so
		// the zone becomes GMT-2; at 09:xx UTC it is GMT+9; in both cases local time is 18:xx.
		int offset = (18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(offset > 11 ? "GMT-" + (24 - offset) : "GMT+" + offset));
		try {
			dm.saveDreamBook(db);
		} finally {
			TimeZone.setDefault(zone);
		}
		String filename = db.getFilename();
		assertTrue(filename.endsWith(".json"));
		// Characters 6 and 7 of the filename hold the hour on the 24-hour clock.
		assertEquals("18", filename.substring(6, 8));

		ArrayList<DreamBook> saved = dm.getSavedDreambooks();
		assertEquals(1, saved.size());
		DreamBook back = saved.get(0);
		assertEquals("bff", back.getCode());
		assertEquals(filename, back.getFilename());
		DreamBookPage backPage = back.getPages().get(0);
		assertEquals("GLAM", backPage.getLeftCells().get(1).getTextCode());
		Sticker s = backPage.getStickers().get(0);
		assertEquals(sticker.getName(), s.getName());
		assertEquals(40, s.getX());
		assertNotNull(s.getBitmap());
		assertNotNull(backPage.getAnimations().get(0).getBitmap());

		// Saving a book read back from a file keeps its filename, so the count stays at 1 instead
		// of a second file appearing.
		dm.saveDreamBook(back);
		assertEquals(1, dm.getSavedDreambooks().size());

		assertTrue(dm.deleteDreamBook(filename));
		assertTrue(dm.getSavedDreambooks().isEmpty());
		// Deleting a file that is already gone returns false.
		assertFalse(dm.deleteDreamBook(filename));
		assertTrue(bad.exists());
	}

	// --- age gate ---

	@Test
	public void ageGatePassesFromThe13thBirthday() {
		DataManager dm = dm();
		assertNull(dm.getBirthdayDate());
		assertFalse(dm.isAgeGatePass());

		Calendar cal = Calendar.getInstance();
		// A birthday exactly 13 years ago passes, one a day later fails, and moving it a month
		// earlier passes again.
		cal.add(Calendar.YEAR, -13);
		dm.setBirthdayDate(cal.getTime());
		assertTrue(dm.isAgeGatePass());
		cal.add(Calendar.DATE, 1);
		dm.setBirthdayDate(cal.getTime());
		assertFalse(dm.isAgeGatePass());
		cal.add(Calendar.MONTH, -1);
		dm.setBirthdayDate(cal.getTime());
		assertTrue(dm.isAgeGatePass());
	}

	// --- template strings ---

	@Test
	public void templateStringsAndFixedTextCodes() {
		Context context = app();
		Template t = dm().getDreamBookTemplateByName("bff");
		HashMap<String, String> strings = t.getStringResources();
		assertEquals("My BFF Book", strings.get("TITLE"));
		assertEquals("Tap to add a photo", strings.get("PROMPT_PHOTO"));
		assertEquals("Friends forever", t.getStringForTextCode(context, "BFF_NOTE"));
		assertNull(t.getStringForTextCode(context, "NOPE"));

		String[] codes = { "glam", "delish", "fab", "fave", "dreamlife", "puppy", "kitten", "pet", "petstore", "newbff",
				"namebff", "cutestboy", "cutestgirl", "better", "style", "adorbs", "bling", "amaze" };
		int[] ids = { R.string.glam, R.string.delish, R.string.fab, R.string.fave, R.string.dreamlife, R.string.puppy,
				R.string.kitten, R.string.pet, R.string.petstore, R.string.newbff, R.string.namebff, R.string.cutestboy,
				R.string.cutestgirl, R.string.better, R.string.style, R.string.adorbs, R.string.bling, R.string.amaze };
		for (int i = 0; i < codes.length; i++) {
			// Fixed text codes are upper-cased names that resolve to the app's own string
			// resources.
			assertEquals(codes[i], context.getString(ids[i]), t.getStringForTextCode(context, codes[i].toUpperCase()));
		}

		HashMap<String, String> localized = t.getLocalizedStringResources(context);
		// The localized map holds both the fixed codes, such as GLAM, and the template's own keys,
		// such as TITLE.
		assertEquals(context.getString(R.string.glam), localized.get("GLAM"));
		assertEquals("My BFF Book", localized.get("TITLE"));

		// a language whose .lproj folder the template lacks: no strings, and no crash
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Template pets = dm().getDreamBookTemplateByName("pets");
			assertNull(pets.getTitle());
			assertNull(pets.getStringForTextCode(context, "TITLE"));
			assertTrue(pets.getLocalizedStringResources(context).isEmpty());
		} finally {
			Locale.setDefault(locale);
		}
	}

	// --- sounds ---

	@Test
	public void soundsPlayOnlyWhileVolumeIsOn() throws Exception {
		DataManager dm = dm();
		// The shared SoundPool sits in a private static field and is read by reflection, so its
		// shadow can report played resources.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		// A play may not be recorded at first, so the call is retried up to 250 times, 20 ms
		// apart, about 5 seconds.
		for (int i = 0; i < 250 && !shadowOf(pool).wasResourcePlayed(R.raw.sfx_menu_click); i++) {
			SoundManager.playSound(R.raw.sfx_menu_click);
			Thread.sleep(20);
		}
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sfx_menu_click));

		shadowOf(pool).clearPlayed();
		// With volume off the same call records no play, checked right after clearPlayed so that
		// only this call counts.
		dm.setVolumeOn(false);
		SoundManager.playSound(R.raw.sfx_menu_click);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sfx_menu_click));
		// Stops anything still playing once the checks are done.
		SoundManager.stopAllSounds();
	}
}
