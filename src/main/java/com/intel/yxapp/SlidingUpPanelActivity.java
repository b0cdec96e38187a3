/*
 * Shows a category filter as an expandable list inside a sliding-up panel, and hands the chosen
 * category id back or on to the publish screen. Categories arrive as the "filterdata" parcelable
 * list in the launching intent and get an empty placeholder group added at each end. Clicking a
 * child, or a group with no children, records the selection in mChildSeletIndex or
 * mGroupSeletIndex, redraws the list and calls usethis. usethis resolves the id and either starts
 * PublishProductDetailActivity or returns result code 200. Collapsing the panel closes the
 * activity with no transition animation.
 */
package com.intel.yxapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.activities.PublishProductDetailActivity;
import com.intel.yxapp.beans.Classify_Child;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelActivity extends Activity implements
		SlidingUpPanelLayout.PanelSlideListener {

	/**
	 * Found in setmContentView, so it is non-null before onCreate passes it to the panel and
	 * initListView adds the header.
	 */
	protected ExpandableListView mExpandableListView;
	protected View mTransparentHeaderView;
	private View mSpaceView;
	private View mTransparentView;
	private SlidingUpPanelLayout mSlidingUpPanelLayout;
	/**
	 * After initmExpandalbeListAdapter, index 0 and the last index hold placeholder groups, so
	 * real categories run from 1 to size - 2.
	 */
	private ArrayList<Classify_Child> childsforSlidingUpPanel;
	private MyExpandableListAdapter mExpandableListAdapter;
	/**
	 * Holds one flag per group index, including the two placeholders. The expand and collapse
	 * listeners call set(groupPosition, ...), which needs the list to be at least as long as the
	 * group count.
	 */
	private List<Boolean> isgroupopen = new ArrayList<Boolean>();
	/**
	 * Stores the selected child as "group@@##child", for example group 3, child 1 gives "3@@##1",
	 * and "-1" means no child. A child click resets mGroupSeletIndex to -1 and a group click
	 * resets this to "-1", so at most one of them is set.
	 */
	private String mChildSeletIndex = "-1";
	private int mGroupSeletIndex = -1;
	private boolean isFromPublish;

	@SuppressWarnings("unused")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the lines below, because it sets the layout and assigns
		// mExpandableListView.
		setmContentView();

		mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
		mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);

		int mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);

		// A panel height of 0 means nothing of the panel shows when it is collapsed.
		mSlidingUpPanelLayout.setPanelHeight(0);
		mSlidingUpPanelLayout.setScrollableView(mExpandableListView, mapHeight);
		mSlidingUpPanelLayout.setPanelSlideListener(this);
		mTransparentView = findViewById(R.id.transparentView);

		mTransparentHeaderView = LayoutInflater.from(this).inflate(
				R.layout.transparent_header_view, null, false);
		mSpaceView = mTransparentHeaderView.findViewById(R.id.space);

		ArrayList<String> testData = new ArrayList<String>(100);
		for (int i = 0; i < 100; i++)
			testData.add("Item " + i);

		// The header is added here before the adapter is set, because older Android versions
		// reject addHeaderView after setAdapter.
		initListView();

		collapseMap();
		mSlidingUpPanelLayout.collapsePane();
	}

	protected void initListView() {
		mExpandableListView.addHeaderView(mTransparentHeaderView);
		initmExpandalbeListAdapter();
	}

	@SuppressLint("NewApi")
	protected void setmContentView() {
		setContentView(R.layout.activity_slidingpanel);
		mExpandableListView = (ExpandableListView) findViewById(R.id.list);
		if (Build.VERSION.SDK_INT >= 9) {
			mExpandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	@SuppressWarnings("deprecation")
	protected void initmExpandalbeListAdapter() {
		mExpandableListAdapter = new MyExpandableListAdapter();
		// Uses a 1x1 bitmap drawable as the divider between child rows in place of the default
		// divider.
		Bitmap bitmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		BitmapDrawable drawable = new BitmapDrawable(bitmp);
		mExpandableListView.setChildDivider(drawable);

		mExpandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					public void onGroupCollapse(int groupPosition) {
						isgroupopen.set(groupPosition, false);
						mExpandableListAdapter.notifyDataSetChanged();
					}
				});

		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					public void onGroupExpand(int groupPosition) {
						isgroupopen.set(groupPosition, true);
						mExpandableListAdapter.notifyDataSetChanged();
					}
				});
		// "isFromPublish" picks where usethis sends the result, and defaults to returning a result
		// when it is absent.
		isFromPublish = getIntent().getBooleanExtra("isFromPublish", false);
		childsforSlidingUpPanel = getIntent()
				.getParcelableArrayListExtra("filterdata");
		// empty placeholder groups shown as header rows at the top and bottom
		childsforSlidingUpPanel.add(0, new Classify_Child());
		childsforSlidingUpPanel.add(new Classify_Child());
		// Runs after the placeholders are added, so there is one flag per group the adapter
		// reports.
		for (int i = 0; i < childsforSlidingUpPanel.size(); i++) {
			isgroupopen.add(false);
		}

		// Removes the built-in group indicator; the parent row layout has its own arrow,
		// iv_arrow_right.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setAdapter(mExpandableListAdapter);

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						mGroupSeletIndex = -1;
						mChildSeletIndex = groupPosition + "@@##"
								+ childPosition;
						mExpandableListAdapter.notifyDataSetChanged();
						// Each child click ends the activity at once through usethis; there is no
						// separate confirm step.
						usethis(null);
						return false;
					}
				});

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Clicks on the placeholder rows change no selection; returning false keeps the
				// default expand and collapse handling.
				if (groupPosition == 0
						|| groupPosition == childsforSlidingUpPanel.size() - 1)
					return false;
				mChildSeletIndex = "-1";
				mGroupSeletIndex = groupPosition;
				mExpandableListAdapter.notifyDataSetChanged();
				// Only a group with no children counts as a final choice; a group with children
				// just expands to show them.
				if (childsforSlidingUpPanel.get(groupPosition)
						.getChildrenClassifies().size() == 0) {
					usethis(null);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSlidingUpPanelLayout.collapsePane();
	}

	private void collapseMap() {
		mSpaceView.setVisibility(View.VISIBLE);
		mTransparentView.setVisibility(View.GONE);
	}

	private void expandMap() {
		mSpaceView.setVisibility(View.GONE);
		mTransparentView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPanelSlide(View view, float v) {
	}

	@Override
	public void onPanelCollapsed(View view) {
		// Collapsing the panel closes the screen; overridePendingTransition(0, 0) after finish
		// stops the exit animation.
		expandMap();
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onPanelExpanded(View view) {
		collapseMap();
	}

	@Override
	public void onPanelAnchored(View view) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Inflates a new view on every call and ignores convertView. The item lookups return null and
	 * the ids are 0, so the list only works through position indexes into childsforSlidingUpPanel.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			int size = childsforSlidingUpPanel.get(groupPosition)
					.getChildrenClassifies().size();
			// Child rows alternate layouts by position: positions 1, 3, 5 use the odd layout and
			// 0, 2, 4 use the even one.
			if (childPosition % 2 == 1) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_child_odd, parent, false);
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_child_even, parent, false);
			}
			// Builds the same "group@@##child" key as the click listener and compares it with the
			// field, which this local name hides, to decide whether to highlight the row.
			String mChildSeletIndex = groupPosition + "@@##" + childPosition;
			if (mChildSeletIndex.equals(SlidingUpPanelActivity.this.mChildSeletIndex)) {
				convertView
						.findViewById(R.id.tv_item)
						.setBackgroundColor(
								getResources().getColor(
										R.color.filter_bg_transparent));
				((TextView) convertView.findViewById(R.id.tv_item))
						.setTextColor(getResources().getColor(
								android.R.color.white));
			}
			((TextView) convertView.findViewById(R.id.tv_item))
					.setText(childsforSlidingUpPanel.get(groupPosition)
							.getChildrenClassifies().get(childPosition)
							.getName());

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childsforSlidingUpPanel.get(groupPosition)
					.getChildrenClassifies().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return childsforSlidingUpPanel.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The first and last groups are the placeholders and get the head layout with no text
			// set.
			if (groupPosition == 0) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_expandable_filter_head, parent, false);
			} else if (groupPosition == getGroupCount() - 1) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_expandable_filter_head, parent, false);
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_parent, parent, false);

				((TextView) convertView.findViewById(R.id.tv_group_item))
						.setText(childsforSlidingUpPanel.get(groupPosition)
								.getName());

				convertView.setTag(groupPosition + "");

				// A group row is highlighted only when it is the clicked group and has no
				// children; groups with children never show as selected.
				if (groupPosition == mGroupSeletIndex
						&& childsforSlidingUpPanel.get(groupPosition)
								.getChildrenClassifies().size() == 0) {
					convertView
							.findViewById(R.id.ll_group)
							.setBackgroundColor(
									getResources().getColor(
											R.color.filter_bg_transparent));
					((TextView) convertView.findViewById(R.id.tv_group_item))
							.setTextColor(Color.WHITE);
				}

				if (childsforSlidingUpPanel.get(groupPosition)
						.getChildrenClassifies().size() == 0) {
					convertView.findViewById(R.id.iv_arrow_right)
							.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Takes a View so it can serve as a click handler; the list listeners pass null. With nothing
	 * selected it shows a short toast and leaves the activity open.
	 */
	public void usethis(View v) {
		String id = null;
		if ("-1".equals(mChildSeletIndex)
				&&  "-1".equals(mGroupSeletIndex+"")) {
			Toast.makeText(this, "您尚未选择任何筛选条件", Toast.LENGTH_SHORT).show();
		} else {
			if ("-1".equals(mChildSeletIndex)) {
				if (!"-1".equals(mGroupSeletIndex)) {
					Classify_Child e = childsforSlidingUpPanel
							.get(mGroupSeletIndex);
					id = e== null ? null:e.getId();
					
				}

			} else {

				// Splits the key back into indexes, for example "3@@##1" gives group 3 and child
				// 1, and reads that child's id.
				String childId_s = mChildSeletIndex.split("@@##")[1];
				String groupId_s = mChildSeletIndex.split("@@##")[0];
				int childid = Integer.valueOf(childId_s);
				int groupId = Integer.valueOf(groupId_s);
				id = (childsforSlidingUpPanel.get(groupId)
						.getChildrenClassifies().get(childid)).getId();

			}
			
			// From the publish flow it opens the detail screen with the id and closes itself;
			// otherwise it returns the id to the caller under result code 200.
			if(isFromPublish){
				Intent intent = new Intent(this,PublishProductDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(200, intent);
				finish();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press finishes at once and is consumed here; repeat presses fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen without setting a
	 * result.
	 */
	public void dofinish(View v){
		finish();
	}


}
