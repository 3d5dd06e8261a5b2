/*
 * Runs a video browsing screen. A background thread loads the videos, and mRunnable then fills a
 * ViewPager whose pages are grids of eight videos. The three nav buttons choose a section; their
 * tags are parsed into currentSection and mapped to the list keys "blid", "fairytale" and "more".
 * navAction and mRunnable share currentSection and mAdapter. Activity results are passed on to the
 * fragment of the page in view.
 */
package com.nortetix.lifehub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.Video;

import java.util.ArrayList;

public class MovieTheaterActivity extends BarbieBaseActivity {
    
	MyAdapter mAdapter;
	ViewPager mPager;
	View activityIndicator;
	Button navBtn1, navBtn2, navBtn3;
	/**
	 * Starts at 0, so the first load uses "blid", matching navBtn1 being preselected in onCreate.
	 */
	private int currentSection;
	
	Handler mHandler = new Handler();

	/**
	 * This is posted through mHandler, which was created on the main thread, so the pager and
	 * indicator are touched there. It loads the list of the selected section, as navAction does.
	 */
	Runnable mRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			// Any section other than 1 or 2 falls back to "blid", the same mapping as the switch
			// in navAction.
			ArrayList<Video> items = ((BarbieLifeHubApplication)getApplicationContext()).dataManager().getVideosWithKey(currentSection == 1 ? "fairytale" : currentSection == 2 ? "more" : "blid");
			mAdapter = new MyAdapter(getSupportFragmentManager(), items);
			 
			mPager.setAdapter(mAdapter);
			
