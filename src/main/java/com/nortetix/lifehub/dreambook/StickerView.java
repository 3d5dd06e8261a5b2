/*
 * Shows a Sticker's bitmap through its own image matrix, scaled so the bitmap height fills the
 * sticker box height and centered across the box width. The constructor and setSticker both
 * compute that fit, and setSticker does it again for the new bitmap. Layout params given to the
 * view are copied back into the sticker's position and size. Rotation and scale calls go straight
 * through to the sticker, which holds that state.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.Sticker;

public class StickerView extends ImageView {
	private float minScale;
	private Sticker sticker;
	private Matrix mMatrix;
	
	public StickerView(Context context, Sticker s) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
		sticker = s;
		setImageBitmap(sticker.getBitmap());
		
		mMatrix = new Matrix();
		// Box height divided by bitmap height, in floats; a 200 px box and a 400 px bitmap give
		// 0.5.
		minScale = getResources().getDimension(R.dimen.dreambook_sticker_height)/ sticker.getBitmap().getHeight();
		
		// scale to the sticker height and center inside the sticker box
		mMatrix.setScale(minScale, minScale);
    	// With a 300x200 box and a 400x400 bitmap at 0.5 the image is 200x200, so it shifts 50
    	// right and 0 down; a scaled width wider than the box gives a negative shift.
    	mMatrix.postTranslate((getResources().getDimension(R.dimen.dreambook_sticker_width) - (getImageWidth() * minScale)) / 2, (getResources().getDimension(R.dimen.dreambook_sticker_height) - (getImageHeight() * minScale)) / 2);
				
		setMatrix(mMatrix);
		setImageMatrix(mMatrix);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		try{
			// Only RelativeLayout params carry margins; any other kind fails the cast, the
			// exception is swallowed, and the sticker keeps its old values.
			RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)params;
			sticker.setX(mParams.leftMargin);
			sticker.setY(mParams.topMargin);
			sticker.setHeight(mParams.height);
			sticker.setWidth(mParams.width);
		}catch(Exception e){
			
		}
	}



	/**
	 * Returns the matrix this view applies to its image.
	 */
	public Matrix getMatrix(){
		return mMatrix;
	}
	
	public void setMatrix(Matrix m){
		mMatrix = m;
	}

	public Sticker getSticker() {
		return sticker;
	}

	public void setSticker(Sticker sticker) {
		this.sticker = sticker;
		setImageBitmap(sticker.getBitmap());
		minScale = getResources().getDimension(R.dimen.dreambook_sticker_height)/ sticker.getBitmap().getHeight();
		
		// setScale resets the matrix, so the earlier translation is dropped before the new
		// centering is added.
		mMatrix.setScale(minScale, minScale);
    	mMatrix.postTranslate((getResources().getDimension(R.dimen.dreambook_sticker_width) - (getImageWidth() * minScale)) / 2, (getResources().getDimension(R.dimen.dreambook_sticker_height) - (getImageHeight() * minScale)) / 2);
    	
		setMatrix(mMatrix);
		setImageMatrix(mMatrix);
	}

	/**
	 * Only stores the value; the image matrix is not recomputed.
	 */
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public float getMinScale() {
		return minScale;
	}
	
	public float getStickerRotation(){
		return sticker.getStickerRotation();
	}
	
	public void setStickerRotation(float r){
		sticker.setStickerRotation(r);
	}
	
	public float getStickerScale(){
		return sticker.getStickerScale();
	}
	
	public void setStickerScale(float s){
		sticker.setStickerScale(s);
	}
	
	public int getImageWidth(){
		return sticker.getBitmap().getWidth();
	}
	
	public int getImageHeight(){
		return sticker.getBitmap().getHeight();
	}
}
