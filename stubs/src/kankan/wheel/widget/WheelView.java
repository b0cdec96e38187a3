/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget): a vertical, non-cyclic wheel for
 * layouts. It shows the current item in the middle of the visible items (the adapter's item
 * views, one row each; empty rows above the first and below the last item). A vertical drag moves
 * the current item by one per row height. setCurrentItem ignores an index outside the adapter's
 * items; each change of the current item is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private int mItemHeight;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final int mTouchSlop;
	private float mDownY;
	private int mDownItem;
	private boolean mDragging;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		invalidateWheel(false);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		// Here the drawable covers the whole wheel, unlike android-wheel, which draws its
		// foreground only over the current item's row.
		setForeground(getContext().getDrawable(resource));
	}

	/** Colours of the shadows drawn over the rows above and below the current one. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = { start, middle, end };
		mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		invalidateWheel(true);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		if (index < 0 || index >= count || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidateWheel(false);
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/** Builds the rows again from the adapter. */
	public void invalidateWheel(boolean clearCaches) {
		removeAllViews();
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		View current = mViewAdapter.getItem(mCurrentItem, null, this);
		current.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemHeight = current.getMeasuredHeight();
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			View row;
			if (i == mCurrentItem) {
				row = current;
			} else if (i >= 0 && i < count) {
				row = mViewAdapter.getItem(i, null, this);
			} else {
				row = new View(getContext());
				row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
			}
			if (row.getLayoutParams() == null) {
				row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			addView(row);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// No shadow is drawn until setShadowColor is called, unlike android-wheel, which draws
		// grey shadows by default.
		if (mTopShadow != null) {
			int shadowHeight = Math.max((getHeight() - mItemHeight) / 2, 0);
			mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
			mTopShadow.draw(canvas);
			mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			mBottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownItem = mCurrentItem;
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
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
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging && mItemHeight > 0 && mViewAdapter != null) {
				// The current item jumps row by row only while the finger moves, with no smooth
				// scrolling or fling, unlike android-wheel, whose rows scroll and keep going after
				// a fling.
				int steps = Math.round((mDownY - ev.getY()) / mItemHeight);
				int target = Math.max(0, Math.min(mDownItem + steps, mViewAdapter.getItemsCount() - 1));
				setCurrentItem(target);
			}
			return true;
		default:
			mDragging = false;
			return true;
		}
	}
}
