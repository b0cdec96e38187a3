/*
 * Header row of XListView. The inner container's height is how much of the header shows, setState
 * changes the hint text, and setTime shows the refresh time.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.yxapp.R;

/**
 * XListView 的下拉刷新头部: its visible height follows the pull.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	/** 头部内容的高度(dp), the pull distance that arms a refresh */
	public final static int CONTENT_HEIGHT_DP = 60;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Added with height 0, so the header starts closed and its layout height is always a pixel
		// count, never a wrap or match constant.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_READY:
			mHintTextView.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			mHintTextView.setText("正在加载...");
			break;
		default:
			mHintTextView.setText("下拉刷新");
			break;
		}
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
		mTimeTextView.setVisibility(View.VISIBLE);
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to 0, since the list adds upward drags that can overshoot.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the layout param rather than the measured height, so it reflects the last
		// setVisibleHeight at once.
		return mContainer.getLayoutParams().height;
	}
}