			activityIndicator.setVisibility(View.GONE);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videos);

        activityIndicator = findViewById(R.id.activityIndicator);
        
        navBtn1 = (Button)findViewById(R.id.navButton1);
        navBtn1.setSelected(true);
        navBtn2 = (Button)findViewById(R.id.navButton2);
        navBtn3 = (Button)findViewById(R.id.navButton3);
        
        Typeface font;
		// A failed asset load falls back to SANS_SERIF and a null font to DEFAULT, so setTypeface
		// always gets a non-null typeface.
		try
		{
			font = Typeface.createFromAsset(getAssets(), "fonts/NeutraBText-Bold.otf");
		}
		catch(Exception e)
		{
			font = Typeface.SANS_SERIF;
		}
		if(font == null)
		{
			font = Typeface.DEFAULT;
		}
        navBtn1.setTypeface(font);
        navBtn2.setTypeface(font);
        navBtn3.setTypeface(font);
        
        TextView textView = (TextView) findViewById(R.id.titleTextView);
        Typeface font2;
		try
		{
			font2 = Typeface.createFromAsset(getAssets(), "NeutraBText-Book.otf");
		}
		catch(Exception e)
		{
			font2 = Typeface.SANS_SERIF;
		}
		if(font2 == null)
		{
			font2 = Typeface.DEFAULT;
		}
        textView.setTypeface(font2);
        
        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        Fragment f;
        
        f  = new WhatsHotFragment();
        mFragments.add(f);
        
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position)
			{
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				
			}
		});
        
        setBackgroundMusic(R.raw.amb_barbie_theme);
        
        // Load the videos off the main thread, then fill the pager on it
        new Thread(new Runnable()
        {
			public void run() 
			{
				((BarbieLifeHubApplication)getApplicationContext()).dataManager().initVideos();
				mHandler.post(mRunnable);
			}
		}).start();        
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

    public void closeAction(View v)
    {
    	finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    public void noAction(View v)
    {
    	
    }
    
    public void navAction(View v)
    {
    	navBtn1.setSelected(false);
    	navBtn2.setSelected(false);
    	navBtn3.setSelected(false);
    	v.setSelected(true);
    	
    	// The tag must be a String holding a number, or parsing throws. A number outside 0 to 2
    	// keeps the "blid" filter.
    	currentSection = Integer.parseInt((String)v.getTag());
    	
    	String filter = "blid";
    	
    	switch(currentSection)
    	{
    		case 0:
    			filter = "blid";
    			break;
    		case 1:
    			filter = "fairytale";
    			break;
    		case 2:
    			filter = "more";
    			break;
    			
    	}
    	
    	AnalyticsManager.logEvent("VideosFiltered", "VideosUse", filter);
    	
    	ArrayList<Video> items = ((BarbieLifeHubApplication)getApplicationContext()).dataManager().getVideosWithKey(filter);
		// Each tap builds a new adapter, and setAdapter moves the pager back to its first page.
		mAdapter = new MyAdapter(getSupportFragmentManager(), items);
		 
		mPager.setAdapter(mAdapter);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When a page exists, instantiateItem returns the fragment already created for the current
        // position, so the visible grid receives the result.
        if(mAdapter != null && mAdapter.getCount() > 0)
        {
            ((Fragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Pager adapter that splits the video list into pages of GridVideoFragments,
     * each showing a grid of numRows x numCols videos.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter
    {
		private ArrayList<Video> mTopicList;
		/**
		 * Videos per page (8 whenever a list is present), and the page count derived from it in
		 * setup.
		 */
		private int mNumItems = 0;
		private int mNumFragments = 0;
		private int section = 0;
		
		private int numRows;
		private int numCols;

		public MyAdapter(FragmentManager fm, ArrayList<Video> db)
    	{	
			super(fm);

			mTopicList = db;
			setup();
		}
    	
    	/**
    	 * The section goes into every page's arguments; setup recomputes the counts, which do not
    	 * depend on it.
    	 */
    	public void setSection(int i)
    	{
    		section = i;
    		setup();
    	}
		
		
		/**
		 * The page size is fixed in setup, so this call changes nothing.
		 */
		public void setItemsPerPage(int n)
		{
		}
	
		@Override
		public int getCount()
		{
		    return mNumFragments;
		}
		
	    @Override
	    public Fragment getItem(int position)
	    {
		    Bundle args = new Bundle();
		    args.putInt("num", position + 1);
		    args.putInt("section", section);
		    args.putInt("rows", numRows);
		    args.putInt("cols", numCols);
		    
		    // Index of the page's first video: with 8 per page, position 1 starts at 8.
		    args.putInt("firstImage", mNumItems * position);
		    
		    int count = mNumItems;
		    // Only the last page may be short: 19 videos give 3 pages, and the last holds 19 % 8 =
		    // 3. With 16 videos the remainder is 0, so it keeps the full 8.
		    if(position == mNumFragments - 1)
		    {
			    int numTopics = mTopicList.size();
		    	int rem = numTopics % mNumItems;
		    	if(rem > 0)
		    	{
		    		count = rem;
		    	}
		    }
		    
		    args.putInt("imageCount", count);
		    // Every page receives the whole list and cuts its own slice using firstImage and
		    // imageCount.
		    args.putSerializable("topicList", mTopicList);
		    
			GridVideoFragment f = new GridVideoFragment();
		    f.setArguments(args);
		    return f;
	    }

		void setup()
		{
			// A null list yields one page of one item, and numRows and numCols keep their earlier
			// values (0 on a new adapter).
			if(mTopicList == null)
			{
				mNumItems = 1;
				mNumFragments = 1;
			}
			else
			{
				int numTopics = mTopicList.size();
				
				numRows = 2;    
				numCols = 4;
		    
				int numTopicsPerPage = numRows * numCols;
		    
				// Rounds up: 17 videos / 8 = 2, plus 1 for the remainder, gives 3 pages. An empty
				// list gives 0 pages.
				int numFragments = numTopics / numTopicsPerPage;
				if(numTopics % numTopicsPerPage != 0)
				{
					numFragments++;
				}    
				mNumFragments = numFragments;
				mNumItems = numTopicsPerPage;
			}
		    
		    Log.d("GridViewPager", "Num fragments, topics per page: " + mNumFragments + " " + mNumItems);
		}    
    }
}
