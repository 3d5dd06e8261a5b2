/*
 * Shows a dream book text element that is inflated from a layout: a styled TextView over a
 * coloured or tiled background, an optional picture at the bottom and a hidden EditText. setStyle
 * applies the font, colours, background and size from a TextStyle. setEditMode swaps the TextView
 * and the EditText, copying the text across in upper case. readOnly blocks edit mode and the
 * editable overlay. setFrame stores a frame number in the current style and applies the style
 * again.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.DreamBookCell;
import com.nortetix.lifehub.data.TextStyle;

import java.util.ArrayList;

public class BarbieTextView extends LinearLayout {

	
	boolean readOnly;
	DreamBookCell cell;
	String mText;
	TextStyle mStyle;
	View editibleView;
	EditText textEdit;
	TextView textView;
	RoundedImageView backgroundImageView;
	RoundedImageView imageView;
	Bitmap imageBitmap;

	
	boolean editMode;
	
	/**
	 * Only takes effect on API level 14 and above; older versions keep the layout's own setting.
	 */
	public void setKeepUpperCase(boolean value){
		if(textView!=null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				textView.setAllCaps(value);
			}
		}
	}
	public DreamBookCell getCell() {
		return cell;
	}
	
	public void showShadow(){
		View shadowView = this.findViewById(R.id.shadow);
		if(shadowView!=null){
			shadowView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideShadow(){
		View shadowView = this.findViewById(R.id.shadow);
		if(shadowView!=null){
			shadowView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setCell(DreamBookCell cell) {
		this.cell = cell;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	/**
	 * Passing null hides the picture and clears the text's bottom padding.
	 */
	public void setImageBitmap(Bitmap imageBitmap,int w,int h) {
		this.imageBitmap = imageBitmap;
		
		if(imageBitmap!=null){
			
			System.err.println("TextView setImageBitmap: "
					+imageBitmap.getWidth()+"x"+imageBitmap.getHeight()+"; view: "+w+"x"+h
					);
			
			float padding = this.getResources().getDimension(R.dimen.dreambook_cell_paddng);
			// Example: an 800x600 bitmap in a 400x400 view with padding 20 gives mw 360 and mh
			// 360, and h2 = 600*360/800 = 270.
			int mw = (int)(w - 2.0f*padding);
			int mh = (int)(h - 2.0f*padding);
			
			// image keeps its aspect ratio at full width, capped to the available height
			int h2 = (int)(1.0*imageBitmap.getHeight()*mw / imageBitmap.getWidth());
			h2 = h2>mh?mh:h2;

			imageView.setImageDrawable( new BitmapDrawable(getResources(),imageBitmap));
			imageView.setRoundedCorners(12);
			imageView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mw,h2);
			// The picture is pushed down to the bottom of the padded area (90 px in the example),
			// and the text's bottom padding of h2 keeps the text above it.
			params.topMargin = mh - h2;
			imageView.setLayoutParams(params);
			
			textView.setPadding(0, 0, 0, h2);
		}
		else{
			imageView.setVisibility(View.INVISIBLE);
			textView.setPadding(0, 0, 0, 0);
		}
		
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * While read-only, edit mode stays off and neither view is touched.
	 */
	public void setEditMode(boolean editMode) {
		if(this.readOnly){
			this.editMode = false;
			return;
		}
		
		this.editMode = editMode;
		if(this.editMode){
			textEdit.setVisibility(View.VISIBLE);
			textView.setVisibility(View.INVISIBLE);
			
			textEdit.setText(textView.getText().toString().toUpperCase());
			
			// The edit field takes on the TextView's pixel size, typeface and colour, so switching
			// views does not change how the text looks.
			textEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
			textEdit.setTypeface(textView.getTypeface());
			textEdit.setTextColor(textView.getTextColors().getDefaultColor());
			textEdit.setBackgroundColor(Color.TRANSPARENT);
			
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInputFromWindow(textEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0); 
			textEdit.requestFocus();
		}
		else{
			textEdit.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText(textEdit.getText().toString().toUpperCase());
		}
	}

	public BarbieTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	Typeface typeFace;
	int textColor;
	int backgroundColor;
	
	public BarbieTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_barbie_text_element, this, true);

		// attribute 0: style index, attribute 1: text
		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.BarbieTextView);
		int styleIndex = styledAttrs.getInt(R.styleable.BarbieTextView_styleIndex, 0);
		String text = styledAttrs.getString(R.styleable.BarbieTextView_styleText);
		styledAttrs.recycle();

		BarbieLifeHubApplication app = (BarbieLifeHubApplication)getContext().getApplicationContext();
		DataManager dataManager = app.dataManager();
		ArrayList<TextStyle> styles = dataManager.getTextStyles();
		
		// styleIndex defaults to 0, and it must be a valid index into DataManager's style list.
		mStyle = styles.get(styleIndex);
		mText = text;
		
		setupViews();
	}

	public BarbieTextView(Context context) {
		super(context);
		
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_barbie_text_element, this, true);

		BarbieLifeHubApplication app = (BarbieLifeHubApplication)getContext().getApplicationContext();
		DataManager dataManager = app.dataManager();
		ArrayList<TextStyle> styles = dataManager.getTextStyles();
		
		// Starts with the first style, so DataManager must hold at least one style.
		mStyle = styles.get(0);
		
		setupViews();
	}

	/**
	 * Must run after inflation, because setStyle below relies on the views looked up here.
	 */
	private void setupViews()
	{
		editibleView = this.findViewById(R.id.editibleView);
		textView = (TextView)findViewById(R.id.text_view);
		backgroundImageView = (RoundedImageView)findViewById(R.id.backgroundImageView);
		imageView = (RoundedImageView)findViewById(R.id.image_view);
		
		textEdit = (EditText)findViewById(R.id.text_edit);
		
		textView.setText(mText);
		
		setStyle(mStyle);
	}
	
	/**
	 * Has no effect while the view is read-only.
	 */
	public void showEditibleView(){
		if(!readOnly){
			editibleView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideEditibleView(){
		if(!readOnly){
			editibleView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The font comes from "fonts/<fontName>.ttf" in assets. If loading throws, SANS_SERIF is used,
	 * and if it gives null, DEFAULT is used.
	 */
	public void setStyle(TextStyle style)
	{
		mStyle = style;
		
		try{
			typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+style.getFontName()+".ttf");
		}
		catch (Exception e) {
			typeFace = Typeface.SANS_SERIF;
		}
		if(typeFace==null){
			typeFace = Typeface.DEFAULT;
		}
		
		textColor =  Color.parseColor("#"+style.getTextColorHex());
		if("".equalsIgnoreCase(style.getBackgroundColorHex())){
			// no background color: use the style's tiled background image
			try{
				BitmapDrawable bd=new BitmapDrawable(getContext().getResources(), mStyle.getBackgroundColorImageBitmap(getContext()));
				bd.setTileModeX(Shader.TileMode.REPEAT);
				bd.setTileModeY(Shader.TileMode.REPEAT);
				backgroundImageView.setVisibility(View.VISIBLE);
				backgroundImageView.setImageDrawable(bd);
			}
			catch (Exception e) {
				Log.e("BarbieTextView", e.getLocalizedMessage());
				backgroundColor = Color.GRAY;
				backgroundImageView.setImageColor(backgroundColor);
			}
		}
		else{
			try{
				backgroundColor =  Color.parseColor("#"+style.getBackgroundColorHex());
			}
			catch (Exception e) {
				Log.e("BarbieTextView", e.getLocalizedMessage());
				backgroundColor = Color.GRAY;
			}
			backgroundImageView.setImageColor(backgroundColor);
		}
		
		textView.setTypeface(typeFace);
		textView.setTextColor(textColor);
		
		float textSize = this.getResources().getDimension(R.dimen.dreambook_text_font_scale_m);
		float textSize_n = this.getResources().getDimension(R.dimen.dreambook_text_font_scale_n);
		// The style's size is scaled by the ratio of two dimensions; for example font size 20 with
		// 30 px and 15 px gives 40. Passed without a unit, it is read as scaled pixels.
		float n = style.getFontSize() * textSize / textSize_n;
		
		textView.setTextSize(n);
	}
	
	public float getTextSize()
	{
		return textView.getTextSize();
	}
	
	public void setTextSize(float textSize)
	{
		// In pixels, as getTextSize gives it
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	public void setText(String text)
	{
		// the "abc" style preview stays lower case, everything else is upper case
		if("abc".equalsIgnoreCase(text)){
			textView.setText(text.toLowerCase());
		}
		else{
			textView.setText(text.toUpperCase());
		}
	}
	
	public String getText()
	{
		return textView.getText().toString();
	}
	
	public TextStyle getStyle()
	{
		return mStyle;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * The current TextStyle instance is changed in place, so any other holder of that instance
	 * sees the new frame as well.
	 */
	public void setFrame(int frameNumber)
	{
		TextStyle style = getStyle();
		
		style.setFrame(frameNumber);
		
		setStyle(style);
	}
}
