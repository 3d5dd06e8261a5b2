/*
 * Describes how a text cell is drawn: style code, font name and size, text and background colors,
 * a background image name and a frame number. It passes between Android components as a
 * Parcelable, with all seven values carried as one string array in a fixed order that the writer
 * and the Parcel constructor must keep in step. The background image is loaded from assets on each
 * call, without caching.
 */
package com.nortetix.lifehub.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class TextStyle implements Parcelable {

	private int code;
	private String fontName;
	private int fontSize;
	private String backgroundColorHex;
	private String textColorHex;
	private String backgroundColorImageName;
	private int frame;
	
	/**
	 * Defaults are font size 30, zero code and frame, and empty strings rather than null.
	 */
	public TextStyle() {
		this.code = 0;
		this.fontSize = 30;
		this.fontName = "";
		this.backgroundColorHex = "";
		this.textColorHex = "";
		this.backgroundColorImageName = "";
		this.frame = 0;
	}
	
	public TextStyle(Parcel in) {
		// Sized seven to match the array writeToParcel writes; numbers are parsed back from text,
		// so indexes 0, 1 and 6 must hold digits.
		String[] data = new String[7];
		in.readStringArray(data);
		code = Integer.parseInt(data[0]);
		fontSize = Integer.parseInt(data[1]);
		fontName = data[2];
		backgroundColorHex = data[3];
		textColorHex = data[4];
		backgroundColorImageName = data[5];
		frame = Integer.parseInt(data[6]);
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getBackgroundColorHex() {
		return backgroundColorHex;
	}
	public void setBackgroundColorHex(String backgroundColorHex) {
		this.backgroundColorHex = backgroundColorHex;
	}
	public String getTextColorHex() {
		return textColorHex;
	}
	public void setTextColorHex(String textColorHex) {
		this.textColorHex = textColorHex;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public int getFrame() {
		return frame;
	}

	public String getBackgroundColorImageName() {
		return backgroundColorImageName;
	}

	public void setBackgroundColorImageName(String backgroundColorImageName) {
		this.backgroundColorImageName = backgroundColorImageName;
	}
	
	/**
	 * Opens dreambooks/<image name> from assets and decodes it; returns null when the asset cannot
	 * be opened or decoded, since a null stream decodes to null.
	 */
	public Bitmap getBackgroundColorImageBitmap(Context context) {
		AssetManager assetManager = context.getAssets();
		InputStream istr = null;
		try {
			istr = assetManager.open("dreambooks/" + this.backgroundColorImageName);
		} catch (IOException e) {
			Log.e("TextStyle", e.getLocalizedMessage());
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null)
				istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Order must match the Parcel constructor: code, font size, font name, background color,
		// text color, background image name, frame.
		dest.writeStringArray(new String[] { ""+this.code, ""+this.fontSize,
				                             this.fontName, this.backgroundColorHex,
				                             this.textColorHex, this.backgroundColorImageName,
				                             ""+this.frame });
		
	}
	
	public static final Parcelable.Creator<TextStyle> CREATOR
                              = new Parcelable.Creator<TextStyle>() {
      public TextStyle createFromParcel(Parcel in) {
          return new TextStyle(in);
      }
      
      public TextStyle[] newArray(int size) {
          return new TextStyle[size];
      }
};
}
