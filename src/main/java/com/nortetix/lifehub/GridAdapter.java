/*
 * Base adapter for one page of a topic grid. It exposes the window of up to mImageCount topics
 * that starts at mImageOffset in the shared TopicList. Subclasses supply getView.
 */
package com.nortetix.lifehub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

abstract public class GridAdapter extends BaseAdapter {
	protected Context mContext;
	protected TopicList mTopicList;
	protected int mImageOffset = 0;
	/**
	 * Replaced by the constructor's imageCount; the page size is fixed for the adapter's lifetime.
	 */
	private int mImageCount = -1;
	private int mNumTopics = 0;
	
	public GridAdapter(Context context, TopicList tlist, int imageOffset, int imageCount) {
		mTopicList = null;
		mContext = context;
		mImageOffset = imageOffset;
		mImageCount = imageCount;
		mTopicList = tlist; 
		// A null list is treated as zero topics.
		mNumTopics = (tlist!=null)?mTopicList.getNumTopics():0;		
	}
	
	@Override
	public int getCount() {
		// set up a maximum number of images for this view page
		int count = mImageCount;
		// Trims the last page. For example, with 10 topics, offset 8 and page size 6, 8+6 ≥ 10, so
		// the count becomes 10−8 = 2.
		if ( (mImageOffset+mImageCount) >= mNumTopics) {
			count = mNumTopics - mImageOffset;
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the topic's absolute index in the list, not its position on this page.
		return (mImageOffset+position);
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	public void showTopic(int index) {
		// Shows the index as a short toast.
		Toast.makeText(mContext, "" + index, Toast.LENGTH_SHORT).show();
	}
}
