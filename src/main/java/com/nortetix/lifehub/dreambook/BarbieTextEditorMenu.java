/*
 * Runs the text editing screen for one dream book cell. It reads the cell's rectangle, style, text
 * and optional image from the launching intent, places a read-only preview at that same rectangle,
 * and overlays a particle view and a tool bar next to it. The tool bar listener switches between a
 * styles strip built from DataManager's text styles, a panel of particle buttons, a quote picker
 * opened for a result, and finishing. Style and particle choices are written into the preview's
 * TextStyle, where the frame number carries the particle choice. doneAction sends the style, text
 * size, text and any quote code back to the caller.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.EditorToolsListener;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.TextStyle;
import com.nortetix.lifehub.effect.FlakeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BarbieTextEditorMenu extends Activity
{
	/**
	 * Request code for the quote picker; onActivityResult only acts on results that carry this
	 * code.
	 */
	public static final int QUOTE_PICKER_CODE = 67;
	LinearLayout stylesContentView;
	HorizontalScrollView stylesPanel;
	LinearLayout particlesPanel;
	View stylesPanelBackgroundView;
	
	ImageButton particleButton1;
	ImageButton particleButton2;
	ImageButton particleButton3;
	ImageButton particleButton4;
	ImageButton particleButton5;
	ImageButton particleButton6;
	ImageButton particleButton7;
	ImageButton particleButton8;
	ImageButton particleButton9;
	/**
	 * Set only by a quote picker result, and passed back as "textCode" by doneAction when it is
	 * not null.
	 */
	String quoteTextCode;
	
	TextEditorTools toolsView;
	BarbieTextView previewTextView;
	
	int particleColor = 0;
	int particleResourceId = 0;
	FlakeView particleView;
	
	protected String tplName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_editor_menu);
		
		stylesPanelBackgroundView = findViewById(R.id.stylesPanelBackground);
		stylesPanel = (HorizontalScrollView) findViewById(R.id.stylesPanel);
		stylesContentView = (LinearLayout) findViewById(R.id.stylesContainer);
		
		stylesPanelBackgroundView.setVisibility(View.INVISIBLE);
		stylesPanel.setVisibility(View.INVISIBLE);
		
		// The launching intent must carry extras with a "rect" entry, because rect is dereferenced
		// below without a null check.
		Bundle extras = getIntent().getExtras();
		tplName = extras.getString("TPL_NAME");
		Rect rect = extras.getParcelable("rect");
		TextStyle style = extras.getParcelable("style");
		String text = extras.getString("text");
		extras.getFloat("size");
		
		// 1: tools below the text, 2: tools above it when there is no room at the bottom
		int orientation = 1;
		
		int height = this.getResources().getDisplayMetrics().heightPixels;
		
		float margin = this.getResources().getDimension(R.dimen.dreambook_bottom_tool_margin);
		// Example: with rect.bottom 1000, height 1080 and margin 100, 1040 > 980, so the tools go
		// above the text (orientation 2).
		if((rect.bottom + 40)>(height - margin)){
			orientation = 2;
		}
		
		Log.i("TEXT_EDIT", "BarbieTextEditor: bottom=" + rect.bottom +"; displayHeight="+height);
		
		toolsView = new TextEditorTools(this, orientation);
		previewTextView = new BarbieTextView(this);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.mainLayout);
		particlesPanel = (LinearLayout)findViewById(R.id.particlesPanel);
		
		previewTextView.setStyle(style);
		previewTextView.setText(text);
		// The preview is read-only, so setEditMode on it only clears edit mode and never shows the
		// edit field.
		previewTextView.setReadOnly(true);
		
		String imageName = extras.getString("image");
		// An empty or missing "image" extra leaves the preview without a picture.
		if(imageName!=null&&!"".equalsIgnoreCase(imageName)){
			previewTextView.setImageBitmap(getBitmapFromAsset(imageName),rect.width(),rect.height());
		}
		
		// The preview sits exactly where the cell was on the calling screen, sized to the
		// rectangle.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		rl.addView(previewTextView,params);
		
		particleColor = 0;
		particleResourceId = R.drawable.transp;
		
		FlakeView.Builder builder = new FlakeView.Builder(this);
		builder.setLeft(10);
		builder.setTop(10);
		builder.setWidth(params.width);
		builder.setHeight(params.height);
		builder.setRadius(10);

		builder.setCount(128);
		builder.setCycles(-1);
		
		builder.setMinSize(8);
		builder.setMaxSize(20);
		builder.setMinLife(1);
		builder.setMaxLife(3);
		builder.setMinSpeed(3);
		builder.setMaxSpeed(7);

		builder.setBitmapResourceId(particleResourceId==0?R.drawable.heart:particleResourceId);
		builder.setColor(particleColor==0?Color.TRANSPARENT:particleColor);

		particleView = builder.getFlakeView();
		// Starts with a single particle, so nothing is visible until a particle style is chosen or
		// restored below.
		particleView.setCount(1);
		
		particleView.start();
		
		// A frame above 1 means an earlier particle button other than the first was chosen
		// (particleAction stores the button tag as the frame), so the effect is shown again at
		// full count.
		if(style!=null&&style.getFrame()>1){
			particleView.setCount(128);
			PreviewImageView.setFrameForView(style.getFrame(), particleView);
			particleView.setVisibility(View.VISIBLE);
			particleView.restart();
		}

		// The particle view extends 20 px past each side of the text, for example a 400x200 rect
		// at (50,100) gives a 440x240 view at (30,80).
		int delta = 20;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(rect.width()+delta*2, rect.height()+delta*2);
		params2.leftMargin = rect.left-delta;
		params2.topMargin = rect.top-delta;
		rl.addView(particleView,params2);
		int h = rect.height();
		// The tool area is at least 300 px tall; for example a rect 200 px high gives h 300 and a
		// tools view 350 px high.
		h = h<300?300:h;
		
		RelativeLayout.LayoutParams toolsParams = new RelativeLayout.LayoutParams(rect.width(), h + 50);

		// Above: 36 px over the text top. Below: for h 300 and rect.top 100 the tools start at 100
		// + 300 - 62 = 338.
		if(orientation==2){
			toolsParams.leftMargin = rect.left;
			toolsParams.topMargin = rect.top - 36;
		}
		else{
			toolsParams.leftMargin = rect.left;
			toolsParams.topMargin = rect.top + h - 62;
		}
		Log.i("TEXT_EDIT", "tools view: top: "+toolsParams.topMargin);

		toolsView.setListener(toolsListener);
		rl.addView(toolsView, toolsParams);
		toolsView.panelWidth(rect.width());
				
		// Both panels are filled after the preview exists, because the style clicks read and
		// change previewTextView.
		initStylesPanel();
		initPariclesPanel();
	}
	
	/**
	 * Adds one square "abc" sample per text style in DataManager's order, each sized to the
	 * toolbar height.
	 */
	void initStylesPanel()
	{
		BarbieLifeHubApplication app = (BarbieLifeHubApplication)getApplicationContext();
		DataManager dataManager = app.dataManager();
		ArrayList<TextStyle> styles = dataManager.getTextStyles();
		
		int size = (int)getResources().getDimension(R.dimen.dream_book_toolbar_heigth);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

		float fontSize = getResources().getDimension(R.dimen.dream_book_text_view_text_size);
		
		for(TextStyle style:styles){
			BarbieTextView textView = new BarbieTextView(this);
			textView.setStyle(style);
			// The dimension is in pixels, which matches BarbieTextView.setTextSize, since that
			// method sets the size in pixels.
			textView.setTextSize(fontSize);
			textView.setText("abc");
			textView.setKeepUpperCase(false);
			textView.setReadOnly(true);
			// The style object itself is the tag, so styleAction gets back this exact instance.
			textView.setTag(style);
			
			textView.setOnClickListener(styleOnClickListener);
			textView.showShadow();
			stylesContentView.addView(textView, params);
		}
	}
	
	/**
	 * Gives the nine particle buttons their thumbnails from assets. A thumbnail that fails to load
	 * only logs the error, and that button keeps its layout image.
	 */
	void initPariclesPanel()
	{
		particleButton1 = (ImageButton)findViewById(R.id.particleButton1);
		particleButton2 = (ImageButton)findViewById(R.id.particleButton2);
		particleButton3 = (ImageButton)findViewById(R.id.particleButton3);
		particleButton4 = (ImageButton)findViewById(R.id.particleButton4);
		particleButton5 = (ImageButton)findViewById(R.id.particleButton5);
		particleButton6 = (ImageButton)findViewById(R.id.particleButton6);
		particleButton7 = (ImageButton)findViewById(R.id.particleButton7);
		particleButton8 = (ImageButton)findViewById(R.id.particleButton8);
		particleButton9 = (ImageButton)findViewById(R.id.particleButton9);

		AssetManager assets = this.getAssets();

		try {
			InputStream in = assets.open("dreambooks/particles/empty-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton1.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/blue-heart-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton2.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/blue-diamond-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton3.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/pink-heart-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton4.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/pink-diamond-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton5.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			InputStream in = assets.open("dreambooks/particles/yellow-heart-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton6.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/yellow-diamond-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton7.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/white-heart-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton8.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream in = assets.open("dreambooks/particles/white-diamond-outline-thumb.png");
			Drawable d = Drawable.createFromStream(in, null);
			in.close();
			particleButton9.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the chosen style code to analytics, then puts the shared TextStyle instance from the
	 * strip on the preview.
	 */
	public void styleAction(View v)
	{
		TextStyle style = (TextStyle)v.getTag();
		AnalyticsManager.logEvent(String.valueOf(style.getCode()), "DreambookUse", "TextStyle", String.valueOf(style.getCode()), null);
		// The particle frame chosen so far stays with the text when another style is picked.
		style.setFrame(previewTextView.getStyle().getFrame());
		previewTextView.setStyle(style);
	}
	
	/**
	 * The view tag must parse as an integer from 1 to 9. Any other number hits the default branch,
	 * which keeps the previous colour and bitmap and logs an empty code.
	 */
	public void particleAction(View v)
	{
		particleView.stop();
		String code = "";
		int count = 128;
		
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		// The first button clears the effect by drawing one transparent particle instead of 128.
		case 1:
			particleColor = 0;
			particleResourceId = R.drawable.transp;
			code = "empty";
			count = 1;
			break;
		case 2:
			particleColor = Color.CYAN;
			particleResourceId = R.drawable.heart;
			code = "cyan-heart-outline";
			break;
		case 3:
			particleColor = Color.CYAN;
			particleResourceId = R.drawable.diamond;
			code = "cyan-diamond-outline";
			break;
		case 4:
			particleColor = Color.parseColor("#ff99ff");
			particleResourceId = R.drawable.heart;
			code = "pink-heart-outline";
			break;
		case 5:
			particleColor = Color.parseColor("#ff99ff");
			particleResourceId = R.drawable.diamond;
			code = "pink-diamond-outline";
			break;
		case 6:
			particleColor = Color.YELLOW;
			particleResourceId = R.drawable.heart;
			code = "yellow-heart-outline";
			break;
		case 7:
			particleColor = Color.YELLOW;
			particleResourceId = R.drawable.diamond;
			code = "yellow-diamond-outline";
			break;
		case 8:
			particleColor = 0;
			particleResourceId = R.drawable.heart;
			code = "white-heart-outline";
			break;
		case 9:
			particleColor = 0;
			particleResourceId = R.drawable.diamond;
			code = "white-diamond-outline";
			break;

		default:
			break;
		}
		AnalyticsManager.logEvent(code, "DreambookUse", "ParticleEffect", code);
		
		// The tag number becomes the style's frame. It is stored in the preview's TextStyle, so it
		// goes back to the caller with the style.
		previewTextView.setFrame(Integer.parseInt(v.getTag().toString()));
		
		particleView.stop();
		// The bitmap, colour and count are set while the view is stopped, and then the animation
		// is restarted with them.
		if(particleResourceId == 0){
			particleView.setVisibility(View.GONE);
		}
		else{
			particleView.setBitmapResourceId(particleResourceId);
			particleView.setColor(particleColor);
			particleView.setCount(count);
			particleView.setVisibility(View.VISIBLE);
			particleView.restart();
		}
	}

	/**
	 * The first press while editing only leaves edit mode; a press when not editing returns the
	 * result and closes the screen.
	 */
	public void doneAction(View v)
	{
		if(previewTextView.isEditMode()){
			previewTextView.setEditMode(false);
		}
		else{
			Intent data = new Intent();
			data.putExtra("style", previewTextView.getStyle());
			// The size comes from the inner TextView and is in pixels.
			data.putExtra("size", previewTextView.getTextSize());
			data.putExtra("text", previewTextView.getText());
			
			if(quoteTextCode!=null){
				data.putExtra("textCode", quoteTextCode);
			}
			
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	public void closeAction(View v)
	{
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case QUOTE_PICKER_CODE:
			// A cancelled picker leaves the text and any earlier quote code unchanged.
			if (resultCode == RESULT_OK) {
				String s = data.getStringExtra("text");
				String textCode = data.getStringExtra("textCode");

				previewTextView.setText(s);
				quoteTextCode = textCode;
			}
			break;
		default:
			break;
		}
	}

    /**
     * Handles the four tool bar buttons. The second opens the styles strip, the third opens the
     * particle panel, each hiding the other and leaving edit mode, and the fourth acts like Done.
     */
    EditorToolsListener toolsListener = new EditorToolsListener() {
		
		@Override
		public void thirdButtonSelected(ImageButton button) {
			particlesPanel.setVisibility(View.VISIBLE);
			stylesPanelBackgroundView.setVisibility(View.GONE);
			stylesPanel.setVisibility(View.GONE);
			if(previewTextView.isEditMode()){
				previewTextView.setEditMode(false);
			}
		}
		
		@Override
		public void secondButtonSelected(ImageButton button) {
			particlesPanel.setVisibility(View.GONE);
			stylesPanelBackgroundView.setVisibility(View.VISIBLE);
			stylesPanel.setVisibility(View.VISIBLE);
			if(previewTextView.isEditMode()){
				previewTextView.setEditMode(false);
			}
		}
		
		// Hides the styles strip and opens the quote picker, passing on the template name. The
		// returned quote arrives in onActivityResult.
		@Override
		public void fistButtonSelected(ImageButton button) {
			button.setSelected(false);
			stylesPanelBackgroundView.setVisibility(View.INVISIBLE);
			stylesPanel.setVisibility(View.INVISIBLE);
			previewTextView.setEditMode(false);

			Intent intent = new Intent(BarbieTextEditorMenu.this, QuotePickerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("TPL_NAME", tplName);
			intent.putExtras(bundle);
			
			// The static flag on BarbieBaseActivity is set before the picker activity starts.
			BarbieBaseActivity.keepBackgroundMusic = true;
			startActivityForResult(intent, QUOTE_PICKER_CODE);
		}
		
		@Override
		public void fourthButtonSelected(ImageButton button) {
			doneAction(button);
		}
	}; 

	View.OnClickListener styleOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			styleAction(v);
		}
	};

	/**
	 * Opens the named asset and decodes it into a bitmap. The stream is closed afterwards, and any
	 * IOException is only printed.
	 */
	private Bitmap getBitmapFromAsset(String strName)
	{
		AssetManager assetManager = this.getAssets();

		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
