/*
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout, with the old calls that the app
 * makes (collapsePane, setScrollableView(View, int), setPanelSlideListener). A ViewGroup for
 * layouts: the first child is the main content, the second the sliding panel, both filling the
 * layout. The panel starts open over the content; collapsePane() (collapse the pane below, the
 * panel opens over it) keeps or brings it there. The user drags the panel down while its
 * scrollable view is scrolled to its top (touches reach the panel's children until the finger
 * has moved down by the touch slop); a drag of more than a third of the way collapses it to the
 * panel height and calls onPanelCollapsed, a shorter one lets it return. onPanelSlide reports the
 * offset as it moves (1 open, 0 collapsed).
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private final int mTouchSlop;
	private int mPanelHeight;
	private View mScrollableView;
	private PanelSlideListener mPanelSlideListener;
	/** 1 = open over the main content, 0 = collapsed to the panel height. */
	private float mSlideOffset = 1;
	private float mDownX;
	private float mDownY;
	private boolean mDownOnPanel;
	private boolean mDragging;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Touches always reach the panel's children until a drag starts. */
	public void setEnableDragViewTouchEvents(boolean enabled) {
	}

	/** Height in px that the collapsed panel keeps showing at the bottom. */
	public void setPanelHeight(int height) {
		mPanelHeight = height;
		requestLayout();
	}

	/**
	 * The panel's scrolling view: a drag starts only while it is scrolled to its top. The offset
	 * (the height of its see-through top) is not needed here.
	 */
	public void setScrollableView(View scrollableView, int offset) {
		mScrollableView = scrollableView;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	/** Opens the panel over the main content; calls onPanelExpanded if it was collapsed. */
	public void collapsePane() {
		if (mSlideOffset == 1) {
			return;
		}
		setSlideOffset(1);
		if (mPanelSlideListener != null && getPanel() != null) {
			mPanelSlideListener.onPanelExpanded(getPanel());
		}
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getSlideRange() {
		return Math.max(getHeight() - mPanelHeight, 0);
	}

	private void setSlideOffset(float offset) {
		mSlideOffset = offset;
		View panel = getPanel();
		if (panel != null) {
			panel.setTranslationY((1 - offset) * getSlideRange());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeight = i == 0 ? height - mPanelHeight : height;
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		setSlideOffset(mSlideOffset);
	}

	private boolean canStartDrag(MotionEvent ev) {
		// Only an open panel can be dragged here, so a collapsed one stays down until collapsePane
		// reopens it, unlike AndroidSlidingUpPanel, where the user can also drag a collapsed panel
		// back up.
		if (!mDownOnPanel || mSlideOffset != 1) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (dy <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		return mScrollableView == null || !mScrollableView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			View panel = getPanel();
			mDownOnPanel = panel != null && mDownY >= panel.getTop() + panel.getTranslationY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(ev)) {
				mDragging = true;
			}
			return mDragging;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return mDownOnPanel;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				int range = getSlideRange();
				float dy = Math.max(ev.getY() - mDownY, 0);
				float offset = range == 0 ? 1 : 1 - Math.min(dy / range, 1);
				setSlideOffset(offset);
				if (mPanelSlideListener != null) {
					mPanelSlideListener.onPanelSlide(getPanel(), offset);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Only how far the finger moved decides where the panel settles here, unlike
				// AndroidSlidingUpPanel, which also settles it by the speed of a fling.
				boolean collapse = ev.getActionMasked() == MotionEvent.ACTION_UP && mSlideOffset < 2f / 3;
				setSlideOffset(collapse ? 0 : 1);
				if (mPanelSlideListener != null) {
					mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset);
					if (collapse) {
						mPanelSlideListener.onPanelCollapsed(getPanel());
					}
				}
			}
			return true;
		default:
			return true;
		}
	}
}
