/*
 * Footer row of XListView. setState swaps the hint text and progress bar for the normal, ready and
 * loading states, and the content view's bottom margin is how far the user has pulled up. hide and
 * show collapse or restore the content, so the row stays in the list while load-more is off.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.yxapp.R;

/**
 * XListView 的加载更多尾部. The hint texts of the normal and the ready state can be replaced
 * (e.g. "没有更多" at the end of a list).
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	/**
	 * Remembered so the hint setters can apply the current state again and a new text shows at
	 * once.
	 */
	private int mState = STATE_NORMAL;
	private String mHintTextNormal = "查看更多";
	private String mHintTextReady = "松开载入更多";

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mState = state;
		if (state == STATE_LOADING) {
			mHintView.setText("加载中...");
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setText(state == STATE_READY ? mHintTextReady : mHintTextNormal);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setmHintTextNOrmal(String text) {
		mHintTextNormal = text;
		setState(mState);
	}

	public void setmHintTextReady(String text) {
		mHintTextReady = text;
		setState(mState);
	}

	public void setBottomMargin(int height) {
		// Negative values clamp to 0, since the list adds drag deltas that can go below it.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// The cast needs xlistview_footer_content to sit directly in a LinearLayout. The value
		// comes from the layout params, so it matches the last setBottomMargin even before a
		// layout pass.
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 隐藏: the footer row keeps no height */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
