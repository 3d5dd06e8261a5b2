/*
 * An editing screen for one image that the caller places at a given on-screen rectangle. onCreate
 * reads the image path, rectangle, saved params and particle choice from the intent extras. It
 * stacks a preview, a frame overlay, corner art, a particle layer, a delete button and a tool bar
 * at that rectangle. filterAction and particleAction take a clicked view whose tag holds a number,
 * and change the preview, the frame overlay and the particle fields. doneAction reads that shared
 * state back, writes the edited bitmap to a PNG and returns it under the same extra keys onCreate
 * reads.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nortetix.lifehub.EditorToolsListener;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.effect.FlakeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the views and the current particle choice in fields, so onCreate, the click handlers and
 * doneAction all work on one shared state.
 */
public class BarbieImageEditorMenu extends Activity{

	/**
	 * Built in code rather than taken from the layout; onCreate sets it GONE and centres it on the
	 * image's top-right corner.
	 */
	ImageButton delButton;
	
	ImageEditorTools toolsView;
	String imagePath;
	PreviewImageEditor previewImageEditor;
	Bitmap yourSelectedImage;
	ImageView frameView;
	FlakeView particleView;
	RelativeLayout.LayoutParams particleParams;
	/**
	 * 0 means no colour was chosen; the particle builder swaps 0 for Color.TRANSPARENT, and
	 * doneAction returns the current value to the caller.
	 */
	int particleColor = 0;
	/**
	 * 0 means no bitmap; onCreate hides the particle layer for 0 and falls back to
	 * R.drawable.heart in the builder, while the intent default is R.drawable.transp, not 0.
	 */
	int particleResourceId = 0;
	FlakeView.Builder particleBuilder;
	/**
	 * May be null; when it is present, its overlay picks the frame drawable and a frame above 1
	 * turns the particles on at full count.
	 */
	ImageParams initImageParams;
	View mainLayout;
	View filtersPanel;
	View particlesPanel;
	/**
	 * Each doneAction overwrites this single file in getFilesDir(), so only the latest edit is
	 * kept there.
	 */
	static final String EDITED_IMAGE_FILE = "temp.png";
	ImageButton filterButton1;
	ImageButton filterButton2;
	ImageButton filterButton3;
	ImageButton filterButton4;
	ImageButton filterButton5;
	ImageButton filterButton6;
	ImageButton filterButton7;
	ImageButton filterButton8;
	ImageButton filterButton9;
	ImageButton filterButton10;
	ImageButton filterButton11;
	ImageButton filterButton12;
	ImageButton filterButton13;
	ImageButton filterButton14;
	ImageButton filterButton15;
	
	ImageButton particleButton1;
	ImageButton particleButton2;
	ImageButton particleButton3;
	ImageButton particleButton4;
	ImageButton particleButton5;
	ImageButton particleButton6;
	ImageButton particleButton7;
	ImageButton particleButton8;
	ImageButton particleButton9;
	
	int selectedColor;
	
