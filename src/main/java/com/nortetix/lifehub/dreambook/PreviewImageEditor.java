package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * PreviewImageView whose edits are changed by the image editor's filter and particle buttons.
 * A colour matrix, a tint and the original image replace one another and clear the overlay; an
 * overlay keeps the colour filter.
 */
public class PreviewImageEditor extends PreviewImageView {

	public PreviewImageEditor(Context context) {
		super(context);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		invalidate();
	}

	public void setOriginalImage() {
		params.colorMatrix = -1;
		params.color = 0;
		params.overlay = 0;
		setColorFilter(getFilter());
	}

	/**
	 * 0 blue, 1 sepia.
	 */
	public void setColorMatrix(int colorMatrix) {
		params.colorMatrix = colorMatrix;
		params.color = 0;
		params.overlay = 0;
		setColorFilter(getFilter());
	}

	public void setColor(int color) {
		params.colorMatrix = -1;
		params.color = color;
		params.overlay = 0;
		setColorFilter(getFilter());
	}

	/**
	 * 1 blue, 2 orange, 3 pink, 4 purple, 5 red frame.
	 */
	public void setOverlay(int overlay) {
		params.overlay = overlay;
		invalidate();
	}

	/**
	 * The particle frame, 1-9 as the particle buttons' tags.
	 */
	public void setFrame(int frame) {
		params.frame = frame;
	}

	/**
	 * The edited picture at the view's size.
	 */
	public Bitmap getResultBitmap() {
		return getResultBitmapWithSize(getWidth(), getHeight());
	}

	/**
	 * The edits, with the view's size as the result size.
	 */
	public ImageParams getParams() {
		params.width = getWidth();
		params.height = getHeight();
		return params;
	}
}
