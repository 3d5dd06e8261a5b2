/*
 * One gallery picture, identified by its name. Its asset path is built from that name, and the
 * thumbnail is decoded on first request and then cached.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One picture of the app's own gallery, the asset dreambooks/gallery/<name>.
 */
public class GalleryItem extends AssetsItem {

	private String name;
	private Bitmap thumb;

	public GalleryItem(Context context) {
		super(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURI() {
		return "dreambooks/gallery/" + name;
	}

	public Bitmap getThumb() {
		// If decoding failed, the field stays null, so each later call tries to decode again.
		if (thumb == null) {
			thumb = getBitmapFromAsset(getURI());
		}
		return thumb;
	}
}
