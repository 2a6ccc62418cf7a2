/*
 * Turns off paging gestures by refusing touch events while mSwipable is false.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (a header carousel with a single picture).
 */
public class ViewPagerCustom extends ViewPager {

	private boolean mSwipable = true;

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipable(boolean swipable) {
		mSwipable = swipable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With swiping off, touches are never intercepted, so child views still get them.
		// onTouchEvent then returns false, so the pager never drags.
		return mSwipable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipable && super.onTouchEvent(ev);
	}
}
