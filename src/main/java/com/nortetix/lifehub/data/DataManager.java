/*
 * Central data store for the app. initData loads bundled JSON assets: the local downloads list,
 * text styles, text choices and a string table. The init*Feed-style methods (initVideos, initNews,
 * initWhatsHot) download remote JSON into the app files directory and parse it with Gson. Sticker,
 * animation, gallery and template catalogs are built lazily from asset directory listings.
 * Dreambooks are saved to and restored from JSON files in a private directory. Every loader reads
 * mContext, so initData or setContext must run first; failures are logged and leave the previous
 * value in place.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.nortetix.lifehub.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Java serialization keeps only birthdayDate, userName, volumeOn and firstLaunch, since every
 * other field is transient. After deserializing, call setContext before any loader, because
 * mContext comes back null.
 */
public final class DataManager implements Serializable {

	/**
	 * Name passed to Context.getDir, which resolves it to an app-private directory holding one
	 * JSON file per saved dreambook.
	 */
	public static final String DREAMBOOKS_DIR = "my_dreambooks";
	private static final long serialVersionUID = 1L;

	
    /**
     * Stays null until initVideos succeeds or setVideos is called; getVideos substitutes an empty
     * list meanwhile.
     */
    private transient ArrayList<Video> videos;
	
	private transient ArrayList<News> news;
	private transient ArrayList<News> downloads;
	private transient ArrayList<News> whatsHot;
	
	/**
	 * A null value is replaced with the current date on the first age check, which makes that
	 * check fail.
	 */
	private Date birthdayDate;
	private String userName;
	
	private transient ArrayList<Sticker> stickers;
	private transient ArrayList<GalleryItem> gallery;
	/**
	 * Maps each asset subfolder name to its stickers. It is filled together with stickers and
	 * stickersByName by initStickers, so all three describe the same Sticker objects.
	 */
	private transient HashMap<String, ArrayList<Sticker>> stickersByCat;
	private transient HashMap<String, Sticker> stickersByName;
	private transient ArrayList<Template> dreamBookTemplates;
	/**
	 * Supplies assets, string resources and storage directories to every loader, and is handed to
	 * each Sticker, Template, GalleryItem and AnimatedSticker created here.
	 */
	private transient Context mContext;
	
	private transient ArrayList<AnimatedSticker> animations;
	private transient HashMap<String, AnimatedSticker> animationsByName;
	
	private transient ArrayList<TextChoice> textChoices;
	private transient ArrayList<TextStyle> textStyles;
	
	/**
	 * Map from key to text, parsed from the .strings asset by initStringResources during initData.
	 */
	private transient HashMap<String, String> dreamBookStringResources;
	
	/**
	 * Both flags are serialized, and they default to true on a fresh instance.
	 */
	private boolean volumeOn = true;
	
	private boolean firstLaunch = true; 

