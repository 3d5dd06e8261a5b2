package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nortetix.lifehub.R;
import com.nortetix.lifehub.effect.FlakeView;

/**
 * Shows a picture with the edits held in its ImageParams: a colour matrix or a tint, then a frame
 * overlay on top. The static helpers load pictures and apply a particle frame to a FlakeView.
 */
public class PreviewImageView extends ImageView {

	/**
	 * Colour matrices by ImageParams.colorMatrix: 0 black and white, 1 sepia.
	 */
	static final float[][] COLOR_MATRICES = {
		{ 0.299f, 0.587f, 0.114f, 0, 0,
		  0.299f, 0.587f, 0.114f, 0, 0,
		  0.299f, 0.587f, 0.114f, 0, 0,
		  0, 0, 0, 1, 0 },
		{ 0.393f, 0.769f, 0.189f, 0, 0,
		  0.349f, 0.686f, 0.168f, 0, 0,
		  0.272f, 0.534f, 0.131f, 0, 0,
		  0, 0, 0, 1, 0 }
	};

	/**
	 * Share of the tint colour mixed into every pixel.
	 */
	static final float TINT = 0.4f;

	/**
	 * Frame overlays by ImageParams.overlay 1-5.
	 */
	static final int[] OVERLAYS = { R.drawable.bg_filter_frame_blue, R.drawable.bg_filter_frame_orange,
			R.drawable.bg_filter_frame_pink, R.drawable.bg_filter_frame_purple, R.drawable.bg_filter_frame_red };

	Bitmap bitmap;
	ImageParams params = new ImageParams();
	/**
	 * In edit mode the overlay is not drawn here, since the editor shows it in its own frame view.
	 */
	boolean editMode;

	public PreviewImageView(Context context) {
		super(context);
	}

	/**
	 * Null when the file is missing or not a picture.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromGallery(Uri uri, Context context) {
		return getBitmapFromFile(getFileNameByUri(uri, context));
	}

	/**
	 * File path of a file Uri, or the MediaStore DATA path of a content Uri.
	 */
	public static String getFileNameByUri(Uri uri, Context context) {
		String path = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	public static void setParamsForView(ImageParams params, FlakeView view) {
		setFrameForView(params.frame, view);
	}

	/**
	 * Particle frames 2-9 as the editors' particle buttons choose them: cyan, pink, yellow and
	 * untinted, each as hearts then diamonds. Any other frame is the empty, transparent one.
	 */
	public static void setFrameForView(int frame, FlakeView view) {
		int color = Color.TRANSPARENT;
		int resourceId = R.drawable.transp;
		switch (frame) {
		case 2:
			color = Color.CYAN;
			resourceId = R.drawable.heart;
			break;
		case 3:
			color = Color.CYAN;
			resourceId = R.drawable.diamond;
			break;
		case 4:
			color = Color.parseColor("#ff99ff");
			resourceId = R.drawable.heart;
			break;
		case 5:
			color = Color.parseColor("#ff99ff");
			resourceId = R.drawable.diamond;
			break;
		case 6:
			color = Color.YELLOW;
			resourceId = R.drawable.heart;
			break;
		case 7:
			color = Color.YELLOW;
			resourceId = R.drawable.diamond;
			break;
		case 8:
			resourceId = R.drawable.heart;
			break;
		case 9:
			resourceId = R.drawable.diamond;
			break;
		default:
			break;
		}
		view.setBitmapResourceId(resourceId);
		view.setColor(color);
	}

	/**
	 * Drops the picture. It is not recycled, since callers may still hold it.
	 */
	public void clearBitmap() {
		bitmap = null;
		setImageBitmap(null);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		setColorFilter(getFilter());
	}

	public void setParams(ImageParams params) {
		this.params = params;
		setColorFilter(getFilter());
		invalidate();
	}

	/**
	 * A new bitmap of the given size: the picture centre-cropped into it with its colour filter,
	 * then the frame overlay stretched over it.
	 */
	public Bitmap getResultBitmapWithSize(int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		if (bitmap != null) {
			float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setColorFilter(getFilter());
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		drawOverlay(canvas, width, height);
		return result;
	}

	/**
	 * The colour matrix if one is set, else the tint, else null.
	 */
	ColorFilter getFilter() {
		if (params.colorMatrix >= 0 && params.colorMatrix < COLOR_MATRICES.length) {
			return new ColorMatrixColorFilter(COLOR_MATRICES[params.colorMatrix]);
		}
		if (params.color != 0) {
			float keep = 1 - TINT;
			return new ColorMatrixColorFilter(new float[] {
				keep, 0, 0, 0, Color.red(params.color) * TINT,
				0, keep, 0, 0, Color.green(params.color) * TINT,
				0, 0, keep, 0, Color.blue(params.color) * TINT,
				0, 0, 0, 1, 0 });
		}
		return null;
	}

	void drawOverlay(Canvas canvas, int width, int height) {
		if (params.overlay >= 1 && params.overlay <= OVERLAYS.length) {
			Drawable overlay = getResources().getDrawable(OVERLAYS[params.overlay - 1]);
			overlay.setBounds(0, 0, width, height);
			overlay.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!editMode) {
			drawOverlay(canvas, getWidth(), getHeight());
		}
	}
}
