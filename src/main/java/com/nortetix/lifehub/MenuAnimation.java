package com.nortetix.lifehub;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's bottom margin from where it is to the target, in pixels. The view's layout
 * params must be MarginLayoutParams.
 */
public class MenuAnimation extends Animation {
	private View mView;
	private int mStartMargin;
	private int mTargetMargin;

	public MenuAnimation(View view, int targetBottomMargin) {
		mView = view;
		mStartMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
		mTargetMargin = targetBottomMargin;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
		layoutParams.bottomMargin = mStartMargin + (int) ((mTargetMargin - mStartMargin) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
