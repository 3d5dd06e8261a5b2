/*
 * Keeps the ImageView it is given; no other behavior is defined.
 */
package com.nortetix.lifehub.dreambook;

import android.widget.ImageView;

public class ImageEditor {

    private ImageView imgView;

    public ImageEditor(ImageView v) {

        this.imgView = v;
    }

}
