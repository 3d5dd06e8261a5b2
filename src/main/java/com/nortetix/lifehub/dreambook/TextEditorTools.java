/*
 * Shows four image buttons that act as a single-choice group. Clicking one marks it selected,
 * clears the other three and calls the listener method for its slot. The two constructors that
 * inflate a layout also wire the buttons: the programmatic one picks a layout by orientation, and
 * the XML one always uses the default layout. The three-argument constructor does neither, so its
 * buttons stay null.
 */
package com.nortetix.lifehub.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nortetix.lifehub.EditorToolsListener;
import com.nortetix.lifehub.R;

public class TextEditorTools extends LinearLayout {
	private int mOrientation;
	/**
	 * Must be set through setListener before the first click, because every handler calls it
	 * without a null check.
	 */
	private EditorToolsListener listener;
	ImageButton button1, button2, button3, button4;
	
	public TextEditorTools(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
		
	public TextEditorTools(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_barbie_text_editor_tools, this, true);
		setupViews();
		
	}
	
	public TextEditorTools(Context context, int orientation) {
		super(context);
		
		mOrientation = orientation;
		
		System.err.println("ImageEditorTools Creator: orientation=" + orientation);
		
		((Activity)getContext()).getLayoutInflater().inflate((orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.view_barbie_text_editor_tools2 : R.layout.view_barbie_text_editor_tools , this, true);
		setupViews();
	}
	
	public void panelWidth(int w){
		
	}
	
	private void setupViews() {
		// Every layout used must contain all four ids, or the listener setup below throws on a
		// null button.
		button1 = (ImageButton) findViewById(R.id.button1);
		button2 = (ImageButton) findViewById(R.id.button2);
		button3 = (ImageButton) findViewById(R.id.button3);
		button4 = (ImageButton) findViewById(R.id.button4);
		
		// Each handler clears the other buttons and selects its own before notifying, so the
		// listener sees the new selection already applied.
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button1.setSelected(true);
				button2.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(false);
				listener.fistButtonSelected(button1);
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button1.setSelected(false);
				button2.setSelected(true);
				button3.setSelected(false);
				button4.setSelected(false);
				listener.secondButtonSelected(button2);
			}
		});
		
		button3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button1.setSelected(false);
				button2.setSelected(false);
				button3.setSelected(true);
				button4.setSelected(false);
				listener.thirdButtonSelected(button3);
			}
		});
		button4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button1.setSelected(false);
				button2.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(true);
				listener.fourthButtonSelected(button4);
			}
		});
	}

	public EditorToolsListener getListener() {
		return listener;
	}

	public void setListener(EditorToolsListener listener) {
		this.listener = listener;
	}
}
