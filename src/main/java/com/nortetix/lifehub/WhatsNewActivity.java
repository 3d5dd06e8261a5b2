package com.nortetix.lifehub;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.nortetix.lifehub.data.News;

import java.util.ArrayList;

/**
 * What's hot: one WhatsHotFragment page per item of the what's hot feed.
 */
public class WhatsNewActivity extends BarbieBaseActivity {

	ViewPager mPager;
	View activityIndicator;

	Handler mHandler = new Handler();

	/**
	 * Posted through mHandler, so the pager is filled on the main thread.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<News> items = ((BarbieLifeHubApplication) getApplicationContext()).dataManager().getWhatsHot();
			mPager.setAdapter(new MyAdapter(getSupportFragmentManager(), items));
			if (activityIndicator != null) {
				activityIndicator.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_whats_new);

		mPager = (ViewPager) findViewById(R.id.pager);
		activityIndicator = findViewById(R.id.activityIndicator);

		setBackgroundMusic(R.raw.amb_barbie_theme);

		// The feed is loaded off the main thread, then the pager is filled on it
		new Thread(new Runnable() {
			public void run() {
				((BarbieLifeHubApplication) getApplicationContext()).dataManager().initWhatsHot();
				mHandler.post(mRunnable);
			}
		}).start();
	}

	public static class MyAdapter extends FragmentStatePagerAdapter {
		private ArrayList<News> mItems;

		public MyAdapter(FragmentManager fm, ArrayList<News> items) {
			super(fm);
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Fragment getItem(int position) {
			WhatsHotFragment f = WhatsHotFragment.newInstance(position);
			f.setItem(mItems.get(position));
			return f;
		}
	}
}