	/**
	 * Each asset is read in its own try block, so a missing or unreadable file only skips that one
	 * list. textStyles and textChoices are filled only here, because their lazy init methods do
	 * nothing.
	 */
	public void initData(Context baseContext) {
		mContext = baseContext;
		
		Gson gson = new Gson();
		
		AssetManager am = baseContext.getAssets();
		
		InputStream ims;
		StringBuilder buf ;
		BufferedReader in;
		
		Type listType = null;
		
		try {
			ims = am.open("localNews.json");
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<News>>() {
			}.getType();

			// getDownloads has no null fallback, so it returns null if this asset fails to load.
			downloads = gson.fromJson(buf.toString(), listType);
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}

		
		//init text settings
		try {
			ims = am.open("dreambooks/textStyles.json");
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<TextStyle>>() {
			}.getType();

			textStyles = gson.fromJson(buf.toString(), listType);
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		try {
			ims = am.open("dreambooks/textChoices.json");
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<TextChoice>>() {
			}.getType();

			textChoices = gson.fromJson(buf.toString(), listType);
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		// This must follow the assignment of mContext above, because the string parser opens its
		// asset through mContext.
		initStringResources();
		
		// IMAGES_TMP_FOLDER starts with a slash, so it joins cleanly onto the storage root. The
		// empty .nomedia file is the Android convention that tells the media scanner to skip this
		// folder.
		File dir = new File(Environment.getExternalStorageDirectory() + IMAGES_TMP_FOLDER);
		File nomedia = new File(dir, ".nomedia");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public boolean isVolumeOn() {
		return volumeOn;
	}


	public void setVolumeOn(boolean volumeOn) {
		this.volumeOn = volumeOn;
	}


	/**
	 * The shared list is sorted in place on every call and then returned, so callers see and may
	 * modify the same instance.
	 */
	public ArrayList<Video> getVideos() {
		if(videos == null) {
			videos = new ArrayList<Video>();
		}
		ArrayList<Video> videos = this.videos;
		
		// This gives descending order: sortIndex values 5, 1, 3 end up as 5, 3, 1, and equal
		// indexes compare as 0.
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video object1, Video object2) {
				return object1.getSortIndex() == object2.getSortIndex() ? 0 : object1.getSortIndex() < object2.getSortIndex() ? 1 : -1;
			}
		});
		
		return videos;
	}
	
	/**
	 * This does blocking network I/O through getFilefromNet, so on Android it must run off the
	 * main thread. On an IOException the existing list is kept.
	 */
	public void initVideos() {
		
		Gson gson = new Gson();
		
		try {
			FileInputStream ims;
			StringBuilder buf;
			BufferedReader in;
			Type listType = null;
			
			String videosUrl = mContext.getString(R.string.feed_videos); 
			File f = getFilefromNet(videosUrl, "videos.json");
			
			ims = new FileInputStream(f);
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<Video>>() {
			}.getType();

			videos = gson.fromJson(buf.toString(), listType);
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The HTTP body is copied in 1024-byte chunks into filesDir/fileName, and the file is returned
	 * for the caller to parse. IOExceptions propagate to the init* callers, which catch and log
	 * them.
	 */
	private File getFilefromNet(String stringUrl, String fileName) throws IOException {
		System.err.println("Load file: "+stringUrl+" for "+fileName);
        URL url = new URL(stringUrl);
        URLConnection conexion = url.openConnection();
        conexion.connect();
        // this will be useful so that you can show a typical 0-100% progress bar
        int lenghtOfFile = conexion.getContentLength();

        // downlod the file
        InputStream is = url.openStream();
        File filesDir = mContext.getFilesDir();
        
        if(!filesDir.exists()) {
        	filesDir.mkdir();
        }
        
        File outFile = new File(filesDir, fileName);
        // This truncates any earlier download with the same name, so each feed keeps only its
        // latest copy.
        FileOutputStream fos = new FileOutputStream(outFile);

        byte data[] = new byte[1024];
        long total = 0;
        int count;
        int progress_temp = 0;
        int progress = 0;
        try {
            // read returns -1 at end of stream. Only the count bytes actually read are written, so
            // a short final chunk is not padded with leftover buffer data.
            while ((count = is.read(data)) != -1) {
                total += count;
                // publishing the progress....
                progress_temp = (int)total*100/lenghtOfFile;
                if(progress_temp%10 == 0 && progress != progress_temp){
                    progress = progress_temp;
                }
                fos.write(data, 0, count);
            }
        } finally {
            is.close();
            fos.close();
        }
        return outFile;
    }
	/**
	 * The category string must equal the key exactly, case included. The key must not be null
	 * because equals is called on it. The result is a new list in getVideos order, highest
	 * sortIndex first.
	 */
	public  ArrayList<Video> getVideosWithKey(String key) {
		ArrayList<Video> videos = getVideos();
		ArrayList<Video> sortVideos = new ArrayList<Video>();
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			if(key.equals(video.getCategories())){
				sortVideos.add(video);
			}
		}
		return sortVideos;
	}
	
	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}
	
