/*
 * A row of four image buttons that acts as a one-of-four selector for an image editor. A tap marks
 * only the tapped button as selected and reports it through the matching callback to the listener
 * set with setListener, so the listener must be set before the first tap. The orientation
 * constructor picks the landscape layout or the default one, and the attribute constructor always
 * uses the default one. Both wire the buttons in setupViews after inflating.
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

public class ImageEditorTools extends LinearLayout {
    ImageButton button1;
    ImageButton button2;
    ImageButton button3;
    ImageButton button4;

    private EditorToolsListener listener;
    private int mOrientation = 1;

    /**
     * The context must be an Activity, since its layout inflater is used. An orientation equal to
     * ORIENTATION_LANDSCAPE selects the second layout, and any other value selects the default
     * one.
     */
    public ImageEditorTools(Context context, int orientation) {
        super(context);

        mOrientation = orientation;

        System.err.println("ImageEditorTools Creator: orientation=" + orientation);

        ((Activity) getContext()).getLayoutInflater().inflate(mOrientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.view_barbie_image_editor_tools2 : R.layout.view_barbie_image_editor_tools, this, true);

        setupViews();
    }

    public ImageEditorTools(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_barbie_image_editor_tools, this, true);

        setupViews();
    }

    /**
     * Unlike the other two constructors, this one inflates no layout and never calls setupViews,
     * so the buttons stay null and no click is wired.
     */
    public ImageEditorTools(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void panelWidth(int width) {
    }

    /**
     * Requires the inflated layout to contain button1 to button4. Each click handler sets the
     * selected state of all four buttons, so exactly one stays selected after any tap, and then
     * calls the listener.
     */
    private void setupViews() {
        button1 = (ImageButton) findViewById(R.id.button1);
        button2 = (ImageButton) findViewById(R.id.button2);
        button3 = (ImageButton) findViewById(R.id.button3);
        button4 = (ImageButton) findViewById(R.id.button4);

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
