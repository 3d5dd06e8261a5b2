/*
 * Shows news and download items as pages of grid fragments, filtered by a section chosen with five
 * nav buttons. onCreate sets fonts and the ambient track, then loads news on a background thread
 * and posts mRunnable to the main thread. mRunnable builds the shared TopicList from the
 * DataManager's news and downloads and attaches a MyAdapter to the ViewPager. navAction replaces
 * the TopicList instance and the adapter for the tapped button's section and logs a filter event.
 * MyAdapter splits the section's topics into pages of 2×2 for sections 3 and 4 and 2×3 otherwise,
 * and passes each GridBooksFragment its slice through arguments.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.News;

import java.util.ArrayList;

public class BookShopActivity extends BarbieBaseActivity {
    /**
     * Section number read from the tapped nav button's tag; it is 0 until a button is tapped.
     */
    private int currentSection;
    View activityIndicator;
    /**
     * onActivityResult reacts only to a RESULT_OK that arrives under this request code.
     */
    public static final int AGE_GATE = 48;
   

    /**
     * Holds mNumFragments pages of mNumItems topics each; setup recomputes both whenever the
     * section changes.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter {
        private int mNumItems;
        private int mNumFragments;
        private TopicList mTopicList;
        private int section;
        private int numRows, numCols;

        public TopicList getTopicList() {
			return mTopicList;
		}

		public void setTopicList(TopicList mTopicList) {
			this.mTopicList = mTopicList;
		}

		/**
		 * The counters start at zero and setup fills them; with a null list, setup uses
		 * DEFAULT_NUM_ITEMS and DEFAULT_NUM_FRAGMENTS.
		 */
		public MyAdapter(FragmentManager fm, TopicList db) {
            super(fm);
            mNumItems = 0;
            mNumFragments = 0;
			section = 0;
			mTopicList = db;
            setup();
        }

        /**
         * setup also writes the section into the list's topicSet, which changes the topics the
         * list reports.
         */
        public void setSection(int i) {
			section = i;
			setup();
		}

		public void setItemsPerPage(int i) {

        }

        @Override
        public int getCount() {
            return mNumFragments;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            // num is one-based, while firstImage is the zero-based index of the page's first
            // topic: with 6 per page, position 1 starts at topic 6.
            args.putInt("num", position + 1);
            args.putInt("section", section);
            args.putInt("rows", numRows);
            args.putInt("cols", numCols);
            args.putInt("firstImage", mNumItems * position);
            int lNumItems = mNumItems;
            // Only the last page can be short: 14 topics at 6 per page leave 14 % 6 = 2 items
            // there, while an exact multiple gives n = 0 and keeps a full page.
            if (position == mNumFragments - 1) {
            	int numTopics = mTopicList.getNumTopics();
                int n = numTopics % lNumItems;
                if (n > 0) lNumItems = n;
            }       
            args.putInt("imageCount", lNumItems);
            // Passes the static shared instance rather than mTopicList; both callers set the two
            // to the same list before building the adapter.
            args.putSerializable("topicList", TopicList.getInstance());
            GridFragment f = new GridBooksFragment();
            f.setArguments(args);
            return f;
        }

        void setup() {
            if (mTopicList == null) {
                mNumItems = DEFAULT_NUM_ITEMS;
                mNumFragments = DEFAULT_NUM_FRAGMENTS;

            } else {
            	// The active set is switched before counting, so numTopics is the count for this
            	// section.
            	mTopicList.topicSet = section;
                int numTopics = mTopicList.getNumTopics();

                numRows = 0;
                numCols = 0;
            	if(section == 3 || section == 4){
            		numRows = 2;
            		numCols = 2;
            	}
            	else{
            		numRows = 2;
            		numCols = 3;
            		
            	}
                int topicsPerPage = numRows * numCols;

                // Rounds up: 7 topics at 6 per page give 1 full page plus a residual of 1, so 2
                // pages, and 0 topics give 0 pages.
                int fragments = numTopics / topicsPerPage;
                int residual = numTopics % topicsPerPage;
                if (residual != 0) {
                    fragments++;
                }
                mNumFragments = fragments;
                mNumItems = topicsPerPage;
            }
            Log.d("GridViewPager", "Num fragments, topics per page: " + mNumFragments + " " + mNumItems);
        }

    }

    static final int DEFAULT_NUM_ITEMS = 4;
    static final int DEFAULT_NUM_FRAGMENTS = 4;
    MyAdapter mAdapter;

    ViewPager mPager;
    Button navBtn1;
    Button navBtn2;
    Button navBtn3;
    Button navBtn4;
    Button navBtn5;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_shop);
        activityIndicator = findViewById(R.id.activityIndicator);
        mPager = (ViewPager) findViewById(R.id.pager);

        Typeface tf;
        
    	try {
			tf = Typeface.createFromAsset(getAssets(), "fonts/NeutraBText-Bold.otf");
		} catch (Exception e) {
			tf = Typeface.SANS_SERIF;
		}
			if (tf == null) {
			tf = Typeface.DEFAULT;
		}
		
		    navBtn1 = (Button) findViewById(R.id.navButton1);
		    navBtn1.setSelected(true);
		    
		    navBtn2 = (Button) findViewById(R.id.navButton2);
		    navBtn3 = (Button) findViewById(R.id.navButton3);
		    navBtn4 = (Button) findViewById(R.id.navButton4);
		    navBtn5 = (Button) findViewById(R.id.navButton5);
		    
		    
		    navBtn1.setTypeface(tf);
		    navBtn2.setTypeface(tf);
		    navBtn3.setTypeface(tf);
		    navBtn4.setTypeface(tf);
		    navBtn5.setTypeface(tf);
		    
		
		setBackgroundMusic(R.raw.amb_barbie_shoppe);
        
		
		TextView titleView = (TextView) findViewById(R.id.titleTextView);
		TextView noResultsView = (TextView) findViewById(R.id.newsNoResultsText);
		
		Typeface tfx;
		
    	try {
			// This face is looked up at the asset root rather than under fonts/, and a failed load
			// falls back as above.
			tfx = Typeface.createFromAsset(getAssets(), "NeutraBText-Book.otf");
		} catch (Exception e) {
			tfx = Typeface.SANS_SERIF;
		}
			if (tfx == null) {
				tfx = Typeface.DEFAULT;
		}
		
		titleView.setTypeface(tfx);
		noResultsView.setTypeface(tfx);
		
		// initNews runs off the main thread; mHandler was created on the main thread, so the
		// posted mRunnable reads the results and updates views there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
		        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		        dm.initNews();
		        		        
		        mHandler.post(mRunnable);
			}
			
		}).start();
		
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    
    public void showWifiProblemDialog() {
    }

    
    Handler mHandler = new Handler();
    /**
     * Runs once per onCreate, after the news load finishes.
     */
    Runnable mRunnable = new Runnable() {
    	public void run() {
    		Resources res = getResources();
    		
    		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
    		
            ArrayList<News> news = dm.getNews();
            ArrayList<News> downloads = dm.getDownloads();
            
            String tname = res.getString(R.string.sample_topic_text);
    	    	    		
    		// Starts with the selected section (0 until a nav button is tapped) and the sample topic
    		// name. It becomes the shared instance before any adapter reads it.
    		TopicList tlist = new TopicList(tname, currentSection);
    		TopicList.setInstance(tlist);
    		TopicList.setContext(BookShopActivity.this);
    		
    		// setArrays is a static call, so the arrays are kept on the class; navAction builds
    		// its lists without passing them again.
    		TopicList.setArrays(news, downloads);
    		
            mAdapter = new MyAdapter(getSupportFragmentManager(), tlist);
            // setSection reruns setup, which the constructor has already run with section 0.
            mAdapter.setSection(currentSection);
            mPager.setAdapter(mAdapter);
            
            // The loading indicator is hidden once the first adapter is attached.
            activityIndicator.setVisibility(View.GONE);
            
            TextView noResultsMessage = (TextView) findViewById(R.id.newsNoResultsText);
            
            // The no-results text is shown only when the current section has zero topics.
            if(tlist.getNumTopics() == 0 ) {
            	noResultsMessage.setVisibility(View.VISIBLE);
            } else {
            	noResultsMessage.setVisibility(View.INVISIBLE);
            }
    	}
    };
    
    
    //NAV BAR
    public void navAction(View v) {
    	navBtn1.setSelected(false);
    	navBtn2.setSelected(false);
    	navBtn3.setSelected(false);
    	navBtn4.setSelected(false);
    	navBtn5.setSelected (false);
    	v.setSelected(true);
    	// Each nav button's tag must be a String that holds an integer; any other tag throws here.
    	currentSection = Integer.parseInt((String) v.getTag());
        Button b = (Button)v;
    	Log.d("TAG", "current section: " + currentSection);
    	
    	
    	// Unlike the list built in mRunnable, this list gets an empty topic name, and the
    	// analytics event below logs the name it reports.
    	TopicList tlist = new TopicList("", currentSection);
    	TopicList.setInstance(tlist);
    	
    	
        // Replacing the adapter rebuilds the pages for the new section.
        mAdapter = new MyAdapter(getSupportFragmentManager(), tlist);        
        mAdapter.setSection(currentSection);
        mPager.setAdapter(mAdapter);
        
		AnalyticsManager.logEvent("DownloadsFiltered", "DownloadsUse", mAdapter.getTopicList().getTopicName(), null);
		
		
		TextView noResultsMessage = (TextView) findViewById(R.id.newsNoResultsText);
        
        if(tlist.getNumTopics() == 0 ) {
        	noResultsMessage.setVisibility(View.VISIBLE);
        } else {
        	noResultsMessage.setVisibility(View.INVISIBLE);
        }
    	
    }
    
    public void noAction(View view) {
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// super is not called, so the base class keeps needsSoundOnStart true and the next
    	// onResume plays the entry sound with the 2-second delay.
    	if ((resultCode == Activity.RESULT_OK) && (requestCode == AGE_GATE)) {
    		
    		Toast.makeText(this, "Right answer", Toast.LENGTH_LONG).show();
            
    	}
    	
    	
    }

}
