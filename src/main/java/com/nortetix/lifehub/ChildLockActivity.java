/*
 * Shows three random digits spelled out as words, and finishes with RESULT_OK only when the user
 * enters the same digits. onStart picks a new triple with initRndString, keyAction appends the
 * tapped key's tag to the entry field and clearAction empties it. submitAction compares the entry
 * with the stored answer, and closeAction finishes with RESULT_CANCELED.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class ChildLockActivity extends BarbieBaseActivity  {

	
	
	/**
	 * Digits of the current challenge as a three-character string such as "407"; null until
	 * onStart runs.
	 */
	String answerString;
	EditText digitsEditText;
	TextView digitsTextView;
	
	ArrayList<String> digitsString;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_child_lock);
        
        
        digitsTextView = (TextView) findViewById(R.id.numbersTextView);
        digitsEditText = (EditText) findViewById(R.id.digitsEdit);
        
        // Index i holds the word for digit i, so one random index picks both the word shown and
        // the digit expected.
        digitsString = new ArrayList<String>();
        digitsString.add(getString(R.string.zero));
        digitsString.add(getString(R.string.one));
        digitsString.add(getString(R.string.two));
        digitsString.add(getString(R.string.three));
        digitsString.add(getString(R.string.four));
        digitsString.add(getString(R.string.five));
        digitsString.add(getString(R.string.six));
        digitsString.add(getString(R.string.seven));
        digitsString.add(getString(R.string.eight));
        digitsString.add(getString(R.string.nine));

        
   
    }
    
    public void submitAction(View v) {
    	// A wrong entry leaves the activity open and does not clear the field.
    	if (digitsEditText.getText().toString().equalsIgnoreCase(answerString)) {
    		setResult(Activity.RESULT_OK);
    		finish();	
    	}
    }
    
    public void closeAction(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();	
    }
    
    public void clearAction(View v) {
    	digitsEditText.setText("");
    }
    
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Runs on every start, so returning to this screen shows a new triple.
    	initRndString();
    }
    
    void initRndString()
    {
        Random r = new Random();
        // Each index lies in 0 to 9, and repeats are allowed.
        int indx1 = r.nextInt(10);
        int indx2 = r.nextInt(10);
        int indx3 = r.nextInt(10);
 
      	String rndStr =  digitsString.get(indx1) + ", " + digitsString.get(indx2) + ", " +
          				 digitsString.get(indx3);
  
      	digitsTextView.setText(rndStr);

        // The leading empty string makes + concatenate rather than add: indices 4, 0 and 7 give
        // "407", not 11.
        answerString = "" + indx1 + indx2 + indx3;
    	
    }
    
    public void keyAction(View v) {
    	// Each key's tag must be a String, and it is appended exactly as is.
    	String tag = (String)v.getTag();
    	digitsEditText.setText(digitsEditText.getText().toString() + tag);
    }
 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    

}
