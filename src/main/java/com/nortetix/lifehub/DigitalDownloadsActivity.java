/*
 * Opens a link only after a child-lock check. onCreate reads the "url" extra and starts
 * ChildLockActivity for a result. onActivityResult opens that URL in a viewer when the lock
 * answers RESULT_OK. This screen closes whatever the answer is.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class DigitalDownloadsActivity extends Activity {
	/**
	 * Both request codes are 48, so the OTHER check in onActivityResult matches the reply to the
	 * AGE_GATE request sent from onCreate.
	 */
	public static final int AGE_GATE 					= 48;
	public static final int OTHER 					= 48;
	String url = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView titleView = (TextView) findViewById(R.id.titleTextView);	// set the Activity Title 
		
		     Typeface typeface = null;
			  // If the font asset fails to load, SANS_SERIF is used; if the result is still null,
			  // DEFAULT is used, so a non-null typeface is always applied.
			  try {
			        typeface = Typeface.createFromAsset (getAssets() , "NeutraBText-Book.otf");
			    }catch (Exception e){
			        typeface = Typeface.SANS_SERIF;
			    }
			      if (typeface == null) {
			          typeface = Typeface.DEFAULT;
			          }
						if(titleView!=null&&typeface!=null)
						titleView.setTypeface(typeface);
				
        // Kept in a field because the URL is only opened later, in onActivityResult, after the
        // lock screen answers.
        url = getIntent().getExtras().getString("url");
        
        Intent intent = new Intent(this,ChildLockActivity.class);   
        startActivityForResult(intent, AGE_GATE);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK closes this screen without opening the URL.
        if (resultCode != RESULT_OK) {
        	finish();
        }
        else {
        	if (requestCode == OTHER) {
	            // Uri.parse turns the stored string into the data of an ACTION_VIEW intent, so the
	            // system picks a handler for it.
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            startActivityForResult(intent,OTHER);
        	}
            // Runs right after the viewer starts, so this screen leaves the back stack and
            // returning from the viewer skips it.
            finish();
        }
    }

}
