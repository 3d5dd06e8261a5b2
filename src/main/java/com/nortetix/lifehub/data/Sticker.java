/*
 * A sticker's saved state: category, name, position, size, scale and rotation are marked with
 * @Expose for serialization. The decoded bitmap is not exposed, so it is rebuilt from the asset
 * path on the first getBitmap call after loading.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

/**
 * A still sticker, dreambooks/stickers/<category>/<name>.png, with its place on a page.
 */
public class Sticker extends AssetsItem {
	@Expose
	private String category;
	@Expose
	private String name;

	@Expose
	private int x = 0;
	@Expose
	private int y = 0;

	@Expose
	private int height;
	@Expose
	private int width;

	/**
	 * Scale 1 means natural size, and rotation starts at 0; both are set in the constructor.
	 */
	@Expose
	private float scale;
	@Expose
	private float rotation;

	private Bitmap bitmap;

	/**
	 * A new sticker starts at (0, 0), unscaled and unrotated, with width and height 0 until they
	 * are set.
	 */
	public Sticker(Context context) {
		super(context);
		scale = 1.0f;
		rotation = 0.0f;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBitmap() {
		// The path uses category and name as they are on the first successful decode. For example,
		// category a and name b gives dreambooks/stickers/a/b.png. Changing either field later
		// does not reload the bitmap. A failed decode stays null and is retried next time.
		if (bitmap == null) {
			bitmap = getBitmapFromAsset("dreambooks/stickers/" + category + "/" + name + ".png");
		}
		return bitmap;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float getStickerRotation() {
		return rotation;
	}

	public void setStickerRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getStickerScale() {
		return scale;
	}

	public void setStickerScale(float scale) {
		this.scale = scale;
	}
}
