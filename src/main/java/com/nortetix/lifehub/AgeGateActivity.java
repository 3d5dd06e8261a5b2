/*
 * Collects the user's name and birthday and saves both to the application's shared DataManager.
 * onCreate fills the name field from the stored name and enables the begin button only while that
 * field is non-empty, and the keyboard's Next action on the name field opens a date picker.
 * DatePickerFragment writes the chosen date into the activity's birthdayDate field and shows it,
 * formatted, in the birthday field. beginAction stores the name and that date and finishes with
 * RESULT_OK, while any other call to finish reports RESULT_CANCELED.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nortetix.lifehub.data.DataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AgeGateActivity extends BarbieBaseActivity  {

	
	
	String answerString;
	EditText bithdayField;
	EditText nameField;
	
	TextView welcomeTextView;
	TextView letsStartedTextView;
	TextView whatIsNameTextView;
	TextView whatsIsBirthdayView;
	Button beginBtn;
	
	
	ArrayList<String> digitsString;
	
	
	/**
	 * Null until a date is picked in the dialog, so a name submitted before any pick passes null
	 * to setBirthdayDate.
	 */
	private Date birthdayDate;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_age_gate);
        
        
        bithdayField = (EditText) findViewById(R.id.ageText);
        nameField = (EditText) findViewById(R.id.nameEdit);
        welcomeTextView = (TextView) findViewById(R.id.welcomeTextView);
        letsStartedTextView = (TextView) findViewById(R.id.letsStartedTextView);
        whatIsNameTextView = (TextView) findViewById(R.id.whatIsYourNameTextView);
        whatsIsBirthdayView = (TextView) findViewById(R.id.whatIsYourBirthday);
        beginBtn = (Button) findViewById(R.id.beginBtn);
        
        
        Typeface tf;
        
    	// Falls back to the sans-serif face when the asset cannot be loaded, and to the default
    	// face if the result is still null.
    	try {
			tf = Typeface.createFromAsset(getAssets(), "fonts/NeutraBText-Bold.otf");
		} catch (Exception e) {
			tf = Typeface.SANS_SERIF;
		}
			if (tf == null) {
			tf = Typeface.DEFAULT;
		}
        
        welcomeTextView.setTypeface(tf);
        letsStartedTextView.setTypeface(tf);
        whatIsNameTextView.setTypeface(tf);
        whatsIsBirthdayView.setTypeface(tf);
        
        DataManager dm = ((BarbieLifeHubApplication) this.getApplicationContext()).dataManager();
        nameField.setText(dm.getUserName());
        
        // The initial button state is set here because the TextWatcher is added after setText and
        // only reacts to later edits.
        if (!"".equalsIgnoreCase(nameField.getText().toString())) {
        	beginBtn.setEnabled(true);
        } else {
        	beginBtn.setEnabled(false);
        }
        
        nameField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the Next action is consumed, by returning true, after it opens the picker;
				// any other action falls through to default handling.
				boolean res = false;
				
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// showDatePicker ignores its View argument, so null is enough.
					showDatePicker(null);
					res = true;
				} 
				
				return res;
			}
		});
        
        nameField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The button is enabled only while the field holds a name.
				beginBtn.setEnabled(!"".equalsIgnoreCase(s.toString()));
			}
		});
        
    }
    
    
    @Override
    public void finish() {
        // Any finish other than beginAction's reports RESULT_CANCELED; beginAction calls
        // super.finish directly, so its RESULT_OK is not overwritten.
        setResult(Activity.RESULT_CANCELED);
        super.finish();
    }
    
    
    public void beginAction(View v) {
    	DataManager dm = ((BarbieLifeHubApplication) this.getApplicationContext()).dataManager();
    	// The name is stored exactly as typed, without trimming.
    	dm.setUserName(nameField.getText().toString());
    	dm.setBirthdayDate(birthdayDate);
    	
    	this.setResult(Activity.RESULT_OK);
    	super.finish();
    }
    
    public void showDatePicker(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // Each call shows a new dialog fragment under the "datePicker" tag.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Forces landscape after each configuration change delivered to this activity.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    
    
    /**
     * Static, as the FragmentManager requires of a fragment it shows; onDateSet writes the hosting
     * activity's fields.
     */
    public static class DatePickerFragment extends DialogFragment
                            implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date; Calendar.MONTH is zero-based, which is what DatePickerDialog
         * expects.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starts from the current time and replaces only year, month and day, so the stored
            // Date keeps the time of day at which the pick was made.
            final Calendar c = Calendar.getInstance();
            
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            
            
            // Example: year 1990, month 2, day 5 formats as "05 Mar 1990" in an English locale,
            // since month 2 is March.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            
            // The host must be an AgeGateActivity, since the cast throws ClassCastException for
            // any other host; the fragment then writes the host's fields directly.
            AgeGateActivity activity = (AgeGateActivity) getActivity();
            activity.birthdayDate = c.getTime();
            activity.bithdayField.setText(sdf.format(activity.birthdayDate));
            
        }
    }
    
    

}
