/*
 * Holds one dream book as parsed from a template's JSON: its code, cover text color, text choices,
 * pages, selection flag, file name and string table. Gson fills the fields marked with Expose.
 * Text choices and strings are created empty on first read, so their getters never return null,
 * while the page list stays null when the JSON has none.
 */
package com.nortetix.lifehub.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class DreamBook {
	@Expose
	private String code;
	@Expose
	private String coverTextColorHex;
	@Expose
	private ArrayList<TextChoice> textChoices;
	@Expose
	private ArrayList<DreamBookPage> pages;
	/**
	 * Starts false, and Gson keeps this default when the JSON lacks the key, since the class has a
	 * no-argument constructor.
	 */
	@Expose
	private boolean selected = false;
	@Expose
	private String filename;
	@Expose
	private HashMap<String, String> stringResources;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCoverTextColorHex() {
		return coverTextColorHex;
	}
	public void setCoverTextColorHex(String coverTextColorHex) {
		this.coverTextColorHex = coverTextColorHex;
	}
	public ArrayList<TextChoice> getTextChoices() {
		if (textChoices == null) {
			textChoices = new ArrayList<TextChoice>();
		}
		return textChoices;
	}
	public void setTextChoices(ArrayList<TextChoice> textChoices) {
		this.textChoices = textChoices;
	}
	/**
	 * May return null, unlike the text choice and string getters.
	 */
	public ArrayList<DreamBookPage> getPages() {
		return pages;
	}
	public void setPages(ArrayList<DreamBookPage> pages) {
		this.pages = pages;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public HashMap<String, String> getStringResources() {
		if (stringResources == null) {
			stringResources = new HashMap<String,String>();
		}
		return stringResources;
	}
	public void setStringResources(HashMap<String, String> stringResources) {
		this.stringResources = stringResources;
	}
}
