/*
 * An image element that wraps a RoundedImageView with 13-unit rounded corners and a round
 * background, together with an edit overlay, both inflated from a layout. The bitmap, scaling and
 * bounds calls are forwarded to the inner image view. The context must be an Activity, because
 * inflation casts it to one.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortetix.lifehub.R;

public class BarbieImageView extends LinearLayout {
    View editibleView;
    RoundedImageView imageView;

    public BarbieImageView(Context context) {
        super(context);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_element, this, true);
        setupViews();
    }

    public BarbieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_element, this, true);
        setupViews();
    }

    private void setupViews(){
        editibleView = findViewById(R.id.editibleView);
        imageView = (RoundedImageView) findViewById(R.id.imageView);
        imageView.setCornerRadius(13);
        imageView.setRoundBackground(true);

    }
    public void showEditibleView(){
        editibleView.setVisibility(View.VISIBLE);
    }

    public void hideEditibleView(){
        // INVISIBLE keeps the overlay's space, so hiding it does not resize the element.
        editibleView.setVisibility(View.INVISIBLE);
    }

    public void setImageBitmap(Bitmap bm){
        this.imageView.setImageBitmap(bm);
    }

    public void clearBitmap(){
        this.imageView.clearBitmap();
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        imageView.setAdjustViewBounds(adjustViewBounds);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

}
