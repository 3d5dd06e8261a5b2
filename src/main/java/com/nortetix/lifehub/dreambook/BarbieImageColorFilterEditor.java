/*
 * Lets the user preview an image under one of five colour tints and returns the tinted bitmap.
 * onCreate reads an image Uri and a placement Rect from the intent extras, decodes a copy
 * downsampled to about 100000 pixels, and shows it in a preview placed at that Rect. It also puts
 * that bitmap on five buttons, each tinted by multiplying with red, green, blue, yellow or cyan. A
 * filterAction handler applies its filter to the preview and records it as selectedFilter, and
 * doneAction decodes the image again, draws it through that filter and returns it under the
 * "image" extra.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortetix.lifehub.R;

public class BarbieImageColorFilterEditor extends Activity {

	ImageButton filterButton1;
	ImageButton filterButton2;
	ImageButton filterButton3;
	ImageButton filterButton4;
	ImageButton filterButton5;
	
	ColorFilter colorFilter1;
	ColorFilter colorFilter2;
	ColorFilter colorFilter3;
	ColorFilter colorFilter4;
	ColorFilter colorFilter5;
	
	ColorFilter selectedFilter;
	
	ImageView previewImageView;
	
	Uri imageUri;
	
	Bitmap yourSelectedImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_color_filters);
		previewImageView = new ImageView(this);
		// CENTER_CROP fills the whole Rect, cutting off whatever of the image falls outside it.
		previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainLayout);
		Bundle b = this.getIntent().getExtras();
		// Both extras are read unconditionally: "image" gives the Uri to decode and "rect" the
		// on-screen box for the preview.
		imageUri = b.getParcelable("image");
		
		Rect rect = b.getParcelable("rect");
		selectedFilter = new ColorFilter();
		yourSelectedImage = getBitmapFromGallery(imageUri, 100000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
				  
		rl.addView(previewImageView, params );
		if(yourSelectedImage!=null) {
			previewImageView.setImageBitmap(yourSelectedImage);
		}
		filterButton1 = (ImageButton) findViewById(R.id.filterButton1);
		filterButton2 = (ImageButton) findViewById(R.id.filterButton2);
		filterButton3 = (ImageButton) findViewById(R.id.filterButton3);
		filterButton4 = (ImageButton) findViewById(R.id.filterButton4);
		filterButton5 = (ImageButton) findViewById(R.id.filterButton5);
		
		filterButton1.setImageBitmap(yourSelectedImage);
		// MULTIPLY keeps only the part of each colour that the tint shares: under red the green
		// and blue channels go to zero, so a pixel (200, 150, 100) becomes (200, 0, 0).
		colorFilter1 =  new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		filterButton1.getDrawable().setColorFilter(colorFilter1);
		
		filterButton2.setImageBitmap(yourSelectedImage);
		colorFilter2 =  new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		filterButton2.getDrawable().setColorFilter(colorFilter2);
		
		filterButton3.setImageBitmap(yourSelectedImage);
		colorFilter3 =  new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
		filterButton3.getDrawable().setColorFilter(colorFilter3);
				
		filterButton4.setImageBitmap(yourSelectedImage);
		// Yellow keeps red and green and drops blue; cyan below keeps green and blue and drops
		// red.
		colorFilter4 =  new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
		filterButton4.getDrawable().setColorFilter(colorFilter4);
		
		filterButton5.setImageBitmap(yourSelectedImage);
		colorFilter5 =  new PorterDuffColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		filterButton5.getDrawable().setColorFilter(colorFilter5);
				
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
	  super.onConfigurationChanged(newConfig);
	  this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * filterAction1 to filterAction5 differ only in which of the five filters they apply and
	 * record.
	 */
	public void filterAction1(View v) {
		ImageButton button = (ImageButton) v;
		// The filter goes on the preview's drawable, so it changes only what is shown; the
		// returned bitmap is tinted separately in doneAction.
		previewImageView.getDrawable().setColorFilter(colorFilter1);
		selectedFilter = this.colorFilter1;
    }
	
	public void filterAction2(View v) {
    	ImageButton button = (ImageButton) v;
    	previewImageView.getDrawable().setColorFilter(colorFilter2);
    	selectedFilter = this.colorFilter2;
	}
	
	public void filterAction3(View v) {
    	ImageButton button = (ImageButton) v;
    	previewImageView.getDrawable().setColorFilter(colorFilter3);
    	selectedFilter = this.colorFilter3;
	}
	
	public void filterAction4(View v) {
    	ImageButton button = (ImageButton) v;
    	previewImageView.getDrawable().setColorFilter(colorFilter4);
    	selectedFilter = this.colorFilter4;
	}
	
	public void filterAction5(View v) {
    	ImageButton button = (ImageButton) v;
    	previewImageView.getDrawable().setColorFilter(colorFilter5);
    	selectedFilter = this.colorFilter5;
	}
	
	public void doneAction(View v) {
		// The image is decoded again from the Uri and drawn onto itself through the selected
		// filter; a Canvas needs a mutable bitmap, which a full-size decode is not.
		Bitmap bitmap = getBitmapFromGallery(imageUri, 100000).copy(Bitmap.Config.ARGB_8888, true);
		Paint pnt = new Paint();
		Canvas myCanvas = new Canvas(bitmap);
		// With the selected filter on the Paint, drawing the bitmap onto its own canvas redraws
		// every pixel through the tint.
		pnt.setColorFilter(this.selectedFilter);
		myCanvas.drawBitmap(bitmap, 0 ,0, pnt);
		Intent data = new Intent();
    	// The bitmap travels in the result intent as a Parcelable extra, so its pixel data is
    	// carried inside the intent.
    	data.putExtra("image", bitmap);
    	setResult(RESULT_OK, data);
    	finish();
	}
	
	private  Bitmap getBitmapFromGallery(Uri selectedImage, int maxPixels) {
		// The Uri is resolved to a file path (a file Uri's own, or a content Uri's MediaStore DATA
		// column), and that file is decoded.
		String picturePath = PreviewImageView.getFileNameByUri(selectedImage, this);
		Bitmap bitmap = null;
		try {
			int IMAGE_MAX_SIZE = maxPixels;
			BitmapFactory.Options o = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image size into outWidth and outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, o);
			// Find the correct scale value.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// scale rises until width*height/scale² fits the limit: a 1000 by 800 image (800000
			// pixels) stops at scale 3, since 800000/4 = 200000 is still too many and 800000/9 ≈
			// 88889 fits.
			while (true) {
				if (width_tmp * height_tmp *(1/Math.pow(scale,2)) <= IMAGE_MAX_SIZE) {
					break;
				}
				scale++;
			}
			if (scale > 1) {
				scale--;
				// scale to max possible inSampleSize that still yields an image
				// larger than target
				o = new BitmapFactory.Options();
				// In the example inSampleSize is 2, so the decode gives 500 by 400 = 200000
				// pixels.
				o.inSampleSize = scale;
				Bitmap b = BitmapFactory.decodeFile(picturePath, o);
				int height = b.getHeight();

				int width = b.getWidth();

				// x and y are chosen so that x*y equals the limit at the decoded aspect ratio: 500
				// by 400 has ratio 1.25, so y = sqrt(100000 / 1.25) ≈ 282.8 and x ≈ 353.6, and the
				// casts give 353 by 282.
				double y = Math.sqrt(IMAGE_MAX_SIZE
						/ (((double) width) / height));
				double x = (y / height) * width;
				 
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
				b.recycle();
				b = scaledBitmap;

				System.gc();
				bitmap = b;
				
			} else {
				 // Images already within the limit are decoded at full size, with no sampling or
				 // scaling.
				 bitmap = BitmapFactory.decodeFile(picturePath);
			}
			// throws when decoding failed, so null is returned
			bitmap.getHeight();

			
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
