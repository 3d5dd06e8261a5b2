/*
 * Supplies one page of a video grid: each cell shows a thumbnail and an upper-cased title for a
 * video taken from a shared list, starting at a fixed offset. The constructor fixes the offset,
 * page size and topic count. getCount trims the last page, getView maps a cell position to an
 * absolute list index, and getItemId returns that same absolute index. Cells are inflated from a
 * layout only when the grid has none to recycle, and thumbnails load through the shared image
 * loader instance.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nortetix.lifehub.data.Video;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridVideoAdapter extends BaseAdapter {

	protected Context mContext;
	protected int mImageOffset = 0;
	/**
	 * Page size in cells; -1 until the constructor sets it.
	 */
	private int mImageCount = -1;
	protected ArrayList<Video> mTopicList;
	
	/**
	 * Snapshot of the list size taken in the constructor, so getCount does not see later changes
	 * to the list, unlike getView, which reads the live size.
	 */
	private int mNumTopics = 0;
	
	public ArrayList<Video> getTopicList() {
		return this.mTopicList;
	}
	
	public GridVideoAdapter(Context c, ArrayList<Video> theList, int imageoffset, int imagecount) {
		this.mContext = c;
		this.mImageOffset = imageoffset;
		this.mImageCount = imagecount;
		
		this.mTopicList = theList;
		
		this.mNumTopics = theList != null ? this.mTopicList.size() : 0;
	}

	@Override
	public int getCount() {
		// A full page of images, or only the remaining topics on the last page
		int ret = this.mImageCount; 
		
		// Example: with 10 topics, offset 8 and 6 per page, 8 + 6 = 14 reaches 10, so the count
		// becomes 10 - 8 = 2.
		if(this.mImageOffset + this.mImageCount >= this.mNumTopics) {
			ret = this.mNumTopics - this.mImageOffset;
		}
		
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Absolute index into the topic list, the same index getView displays for this position.
		return this.mImageOffset + position;
	}

	// create or recycle the grid cell for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int numTopics = this.mTopicList.size();

		ImageLoader imageLoader = ImageLoader.getInstance();
		View theView = null;
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			int layoutId = R.layout.view_videos_grid_item;
			// The context must be an Activity, since its layout inflater is used here; the cast
			// fails for any other context.
			theView = ((Activity) this.mContext).getLayoutInflater().inflate(layoutId, null);

		    TextView videoTitle = (TextView)theView.findViewById(R.id.title);

		    Typeface tf;
    		try {
    			// The bold face is set only on newly inflated cells; recycled cells keep whatever
    			// face they already have.
    			tf = Typeface.createFromAsset(mContext.getAssets(),"NeutraBText-Bold.otf");
    		} catch (Exception e) {
    			tf = Typeface.SANS_SERIF;
    		}
    		
    		// We'll use sans-serif if we can't create the app typeface from the assets for whatever reason
    		if(tf == null) tf = Typeface.DEFAULT;
    		videoTitle.setTypeface(tf);
		} else {
			theView = convertView;
		}
		
		if(theView != null) {
			int actualPos = position + this.mImageOffset;

			// Clamp the absolute index into the list's range so get does not read before the start
			// or past the end.
			if(actualPos < 0) {
				actualPos = 0;
			}

			if(actualPos >= numTopics) {
				actualPos = numTopics - 1;
			}
			
			Video topic = this.mTopicList.get(actualPos);

			ImageView imageView = (ImageView) theView.findViewById(R.id.image);
			if (imageView != null) {
				Resources rsrc = mContext.getResources();
				int padding = rsrc.getDimensionPixelSize(R.dimen.grid_image_padding);
				
				imageLoader.displayImage(
						topic.getThumbnailUrl(), imageView);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setBackgroundResource(R.color.background_grid1_cell);
			}

			TextView textView = (TextView) theView.findViewById(R.id.title);
			if (textView != null) {
				textView.setText(topic.getTitle().toUpperCase());
			}
		    	
		    Typeface tf;
    		try {
    			// Applied on every bind, so it replaces the bold face set at inflation.
    			tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/NeutraBText-Book.otf");
    		} catch (Exception e) {
    			tf = Typeface.SANS_SERIF;
    		}
    		
    		// We'll use sans-serif if we can't create the app typeface from the assets for whatever reason
    		if(tf == null) tf = Typeface.DEFAULT;
    		
			textView.setTypeface(tf);
		}

		return theView;
	}	
}
