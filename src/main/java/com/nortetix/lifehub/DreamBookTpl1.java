/*
 * Builds a two-photo, two-text page and routes every edit through child screens started for a
 * result. Each photo slot starts with only its picker visible. Once a photo is picked, the slot's
 * ImageView is shown and the picker is hidden. Tapping a filled slot or a text view records that
 * view in a "selected" field and then opens an editor. onActivityResult dispatches on request and
 * result codes and writes the answer back into whichever view was recorded. For this reason the
 * selected field must be set before each editor is started.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortetix.lifehub.data.TextStyle;
import com.nortetix.lifehub.dreambook.BarbieImageColorFilterEditor;
import com.nortetix.lifehub.dreambook.BarbieImageEditorMenu;
import com.nortetix.lifehub.dreambook.BarbieImagePicker;
import com.nortetix.lifehub.dreambook.BarbieTextEditorMenu;
import com.nortetix.lifehub.dreambook.BarbieTextView;
import com.nortetix.lifehub.dreambook.ImageParams;
import com.nortetix.lifehub.dreambook.PreviewImageView;
import com.nortetix.lifehub.effect.FlakeView;

public class DreamBookTpl1 extends Activity {
	public static final int IMAGE_PICKER_1_CODE = 11;
	public static final int IMAGE_PICKER_2_CODE = 22;
	public static final int IMAGE_EDITOR_CODE = 33;
	public static final int TEXT_EDITOR_CODE = 34;
	/**
	 * A custom result code that the image editor returns to ask for the photo to be removed from
	 * the selected slot. It is checked outside the RESULT_OK branch.
	 */
	public static final int RESULT_DELETE_IMAGE = 99;
	
	/**
	 * The page container; the decorative FlakeViews are added to it as children.
	 */
	RelativeLayout dreambookView;
	
	//albums
	ImageView selectedAlbumImageView; //either albumImage1 or albumImage2
	/**
	 * A slot counts as empty when its URI is null; showImageEditorMenu does nothing for an empty
	 * slot.
	 */
	ImageView albumImageView1;
	BarbieImagePicker bImagePicker1;
	Uri albumImageUri1;
	/**
	 * The editor's last saved parameters for slot 1. They are reset to null whenever a new photo
	 * is picked, so settings from an earlier photo are never reapplied.
	 */
	ImageParams albumImageParams1;
	
	ImageView albumImageView2;
	BarbieImagePicker bImagePicker2;
	Uri albumImageUri2;
	ImageParams albumImageParams2;
	
	//text views
	BarbieTextView selectedBarbieTextView;
	/**
	 * Set on a text view just before its editor is opened; the TEXT_EDITOR_CODE result is applied
	 * to whichever view this field holds.
	 */
	BarbieTextView barbieTextView1;
	BarbieTextView barbieTextView2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dream_book_tpl1);
		
		dreambookView = (RelativeLayout)findViewById(R.id.dreambookView);
		
		//Album 1
		albumImageView1 =(ImageView)findViewById(R.id.albumImage1);
		// GONE until a photo is chosen; the picker occupies the slot in the meantime.
		albumImageView1.setVisibility(View.GONE);
		albumImageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the slot's current URI and params when the tap happens, not when the
				// listener is created, so later picks are seen.
				showImageEditorMenu(v, albumImageUri1, albumImageParams1);
			}
		});
		
		//Album 2
		albumImageView2 =(ImageView)findViewById(R.id.albumImage2);
		albumImageView2.setVisibility(View.GONE);
		albumImageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageEditorMenu(v, albumImageUri2, albumImageParams2);
			}
		});
		
		//picker 1
		bImagePicker1  = (BarbieImagePicker)findViewById(R.id.barbieImagePicker1);
		bImagePicker1.setText("photo of you");
		// The picker keeps this code, and onActivityResult compares against getPickerCode() to
		// tell which slot a result belongs to.
		bImagePicker1.setPickerCode(IMAGE_PICKER_1_CODE);
		bImagePicker1.setOnSelectListener(new BarbieImagePicker.OnSelectListener() {
			@Override	
			public void onSelect(BarbieImagePicker imagePicker) {
				// Keeps the two pickers mutually exclusive: selecting one clears the selection on
				// the other.
				if ( imagePicker.isSelected() ) bImagePicker2.setSelected(false);
			}
		});
		
		//picker 2
		bImagePicker2  = (BarbieImagePicker)findViewById(R.id.barbieImagePicker2);
		bImagePicker2.setText("photo of your dog");
		bImagePicker2.setPickerCode(IMAGE_PICKER_2_CODE);
		bImagePicker2.setOnSelectListener(new BarbieImagePicker.OnSelectListener() {
			@Override
			public void onSelect(BarbieImagePicker imagePicker) {
				if ( imagePicker.isSelected() ) bImagePicker1.setSelected(false);
			}
		});
		
		//textview 1
		barbieTextView1 = (BarbieTextView)findViewById(R.id.barbieTextView1);
		barbieTextView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view passes itself, so the editor result returns to that same text
				// view.
				showTextEditorMenu((BarbieTextView)v);
			}
		});
		
		//textview 2
		barbieTextView1 = (BarbieTextView)findViewById(R.id.barbieTextView2);
		barbieTextView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextEditorMenu((BarbieTextView)v);
			}
		});
		
		FlakeView flakeHeart = new FlakeView(this);
		flakeHeart.init(40, 50, 450, 250, 15, 200, Color.WHITE, R.drawable.heart, 8, 24, 2, 5, 3, 10, Color.RED, 0f);
		// Added after the page's other views, so it is drawn over them.
		dreambookView.addView(flakeHeart);

		FlakeView flakeDiamond = new FlakeView(this);
		flakeDiamond.init(100, 320, 100, 100, 50, 50, Color.WHITE, R.drawable.diamond, 8, 16, 3, 5, 3, 7, Color.TRANSPARENT, 0f);
		dreambookView.addView(flakeDiamond);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Delete is handled outside the RESULT_OK block because its result code differs. INVISIBLE
		// keeps the slot's layout space, the slot forgets its photo, and its picker shows again.
		if ( requestCode == IMAGE_EDITOR_CODE && resultCode == RESULT_DELETE_IMAGE ) {
			// INVISIBLE rather than GONE, so the removed photo's layout space is kept.
			selectedAlbumImageView.setVisibility(View.INVISIBLE);
			// equals is used to tell the slots apart; any view other than slot 1 is treated as
			// slot 2.
			if ( selectedAlbumImageView.equals( albumImageView1 ) ) {
				albumImageUri1 = null;
				albumImageParams1 = null;
				bImagePicker1.setVisibility(View.VISIBLE);
			}
			else {
				albumImageUri2 = null;
				albumImageParams2 = null;
				bImagePicker2.setVisibility(View.VISIBLE);
			}
		}
		
		// The remaining branches apply only to accepted results; a cancel leaves every slot
		// unchanged.
		if ( resultCode == RESULT_OK ) {
			//Image Picker 1 OK?
			if ( requestCode == bImagePicker1.getPickerCode() ) {
				Uri selectedImage = bImagePicker1.getCurrentPhotoUri();
				// The picker's own stored photo URI is preferred. The returned intent's data is
				// used only when the picker has none.
				if ( selectedImage == null && data!=null ) selectedImage = data.getData();
				
				albumImageUri1 = selectedImage;
				albumImageParams1 = null;
				
				// Decodes the chosen photo for display. The URI itself is kept in albumImageUri1
				// so the editors can reopen the original.
				Bitmap bitmap = PreviewImageView.getBitmapFromGallery(selectedImage, this);
				
				albumImageView1.setImageBitmap(bitmap);
				albumImageView1.setVisibility(View.VISIBLE);
				bImagePicker1.setVisibility(View.GONE);
			}
			
			//Image Picker 2 OK?
			if ( requestCode == bImagePicker2.getPickerCode() ) {
				Uri selectedImage = bImagePicker2.getCurrentPhotoUri();
				if ( selectedImage == null && data!=null ) selectedImage = data.getData();
				
				albumImageUri2 = selectedImage;
				albumImageParams2 = null;
				
				Bitmap bitmap = PreviewImageView.getBitmapFromGallery(selectedImage, this);
				
				albumImageView2.setImageBitmap(bitmap);
				albumImageView2.setVisibility(View.VISIBLE);
				bImagePicker2.setVisibility(View.GONE);
			}
			
			//Image Editor results
			if ( requestCode == IMAGE_EDITOR_CODE && data!=null ) {
				ImageParams params = data.getParcelableExtra("params");	
				
				// Compared by reference. The params are stored only for the slot recorded when the
				// editor opened.
				if ( selectedAlbumImageView == albumImageView1 ) albumImageParams1 = params;
				if ( selectedAlbumImageView == albumImageView2 ) albumImageParams2 = params;
								
				String imageFileName = data.getStringExtra("image");

				try {
					// The colour filter editor answers with the filtered picture itself.
					Bitmap bmp = imageFileName != null ? BitmapFactory.decodeFile(imageFileName) : data.getParcelableExtra("image");
					selectedAlbumImageView.setImageBitmap(bmp);
				}
				catch( Exception e ) {}
			}
			
			//Text View Editor results
			if ( requestCode == TEXT_EDITOR_CODE && data!=null ) {
				BarbieLifeHubApplication BLHApplication = (BarbieLifeHubApplication)getApplicationContext();
				BLHApplication.dataManager();
				
				TextStyle style = data.getParcelableExtra("style");
				selectedBarbieTextView.setStyle(style);
				
				// Falls back to 22 when the editor returns no "size".
				selectedBarbieTextView.setTextSize(data.getFloatExtra("size", 22f));
				selectedBarbieTextView.setText(data.getStringExtra("text"));
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Every configuration change re-requests landscape, holding the page in that orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void backAction(View v) {
		finish();
	}
	
	@Override
	public void onResume() {
		//for off transition animation
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	public void cropAction(View v) {
		
	}
	
	/**
	 * Always targets slot 1 and sends no saved params, unlike showImageEditorMenu, which uses the
	 * tapped slot and its params.
	 */
	public void editorMenuAction( View v ) {
		if ( albumImageUri1 != null ) {
			Intent intent = new Intent(this, BarbieImageEditorMenu.class);
			Bundle bundle = new Bundle();
			
			int[] pos = new int[2];
			Rect rect = new Rect();
			// Builds the view's on-screen bounds for the editor. For example, a 300×150 view at
			// screen position (100, 200) gives left 100, top 200, right 400, bottom 350.
			albumImageView1.getLocationOnScreen(pos);
			rect.left = pos[0];
			rect.top = pos[1];
			rect.bottom = rect.top + albumImageView1.getHeight();
			rect.right = rect.left + albumImageView1.getWidth();
			Log.d("Rect","left: "+rect.left + "top: "+rect.top);
			
			// The editor receives a file path string resolved from the URI, not the URI itself.
			bundle.putString("image", PreviewImageView.getFileNameByUri(albumImageUri1, this));
			bundle.putParcelable("rect", rect);
			selectedAlbumImageView = albumImageView1;
			
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, IMAGE_EDITOR_CODE);
		}
	}
	
	public void showImageEditorMenu( View view, Uri albumImageUri, ImageParams params ) {
		if ( albumImageUri != null ) {
			Intent intent = new Intent(this, BarbieImageEditorMenu.class);
			Bundle bundle = new Bundle();
			
			int[] pos = new int[2];
			Rect rect = new Rect();
			view.getLocationOnScreen(pos);
			rect.left = pos[0];
			rect.top = pos[1];
			rect.bottom = rect.top + view.getHeight();
			rect.right = rect.left + view.getWidth();
			Log.d("Rect","left: "+rect.left + "top: "+rect.top);
			
			bundle.putString("image", PreviewImageView.getFileNameByUri(albumImageUri, this));
			bundle.putParcelable("rect", rect);
			bundle.putParcelable("params", params);
			// Recorded before the editor starts, so the delete and edit results in
			// onActivityResult act on this view.
			selectedAlbumImageView = (ImageView)view;
			
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, IMAGE_EDITOR_CODE);
		}
	}

	public void showTextEditorMenu(BarbieTextView barbieTextView) {
		selectedBarbieTextView = barbieTextView;
		Intent intent = new Intent(this, BarbieTextEditorMenu.class);
		Bundle bundle = new Bundle();
		
		int[] pos = new int[2];
		Rect rect = new Rect();
		barbieTextView.getLocationOnScreen(pos);
		rect.left = pos[0];
		rect.top = pos[1];
		rect.bottom = rect.top + barbieTextView.getHeight();
		rect.right = rect.left + barbieTextView.getWidth();
		Log.d("Rect","left: "+rect.left + "top: "+rect.top);
		
		// Sends the view's current style, size, text and bounds. The editor returns the same
		// "style", "size" and "text" keys, which onActivityResult applies.
		bundle.putParcelable("style", barbieTextView.getStyle());
		bundle.putFloat("size", barbieTextView.getTextSize());
		bundle.putString("text", barbieTextView.getText());
		bundle.putParcelable("rect", rect);
		
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, TEXT_EDITOR_CODE);
	}
	
	/**
	 * Opens the colour filter editor for slot 1. It shares IMAGE_EDITOR_CODE, so its answer goes
	 * through the same branch as the image editor.
	 */
	public void filtersAction( View v ) {
		if ( albumImageUri1 != null ) {
			Intent intent = new Intent(this, BarbieImageColorFilterEditor.class);
			Bundle bundle = new Bundle();
			
			int[] pos = new int[2];
			Rect rect = new Rect();
			albumImageView1.getLocationOnScreen(pos);
			rect.left = pos[0];
			rect.top = pos[1];
			rect.bottom = rect.top + albumImageView1.getHeight();
			rect.right = rect.left + albumImageView1.getWidth();
			Log.d("Rect","left: "+rect.left + "top: "+rect.top);
			
			// This editor is handed the photo URI itself, whereas the image editor menu gets a
			// file path.
			bundle.putParcelable("image", albumImageUri1);
			bundle.putParcelable("rect", rect);
			bundle.putParcelable("image", albumImageUri1);
			selectedAlbumImageView = albumImageView1;
			
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);	
			startActivityForResult(intent, IMAGE_EDITOR_CODE);
		}
	}
}
