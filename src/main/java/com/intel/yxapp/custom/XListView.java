/*
 * Drives a pull-to-refresh header and a load-more footer from onTouchEvent. Moves grow the
 * header's visible height or the footer's bottom margin, and a release past a threshold calls the
 * IXListViewListener. A refresh or load stays running, and blocks a second one, until the caller
 * calls stopRefresh or stopLoadMore. The footer stays hidden and unclickable until
 * setPullLoadEnable(true).
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pull-down-to-refresh header and a pull-up (or click) to load more footer. The
 * header and footer are not selectable rows, so item clicks never reach them.
 */
public class XListView extends ListView {

	/** 拖动距离与头/尾高度变化的比例 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 上拉超过该距离(dp)松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no previous Y is known; onTouchEvent then takes the current Y, so the first move
	 * makes no jump.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set by startRefresh and cleared only by stopRefresh. While it is set, the header rests open
	 * and pulls leave its hint alone.
	 */
	private boolean mPullRefreshing = false;

	public XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderView = new XListViewHeader(context);
		// Pull distance in pixels that arms a refresh; for example, 60 dp at density 3 is 180 px.
		mHeaderViewHeight = (int) (XListViewHeader.CONTENT_HEIGHT_DP * density);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, once.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// Receives the drag already divided by OFFSET_RADIO, so a 90 px drag adds 50 px. Above the
		// content height the hint asks for release; setSelection(0) keeps the list at the top
		// while the header grows.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		// The footer's bottom margin is the pull-up stretch. At density 2, a margin above 100 px
		// (50 dp) arms loading, unless loading is off or already running.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			float density = getResources().getDisplayMetrics().density;
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA * density ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a drag and a footer click from starting a second load while one runs.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins at the top: a downward move opens it, and while it is open an
			// upward move shrinks it back to 0. The footer branch negates the delta so an upward
			// drag grows the margin.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, mainly up and cancel, ends the gesture: the stored Y is forgotten and
		// the thresholds are checked. The header then snaps to rest, and the footer margin always
		// goes back to 0.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				// Runs after startRefresh, so a just-started refresh leaves the header at content
				// height instead of collapsed.
				resetHeaderHeight();
			}
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
				float density = getResources().getDisplayMetrics().density;
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA * density) {
					startLoadMore();
				}
			}
			mFooterView.setBottomMargin(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
