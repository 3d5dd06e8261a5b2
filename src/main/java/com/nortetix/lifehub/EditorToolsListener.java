package com.nortetix.lifehub;

import android.widget.ImageButton;

/**
 * Callbacks for a four-button editor toolbar; each method receives the button that was pressed.
 */
public interface EditorToolsListener {
	void fistButtonSelected( ImageButton button );
	void secondButtonSelected( ImageButton button );
	void thirdButtonSelected( ImageButton button );
	void fourthButtonSelected( ImageButton button );
}
