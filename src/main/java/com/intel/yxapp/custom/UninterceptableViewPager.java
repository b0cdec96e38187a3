/*
 * Asks its parents, on every touch event, not to intercept, so the pager alone handles the
 * gesture.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * ViewPager whose touches the parents (e.g. a ScrollView) may not intercept.
 */
public class UninterceptableViewPager extends ViewPager {

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			// Repeated for each event because ancestors clear this flag when a new gesture starts;
			// the request travels up the whole parent chain.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
