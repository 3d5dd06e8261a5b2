/*
 * Shows the user's name from the data manager and a profile picture read from userpic.jpg in the
 * external files directory. When that file is missing, a bundled sample picture is shown instead.
 * The choose button opens the in-app gallery for a result. A picked file is decoded, written over
 * userpic.jpg as JPEG at quality 90, and shown at once.
 */
package com.nortetix.lifehub.mlh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieGallery.BarbieGalleryActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * My Life Hub, opened by the HUD's profile panel: the user's name and profile picture. A picture
 * chosen from the app's gallery is saved as userpic.jpg in the external files directory, where the
 * HUD reads it.
 */
public class MyLifeHubActivity extends BarbieBaseActivity {

	private static final int PICK_PICTURE = 1;

	ImageView userImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_life_hub);

		String name = ((BarbieLifeHubApplication) getApplicationContext()).dataManager().getUserName();
		((TextView) findViewById(R.id.titleTextView)).setText(name);

		userImage = (ImageView) findViewById(R.id.userImage);
		// decodeFile gives null when the file does not exist yet, which is the first-run case
		// handled below.
		Bitmap b = BitmapFactory.decodeFile(new File(getExternalFilesDir(null), "userpic.jpg").getPath());
		if (b == null) {
			userImage.setImageResource(R.drawable.sample_profile1);
		} else {
			userImage.setImageBitmap(b);
		}
	}

	public void chooseAction(View v) {
		startActivityForResult(new Intent(this, BarbieGalleryActivity.class), PICK_PICTURE);
	}

	public void closeAction(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks leave the picture unchanged.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK) {
			return;
		}
		// The result Uri's path is used directly as a file path; if it does not decode to a
		// bitmap, nothing changes.
		Bitmap b = BitmapFactory.decodeFile(data.getData().getPath());
		if (b == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), "userpic.jpg"));
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The view is updated only after the file is written, so the screen and the saved file
			// stay in step. A failed write keeps the old picture on screen.
			userImage.setImageBitmap(b);
		} catch (IOException e) {
			Log.e("MyLifeHub", "Can't save userpic.jpg", e);
		}
	}
}
