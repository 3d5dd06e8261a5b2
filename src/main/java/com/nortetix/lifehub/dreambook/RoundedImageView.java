package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image, and its background when asked, is clipped to a rounded rectangle.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Corner radius in pixels until one is set.
	 */
	public static final int DEFAULT_RADIUS = 13;

	private int cornerRadius = DEFAULT_RADIUS;
	private boolean roundBackground;
	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	/**
	 * Same as setCornerRadius.
	 */
	public void setRoundedCorners(int radius) {
		setCornerRadius(radius);
	}

	/**
	 * When true the background is clipped to the same rounded rectangle as the image.
	 */
	public void setRoundBackground(boolean roundBackground) {
		this.roundBackground = roundBackground;
		invalidate();
	}

	/**
	 * Fills the view with one colour, rounded like an image.
	 */
	public void setImageColor(int color) {
		setImageDrawable(new ColorDrawable(color));
	}

	/**
	 * Drops the shown image. The bitmap is not recycled, since callers may still hold it.
	 */
	public void clearBitmap() {
		setImageDrawable(null);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!roundBackground) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		clip(canvas, 0, 0, getWidth(), getHeight());
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		clip(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}

	private void clip(Canvas canvas, int left, int top, int right, int bottom) {
		clipRect.set(left, top, right, bottom);
		clipPath.reset();
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);
	}
}
