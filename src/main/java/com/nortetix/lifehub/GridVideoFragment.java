/*
 * Shows one page of a paged video grid and opens the player for a tapped video. onCreate reads the
 * instance number, video list, first index and grid size from the arguments, and snaps the first
 * index to a page boundary. onCreateView inflates the grid. onActivityCreated, which the fragment
 * lifecycle runs after both, sets the column count and attaches a GridVideoAdapter over the same
 * list. A tap turns the cell position into an absolute list index, logs an analytics event and
 * starts the player activity with that video's title, id and categories.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.Video;

import java.util.ArrayList;

public class GridVideoFragment extends Fragment {
	int mNum;
	int mFirstImage = 0;
	/**
	 * Cells per page, rows times columns; -1 until onCreate runs.
	 */
	int mImageCount = -1;
	
	private int numCols;
	private int numRows;

	ArrayList<Video> mTopicList;

	/**
	 * When creating, retrieve this instance's number, topics and page layout from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.mNum = args != null ? args.getInt("num") : 0;

		if (args != null) {
			this.mTopicList = (ArrayList<Video>)args.getSerializable("topicList");

			this.mFirstImage = args.getInt("firstImage");
			this.numCols = args.getInt("cols");
			this.numRows = args.getInt("rows");
		}

		// Example: with 3 rows and 2 columns a page holds 6 cells, so a first image of 7 is
		// snapped down to 6 below.
		int numImagesPerPage = this.numRows * this.numCols;
		this.mImageCount = numImagesPerPage;

		// First image should be rounded to number of images per page to 
		// allow multiple paged gridviewers to function properly
		this.mFirstImage = (this.mFirstImage / numImagesPerPage) * numImagesPerPage;
	}

	/**
	 * Inflates the paged grid, tags it with the instance number and hides the empty-list text.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.demo_pager_grid, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gridview);
		
		gridView.setTag(new Integer(this.mNum));

		View noTopicText = v.findViewById(R.id.no_topics_text);
		if(noTopicText != null) {
			noTopicText.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

	/**
	 * Takes an absolute index into the topic list and passes that video's title, YouTube id and
	 * categories to the player as extras.
	 */
	public void showTopic(int topicid) {
		Video topic = this.mTopicList.get(topicid);

		Intent i = new Intent(getActivity(), YouTubePlayerActivity.class);
		Bundle tb = new Bundle();
		tb.putString("title", topic.getTitle());
		tb.putString("videoId", topic.getYouTubeId());
		tb.putString("cat", topic.getCategories());

		i.putExtras(tb);

		Activity a = getActivity();
		a.startActivity(i);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();		
		@SuppressWarnings("unused")
		Resources rsrc = activity.getResources();
		
		GridView gridview = (GridView) getView().findViewById(R.id.gridview);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (gridview == null) {
			Log.d("DEBUG", "Unable to locate the gridview.");
		} else {
			// Column count from the arguments; the adapter's page size is rows times this value.
			gridview.setNumColumns(this.numCols);

			final GridVideoAdapter adapter = new GridVideoAdapter(activity, this.mTopicList, this.mFirstImage, this.mImageCount);

			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// The video shown in the clicked cell
					Video topic = adapter.getTopicList().get(GridVideoFragment.this.mFirstImage + position);
					
					// The event is logged before the player activity is started.
					AnalyticsManager.logEvent("VideoStarted",
							"VideosUse",
							topic.getCategories(),
							topic.getYouTubeId());					

					// Uses the same absolute index as the lookup above, so the logged video is the
					// one that is opened.
					GridVideoFragment.this.showTopic(GridVideoFragment.this.mFirstImage + position);
				}
			});
		}
	}	

}