	/**
	 * Tint colours used by filterAction for tags 6 to 10 in this order.
	 */
	int color1, color2, color3, color4 ,color5;
	 
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_image_editor_menu);
		mainLayout = findViewById(R.id.mainLayout);
		filtersPanel = findViewById(R.id.filtersScroll);
		particlesPanel = findViewById(R.id.particlesPanel);
		// Both panels stay hidden until the tool bar's second or third button shows one of them.
		filtersPanel.setVisibility(View.INVISIBLE);
		particlesPanel.setVisibility(View.INVISIBLE);
		
		color1 = Color.CYAN;
		color2 = Color.parseColor("#eb4598");
		color3 = Color.RED;
		color4 = Color.GREEN;
		color5 = Color.MAGENTA;
		
		// init delete button
		delButton = new ImageButton(this);
		delButton.setImageResource(R.drawable.btn_dream_book_delete);
		delButton.setBackgroundColor(Color.TRANSPARENT);
		delButton.setVisibility(View.GONE);

		
		// Returns the delete result without saving anything, so the caller gets no image path
		// back.
		delButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BarbieImageEditorMenu.this.setResult(DreamBookEditor.RESULT_DELETE_IMAGE);
				finish();
			}
		});
		
		// get image params
		Bundle extras = getIntent().getExtras();
		// Keys read here match the ones doneAction writes back, so a result can be fed back into a
		// later launch; "rect" is the one key doneAction does not return.
		imagePath = extras.getString("image");
		Rect rect = extras.getParcelable("rect");
		initImageParams = extras.getParcelable("params");
		particleColor = extras.getInt("particleColor", Color.TRANSPARENT);
		particleResourceId = extras.getInt("particleResourceId", R.drawable.transp);
		
		int displayHeight = getResources().getDisplayMetrics().heightPixels; 
		// Orientation 2 means the image sits too low for the tools below it, so they go above.
		// Example: rect.bottom 1000, display 1280 px, bottom-margin dimension 300 px gives 1040 >
		// 980, so orientation 2.
		int orientation = 1;
		if (rect.bottom + 40 > (displayHeight - getResources().getDimension(R.dimen.dreambook_bottom_tool_margin))) {
			orientation = 2;
		}
		
		Log.d("BarbieImageEditor", " bottom=" +rect.bottom+ "; top=" + rect.top + 
				"; displayHeight=" +displayHeight + "; orientation: " + orientation);
		
		// init tool drawer
		toolsView = new ImageEditorTools(this, orientation);

		final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		// The tool bar is given the same width as the image it edits.
		toolsView.panelWidth(rect.width());
		
		yourSelectedImage = PreviewImageView.getBitmapFromFile(imagePath);
		
		// preview image size and position
		RelativeLayout.LayoutParams editorParams = 
			new RelativeLayout.LayoutParams(rect.width(), rect.height());
		editorParams.leftMargin = rect.left;
		editorParams.topMargin = rect.top;
		
		previewImageEditor = new PreviewImageEditor(this);
		previewImageEditor.setEditMode(true);
		previewImageEditor.setScaleType(ScaleType.CENTER_CROP);
		previewImageEditor.setAdjustViewBounds(true);
		rootLayout.addView(previewImageEditor, editorParams);
		
		frameView = new ImageView(this);
		frameView.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(frameView, editorParams);
		
		ImageView corners = new ImageView(this);
		corners.setScaleType(ScaleType.FIT_XY);
		corners.setImageResource(R.drawable.corners);
		rootLayout.addView(corners, editorParams);

		// Aliases the same object rather than copying it, so the ABOVE rule added later also lands
		// on the preview, frame and corner views.
		particleParams = editorParams;
		

		// The builder takes the image's size; a 0 resource id or colour is replaced by a heart
		// bitmap or transparent here.
		FlakeView.Builder builder = new FlakeView.Builder(this);
		builder.setLeft(10);
		builder.setTop(10);
		builder.setWidth(particleParams.width);
		builder.setHeight(particleParams.height);
		builder.setRadius(10);
		builder.setCount(128);
		builder.setCycles(-1);
		builder.setMinSize(8);
		builder.setMaxSize(20);
		builder.setMinLife(3);
		builder.setMaxLife(5);
		builder.setMinSpeed(5);
		builder.setMaxSpeed(10);
		builder.setBitmapResourceId(particleResourceId == 0 ? R.drawable.heart : particleResourceId);		
		builder.setColor(particleColor == 0 ? Color.TRANSPARENT : particleColor);
		
		// Starts with a count of 1, so nothing visible is emitted until a saved frame or a
		// particle button raises the count.
		particleView = builder.getFlakeView();
		particleView.setCount(1);
		particleView.start();
		
		// The particle layer is 40 px larger than the image and shifted 20 px up and left, so
		// particles can spill past the edges. Example: rect (100,200)-(500,600) gives a 440x440
		// view at (80,180).
		LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				rect.width() + 40, rect.height() + 40);
		layoutParams2.leftMargin = rect.left - 20;
		layoutParams2.topMargin = rect.top -20;
		rootLayout.addView(particleView, layoutParams2);
		
		// Because the intent default is R.drawable.transp rather than 0, the layer is hidden only
		// when the caller explicitly passes 0.
		particleView.setVisibility(particleResourceId == 0 ? View.GONE : View.VISIBLE);
		
		// Restores an earlier particle effect: raises the count to 128, applies the saved params
		// to the particle view and restarts it.
		if(initImageParams != null && initImageParams.frame > 1) {
			particleView.setCount(128);
			PreviewImageView.setParamsForView(initImageParams, particleView);
			particleView.setVisibility(View.VISIBLE);
			particleView.restart();
		}

		// delete button params
		LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(delButton.getDrawable().getMinimumWidth(), delButton.getDrawable().getMinimumHeight());
		layoutParams3.leftMargin = rect.right - delButton.getDrawable().getMinimumWidth() / 2;
		layoutParams3.topMargin = rect.top - delButton.getDrawable().getMinimumHeight() / 2;
		rootLayout.addView(delButton, layoutParams3);

		// tool box goes above the image or along its bottom edge
		RelativeLayout.LayoutParams toolsParams = 
				new RelativeLayout.LayoutParams(rect.width(), rect.height());
			// Above case: the bar starts 46 px over the image top. Below case: it overlaps the
			// image bottom by 52 px. Example: top 200 and height 400 give a top margin of 154 or
			// 548.
			if (orientation == 2) {
				toolsParams.leftMargin = rect.left;
				toolsParams.topMargin = rect.top - 46;
			} else {
				toolsParams.leftMargin = rect.left;
				toolsParams.topMargin = rect.top + rect.height() - 52;
			}
			
		Log.d("BarbieImageEditor", " top margin=" +toolsParams.topMargin);
		// init tool listeners
		toolsView.setListener(toolsListener);
		// add the tool box to root layout
		rootLayout.addView(toolsView, toolsParams);
		// Uses the tool bar's id after the bar has been added; the rule applies to every view
		// sharing editorParams.
		particleParams.addRule(RelativeLayout.ABOVE, toolsView.getId());
		
		if(initImageParams != null) {
			// Overlay values 1 to 5 use the same drawables that filterAction shows for tags 11 to
			// 15, so a saved frame reappears on reopen; 0 and unknown values leave the frame
			// empty.
			switch (initImageParams.overlay) {
			case 0:
				break;
			case 1:
				frameView.setImageResource(R.drawable.bg_filter_frame_blue);
				break;
			case 2:
				frameView.setImageResource(R.drawable.bg_filter_frame_orange);
				break;
			case 3:
				frameView.setImageResource(R.drawable.bg_filter_frame_pink);
				break;
			case 4:
				frameView.setImageResource(R.drawable.bg_filter_frame_purple);
				break;
			case 5:
				frameView.setImageResource(R.drawable.bg_filter_frame_red);
				break;
			default:
				break;
			}
		}
		

		// send the image to our custom imageview
		if (yourSelectedImage != null) {
			// The bitmap and params are handed to the preview only after the first layout pass,
			// when the view has its size; with no bitmap loaded, the preview is left empty.
			ViewTreeObserver vto = mainLayout.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() { 
			    	previewImageEditor.setBitmap(yourSelectedImage);
					
					if (initImageParams != null) {
						previewImageEditor.setParams(initImageParams);
					}
					
				    // The listener removes itself so it runs once; builds before Jelly Bean only
				    // have the older, deprecated method name.
				    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				    	mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    } else {
				    	mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				    }
			    } 
			});
		}
				
		// Buttons come from the layout; filterAction and particleAction read the number in each
		// clicked button's tag.
		filterButton1 = (ImageButton) findViewById(R.id.filterButton1);
		filterButton2 = (ImageButton) findViewById(R.id.filterButton2);
		filterButton3 = (ImageButton) findViewById(R.id.filterButton3);
		filterButton4 = (ImageButton) findViewById(R.id.filterButton4);
		filterButton5 = (ImageButton) findViewById(R.id.filterButton5);
		filterButton6 = (ImageButton) findViewById(R.id.filterButton6);
		filterButton7 = (ImageButton) findViewById(R.id.filterButton7);
		filterButton8 = (ImageButton) findViewById(R.id.filterButton8);
		filterButton9 = (ImageButton) findViewById(R.id.filterButton9);
		filterButton10 = (ImageButton) findViewById(R.id.filterButton10);
		filterButton11 = (ImageButton) findViewById(R.id.filterButton11);
		filterButton12 = (ImageButton) findViewById(R.id.filterButton12);
		filterButton13 = (ImageButton) findViewById(R.id.filterButton13);
		filterButton14 = (ImageButton) findViewById(R.id.filterButton14);
		filterButton15 = (ImageButton) findViewById(R.id.filterButton15);
		
		particleButton1 = (ImageButton) findViewById(R.id.particleButton1);
		particleButton2 = (ImageButton) findViewById(R.id.particleButton2);
		particleButton3 = (ImageButton) findViewById(R.id.particleButton3);
		particleButton4 = (ImageButton) findViewById(R.id.particleButton4);
		particleButton5 = (ImageButton) findViewById(R.id.particleButton5);
		particleButton6 = (ImageButton) findViewById(R.id.particleButton6);
		particleButton7 = (ImageButton) findViewById(R.id.particleButton7);
		particleButton8 = (ImageButton) findViewById(R.id.particleButton8);
		particleButton9 = (ImageButton) findViewById(R.id.particleButton9);
		
		// Thumbnails are loaded from assets; iStr is reused for every file, and an IOException is
		// printed and leaves that button with its layout image.
		final AssetManager assetManager = getAssets();
		InputStream iStr = null;
		
		try {
		    // The fifteen filter thumbnail names follow the same order as the states in
		    // filterAction: none, sepia, etiake, toon, bw, five tints, then five frames.
		    iStr = assetManager.open("dreambooks/filters/bg-filter-none.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton1.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-sepia.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton2.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-etiake.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton3.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-toon.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton4.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-bw.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton5.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-blue.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton6.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-pink.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton7.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-red.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton8.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		   
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-green.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton9.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-purple.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton10.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-blue-frame.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton11.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-orange-frame.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton12.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-pink-frame.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton13.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-purple-frame.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton14.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/filters/bg-filter-red-frame.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    filterButton15.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    // The nine particle thumbnail names follow particleAction's cases: empty, then heart
		    // and diamond for blue, pink, yellow and white.
		    iStr = assetManager.open("dreambooks/particles/empty-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton1.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/blue-heart-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton2.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/blue-diamond-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton3.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/pink-heart-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton4.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/pink-diamond-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton5.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/yellow-heart-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton6.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/yellow-diamond-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton7.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}

		try {
		    iStr = assetManager.open("dreambooks/particles/white-heart-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton8.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		
		try {
		    iStr = assetManager.open("dreambooks/particles/white-diamond-outline-thumb.png");
		    Drawable d = Drawable.createFromStream(iStr, null);
		    iStr.close();
		    particleButton9.setImageDrawable(d);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	}
	
	/**
	 * Parses the view tag as an int, so a tag that is not a number throws NumberFormatException. A
	 * number outside 1 to 15 leaves state empty and still logs it.
	 */
	public void filterAction(View view) {
		String id = view.getTag().toString();
		String state = "";
		switch (Integer.parseInt(id)) {
		case 1:
			state = "none";
			// Tags 1, 3 and 4 all restore the original image; only their logged state differs.
			previewImageEditor.setOriginalImage();
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 2:
			state = "sepia";
			// Tags 2 and 5 select colour matrix 1 and 0, while tags 6 to 10 tint with color1 to
			// color5.
			previewImageEditor.setColorMatrix(1);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 3:
			state = "etiake";
			previewImageEditor.setOriginalImage();
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 4:
			state = "toon";
			previewImageEditor.setOriginalImage();
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 5:
			state = "bw";
			previewImageEditor.setColorMatrix(0);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 6:
			state = "blue";
			previewImageEditor.setColor(color1);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 7:
			state = "dark_pink";
			previewImageEditor.setColor(color2);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 8:
			state = "red";
			previewImageEditor.setColor(color3);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 9:
			state = "green";
			previewImageEditor.setColor(color4);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 10:
			state = "purple";
			previewImageEditor.setColor(color5);
			frameView.setImageResource(android.R.color.transparent);
			break;
		case 11:
			state = "blueFrame";
			// Tags 11 to 15 set overlay 1 to 5 on the preview and show the matching frame drawable
			// on frameView; every other case clears frameView to transparent.
			previewImageEditor.setOverlay(1);
			frameView.setImageResource(R.drawable.bg_filter_frame_blue);
			break;
		case 12:
			state = "orangeFrame";
			previewImageEditor.setOverlay(2);
			frameView.setImageResource(R.drawable.bg_filter_frame_orange);
			break;
		case 13:
			state = "pinkFrame";
			previewImageEditor.setOverlay(3);
			frameView.setImageResource(R.drawable.bg_filter_frame_pink);
			break;
		case 14:
			state = "purpleFrame";
			previewImageEditor.setOverlay(4);
			frameView.setImageResource(R.drawable.bg_filter_frame_purple);
			break;
		case 15:
			state = "redFrame";
			previewImageEditor.setOverlay(5);
			frameView.setImageResource(R.drawable.bg_filter_frame_red);
			break;

		default:
			break;
		}
		// The chosen state string is passed both as the event name and as its label.
		AnalyticsManager.logEvent(state, "DreambookUse", "Filter", state);
	}
	
	/**
	 * Tag 1 picks a transparent bitmap with a count of 1, and tags 2 to 9 pick a colour and a
	 * heart or diamond at count 128. For any other tag, the colour and resource fields keep their
	 * previous values.
	 */
	public void particleAction(View view) {
		String id = view.getTag().toString();
		AnalyticsManager.logEvent(id, "DreambookUse", "ParticleEffect", id, null);
		particleView.stop();
		int particleCount = 128;

		switch (Integer.parseInt(view.getTag().toString())) {
			case 1:
				particleColor = Color.TRANSPARENT;
				particleResourceId = R.drawable.transp;
				particleCount = 1;
				break;

			case 2:
				particleColor = Color.CYAN;
				particleResourceId = R.drawable.heart;
				break;
			case 3:
				particleColor = Color.CYAN;
				particleResourceId = R.drawable.diamond;
				break;
			case 4:
				particleColor = Color.parseColor("#ff99ff");
				particleResourceId = R.drawable.heart;
				break;
			case 5:
				particleColor = Color.parseColor("#ff99ff");
				particleResourceId = R.drawable.diamond;
				break;
			case 6:
				particleColor = Color.YELLOW;
				particleResourceId = R.drawable.heart;
				break;
			case 7:
				particleColor = Color.YELLOW;
				particleResourceId = R.drawable.diamond;
				break;
			case 8:
				particleColor = Color.TRANSPARENT;
				particleResourceId = R.drawable.heart;
				break;
			case 9:
				particleColor = Color.TRANSPARENT;
				particleResourceId = R.drawable.diamond;
				break;
		}
		
		// Passes the raw tag number to the preview as its frame value.
		previewImageEditor.setFrame(Integer.parseInt(view.getTag().toString()));
		
		particleView.stop();
		// R resource ids are nonzero, so after any case above this branch always restarts the
		// particles. Hiding happens only when the field was already 0 from the intent and the tag
		// matched no case.
		if (particleResourceId == 0) {
			particleView.setVisibility(View.GONE);
		} else {
			particleView.setBitmapResourceId(particleResourceId);
			particleView.setColor(particleColor);
			particleView.setCount(particleCount);
			particleView.setVisibility(View.VISIBLE);
			particleView.restart();
		}
	}
	
	public void closeAction(View view) {
	}
	
	public void doneAction(View view)
	{
		// The bitmap comes from the preview's current edits; it is recycled below, so it must not
		// be used after the write.
		Bitmap resultBitmap = previewImageEditor.getResultBitmap();
		String imageFileName = getFilesDir() + "/" + EDITED_IMAGE_FILE;
		
		boolean saved = false;
		try {
			// The finally block closes the stream even if compress throws; the quality of 100 has
			// no effect on lossless PNG.
			FileOutputStream out = new FileOutputStream(new File(imageFileName));
			try {
				saved = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is printed, and the editor then returns no result.
			e.printStackTrace();
			// saved also stays false when compress itself returns false, so both kinds of failure
			// end in RESULT_CANCELED.
			saved = false;
		}
		System.err.println("Bitmap Recycle: BarbieImageEditorMenu - done Action");
		resultBitmap.recycle();
		// The extras are still attached on failure, but the caller can tell success only from the
		// result code.
		Intent resultIntent = new Intent();
		Bundle bundleImage = new Bundle();
		bundleImage.putString("image", imageFileName);
		// Sends back the preview's params with the particle fields, under the same keys onCreate
		// reads.
		bundleImage.putParcelable("params", previewImageEditor.getParams());
		bundleImage.putInt("particleColor", particleColor);
		bundleImage.putInt("particleResourceId", particleResourceId);
		resultIntent.putExtras(bundleImage);
		setResult(saved ? RESULT_OK : RESULT_CANCELED, resultIntent);
		
		frameView = null;
	    finish();
	}
	
	// switches between the filter and particle panels, or closes the editor
	EditorToolsListener toolsListener = 
		new EditorToolsListener() {

			@Override 
			public void fistButtonSelected(ImageButton imageButton) {
				filtersPanel.setVisibility(View.INVISIBLE);
				particlesPanel.setVisibility(View.INVISIBLE);
				BarbieImageEditorMenu.this.setResult(DreamBookEditor.RESULT_DELETE_IMAGE);
				finish();
			}

			@Override
			public void secondButtonSelected(ImageButton imageButton) {
				// Only one panel is visible at a time; the second button shows the filters.
				filtersPanel.setVisibility(View.VISIBLE);
				particlesPanel.setVisibility(View.INVISIBLE);
			}

			@Override
			public void thirdButtonSelected(ImageButton imageButton) {
				// The third button shows the particle choices and hides the filters.
				filtersPanel.setVisibility(View.INVISIBLE);
				particlesPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void fourthButtonSelected(ImageButton imageButton) {
				// The fourth button saves through doneAction, the same path as any other done
				// click.
				doneAction(imageButton);
			}
	};
}
