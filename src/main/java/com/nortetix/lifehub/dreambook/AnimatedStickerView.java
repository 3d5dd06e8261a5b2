/*
 * An ImageView that shows one AnimatedSticker, positions it through its own Matrix, and copies its
 * layout placement back into the sticker. The constructor and setSticker show the sticker's still
 * bitmap and center its display image inside the dreambook sticker box at scale 1. setLayoutParams
 * copies margins and size into the sticker when the params are RelativeLayout ones. start swaps in
 * a looping frame animation built from the sticker's frames, and stop restores the still bitmap,
 * so stop needs start to have run first.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.AnimatedSticker;

public class AnimatedStickerView extends ImageView {

	private Matrix mMatrix;
	private AnimationDrawable animation;
	private AnimatedSticker sticker;
	private float minScale;
	private int width;
	private int height;
	
	public AnimatedStickerView(Context context, AnimatedSticker sticker) {
		super(context);
		this.setScaleType(ImageView.ScaleType.MATRIX);
		this.sticker = sticker;
		this.setImageBitmap(sticker.getBitmap());
		mMatrix = new Matrix();
		
		float scaleX = getResources().getDimension(R.dimen.dreambook_sticker_width)/this.sticker.getDisplayImage().getWidth();
		float scaleY = getResources().getDimension(R.dimen.dreambook_sticker_height)/this.sticker.getDisplayImage().getHeight();
		this.minScale = 1.0f;
		mMatrix.setScale(this.minScale, this.minScale) ;
		// The offset centers the image in the box: with a box 200 wide and a display image 120
		// wide at scale 1, x moves by (200 - 120) / 2 = 40, and a wider image gives a negative
		// offset.
		mMatrix.postTranslate((getResources().getDimension(R.dimen.dreambook_sticker_width) - getImageWidth()*this.minScale)/2, (getResources().getDimension(R.dimen.dreambook_sticker_height)-getImageHeight()*this.minScale)/2);
		setMatrix(mMatrix);
		// getMatrix is overridden to return mMatrix, so this hands the matrix just built to the
		// ImageView as its image matrix.
		setImageMatrix(getMatrix());
	}
	
	@Override
		public void setLayoutParams(ViewGroup.LayoutParams params) {
			super.setLayoutParams(params);
			// Only RelativeLayout params carry the margins copied into the sticker; any other type
			// fails the cast after super has applied it, and the sticker keeps its old placement.
			try {
				RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) params;
				this.sticker.setX(mParams.leftMargin);
				this.sticker.setY(mParams.topMargin);
				this.sticker.setHeight(mParams.height);
				this.sticker.setWidth(mParams.width);
				
				this.width = mParams.width;
				this.height = mParams.height;
								
			}catch(Exception e) {}
	}
	
	public AnimatedSticker getSticker() {
		return this.sticker;
	}
	
	public void setSticker(AnimatedSticker sticker) {
		this.sticker = sticker;
		this.setImageBitmap(sticker.getBitmap());
		
		float scaleX = getResources().getDimension(R.dimen.dreambook_sticker_width)/this.sticker.getDisplayImage().getWidth();
		float scaleY = getResources().getDimension(R.dimen.dreambook_sticker_height)/this.sticker.getDisplayImage().getHeight();
		this.minScale = 1.0f;
		// setScale replaces the whole matrix before the translate, so the new offset does not add
		// onto the previous sticker's offset.
		mMatrix.setScale(this.minScale, this.minScale) ;
		mMatrix.postTranslate((getResources().getDimension(R.dimen.dreambook_sticker_width) - getImageWidth()*this.minScale)/2, (getResources().getDimension(R.dimen.dreambook_sticker_height)-getImageHeight()*this.minScale)/2);
		setMatrix(mMatrix);
		setImageMatrix(getMatrix());
	}
	
	public void setMinScale(float scale) {
		this.minScale = scale;
	}
	
	public float getMinScale() {
		return this.minScale;
	}
	
	/**
	 * Returns the image placement matrix rather than the view's own transform, so any caller
	 * asking this view for its matrix gets mMatrix.
	 */
	@Override
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
	}
	
	public void start() {
		animation = new AnimationDrawable();
		for(Bitmap b : this.sticker.getFrames())
			animation.addFrame(new BitmapDrawable(this.getContext().getResources(), b), 100);
		  this.setImageDrawable(animation); 
		 animation.setOneShot(false);
		animation.start();
	}
	
	public void stop() {
		animation.stop();
		// The still bitmap replaces the animation drawable, so the view shows the sticker
		// unanimated again.
		this.setImageBitmap(this.sticker.getBitmap());
	}
	
	public float getStickerRotation() {
		return this.sticker.getStickerRotation();
	}
	
	public void setStickerRotation(float rotation) {
		this.sticker.setStickerRotation(rotation);
	}
	
	public float getStickerScale() {
		return this.sticker.getStickerScale();
	}
	
	public void setStickerScale(float scale) {
		this.sticker.setStickerScale(scale);
	}
	
	/**
	 * Sizes are those of the sticker's display image, which the centering offset uses.
	 */
	public int getImageWidth() {
		return this.sticker.getDisplayImage().getWidth();
	}
	public int getImageHeight() {
		return this.sticker.getDisplayImage().getHeight();
	}
}
