/*
 * A full-screen grid picker that lists the animated stickers held by the application's DataManager
 * and returns the chosen one to its caller. onCreate fills a three-column GridView through
 * StickerGridAdapter. A click logs an analytics event and finishes with RESULT_OK and the
 * sticker's name under the "sticker" extra, while closeAction finishes with RESULT_CANCELED and no
 * data.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.AnimatedSticker;
import com.nortetix.lifehub.data.DataManager;

import java.util.ArrayList;

public class AnimationsPickerActivity extends FragmentActivity {
	static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
	
	GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_animation_picker);
		DataManager dm = ((BarbieLifeHubApplication)
				   this.getApplicationContext()).dataManager();
		ArrayList<AnimatedSticker> stickers = dm.getAnimations();
		gridView = (GridView)findViewById(R.id.gridView);
		gridView.setNumColumns(3);
		// With no sticker list the grid gets no adapter and stays empty, so the click listener set
		// below has nothing to fire on.
		if(stickers!=null) {
			gridView.setAdapter(new StickerGridAdapter(this, stickers));
		}
		gridView.setOnItemClickListener(onItemClickListener);

	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	// StickerGridAdapter.getItem returns the AnimatedSticker itself, which is why this
	    	// cast holds for this grid.
	    	AnimatedSticker st = (AnimatedSticker) parent.getAdapter().getItem(position);
	    	AnalyticsManager.logEvent(st.getName(), "DreambookUse", "Animation", st.getName(), null);
	    	Intent data = new Intent();
	    	// Only the name goes back in the result, not the sticker object.
	    	data.putExtra("sticker", st.getName());
	    	setResult(RESULT_OK, data);
	    	finish();
	     }
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  super.onConfigurationChanged(newConfig);
	  // The picker is held in landscape whenever the configuration changes.
	  this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Adapts the sticker list to the grid: the item at each position is the sticker itself, and
	 * its id is the position.
	 */
	public class StickerGridAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<AnimatedSticker> stickers;

		public StickerGridAdapter(Context c, ArrayList<AnimatedSticker> stickerList) {
			mContext = c;
			stickers = stickerList;
		}

		public int getCount() {
			return stickers.size();
		}

		public AnimatedSticker getItem(int position) {
			return stickers.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView btn;
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				btn = new ImageView(mContext);
				// Each cell is a fixed 100 by 100 pixels with 8 pixels of padding on every side,
				// which leaves 84 by 84 for the bitmap.
				btn.setLayoutParams(new AbsListView.LayoutParams(100, 100));
				btn.setPadding(8, 8, 8, 8);
			} else {
				btn = (ImageView) convertView;
			}
			btn.setImageBitmap(getItem(position).getBitmap());
			// The view id is set to the position; on a recycled view this overwrites the id of the
			// item it showed before.
			btn.setId(position);			
			return btn;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it ends the picker with RESULT_CANCELED and
	 * no data.
	 */
	public void closeAction(View v) {
		setResult(RESULT_CANCELED);
    	finish();
    }
	
}
