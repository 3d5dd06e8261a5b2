/*
 * Describes one cell of a dream book page, read from JSON by Gson, and works out its kind and
 * placement from those values. Position and size come from a frame string, parsed on first need
 * into four cached ints where -1 means not yet parsed. The kind depends on which of prompt,
 * default text and default image is set.
 */
package com.nortetix.lifehub.data;

import android.util.Log;

import com.nortetix.lifehub.dreambook.ImageParams;
import com.nortetix.lifehub.effect.FlakeView;
import com.google.gson.annotations.Expose;

public class DreamBookCell {
	
	public static final int IMAGE_PICKER = 0;
	public static final int STATIC_TEXT = 1;
	public static final int STATIC_IMAGE = 2;
	public static final int TEXT = 3;
	/**
	 * Not marked with Expose, so a Gson built to skip unexposed fields, as Template builds it,
	 * never reads or writes it; only the setter fills it.
	 */
	private FlakeView particleView;
		
	@Expose
	private int calloutDirection;
	@Expose
	private String cellFrameString;
	@Expose
	private String defaultImageName;
	@Expose
	private String defaultTextCode;
	/**
	 * Kept as an int; isReadOnly treats only the value 1 as true.
	 */
	@Expose
	private int readOnly;
	@Expose
	private String textCode;
	@Expose
	private int styleCode;
	@Expose
	private String promptText;
	@Expose
	private String imagePath;
	@Expose
	private int frame = 0;
	/**
	 * -1 marks these four as not yet parsed from cellFrameString, and a JSON value or setter that
	 * leaves them negative makes the getters parse again.
	 */
	@Expose
	private int x = -1;
	@Expose
	private int y = -1;
	@Expose
	private int height = -1;
	@Expose
	private int width = -1;
	@Expose
	public ImageParams params;
	
	/**
	 * Falls back to defaultTextCode while no text code has been set.
	 */
	public String getTextCode() {
		return textCode == null ? defaultTextCode : textCode;
	}
	public void setTextCode(String textCode) {
		this.textCode = textCode;
	}
	public String getDefaultImageName() {
		return defaultImageName;
	}
	public void setDefaultImageName(String defaultImageName) {
		this.defaultImageName = defaultImageName;
	}
	public int getCalloutDirection() {
		return calloutDirection;
	}
	public boolean isReadOnly() {
		return readOnly == 1;
	}
	public void setCalloutDirection(int calloutDirection) {
		this.calloutDirection = calloutDirection;
	}
	public String getCellFrameString() {
		return cellFrameString;
	}
	public void setCellFrameString(String cellFrameString) {
		this.cellFrameString = cellFrameString;
	}
	public int getStyleCode() {
		return styleCode;
	}
	public void setStyleCode(int styleCode) {
		this.styleCode = styleCode;
	}
	public String getDefaultTextCode() {
		return defaultTextCode;
	}
	public void setDefaultTextCode(String defaultTextCode) {
		this.defaultTextCode = defaultTextCode;
	}
	public String getPromptText() {
		return promptText;
	}
	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}
	public int getX() {
		if (x < 0) {
			initDimensions();
		}
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		if (y < 0) {
			initDimensions();
		}
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getHeight() {
		if (height < 0) {
			initDimensions();
		}
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		if (width < 0) {
			initDimensions();
		}
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Parses cellFrameString, e.g. "{{10,20},{30,40}}": dropping braces and '|' gives
	 * "10,20,30,40", so x=10, y=20, width=30, height=40. One call fills all four. A string that
	 * fails, such as one with spaces after commas or fewer than four numbers, is logged; fields
	 * parsed before the failure keep their values and the rest stay -1, so later getters retry. A
	 * null string leaves all four at -1.
	 */
	private void initDimensions() {
		if (this.cellFrameString != null) {
			try {
				String[] c = this.cellFrameString.replaceAll("[{|}]", "").split(",");
				x = Integer.parseInt(c[0]);
				y = Integer.parseInt(c[1]);
				width = Integer.parseInt(c[2]);
				height = Integer.parseInt(c[3]);
			} catch (Exception e) {
				Log.e("DreamBookCell", e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the kind from the first non-empty field in the order prompt text, default text code,
	 * default image name; a cell with none of them counts as IMAGE_PICKER, the same as one with a
	 * prompt.
	 */
	public int getType() {
		int ret = IMAGE_PICKER;
		if (promptText != null && !"".equalsIgnoreCase(promptText)) {
			Log.d("Dreambook","Return IMAGE_PICKER type");
			ret = IMAGE_PICKER;
		} else if (defaultTextCode != null && !"".equalsIgnoreCase(defaultTextCode)) {
			Log.d("Dreambook","Return TEXT type");
			ret = TEXT;
		} else if (defaultImageName != null && !"".equalsIgnoreCase(defaultImageName)) {
			Log.d("Dreambook","Return STATIC_IMAGE type");
			ret = STATIC_IMAGE;
		} else {
			Log.d("Dreambook","Return default type");
		}
		
		return ret;
	}
	
	public String getImagePath() {
		return this.imagePath;
	}

	public void setImagePath(String imageUri) {
		this.imagePath = imageUri;
	}
	
	public void setImageParams(ImageParams params) {
		this.params = params;
	}
	
	public ImageParams getImageParams() {
		return this.params;
	}
	
	public FlakeView getParticleView() {
		return particleView;
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public int getFrame() {
		return this.frame;
	}
	
	public void setParticleView(FlakeView particleView) {
		this.particleView = particleView;
	}
	
}
