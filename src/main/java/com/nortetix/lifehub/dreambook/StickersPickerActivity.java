/*
 * Shows stickers in three swipeable pages, one per category, with three nav buttons that both
 * follow and drive the pager. Each page is a fragment that builds a three-column grid of its
 * category's stickers. All grids share the activity's click listener. A tap returns the sticker's
 * name with RESULT_OK, logs an analytics event and finishes, while the close action returns
 * RESULT_CANCELED.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.Sticker;

import java.util.ArrayList;

public class StickersPickerActivity extends FragmentActivity {
	static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
	ViewPager mPager;
	private int currentSection;
	Button navBtn1;
	Button navBtn2;
	Button navBtn3;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sticker_picker);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		// The nav button fields are read when the callback runs, not when it is created, so
		// assigning them further down is enough as long as no page change is dispatched before
		// then.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				View btn = null;
				// Positions 0 to 2 map to the three buttons, and any other position falls back to
				// the first.
				switch (position) {
				case 0:
					btn = navBtn1;
					break;
				case 1:
					btn = navBtn2;
					break;
				case 2:
					btn = navBtn3;
					break;
				default:
					btn = navBtn1;
					break;
				}
				// All three are cleared before the chosen one is set, so exactly one shows as
				// selected.
				navBtn1.setSelected(false);
				navBtn2.setSelected(false);
				navBtn3.setSelected(false);
				btn.setSelected(true);
			};
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		navBtn1 = (Button)findViewById(R.id.navButton1);
		// The pager opens on page 0, so the first button starts selected.
		navBtn1.setSelected(true);
		navBtn2 = (Button)findViewById(R.id.navButton2);
		navBtn3 = (Button)findViewById(R.id.navButton3);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
	
	public void closeAction(View v){
		setResult(RESULT_CANCELED);
    	finish();
    }
	
	public void navAction(View v){
		// The button's tag must be a string holding a page number: tag "2" opens the third page. A
		// non-numeric tag throws NumberFormatException, and the resulting page change updates the
		// highlight through the listener above.
		String tag = (String) v.getTag();
		currentSection = Integer.parseInt(tag);
		mPager.setCurrentItem(currentSection);
	}
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The sticker comes from the adapter of whichever grid was tapped, which is how one
			// listener serves all pages.
			Sticker st= (Sticker) parent.getAdapter().getItem(position);
			Intent data = new Intent();
			// Only the name is returned; the caller has to look the sticker up again.
			data.putExtra("sticker", st.getName());
			setResult(RESULT_OK, data);
			
			AnalyticsManager.logEvent(st.getCategory(), "DreambookUse", "Sticker", st.getCategory());
			
			finish();			
		}
	};
	
	
	
	/**
	 * Creates a fresh fragment for each position and passes the page number as an argument. The
	 * count of 3 matches the nav buttons and the category switch.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			ScreenSlidePageFragment frag = new ScreenSlidePageFragment();
			Bundle args = new Bundle();
			args.putInt(ARGUMENT_PAGE_NUMBER, pos);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getCount() {
			return 3;
		}
		
	}
	
	/**
	 * Static, as the FragmentManager requires of a fragment it shows; the grid's adapter and click
	 * listener belong to the hosting activity.
	 */
	public static class ScreenSlidePageFragment extends Fragment {
		int pageNumber;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The arguments are set by the pager adapter and restored by the FragmentManager when
			// it recreates the fragment.
			pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			StickersPickerActivity activity = (StickersPickerActivity) getActivity();
			DataManager dm = ((BarbieLifeHubApplication)activity.getApplicationContext()).dataManager();
			String category = "";
			// Maps the page number to a category name, falling back to "BLID" for any other value.
			switch (pageNumber) {
			case 0:
				category = "BLID";
				break;
			case 1:
				category = "Fairies";
				break;
			case 2:
				category = "Pets";
				break;
			default:
				category = "BLID";
				break;
			}
			ArrayList<Sticker> stickers = dm.getStickersByCat(category);
			
			GridView gridView = new GridView(getActivity());
			gridView.setNumColumns(3);
			// With a null list the grid is left without an adapter and shows nothing.
			if(stickers != null){
				// The adapter is an inner class, so it needs the activity instance as its
				// enclosing object.
				gridView.setAdapter(activity.new StickerGridAdapter(activity, stickers));
			}
			gridView.setOnItemClickListener(activity.onItemClickListener);
			return gridView;
		}
		
	}
	
	public class StickerGridAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<Sticker> stickers;
		
		public StickerGridAdapter(Context c, ArrayList<Sticker> s) {
			mContext = c;
			stickers = s;
		}
		
		@Override
		public int getCount() {
			return stickers.size();
		}

		@Override
		public Sticker getItem(int position) {
			return stickers.get(position);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ImageView btn;
			if(view == null){
				btn = new ImageView(mContext);
				// The item size comes from dimension resources; the padding of 8 is in raw pixels.
				btn.setLayoutParams(new AbsListView.LayoutParams((int) StickersPickerActivity.this.getResources().getDimension(R.dimen.dreambook_sticker_picker_item_width), (int) StickersPickerActivity.this.getResources().getDimension(R.dimen.dreambook_sticker_picker_item_height)));
				btn.setPadding(8, 8, 8, 8);
			}else{
				btn = (ImageView) view;
			}
			
			btn.setImageBitmap(getItem(pos).getBitmap());
			// The view id is set to the position and changes whenever a recycled view is reused.
			btn.setId(pos);
			return btn;
		}
		
		
	}
}
