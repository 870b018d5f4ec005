/*
 * Keeps a touch sequence inside the pager. While the touch is going on, it asks its parent not to
 * intercept, and it lifts that request on ACTION_UP or ACTION_CANCEL, so a surrounding scroll view
 * cannot take over its swipes.
 */
package com.quariren.mckn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that keeps its swipes from the scroll view around it.
 */
public class InsideViewPager extends ViewPager {

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP
					&& ev.getAction() != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
