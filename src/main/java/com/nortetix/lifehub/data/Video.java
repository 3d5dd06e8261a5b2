/*
 * Holds the details of one video entry: title, thumbnail and description, a video id and URL, a
 * tracking key, categories, posting and adding dates, and a sort position. Plain getters and
 * setters expose each field, and the class is Serializable so an entry can be written out as a
 * whole.
 */
package com.nortetix.lifehub.data;

import java.io.Serializable;

public class Video implements Serializable {
	
	/**
	 * Fixed so serialized entries stay readable while the fields stay compatible; changing it
	 * makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String thumbnailUrl;
	private String description;
	private String youTubeId;
	private String youTubeUrl;
	private String trackingKey;
	private String categories;
	/**
	 * Dates and categories are kept as raw strings; nothing here parses them.
	 */
	private String postedDate;
	private int sortIndex;
	private String dateAdded;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getYouTubeId() {
		return youTubeId;
	}
	public void setYouTubeId(String youTubeId) {
		this.youTubeId = youTubeId;
	}
	public String getYouTubeUrl() {
		return youTubeUrl;
	}
	public void setYouTubeUrl(String youTubeUrl) {
		this.youTubeUrl = youTubeUrl;
	}
	public String getTrackingKey() {
		return trackingKey;
	}
	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}
	public String getCategories() {
		return categories;
	}
	public void setCategories(String categories) {
		this.categories = categories;
	}
	public String getPostedDate() {
		return postedDate;
	}
	public void setPostedDate(String postedDate) {
		this.postedDate = postedDate;
	}
	public int getSortIndex() {
		return sortIndex;
	}
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	public String getDateAdded() {
		return dateAdded;
	}
	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}
	
}