	public ArrayList<News> getNews() {
		if(news == null){
			news = new ArrayList<News>();
		}
		return news;
	}
	
	/**
	 * This has the same download-then-parse flow as initVideos, using the feed_news URL and
	 * news.json. A failure leaves the previous news list.
	 */
	public void initNews() {
		Gson gson = new Gson();
		
		try {
			FileInputStream ims;
			StringBuilder buf;
			BufferedReader in;
			Type listType = null;
			
			String newsUrl = mContext.getString(R.string.feed_news); 
			File f = getFilefromNet(newsUrl, "news.json");
			
			ims = new FileInputStream(f);
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<News>>() {
			}.getType();

			news = gson.fromJson(buf.toString(), listType);
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	public void setNews(ArrayList<News> news) {
		this.news = news;
	}
	
	public ArrayList<News> getDownloads() {
		return downloads;
	}
	public void setDownloads(ArrayList<News> downloads) {
		this.downloads = downloads;
	}
	
	public ArrayList<News> getWhatsHot() {
		if(whatsHot == null) {
			whatsHot = new ArrayList<News>();
		}
		return whatsHot;
	}
	
	/**
	 * This has the same flow as initNews, but for the whats-hot feed, and it post-processes each
	 * item's text after parsing.
	 */
	public void initWhatsHot() {
		Gson gson = new Gson();
		
		try {
			FileInputStream ims;
			StringBuilder buf;
			BufferedReader in;
			Type listType = null;
			
			String hotUrl = mContext.getString(R.string.feed_whats_hot); 
			File f = getFilefromNet(hotUrl, "whatsHot.json");
			
			ims = new FileInputStream(f);
			buf = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

			listType = new TypeToken<ArrayList<News>>() {
			}.getType();

			whatsHot = gson.fromJson(buf.toString(), listType);
			
			for (News n : getWhatsHot()) {
				// Collapses a doubled replacement character into one. An item without text keeps
				// none.
				if (n.getText() != null)
					n.setText(n.getText().replace("\ufffd\ufffd", "\ufffd"));
			}
			
			
		} catch (IOException e) {
			Log.e("DataManager", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	public void setWhatsHot(ArrayList<News> whatsHot) {
		this.whatsHot = whatsHot;
	}
	
	/**
	 * This path is relative to external storage and is used by initData to create the temporary
	 * pictures folder.
	 */
	public static final String IMAGES_TMP_FOLDER = "/Data/BLH/Pictures/";

	/**
	 * The first call builds the list from asset folder names. A later setDreamBookTemplates
	 * replaces it, and passing null forces a rebuild on the next call.
	 */
	public ArrayList<Template> getDreamBookTemplates() {
		Log.d("Dreambook", "getDreamBookTemplates "+dreamBookTemplates);
		if(dreamBookTemplates == null) {
			initTemplates();
		}
		return dreamBookTemplates;
	}

	/**
	 * Names are compared ignoring case, so "Birthday" matches a folder named birthday. The result
	 * is null if no template folder matches.
	 */
	public Template getDreamBookTemplateByName(String templateCode) {
		if(dreamBookTemplates == null) {
			initTemplates();
		}
		for (Template template : dreamBookTemplates) {
			if(template.getName().equalsIgnoreCase(templateCode)){
				return template;
			}
		}
		return null;
	}
	
	public void setDreamBookTemplates(ArrayList<Template> dreamBookTemplates) {
		this.dreamBookTemplates = dreamBookTemplates;
	}

	/**
	 * Each entry under dreambooks/templates becomes one Template named after it. If listing fails,
	 * the list stays empty rather than null, so it is not retried.
	 */
	private void initTemplates() {
		Log.d("Dreambook", "initTemplates");
		dreamBookTemplates = new ArrayList<Template>();
		try {
			String[] names = mContext.getAssets().list("dreambooks/templates");

			if (names != null)
				for (String name : names) {
					Template t = new Template(mContext);
					t.setName(name);
					dreamBookTemplates.add(t);
					Log.d("Dreambook", "Template name: " + name);
				}
		} catch (IOException e) {
			Log.e("Dreambook", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public void setContext(Context baseContext) {
		mContext = baseContext;
	}

	/**
	 * Every file in the private dreambook directory is parsed as one DreamBook. An exception is
	 * caught per file, so one corrupt file does not stop the others from loading.
	 */
	public ArrayList<DreamBook> getSavedDreambooks() {
		
		File filesDir = mContext.getDir(DREAMBOOKS_DIR, Context.MODE_PRIVATE);
		Log.d("Dreambook", "My Dreambooks path:"+filesDir.getAbsolutePath());
		// Only fields marked with @Expose are read. This matches the Gson setup in saveDreamBook,
		// so the same fields round-trip.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		
		String[] files = filesDir.list();
		ArrayList<DreamBook> retArray = new ArrayList<DreamBook>();

		for (String filename : files) {
			Log.d("Dreambook files", "Restore saved dreambook file: " + filename);
			InputStream ims;
			try {
				ims = new FileInputStream(new File(filesDir, filename));
				
				Log.d("Dreambook", "Restore saved dreambook filesize: "+ ims.available());
				
				StringBuilder buf = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						ims));
				String str;

				while ((str = in.readLine()) != null) {
					buf.append(str);
				}
				in.close();
				Log.d("Dreambook", "Restore saved dreambook JSON: " + buf.toString());
				
				DreamBook dreambook = gson.fromJson(buf.toString(),
						DreamBook.class);
				// The stored filename is set from the file itself, so a later saveDreamBook
				// overwrites this file instead of creating a new one.
				dreambook.setFilename(filename);
				Log.d("Dreambook", "Restore saved dreambook: " + dreambook.getCode());
				
				// Stickers and animations come out of JSON without a Context, so each one is given
				// mContext here before use.
				ArrayList<DreamBookPage> pages = dreambook.getPages();
				if(pages != null) {
					for (DreamBookPage p : pages) {
						ArrayList<Sticker> pageStickers = p.getStickers();
						if(pageStickers!=null){
							for (Sticker s : pageStickers) {
								s.setContext(mContext);
							}
						}
						ArrayList<AnimatedSticker> animation = p.getAnimations();
						if(animation != null){
							for (AnimatedSticker animatedSticker : animation) {
								animatedSticker.setContext(mContext);
							}
						}
					}
				}
				
				if(dreambook != null) {
					retArray.add(dreambook);}

			} catch (Exception e) {
				Log.e("Dreambook", "" + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		
		return retArray;
	}

	/**
	 * This builds a fresh Template for any code without checking the asset list, unlike
	 * getDreamBookTemplateByName.
	 */
	public Template getTemplateByCode(String templateCode) {
		Template t = new Template(mContext);
		t.setName(templateCode);
		Log.d("Dreambook", "Template name: " + templateCode);
		return t;
	}

	/**
	 * A dreambook without a filename gets a timestamp name and keeps it, so later saves overwrite
	 * the same file. Write errors are logged, not thrown.
	 */
	public void saveDreamBook(DreamBook db) {

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		
		if(db.getFilename() == null || "".equalsIgnoreCase(db.getFilename())) {
		
			Date now = new Date();
			// This produces twelve digits of month, day, year, hour, minute and second. HH is the
			// 24-hour clock, so the same name recurs only within one second.
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmmss");
			db.setFilename(sdf.format(now) + ".json");
		}
		
		Log.d("Dreambook files", "Save dreambook to file: " + db.getFilename());
		
		// This resolves to the same directory that getSavedDreambooks and deleteDreamBook use.
		File filesDir = mContext.getDir(DREAMBOOKS_DIR, Context.MODE_PRIVATE);
		File file = new File(filesDir, db.getFilename());
		String json = gson.toJson(db);
		
		Log.d("Dreambook", "Save dreambook to JSON: " + json);

		FileOutputStream writer;
		try {
			writer = new FileOutputStream(file);
			try {
				if (!file.exists())
					file.createNewFile();
				writer.write(json.getBytes());
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Log.e("Dreambook", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The name is resolved inside the dreambook directory. The result is File.delete's, which is
	 * false when the file is absent or could not be removed.
	 */
	public boolean deleteDreamBook(String fileNamePath) {
		File filesDir = mContext.getDir(DREAMBOOKS_DIR, Context.MODE_PRIVATE);
		File fileToDel = new File(filesDir, fileNamePath);
		return fileToDel.delete();
	}

	public ArrayList<Sticker> getStickers() {
		if (stickers == null) {
			initStickers();
		}
		return stickers;
	}

	/**
	 * The key is a sticker folder name. An unknown category returns null.
	 */
	public ArrayList<Sticker> getStickersByCat(String currentCategory) {
		if (stickersByCat == null) {
			initStickers();
		}
		return stickersByCat.get(currentCategory);
	}

	public Sticker getStickersByName(String stickerName) {
		if (stickersByName == null) {
			initStickers();
		}
		return stickersByName.get(stickerName);
	}

	/**
	 * This does no lazy loading, so one of the sticker getters must run first, or stickersByCat is
	 * still null.
	 */
	public int getStickersCategoryCount() {
		return stickersByCat.size();
	}

	public void setStickers(ArrayList<Sticker> stickers) {
		this.stickers = stickers;
	}

	public ArrayList<GalleryItem> getGallery() {
		if (gallery == null) {
			initGallery();
		}
		return gallery;
	}

	public void setGallery(ArrayList<GalleryItem> gallery) {
		this.gallery = gallery;
	}

	/**
	 * The first-level asset folders are categories, and their files are the stickers. Each Sticker
	 * is added to the flat list, the name map and its category list. Duplicate names across
	 * categories leave the last one in stickersByName.
	 */
	private void initStickers() {
		Log.d("Dreambook", "initStickers");
		stickers = new ArrayList<Sticker>();
		stickersByCat = new HashMap<String, ArrayList<Sticker>>();
		stickersByName = new HashMap<String, Sticker>();

		try {
			String[] categories = mContext.getAssets().list(
					"dreambooks/stickers");

			if (categories != null)
				for (String cat : categories) {
					ArrayList<Sticker> subCat = new ArrayList<Sticker>();
					String[] names = mContext.getAssets().list(
							"dreambooks/stickers/" + cat);

					// A null listing returns from the whole scan, keeping only the categories
					// already added.
					if (names == null)
						return;
					for (String name : names) {
						Sticker t = new Sticker(mContext);
						// This strips every ".png" from the name, so "star.png" becomes "star".
						t.setName(name.replace(".png", ""));
						t.setCategory(cat);
						stickers.add(t);
						stickersByName.put(t.getName(), t);
						subCat.add(t);
					}
					stickersByCat.put(cat, subCat);
				}
		} catch (Exception e) {
			Log.e("Dreambook", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry directly under dreambooks/animations becomes one AnimatedSticker, keyed by that
	 * entry name in animationsByName.
	 */
	private void initAnimations() {
		Log.d("Dreambook", "initStickers");
		animations = new ArrayList<AnimatedSticker>();
		animationsByName = new HashMap<String, AnimatedSticker>();

		try {
			String[] categories = mContext.getAssets().list("dreambooks/animations");

			if (categories != null)
				for (String cat : categories) {
					AnimatedSticker t = new AnimatedSticker(mContext);
					t.setName(cat);
					animations.add(t);
					animationsByName.put(cat, t);
				}
		} catch (Exception e) {
			Log.e("Dreambook", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each entry under dreambooks/gallery becomes one GalleryItem. If listing fails, the list
	 * stays empty and is not retried.
	 */
	private void initGallery() {
		Log.d("Dreambook", "initGallery");
		gallery = new ArrayList<GalleryItem>();
		ArrayList<Sticker> subCat = new ArrayList<Sticker>();
		try {
			String[] names = mContext.getAssets().list("dreambooks/gallery");

			if (names != null)
				for (String name : names) {
					GalleryItem t = new GalleryItem(mContext);
					t.setName(name);
					gallery.add(t);
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initTextStyles() {
		
	}
	
	private void initTextChoices() {
		
	}

	//menu items in dreambook 
	public ArrayList<AnimatedSticker> getAnimations() {
		// The cached list is copied, and the copy is returned. Animations with the listed names
		// are then written into fixed slots 0 to 14 of that copy, while the cached list keeps its
		// asset order.
		if(animations == null) {
			initAnimations();
		}
		
        ArrayList<AnimatedSticker> sortedAnimations = new ArrayList<AnimatedSticker>();
        sortedAnimations.addAll(animations);
        for (AnimatedSticker sticker : animations) {
        	
        	
        	
            Log.d("myLogs", "name " +sticker.getName()); 
            if (sticker.getName().equals("silo-01")) {
                sortedAnimations.set(0, sticker) ;
            }
            if (sticker.getName().equals("flowers-02")) {
            	sortedAnimations.set(1, sticker) ;
            }
            if (sticker.getName().equals("ladybug-01")) {
            	sortedAnimations.set(2, sticker) ;
            }
            if (sticker.getName().equals("heart-05")) {
                sortedAnimations.set(3, sticker) ;
            }
            if (sticker.getName().equals("bow-01")) {
            	sortedAnimations.set(4, sticker) ;
            }
            if (sticker.getName().equals("silo-05")) {
            	sortedAnimations.set(5, sticker) ;
            }
            if (sticker.getName().equals("stars-01")) {
                sortedAnimations.set(6, sticker) ;
            }
            if (sticker.getName().equals("heart-06")) {
            	sortedAnimations.set(7, sticker) ;
            }
            if (sticker.getName().equals("wow-01")) {
            	sortedAnimations.set(8, sticker) ;
            }
            if (sticker.getName().equals("stars-02")) {
            	sortedAnimations.set(9, sticker) ;
            }
            		
            if (sticker.getName().equals("butterfly-01")) {
            	sortedAnimations.set(10, sticker) ;
            }
            if (sticker.getName().equals("stars-03")) {
            	sortedAnimations.set(11, sticker) ;
            }
            if (sticker.getName().equals("sparkle-01")) {
            	sortedAnimations.set(12, sticker) ;
            }
            if (sticker.getName().equals("silo-06")) {
            	sortedAnimations.set(13, sticker) ;
            }
            if (sticker.getName().equals("questionmark-01")) {
            	sortedAnimations.set(14, sticker) ;
            }
		}
		
		return sortedAnimations;
	}

	public void setAnimations(ArrayList<AnimatedSticker> animations) {
		this.animations = animations;
	}

	/**
	 * The map is lazily built by the same initAnimations that fills the animations list.
	 */
	public HashMap<String, AnimatedSticker> getAnimationsByName() {
		if (animationsByName == null) {
			initAnimations();
		}
		return animationsByName;
	}

	public void setAnimationsByName(
			HashMap<String, AnimatedSticker> animationsByName) {
		this.animationsByName = animationsByName;
	}
	
	/**
	 * The result is null if no animation folder has this exact name.
	 */
	public AnimatedSticker getAnimationByName(String name) {
		if (animationsByName == null) {
			initAnimations();
		}
		return animationsByName.get(name);
	}

	public ArrayList<TextChoice> getTextChoices() {
		if(textChoices == null) {
			initTextChoices();
		}
		return textChoices;
	}

	public void setTextChoices(ArrayList<TextChoice> textChoices) {
		this.textChoices = textChoices;
	}

	public ArrayList<TextStyle> getTextStyles() {
		if(textStyles == null) {
			initTextStyles();
		}
		return textStyles;
	}

	/**
	 * The code must match exactly. If it matches nothing, the first style is returned, so
	 * textStyles must be loaded and non-empty.
	 */
	public TextStyle getTextStyleByCode(int code) {
		if(textStyles == null) {
			initTextStyles();
		}
		for (TextStyle style : textStyles) {
			if(style.getCode() == code) {
				return style;
			}
		}
		return textStyles.get(0);
	}
	
	public void setTextStyles(ArrayList<TextStyle> textStyles) {
		this.textStyles = textStyles;
	}
	
	public HashMap<String, String> getDreamBookStringResources() {
		if(dreamBookStringResources == null) {
			dreamBookStringResources = new HashMap<String, String>();
		}
		return dreamBookStringResources;
	}


	public void setDreamBookStringResources(
			HashMap<String, String> dreamBookStringResources) {
		this.dreamBookStringResources = dreamBookStringResources;
	}
	
	/**
	 * A parse failure is only logged, with no stack trace, and leaves the map null.
	 * getDreamBookStringResources then hands out an empty map.
	 */
	private void initStringResources() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		try {
			
			// This reads the asset as a .strings file of "key" = "value"; lines. The lines are
			// joined without newlines before conversion.
			InputStream ims = mContext.getAssets().open("dreambooks/DreambookText.strings");
			
			StringBuilder buf = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(ims));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();
			
			// turn the "key" = "value"; lines into a JSON object
			String json = "{" + buf.toString().replaceAll("\"\\s*=\\s*\"", "\":\"").replaceAll("\"\\s*;", "\",");
			// Joined lines have no separators, so `"a" = "x";"b" = "y";` becomes `{"a":"x","b":"y",`,
			// and the last comma becomes `}`. Only an '=' or ';' next to the quotes is rewritten, so
			// values keep theirs. With no comma, lastIndexOf gives -1 and replace throws, which the
			// catch below absorbs, leaving the map null.
			int ind = json.lastIndexOf(",");
			
			json = new StringBuilder(json).replace(ind, ind+1, "}").toString();
			
			Type typeOfHashMap = new TypeToken<HashMap<String, String>>() { }.getType();
			
			dreamBookStringResources = gson.fromJson(json, typeOfHashMap);
			
			
		} catch (Exception e) {
			Log.e("Dreambook", e.getLocalizedMessage());
		}
	}


	public boolean isFirstLaunch() {
		return firstLaunch;
	}


	public void setFirstLaunch(boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}
    
    /**
     * This is the minimum age in whole years, compared inclusively. An age of exactly 13 passes.
     */
    private static final int AGE_GATE_LIMIT = 13;
    
    /**
     * The age is computed as the year difference, minus one if this year's birthday is still
     * ahead. For example, born on day 15 of a month and checked on day 14 of that month, 13 years
     * later: the difference is 13, it drops to 12, and the check fails.
     */
    public boolean isAgeGatePass(){
    	if(birthdayDate == null){
    		birthdayDate = new Date();
    	}
    	
    	Calendar birthCal = getCalendar(birthdayDate);
    	Calendar nowCal = getCalendar(new Date());
    	
    	int diff = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
		if (birthCal.get(Calendar.MONTH) > nowCal.get(Calendar.MONTH) || 
		    (birthCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) && birthCal.get(Calendar.DATE) > nowCal.get(Calendar.DATE))) {
		    diff--;
		}
		return diff < AGE_GATE_LIMIT ? false : true;
    }
    
    /**
     * The US locale fixes the calendar system used for the YEAR, MONTH and DATE fields. The time
     * zone is still the device default.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

	/**
	 * This never returns null. An unset name comes back as an empty string.
	 */
	public String getUserName() {
		return userName == null ? "" : userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getBirthdayDate() {
		return birthdayDate;
	}


	public void setBirthdayDate(Date birthdayDate) {
		this.birthdayDate = birthdayDate;
	}
}
