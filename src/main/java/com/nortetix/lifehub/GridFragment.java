package com.nortetix.lifehub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * One page of a paged topic grid. The page number, section, topics, start index, count and grid
 * size come from the fragment arguments; a subclass gives the adapter of the cells.
 */
public abstract class GridFragment extends Fragment {
	int mNum;
	int mSection;
	int mFirstImage = 0;
	int mImageCount = -1;

	private int numCols;
	private int numRows;

	TopicList mTopicList;

	protected abstract GridAdapter createAdapter(Context context, TopicList topicList, int firstImage, int imageCount);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			this.mNum = args.getInt("num");
			this.mSection = args.getInt("section");
			this.mTopicList = (TopicList) args.getSerializable("topicList");
			this.mFirstImage = args.getInt("firstImage");
			this.mImageCount = args.getInt("imageCount");
			this.numCols = args.getInt("cols");
			this.numRows = args.getInt("rows");
		}
	}

	/**
	 * Inflates the paged grid of the section's topics; the empty-list text shows when the page has
	 * none.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.demo_pager_grid, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gridview);
		gridView.setTag(Integer.valueOf(this.mNum));
		gridView.setNumColumns(this.numCols);

		GridAdapter adapter = createAdapter(getActivity(), this.mTopicList, this.mFirstImage, this.mImageCount);
		gridView.setAdapter(adapter);

		View noTopicText = v.findViewById(R.id.no_topics_text);
		if (noTopicText != null) {
			noTopicText.setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
		}
		return v;
	}
}
