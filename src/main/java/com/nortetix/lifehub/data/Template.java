/*
 * Loads one dream book template from assets under dreambooks/templates/<name>/: its preview, cover
 * and background images, its JSON book and its localized strings. The name must be set before any
 * load, since every asset path is built from it. The string table is read once from the folder
 * matching the device language, turned from key-value strings format into JSON and cached;
 * initDreamBook hands that same map to each book it parses. Images are cached after the first
 * successful load, while the book is parsed anew on each request. The context and
 * getBitmapFromAsset come from the parent class.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nortetix.lifehub.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class Template extends AssetsItem {

	@Expose
	private String name;
	
	@Expose
	private String coverPath;
	
	@Expose
	private String backgroundPath;
	
	@Expose
	private String previewPath;
	
	/**
	 * Cached after first load; a null result is retried on the next call.
	 */
	private Bitmap cover;
	private Bitmap background;
	private Bitmap preview;
	/**
	 * Cached key-to-text map, null until first read, then filled by initStringResources or the
	 * setter.
	 */
	private HashMap<String,String> stringResources;
	
	public Template(Context context) {
		super(context);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns null when the string table has no "TITLE" key.
	 */
	public String getTitle() {
		return getStringResources().get("TITLE");
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Parses the JSON again on every call, so each call returns a separate DreamBook; null when
	 * the file cannot be read or parsed.
	 */
	public DreamBook getDreambook() {
		return initDreamBook();
	}

	public String getCoverPath() {
		return this.coverPath;
	}
	
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	
	public String getBackgroundPath() {
		return this.backgroundPath;
	}
	
	public void setBackgroundPath(String backgroundPath) {
		this.backgroundPath = backgroundPath;
	}
	
	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}
	
	public Bitmap getPreview() {
		if (this.preview == null) {
			this.preview = getBitmapFromAsset("dreambooks/templates/" + this.name + "/preview.png");
		}
		return this.preview;
	}
	
	public Bitmap getCover() {
		if (this.cover == null) {
			this.cover = getBitmapFromAsset("dreambooks/templates/" + this.name + "/cover.png");
		}
		return this.cover;
	}
	
	public Bitmap getBackground() {
		if (this.background == null) {
			this.background = getBitmapFromAsset("dreambooks/templates/" + this.name + "/background.png");
		}
		return this.background;
	}
	
	private DreamBook initDreamBook() {
		DreamBook dreambook = null;
		// Only fields marked with Expose are read, so fields such as a cell's particle view are
		// left alone.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		try {
			
			InputStream ims = mContext.getAssets().open("dreambooks/templates/" + name + "/dreambook.json");
			StringBuilder buf = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(ims));
			String str;
			
			// Line breaks are dropped as lines are joined; JSON needs none between tokens.
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			
			in.close();
			
			Log.d("Dreambook", "Init Dreambook from JSON: " + buf.toString());
			
			dreambook = gson.fromJson(buf.toString(), DreamBook.class);
			// An empty file makes fromJson return null, so this line throws and the catch returns
			// null.
			Log.d("Dreambook", "Init Strings dreambook: " + dreambook.getCode());
			// The book gets this template's map object itself, so changes made through either are
			// seen by both.
			dreambook.setStringResources(this.getStringResources());
			ArrayList<DreamBookPage> pages = dreambook.getPages();
			if (pages != null) {
				// Gives each sticker on every page this template's context, which the JSON cannot
				// carry.
				for (DreamBookPage p : pages) {
					ArrayList<Sticker> stickers = p.getStickers();
					if (stickers != null) {
						for (Sticker s : stickers) {
							s.setContext(mContext);
						}						
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("Dreambook", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return dreambook;
	}
	
	/**
	 * Empty if Localizable.strings cannot be read or parsed.
	 */
	public HashMap<String,String> getStringResources() {
		if (this.stringResources == null) {
			initStringResources();
		}
		
		return this.stringResources;
	}
	
	/**
	 * textCode must not be null. The fixed codes, matched ignoring case, come from the app's own
	 * string resources, so "glam" gives R.string.glam; any other code is looked up by exact key in
	 * the template's table and gives null when absent.
	 */
	public String getStringForTextCode(Context context, String textCode) {
		String str = null;
		
		if (textCode.equalsIgnoreCase("GLAM")) {
			str = context.getString(R.string.glam);
		} else if (textCode.equalsIgnoreCase("DELISH")) {
			str = context.getString(R.string.delish);
		} else if (textCode.equalsIgnoreCase("FAB")) {
			str = context.getString(R.string.fab);
		} else if (textCode.equalsIgnoreCase("FAVE")) {
			str = context.getString(R.string.fave);
		} else if (textCode.equalsIgnoreCase("DREAMLIFE")) {
			str = context.getString(R.string.dreamlife);
		} else if (textCode.equalsIgnoreCase("PUPPY")) {
			str = context.getString(R.string.puppy);
		} else if (textCode.equalsIgnoreCase("KITTEN")) {
			str = context.getString(R.string.kitten);
		} else if (textCode.equalsIgnoreCase("PET")) {
			str = context.getString(R.string.pet);
		} else if (textCode.equalsIgnoreCase("PETSTORE")) {
			str = context.getString(R.string.petstore);
		} else if (textCode.equalsIgnoreCase("NEWBFF")) {
			str = context.getString(R.string.newbff);
		} else if (textCode.equalsIgnoreCase("NAMEBFF")) {
			str = context.getString(R.string.namebff);
		} else if (textCode.equalsIgnoreCase("CUTESTBOY")) {
			str = context.getString(R.string.cutestboy);
		} else if (textCode.equalsIgnoreCase("CUTESTGIRL")) {
			str = context.getString(R.string.cutestgirl);
		} else if (textCode.equalsIgnoreCase("BETTER")) {
			str = context.getString(R.string.better);
		} else if (textCode.equalsIgnoreCase("STYLE")) {
			str = context.getString(R.string.style);
		} else if (textCode.equalsIgnoreCase("ADORBS")) {
			str = context.getString(R.string.adorbs);
		} else if (textCode.equalsIgnoreCase("BLING")) {
			str = context.getString(R.string.bling);
		} else if (textCode.equalsIgnoreCase("AMAZE")) {
			str = context.getString(R.string.amaze);
		} else {
			str = getStringResources().get(textCode);
		}
		
		return str;

	}
	
	/**
	 * Builds a new map with the same keys as the template's table, each value passed through
	 * getStringForTextCode, so a key such as "FAB" takes the app's resource text instead of the
	 * template's.
	 */
	public HashMap<String, String> getLocalizedStringResources(Context context) {
		if (stringResources == null) {
			initStringResources();
		}
		
		HashMap<String, String> localized = new HashMap<String, String>();
		Set<String> keys = stringResources.keySet();
		Iterator<String> keyIter = keys.iterator();
		while(keyIter.hasNext()){
			String currentKey = keyIter.next();
			String currentObject = getStringForTextCode(context, currentKey);
			localized.put(currentKey, currentObject);
		}
		
		return localized;
	}
	
	public void setStringResources(HashMap<String,String> stringResources) {
		this.stringResources = stringResources;
	}

	/**
	 * Maps the default locale's three-letter language code to a folder name; a German locale
	 * yields "deu" and so "de.lproj", and any language not listed falls back to "en.lproj".
	 */
	public String getLanguageFolder() {
		String localeFolder = "en.lproj";
		String localeString = Locale.getDefault().getISO3Language();
		if (localeString.equalsIgnoreCase("spa")) {
			localeFolder = "es.lproj";
		} else if (localeString.equalsIgnoreCase("gem") || localeString.equalsIgnoreCase("deu")) {
			localeFolder = "de.lproj";
		} else if (localeString.equalsIgnoreCase("fre") || localeString.equalsIgnoreCase("fra")) {
			localeFolder = "fr.lproj";
		} else if (localeString.equalsIgnoreCase("ita")) {
			localeFolder = "it.lproj";
		}  else if (localeString.equalsIgnoreCase("por")) {
			localeFolder = "pt.lproj";
		}
		return localeFolder;
	}
	
	/**
	 * A read or parse failure, such as a missing file, sets an empty map, so later getters do not
	 * see null.
	 */
	private void initStringResources() {
		Gson gson = new Gson();
		try {
			String localeFolder = getLanguageFolder();
			InputStream ims = mContext.getAssets().open("dreambooks/templates/" + name + "/" + localeFolder + "/Localizable.strings");
			StringBuilder buf = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(ims));
			String str;
			
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			
			in.close();
			
			Log.d("Dreambook", "String resource: " + buf.toString());
			// Turns a line like "TITLE" = "Hi"; into {"TITLE":"Hi", and then the last comma
			// becomes "}". Only an '=' or ';' next to the quotes is replaced, so values keep theirs.
			String json = "{" + buf.toString().replaceAll("\"\\s*=\\s*\"", "\":\"").replaceAll("\"\\s*;", "\",");
			//Replace the last comma with a closing curly brace "}"
			int ind = json.lastIndexOf(",");
			// With no comma, ind is -1 and replace throws, so the catch leaves an empty map; an
			// empty file ends this way.
			json = new StringBuilder(json).replace(ind, ind+1, "}").toString();
			
			Log.d("Dreambook", "String resource json: " + json);
			Type typeOfHashMap = new TypeToken<HashMap<String,String>>() { }.getType();
			// Gson rejects duplicate keys, which also ends in the catch with an empty map.
			this.stringResources = gson.fromJson(json, typeOfHashMap);

		} catch (Exception e) {
			this.stringResources = new HashMap<String,String>();
			Log.e("Dreambook", e.getLocalizedMessage());
		}
	}
}
