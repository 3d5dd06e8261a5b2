/*
 * Plain data for one feed item. Only text has a setter, so every other field keeps whatever value
 * it was read with.
 */
package com.nortetix.lifehub.data;

import java.io.Serializable;

/**
 * One item of the news, downloads or what's hot feeds, as Gson reads it.
 */
public class News implements Serializable {

	/**
	 * Serializable, so every field must stay a serializable type.
	 */
	private String title;
	private String text;
	private String imageUrl;
	private String linkUrl;
	/**
	 * Both type fields are kept as raw strings; nothing here checks their values.
	 */
	private String articleType;
	private String calloutText;
	private String whatsHotType;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getArticleType() {
		return articleType;
	}

	public String getCalloutText() {
		return calloutText;
	}

	public String getWhatsHotType() {
		return whatsHotType;
	}
}
