package com.nortetix.lifehub;

import android.content.Context;

/**
 * A book shop page: its cells are GridBooksAdapter's.
 */
public class GridBooksFragment extends GridFragment {

	@Override
	protected GridAdapter createAdapter(Context context, TopicList topicList, int firstImage, int imageCount) {
		return new GridBooksAdapter(context, topicList, firstImage, imageCount);
	}
}
