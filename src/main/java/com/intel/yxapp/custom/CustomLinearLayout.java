/*
 * Reports every size change of this layout to an OnResizeListener, and reports a drop in height as
 * the keyboard showing.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.intel.yxapp.interfaces_base.OnResizeListener;

/**
 * LinearLayout that reports its size changes (the soft keyboard showing or hiding) to an
 * OnResizeListener.
 */
public class CustomLinearLayout extends LinearLayout {
	private OnResizeListener mListener;

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize();
			// 高度变小: the keyboard came up and took the difference.
			if (oldh != 0 && h < oldh) {
				// oldh is 0 on the first layout, so that first layout is never taken for a
				// keyboard. For example, 1200 to 700 px reports 500 before OnKeyBoardShow, so the
				// height is known when show arrives. Growing back only calls OnResize.
				mListener.getKeyBoardHeight(oldh - h);
				mListener.OnKeyBoardShow();
			}
		}
	}
}
