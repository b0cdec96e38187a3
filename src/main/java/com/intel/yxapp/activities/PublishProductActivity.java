/*
 * Shows the top-level categories from the shared list mClassify as groups of an expandable list
 * inside a sliding-up panel. A group tap stores its position in mGroupSeletIndex, the adapter
 * highlights that row, and usethis turns it into the second-level screen's "id" and "name" extras.
 * The panel is collapsed at creation and on every resume. onPanelCollapsed finishes the screen
 * with no transition, and onPanelExpanded restores the header spacing. The group list is the
 * category list with one blank row added before it and one after it.
 */
package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.Classify_Child;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:sliding 弹出的选项页
 */
public class PublishProductActivity extends Activity implements
        SlidingUpPanelLayout.PanelSlideListener {

    /**
     * This activity registers itself as the panel's slide listener, so the collapse and expand
     * callbacks below drive the screen.
     */
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    // 保存二级子栏目是否的收开的状态
    private List<Boolean> isgroupopen = new ArrayList<Boolean>();
    protected ExpandableListView mExpandableListView;
    private MyExpandableListAdapter mExpandableListAdapter;
    /**
     * Inflated once in onCreate with no parent and added as the list's first header, so it scrolls
     * with the groups; it contains mSpaceView.
     */
    protected View mTransparentHeaderView;
    /**
     * Visible in collapseMap and gone in expandMap.
     */
    private View mSpaceView;
    /**
     * Gone in collapseMap. In expandMap it is invisible, which keeps its layout space.
     */
    private View mTransparentView;
    private ArrayList<Classify_Child> childsforSlidingUpPanel;
    // 被点击的子item的index
    private String mChildSeletIndex = "-1";
    // 被点击的Group的index
    private int mGroupSeletIndex = -1;

    @TargetApi(9)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setScrollableView and initListView, because this call is what assigns
        // mExpandableListView.
        setmContentView();
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        // Pixel size of the map_height dimension, passed with the list to setScrollableView.
        final int mapHeight = getResources().getDimensionPixelSize(
                R.dimen.map_height);
        // A height of 0 hides the panel completely when it is collapsed.
        mSlidingUpPanelLayout.setPanelHeight(0); // you can use different height
                                                    // here
        mSlidingUpPanelLayout.setScrollableView(mExpandableListView, mapHeight);
        mSlidingUpPanelLayout.setPanelSlideListener(this);

        mTransparentView = findViewById(R.id.transparentView);
        mTransparentHeaderView = LayoutInflater.from(this).inflate(
                R.layout.transparent_header_view, null, false);
        mSpaceView = mTransparentHeaderView.findViewById(R.id.space);
        ArrayList<String> testData = new ArrayList<String>(100);
        for (int i = 0; i < 100; ++i) {
            testData.add("Item " + i);
        }
        // initListView adds the header before calling setAdapter, which older ListView versions
        // require. collapseMap needs both mSpaceView and mTransparentView, so it comes after they
        // are looked up.
        initListView();
        collapseMap();
        // Collapsed again in onResume, so the screen always comes back with the panel closed.
        mSlidingUpPanelLayout.collapsePane();
    }


    /**
     * Has the public View-parameter signature that an android:onClick layout attribute needs.
     */
    public void dofinish(View v) {
        finish();
    }

    /**
     * Relies on mExpandableListView from setmContentView and on the header inflated in onCreate;
     * calling it earlier would add a null header.
     */
    protected void initListView() {
        mExpandableListView.addHeaderView(mTransparentHeaderView);
        // A null indicator removes the default expand arrow from every group row.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Records the clicked position; returning false lets the list still run
                        // its default expand or collapse for the group.
                        mGroupSeletIndex = groupPosition;
                        return false;
                    }
                });
        mExpandableListView
                .setAdapter(new MyExpandableListAdapter());
    }

    /**
     * A subclass overriding this must still assign mExpandableListView, because onCreate passes it
     * to setScrollableView right after this call.
     */
    @SuppressLint("NewApi")
    protected void setmContentView() {
        setContentView(R.layout.activity_slidingpanel);
        mExpandableListView = (ExpandableListView) findViewById(R.id.list);
        // setOverScrollMode exists only from API 9, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mExpandableListView
                    .setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

    /**
     * Runs on first start as well as on return, so the panel is collapsed twice at first launch
     * with no other effect shown here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSlidingUpPanelLayout.collapsePane();
    }

    /**
     * Restores the header spacer and takes the transparent view out of layout. Both views must be
     * looked up before this runs.
     */
    private void collapseMap() {
        mSpaceView.setVisibility(View.VISIBLE);
        mTransparentView.setVisibility(View.GONE);
    }

    /**
     * The reverse of collapseMap, except the transparent view becomes invisible rather than gone,
     * so it still takes its space.
     */
    private void expandMap() {
        mSpaceView.setVisibility(View.GONE);
        mTransparentView.setVisibility(View.INVISIBLE);
    }

    /**
     * 暂时不需要处理
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsing the panel closes the screen, and the zero transition removes the exit
        // animation.
        expandMap();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPanelExpanded(View panel) {
        // An expanded panel shows the header spacer again.
        collapseMap();
    }

    /**
     * Anchoring changes no view state here.
     */
    @Override
    public void onPanelAnchored(View panel) {
    }

    /**
     * Uses the same 0, 0 transition as onPanelCollapsed, so leaving by back also has no exit
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 内部类ExpandListAdapter
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Items and ids are placeholders. The view methods build rows straight from the category
         * lists, and hasStableIds returns false, so the list does not depend on these ids.
         */
        @Override
        public Object getChild(int arg0, int arg1) {
            return null;
        }

        @Override
        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        @Override
        public View getChildView(int groupposition,
                final int childposition, boolean arg2, View arg3,
                ViewGroup parent) {
            int daixuan = childsforSlidingUpPanel.get(groupposition)
                    .getChildrenClassifies().size();

            View view;
            // Odd and even child rows use separate layouts.
            if (childposition % 2 == 1) {
                view = getLayoutInflater()
                        .inflate(R.layout.item_filter_slideup_child_odd,
                                parent, false);
            } else {
                view = getLayoutInflater()
                        .inflate(R.layout.item_filter_slideup_child_even,
                                parent, false);

            }

            // The child key has the form group@@##child, for example "2@@##0". The initial "-1"
            // contains no separator, so it matches no row.
            String tempindex = groupposition + "@@##" + childposition;
            if (tempindex.equals(mChildSeletIndex)) {
                view.findViewById(R.id.tv_item)
                        .setBackgroundColor(getResources().getColor(
                                R.color.filter_bg_transparent));

                ((TextView) view.findViewById(R.id.tv_item))
                        .setTextColor(getResources().getColor(
                                android.R.color.white));
            }
            ((TextView) view.findViewById(R.id.tv_item))
                    .setText(childsforSlidingUpPanel.get(groupposition)
                            .getChildrenClassifies().get(childposition)
                            .getName());
            return view;
        }

        @Override
        public int getChildrenCount(int groupposition) {
            return 0;
        }

        @Override
        public Object getGroup(int arg0) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Two extra groups wrap the categories: a blank head at position 0 and a blank tail at
            // the last position. With 5 categories there are 7 groups, and positions 1 to 5 map to
            // category indexes 0 to 4. A null category list shows no groups at all.
            return AirbnbAPP.mClassify == null ? 0 : AirbnbAPP.mClassify.size() + 2;
        }

        @Override
        public long getGroupId(int arg0) {
            return 0;
        }

        /**
         * Position 0 and the last position inflate the same blank head layout. Every other
         * position is a real category row.
         */
        @Override
        public View getGroupView(int position, boolean arg1, View arg2,
                                 ViewGroup parent) {
            View view;

            if (position == 0) {
                // 空白头
                view = getLayoutInflater().inflate(
                        R.layout.item_expandable_filter_head, parent, false);
            } else if (position == getGroupCount() - 1) {
                // 空白尾
                view = getLayoutInflater().inflate(
                        R.layout.item_expandable_filter_head, parent, false);
            } else {

                // Position p shows category p - 1. With 5 categories, position 5 shows the fifth
                // and position 6 is the blank tail.
                view = getLayoutInflater().inflate(
                        R.layout.item_filter_slideup_parent, parent, false);
                ((TextView) view.findViewById(R.id.tv_group_item))
                        .setText(AirbnbAPP.mClassify.get(position - 1).getName());
                // The tag is the group position as text, for example "3".
                view.setTag(position + "");
                // mGroupSeletIndex holds the raw group position, blank head included, so it
                // compares directly with position and only real category rows get highlighted.
                if (position == mGroupSeletIndex) {
                    view.findViewById(R.id.ll_group)
                            .setBackgroundColor(getResources().getColor(
                                    R.color.filter_bg_transparent));

                    ((TextView) view.findViewById(R.id.tv_group_item))
                            .setTextColor(android.graphics.Color.WHITE);
                }
                // The right arrow is hidden on every category row, whether it is highlighted or
                // not.
                view.findViewById(R.id.iv_arrow_right).setVisibility(
                        View.INVISIBLE);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returning true lets taps on child rows reach the list's click handling.
         */
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

    /**
     * Only group positions 1 to mClassify.size() are real categories. The value -1 (nothing
     * clicked), the blank head and the blank tail all show a toast instead. The chosen category is
     * mClassify.get(position - 1), so position 3 sends the id of the third category as the "id"
     * extra.
     */
    public void usethis(View v) {
        String selectedCategory;
        // 空白头尾不对应任何分类
        if ("-1".equals(mGroupSeletIndex+"") || mGroupSeletIndex < 1
                || AirbnbAPP.mClassify == null
                || mGroupSeletIndex > AirbnbAPP.mClassify.size()) {
            Toast.makeText(this, "\u60a8\u5c1a\u672a\u9009\u62e9\u4efb\u4f55\u7b5b\u9009\u6761\u4ef6", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedCategory = AirbnbAPP.mClassify.get(
                    mGroupSeletIndex - 1).getId();
            Intent intent = new Intent(this, PublishProductActivity_levelTwo.class);
            intent.putExtra("id", selectedCategory);
            intent.putExtra("name", AirbnbAPP.mClassify.get(mGroupSeletIndex - 1).getName());
            // This screen is not finished here, so back from the next screen returns to it.
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The first back press is consumed here and closes the screen directly; repeated key
            // events fall through to the default handling.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
