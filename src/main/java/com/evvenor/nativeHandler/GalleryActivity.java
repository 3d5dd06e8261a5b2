/*
 * Runs one native picker chosen by the intent action, sends its result to the Unity object
 * "Native" through UnityPlayer.UnitySendMessage, then closes itself. The picker can be a gallery
 * image or video, a camera photo or video, a choice dialog, a date picker, or a row of number
 * scrollers built in code. onCreate dispatches on the action. Gallery and camera flows go through
 * startActivityForResult and end in onActivityResult, which maps the request code to a Unity
 * callback. The scroller flow decodes its extras into scrollerInput (and scrollerInput_2 in
 * flip-switch mode), builds the pickers in CreateLayout, and the Done listener joins the selected
 * labels. LoadsActivity is cleared by onCreate and set again by onActivityResult.
 */
package com.evvenor.nativeHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GalleryActivity extends Activity {

	// Intent define
	static public final String ACTION_IMAGE 	= "ImageAction";
	static public final String ACTION_VIDEO 	= "VideoAction";
	static public final String ACTION_CAMERA 	= "CameraAction";
	static public final String ACTION_IMG_OR_VID 	= "ChoiceAction";
	static public final String ACTION_DATE_PICKER 	= "DatePickerAction";
	static public final String ACTION_NUMBER_SCROLLER = "NumberScrollerAction";
	static public final String ACTION_CAM_OR_GALLERY = "ChoiceImageAction";
	
	// log tag
	private static final String TAG = "AndroidETC";

	/**
	 * Next view id to hand out. Each picker and then each button takes the current value and
	 * increments it, so with three scrollers the pickers get 10, 11 and 12, and Done and Cancel
	 * get 13 and 14.
	 */
	private int 	lastScrollID = 10;
	/**
	 * When non-empty, PromptCameraImage saves photos here instead of the public DCIM directory;
	 * PromptCameraVideo does not read it.
	 */
	public static String SaveDirectoryPath = "";

	/**
	 * Static, so the capture URIs and the photo's path outlive this instance and can still be read
	 * in onActivityResult.
	 */
	private static Uri videoCaptureURI;
	private static Uri cameraCaptureURI;
	private static String cameraCapturePath;
	/**
	 * Set from the flipswitch extra. When true, the last picker's value (0 or 1) selects whether
	 * the labels come from scrollerInput or scrollerInput_2.
	 */
	private boolean mIsFlipSwitch = false;
	/**
	 * Set by onDateSet so that OnDatePickerDismiss, which runs on every dismissal, sends nothing
	 * when a date was already returned.
	 */
	private boolean mDatePicked = false;
	/**
	 * onCreate runs its body only while this is true and clears it; onActivityResult sets it back.
	 */
	private boolean LoadsActivity = true;
    /**
     * Decoded from the defaultvalue extra. Only row 0 is read: ShowDatePicker reads it as month,
     * day, year, and AddPickers reads one start index per picker.
     */
    private String[][] DefaultValues;
	/**
	 * Pickers in left-to-right order, filled by AddPickers; picker i shows the labels of row i of
	 * the active label set.
	 */
	private NumberPicker[] pickerArray;

	// Request codes
	private static final int RESULT_LOAD_IMG 		= 1;
	private static final int RESULT_LOAD_VID 		= 2;
	private static final int RESULT_LOAD_CAM_IMG	= 3;
	private static final int RESULT_LOAD_CAM_VID	= 4;
	
	// String that will hold the encoded path
	String imgDecodableString;

	/**
	 * One row per picker, each row holding that picker's labels, decoded from the scrollerinput
	 * extra.
	 */
	private String[][] scrollerInput;
	/**
	 * Alternate labels, used only in flip-switch mode while the last picker is at 1.
	 */
	private String[][] scrollerInput_2;

	/**
	 * Appends each picker's label followed by ';'. With rows {a,b,c} and {x,y} and pickers at 2
	 * and 0, the result is "c;x;". The result goes to Unity and the activity closes.
	 */
	private View.OnClickListener listner_btnOk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String returnValue = new String();

			// If this is just a normal slot machine
			if( !mIsFlipSwitch ) {
				for( int i = 0 ; i < pickerArray.length ; i++ ){					
					returnValue += String.format("%s;", scrollerInput[i][pickerArray[i].getValue()]);
				}
			}
			else if( pickerArray[pickerArray.length -1].getValue() == 1 ) {
				for( int i = 0 ; i < pickerArray.length ; i++ ){
					returnValue += String.format("%s;", scrollerInput_2[i][pickerArray[i].getValue()]);
				}
			}
			else if( pickerArray[pickerArray.length -1].getValue() == 0 ) {
				for( int i = 0 ; i < pickerArray.length ; i++ ){
					returnValue += String.format("%s;", scrollerInput[i][pickerArray[i].getValue()]);
				}
			}

			Log.d(TAG,"Returning unity with value : "+ returnValue);
			UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnScrollerValue", returnValue);
			finish();
		}
	};

	/**
	 * Closes without sending anything to Unity.
	 */
	private android.view.View.OnClickListener listener_btnCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Attached only to the last picker in flip-switch mode. It moves the first two pickers to the
	 * rows of scrollerInput (value 0) or scrollerInput_2 (value 1).
	 */
	private NumberPicker.OnValueChangeListener pickerValueChange = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			// Labels are cleared before the range changes so the pickers never display a label
			// array whose length differs from their range; the new labels are set only after
			// setMaxValue.
			pickerArray[0].setDisplayedValues(null);
			pickerArray[1].setDisplayedValues(null);

			if( newVal == 0 ){
				
				// Clamps the value before the range shrinks: a picker at 4 moving to a 3-label row
				// ends on index 2.
				if( pickerArray[0].getValue() > scrollerInput[0].length -1)
					pickerArray[0].setValue(scrollerInput[0].length -1);
				
				if( pickerArray[1].getValue() > scrollerInput[1].length -1)
					pickerArray[1].setValue(scrollerInput[1].length -1);
				
				pickerArray[0].setMaxValue(scrollerInput[0].length -1);
				pickerArray[1].setMaxValue(scrollerInput[1].length -1);
				
				pickerArray[0].setDisplayedValues(scrollerInput[0]);
				pickerArray[1].setDisplayedValues(scrollerInput[1]);
				
			} else if ( newVal == 1 ){
				
				if( pickerArray[0].getValue() > scrollerInput_2[0].length -1)
					pickerArray[0].setValue(scrollerInput_2[0].length -1);
					
				if( pickerArray[1].getValue() > scrollerInput_2[1].length -1)
					pickerArray[1].setValue(scrollerInput_2[1].length -1);
				
				pickerArray[0].setMaxValue(scrollerInput_2[0].length -1);
				pickerArray[1].setMaxValue(scrollerInput_2[1].length -1);
				
				pickerArray[0].setDisplayedValues(scrollerInput_2[0]);
				pickerArray[1].setDisplayedValues(scrollerInput_2[1]);
			}
		}
	};

	/**
	 * When no date was set, for example when the user backs out, sends today's date as M/D/YYYY,
	 * with the 0-based Calendar.MONTH raised by one, and closes.
	 */
	private DialogInterface.OnDismissListener OnDatePickerDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if( !mDatePicked )
			{
				UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnDate", ""
						+ (Calendar.getInstance().get(Calendar.MONTH)+1) + 
						"/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) +
						"/" + Calendar.getInstance().get(Calendar.YEAR) );

				finish();
			}
		}
	};

	/**
	 * Sends the picked date as M/D/YYYY. monthOfYear is 0-based, so index 11 is sent as 12.
	 */
	DatePickerDialog.OnDateSetListener myDatePicker = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Set before finish so the dismissal that follows does not send today's date as well.
			mDatePicked = true;
			String dateSelected = ""  + (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
			Log.d(TAG, "Date Selected : " + dateSelected);
			UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnDate", dateSelected );
			finish();
		}
	};

	/**
	 * Opens the system picker over external images; the chosen content URI comes back under
	 * RESULT_LOAD_IMG.
	 */
	public void GetImagePath() {

		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMG);
	}

	/**
	 * Same as GetImagePath but over external videos, with the answer under RESULT_LOAD_VID.
	 */
	public void GetVideoPath() {

		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_VID);
	}

	/**
	 * Has the camera app write into a new file and stores that file's path and content URI in the
	 * static fields read under RESULT_LOAD_CAM_IMG.
	 */
	public void PromptCameraImage() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The timestamp is to the second, so two captures in the same second get the same file
		// name.
		SimpleDateFormat imageDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String nowTime = imageDateFormat.format( new Date() );

		File saveDirectory;
		
		String DirectoryStr; 
		
		if( SaveDirectoryPath.isEmpty() )
		{
			saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			DirectoryStr = saveDirectory.getAbsolutePath();
		}
		else
		{
			DirectoryStr = SaveDirectoryPath;
		}
				
		
		File dir = new File(DirectoryStr);
		
		// Creates only the last directory level; a directory that already exists is left as it is.
		dir.mkdir();
				
		File outputFile = new File(
				dir,
				"Capture_" + nowTime + ".png");
		// onActivityResult returns this plain path to Unity, not the content URI.
		cameraCapturePath = outputFile.getPath();
		
		
		// Builds a content URI under the authority "<package>.provider". getUriForFile throws if
		// the file is outside the paths that provider shares, and that also applies to a custom
		// SaveDirectoryPath.
		cameraCaptureURI = FileProvider.getUriForFile( getApplicationContext(),
				getPackageName()+".provider", outputFile );
		
		Log.d(TAG, cameraCaptureURI == null ? "NULL URI" : cameraCaptureURI.getEncodedPath());
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureURI);
		
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// On API 19 and below, each package that can handle the capture intent is granted read and
		// write on the URI directly, because only the read flag is set on the intent.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
		    List<ResolveInfo> resInfoList = getPackageManager()
		            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    for (ResolveInfo resolveInfo : resInfoList) {
		        String packageName = resolveInfo.activityInfo.packageName;
		        grantUriPermission(packageName, cameraCaptureURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    }
		}
		
		// The camera app writes the image to outputFile; onActivityResult does not read it from
		// data.
		startActivityForResult(intent, RESULT_LOAD_CAM_IMG);
	}
	
	/**
	 * Only logs the new orientation value; no layout is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		Log.d(TAG, ""+newConfig.orientation);
	};

	/**
	 * Always saves into public DCIM as Capture_<time>.mp4 and passes a file URI from Uri.fromFile;
	 * onActivityResult reads its path from videoCaptureURI.
	 */
	public void PromptCameraVideo() {

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		//////////////////////////////////////////////////////////
		// Determine output file
		
		SimpleDateFormat imageDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String nowTime = imageDateFormat.format( new Date() );

		File saveDirectoryPath = Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM);

		File outputFile = new File(
				saveDirectoryPath,
				"Capture_" + nowTime + ".mp4");

		videoCaptureURI = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureURI);
		
		startActivityForResult(intent, RESULT_LOAD_CAM_VID);
	}
	
	public void ShowImageSelection() {
		final CharSequence[] items = {"Select from gallery", "Capture using camera", "Cancel"};
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        // Choices are matched by their label text, so renaming an entry in items means
		        // renaming its comparison too.
		        if (items[item].equals("Capture using camera")) {
		            Log.d(TAG, "Capture using camera");
		            PromptCameraImage();
		        } else if ( items[item].equals("Select from gallery")) {
		            Log.d(TAG, "Select from gallery");
		            GetImagePath();
		        } else if ( items[item].equals("Cancel")) {
		            Log.d(TAG, "Cancel");
		        	dialog.dismiss();
		            finish();
		        }
		    }
		});
		AlertDialog dialog = builder.create();
		
		// Back or an outside tap cancels the dialog, and this closes the activity along with it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Offers photo or video capture. Choosing video first sends "VIDEO" to ETC_ReturnUserChoice
	 * and then starts capture; choosing photo sends no such message.
	 */
	private void ShowCameraSelection() {
		final CharSequence[] items = {"Take Photo", "Take Video", "Cancel"};
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        if (items[item].equals("Take Photo")) {
		            Log.d(TAG, "Take photo");
		            PromptCameraImage();
		        } else if ( items[item].equals("Take Video")) {
		            Log.d(TAG, "Take Video");
		            UnityPlayer.UnitySendMessage("Native", "ETC_ReturnUserChoice", "VIDEO");
		            PromptCameraVideo();
		        } else if ( items[item].equals("Cancel")) {
		            Log.d(TAG, "Cancel");
		            dialog.dismiss();
		            finish();
		        }
		    }
		});
		builder.show();
	}
	
	/**
	 * The dialog opens on today's date. When defaults exist, row 0 is applied as month, day, year
	 * through updateDate.
	 */
	private void ShowDatePicker() {

		mDatePicked = false;
		int dayOfmonth = 5;
		int month = 2;
		int year = 1;
		
		if( DefaultValues != null )
		{
			  // The month is passed to updateDate unchanged, so the default is 0-based even though
			  // the returned date is 1-based.
			  month = Integer.parseInt(DefaultValues[0][0]);
			 dayOfmonth = Integer.parseInt(DefaultValues[0][1]);
			 year = Integer.parseInt(DefaultValues[0][2]);				
		}
		
		DatePickerDialog datePicker
		= new DatePickerDialog( this, myDatePicker, 
				Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH) );
		
		if( DefaultValues != null )
		{
			 datePicker.updateDate(year, month, dayOfmonth);
		}
		
		datePicker.setOnDismissListener( OnDatePickerDismiss );
		
		datePicker.show();
	}

	private void ShowNumberPicker() {
		CreateLayout();
	}

	/**
	 * Adds Done, then Cancel, each taking the next id from lastScrollID.
	 */
	private void AddButtons( LinearLayout layout )
	{
		//btnOk
		Button btnOk = new Button(this);
		btnOk.setId(lastScrollID++);
		btnOk.setText("Done");
		btnOk.setOnClickListener(listner_btnOk);

		layout.addView(btnOk);

		//btnCancel		
		Button btnCancel = new Button(this);
		btnCancel.setId(lastScrollID++);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(listener_btnCancel);
		layout.addView(btnCancel);
	}

	/**
	 * The scrollerInput parameter hides the field of the same name; CreateLayout passes the field.
	 * Each row becomes one wrapping NumberPicker in its own holder.
	 */
	private void AddPickers( String[][] scrollerInput, LinearLayout layout )
	{
		NumberPicker picker;
		LinearLayout pickerHolder;
		int index = 0;
		pickerArray = new NumberPicker[scrollerInput.length];

		// The weight sum equals the picker count and each holder has weight 1, so three pickers
		// each get a third of the width.
		layout.setWeightSum(scrollerInput.length);
		layout.setPadding(100, 0, 100, 0);

		for(String[] input : scrollerInput)
		{
			pickerHolder = new LinearLayout(this);
			pickerHolder.setOrientation(LinearLayout.HORIZONTAL);
			pickerHolder.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams pickerLayout 
			= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT );

			pickerLayout.gravity = Gravity.CENTER_HORIZONTAL;
			pickerLayout.weight = 1f;
			pickerHolder.setLayoutParams(pickerLayout);

			picker = new NumberPicker(this);
			picker.setId(lastScrollID++);
			// Values 0..length-1 index straight into input. The range is set before the labels so
			// the label count matches it.
			picker.setMaxValue( input.length -1 );
			picker.setMinValue(0);
			picker.setWrapSelectorWheel(true);
			picker.setDisplayedValues(input);
			// Keeps focus out of the picker's text field, so values can only be scrolled, not
			// typed.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			// Set default values if there is any
			if( this.DefaultValues != null )
			{
				// Reads default index from DefaultValues[0][index], so the defaults row needs one
				// entry per picker, each a valid index into that picker's labels.
				picker.setValue(Integer.parseInt(DefaultValues[0][index]));
			}

			pickerHolder.addView(picker);

			layout.addView(pickerHolder);

			pickerArray[index++] = picker;
		}

		// Only the last picker gets the swap listener, and only in flip-switch mode.
		if( mIsFlipSwitch )
			pickerArray[ pickerArray.length - 1 ].setOnValueChangedListener(pickerValueChange);
	}

	/**
	 * Builds the scroller screen in code: a vertical white root holding the row of pickers, then a
	 * row with Done and Cancel under a 200 px top margin. Pickers are created before the buttons,
	 * which fixes the order of their ids.
	 */
	private void CreateLayout()
	{	
		LinearLayout overallLayout = new LinearLayout(this);
		overallLayout.setOrientation(LinearLayout.VERTICAL);
		overallLayout.setBackgroundColor(Color.WHITE);
		overallLayout.setGravity(Gravity.CENTER_VERTICAL);
		overallLayout.setLayoutParams(
				new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		
		// create group for scrollers
		LinearLayout pickerHolder = new LinearLayout(this);
		pickerHolder.setOrientation(LinearLayout.HORIZONTAL);
		pickerHolder.setBackgroundColor(Color.WHITE);

		// add parameters for the scroller group
		LinearLayout.LayoutParams groupLayout 
		= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT );

		groupLayout.gravity = Gravity.CENTER;
		pickerHolder.setLayoutParams(groupLayout);

		// Add pickerHolder to the overall layout
		overallLayout.addView(pickerHolder);

		//////////////////////////////////////////////////////////////////
		// Create buttons

		//Button holder layout
		LinearLayout buttonHolder = new LinearLayout(this);
		buttonHolder.setOrientation(LinearLayout.HORIZONTAL);
		buttonHolder.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams buttonLayout 
		= new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT );

		buttonLayout.setMargins(0, 200, 0, 0);
		buttonLayout.gravity = Gravity.CENTER;
		buttonHolder.setLayoutParams(buttonLayout);

		// Add buttonHolder to the overall layout
		overallLayout.addView(buttonHolder);

		//////////////////////////////////////////////////////////////////
		// Add pickers
		AddPickers(scrollerInput, pickerHolder);

		// Add buttons
		AddButtons(buttonHolder);

		setContentView(overallLayout);
	}

	/**
	 * Splits on "#!" into rows and each row on ';' into cells, so "a;b;c#!x;y" gives
	 * {{a,b,c},{x,y}}. Limit 0 drops trailing empty cells, so "a;b;" gives {a,b}. A null input
	 * throws on split.
	 */
	private static String[][] DecodeNumberPickerInput( String input )
	{
		String[][] output;
		ArrayList<String[]> list = new ArrayList<String[]>();
		String[] outSet = input.split( "#!", 0 );

		for( int index = 0 ; index < outSet.length ; index++ ) {
			list.add(outSet[index].split(";", 0));
		}

		// Hand over. This should return an array of arrays of string
		output = list.toArray(new String[1][1]);

		return output;
	}

	/**
	 * Starts exactly one flow, chosen by the intent action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Make one call only
		if(!LoadsActivity)
			return;
		
		LoadsActivity = false;
		
		super.onCreate(savedInstanceState);

		// With saved state nothing new is started; a restored instance only waits for the result
		// of the activity launched earlier, which the static capture fields support.
		if( savedInstanceState == null )
		{		
			// Take instructions
			String action = getIntent().getAction();
			Log.d(TAG, "Intent created with action : " + action);

			if( action == ACTION_IMAGE ) {
				GetImagePath();
			} else if( action == ACTION_VIDEO ) {
				GetVideoPath();
			} else if( action == ACTION_CAMERA ) {
				PromptCameraImage();
			} else if ( action == ACTION_IMG_OR_VID ){
				ShowCameraSelection();
			} else if ( action == ACTION_CAM_OR_GALLERY ){
				// Keeps outside touches from finishing the activity while the gallery-or-camera
				// dialog is up.
				setFinishOnTouchOutside(false);
				ShowImageSelection();
			} else if( action == ACTION_DATE_PICKER ) {

				if( getIntent().hasExtra("com.evvenor.androidetc.defaultvalue") ){
					String value = getIntent().getStringExtra("com.evvenor.androidetc.defaultvalue");
					Log.d(TAG, "View Value  : " + value);
					DefaultValues = DecodeNumberPickerInput(value);
				}
				else
				{
					DefaultValues = null;
				}

				ShowDatePicker();
			} else if( action == ACTION_NUMBER_SCROLLER ) {

				// Set before any picker view is created, since the views take their style from the
				// activity theme when constructed.
				setTheme(android.R.style.Theme_Holo_Light);	

				// Check for default values
				if( getIntent().hasExtra("com.evvenor.androidetc.defaultvalue") ){
					String value = getIntent().getStringExtra("com.evvenor.androidetc.defaultvalue");
					Log.d(TAG, "View Value  : " + value);
					DefaultValues = DecodeNumberPickerInput(value);
				}
				else
				{
					DefaultValues = null;
				}

				String input = getIntent().getStringExtra("com.evvenor.androidetc.scrollerinput");
				mIsFlipSwitch = getIntent().getBooleanExtra("com.evvenor.androidetc.flipswitch", false);

				if( mIsFlipSwitch ){
					String mInput_2 = getIntent().getStringExtra("com.evvenor.androidetc.inputSet_2");
					// Decoded only in flip-switch mode. Otherwise scrollerInput_2 stays null, and
					// it is not read, because both the swap listener and the Done branch that use
					// it require mIsFlipSwitch.
					scrollerInput_2 = DecodeNumberPickerInput( mInput_2 );
				}

				// Decode picker input
				scrollerInput = DecodeNumberPickerInput(input);			

				// Break if return value is null
				if( scrollerInput == null ){
					Log.e(TAG, "Cannot retreive input string");
					finish();
					return;
				} 		

				ShowNumberPicker();
			}	
		}
	};

	/**
	 * Gallery picks turn the returned content URI into a file path through the DATA column. A
	 * camera photo returns cameraCapturePath, and a camera video returns the path of
	 * videoCaptureURI. A result other than OK, or an exception, closes the activity without
	 * calling Unity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e(TAG, "onActivityResult");
		// Lets onCreate's body run again.
		LoadsActivity = true;

		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (resultCode == RESULT_OK) {

				Log.e(TAG, "onActivityResult Result_ok : " + resultCode );

				if( requestCode == -1 ) {
					Log.e(TAG, "Unexcepeted result");
				} else if (requestCode == RESULT_LOAD_IMG  ){	
					// When an Image is picked
					if ( requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {

						// Get the Image from data
						Uri selectedImage = data.getData();											
						// Only the DATA column is requested; it holds the file-system path that is
						// sent back.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// Get the cursor
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						// Move to first row
						cursor.moveToFirst();

						try {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							imgDecodableString = cursor.getString(columnIndex);
						} finally {
							// Closed in finally so the cursor is released even if reading the
							// column throws.
							cursor.close();
						}

						Log.d(TAG, "File path : "+ imgDecodableString);

						UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnImagePath", imgDecodableString );
						finish();
					}
					else {
						finish();
					}
				} else if (requestCode == RESULT_LOAD_VID  ){	
					if ( requestCode == RESULT_LOAD_VID && resultCode == RESULT_OK && null != data) {

						// Get the Video from data
						Uri selectedVideo = data.getData();											
						String[] filePathColumn = { MediaStore.Video.Media.DATA };

						// Get the cursor
						Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
						// Move to first row
						cursor.moveToFirst();

						try {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							imgDecodableString = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}

						Log.d(TAG, "File path : "+ imgDecodableString);

						UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnVideoPath", imgDecodableString );
						finish();
					}
					else {
						finish();
					}
				} else if (requestCode == RESULT_LOAD_CAM_IMG ){

					Log.d(TAG, "Camera Action Return : " + ( cameraCaptureURI == null ? "NULL URI" : cameraCaptureURI.getEncodedPath()) );
					// cameraCaptureURI is static and stays null if PromptCameraImage has not run
					// in this process; Unity then gets an empty path.
					if( cameraCaptureURI == null ) {
						UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnImagePath", "" );
						finish();
						return;
					}

					// The path of the file the camera was given, in SaveDirectoryPath or DCIM
					String returnedURI = cameraCapturePath;

					Log.d(TAG, "Camera action returned with extra:" + returnedURI);
					UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnImagePath", returnedURI );
					finish();
				}  else if (requestCode == RESULT_LOAD_CAM_VID ){
					Log.d(TAG, "Camera Action Return" );

					if ( requestCode == RESULT_LOAD_CAM_VID && resultCode == RESULT_OK ) {

						// For the file URI, the encoded path is the absolute file path,
						// percent-encoded where needed.
						String returnedURI = videoCaptureURI.getEncodedPath();
						Log.d(TAG, "Camera action returned with extra:" + returnedURI);
						UnityPlayer.UnitySendMessage( "Native", "ETC_ReturnVideoPath", returnedURI );
						finish();
					}
				}
			} else {
				// Covers the user backing out of the picker or camera; nothing is sent to Unity.
				Log.d(TAG, "Operation failed");				
				finish();
			} 
		} catch (Exception e) {
			// Any exception in the branches above, such as a null cursor from query, is logged and
			// the activity closed without a Unity message.
			Log.e(TAG, e.getMessage());
			finish();
		}
	};
}
