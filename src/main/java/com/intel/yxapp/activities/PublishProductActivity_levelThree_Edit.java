/*
 * Lets the user choose a new category for a product being edited. It follows the publish flow: it
 * fetches the categories under the id extra, draws them as rows in ll_down, and expands
 * sub-categories in place on the first tap. It also reads the category id stored in shared
 * preferences and greys out the matching row. When a category is chosen, its id is written to
 * shared preferences before PublishProductDetailActivity_ReEdit opens with it. Any result
 * delivered back through onActivityResult rebuilds the whole screen and refetches the list.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.SlidingUpPanelActivity;
import com.intel.yxapp.beans.Classify_Child;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.SharedPreTool_ForCurrent_Edit_Product;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//编辑产品（选择产品所属的分类）
public class PublishProductActivity_levelThree_Edit extends BaseImageLoaderAndUmengActivity {
	private int mChildSeletIndex;
	private int mGroupSeletIndex;
	/**
	 * initVar sets this to 1 and then chooses the title from it, so -1 only holds before that
	 * call.
	 */
	private int TYPE = -1;// 1=产品类型
	/**
	 * initVar replaces this before initElements writes it to tv_title, so this initial text is
	 * never shown.
	 */
	private String title = "发布产品";
	private String tv_big_text = "您想发布什么类型的产品";
	private TextView tv_big;
	private LinearLayout ll_down;
	/**
	 * Parent category id from the Intent, sent as classifyId. If the extra is absent, the body
	 * becomes "classifyId=null".
	 */
	private String id;
	private String name;
	/**
	 * Top-level categories from the last parsed response; null until then.
	 */
	private ArrayList<Classify_Child> childForSlideUp;
	private LinearLayout eplv;
	/**
	 * Category id of the product being edited, read from shared preferences and compared against
	 * each top-level row's id.
	 */
	private String mCurrentEditId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Set before anything else, and no other setResult call appears here, so every way this
		 // screen closes reports result code 200 to its caller.
		 setResult(200);
		initMDataAndView();
	}

	public void dofinish(View v) {
		this.finish();
	}

	// 2、加载数据并初始化显示数据
	private void initMDataAndView() {
		// This is called again from onActivityResult, so the content view is set afresh each time.
		// The rows are then built on a new, empty ll_down instead of being appended to the old
		// one.
		setContentView(R.layout.activity_publish_leveltwo);
		// Read before the rows are built so that fillEplv can mark the current category; it is
		// read again on each refresh.
		mCurrentEditId = SharedPreTool_ForCurrent_Edit_Product.getCurrentProductCId(PublishProductActivity_levelThree_Edit.this);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		initViews();
		initVar();
		initElements();
		getNetData();

	}

	private void getNetData() {
		// 获取分类数据
		final Dialog dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String url = UrlTool.getGetEncryptionUrl("https://app.example/classify/getAllClassfies?");
		// Posts classifyId taken from the Intent's id extra; the dialog is dismissed on success,
		// on a JSON error and in getError.
		VolleyCallBackUtil.DoPostStringResult(url, this,
				new StringCallBack() {
					@Override
					public String getResult(String response) {

						try {
							// A body that is not JSON, or that lacks a responseData array, throws
							// JSONException; the list then stays as it was and no rows are drawn.
							JSONObject json = new JSONObject(response);
							JSONArray jsonArray = json
									.getJSONArray("responseData");
							childForSlideUp = JsonUtil
									.getChildForSlideUp(jsonArray);
							dialog.dismiss();
							// 初始化显示数据
							initViewAndData(childForSlideUp);
						} catch (JSONException e) {
							dialog.dismiss();
						}
						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						dialog.dismiss();
						return null;
					}
				}, this, "classifyId=" + id);
	}

	protected void SetData(ArrayList<Classify_Child> result) {

	}

	/**
	 * ll_down is looked up here, so fillEplv must be called after this point or its addView calls
	 * would hit null.
	 */
	private void initViewAndData(ArrayList<Classify_Child> childForSlideUp) {

		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		eplv = (LinearLayout) findViewById(R.id.eplv);
		new MyExpandableListAdapter();

		fillEplv(childForSlideUp);

	}

	/**
	 * Adds a row and a divider to ll_down for each category, so n categories give 2n children;
	 * nothing is cleared first.
	 */
	private void fillEplv(final ArrayList<Classify_Child> childForSlideUp) {
		for (int i = 0; i < childForSlideUp.size(); i++) {
			final Classify_Child classify_Child = childForSlideUp.get(i);
			final List<Classify_Child> childs = childForSlideUp.get(i)
					.getChildrenClassifies();
			View parentView = getLayoutInflater().inflate(
					R.layout.item_publishproduct_first, ll_down, false);

			// A null sub-category list is treated as empty: no indicator, and a tap opens the
			// re-edit screen directly.
			if (childs != null && childs.size() > 0) {
				ImageView iv_indicator = (ImageView) parentView
						.findViewById(R.id.iv_indicator);
				iv_indicator.setVisibility(View.VISIBLE);
			}
			TextView tv_filter = (TextView) parentView
					.findViewById(R.id.tv_filter);
			tv_filter.setText(classify_Child.getName());// 遍历设值
			// 标记当前正在编辑的分类
			if(mCurrentEditId!=null&&mCurrentEditId.equals(classify_Child.getId())){
				tv_filter.setTextColor(getResources().getColor(R.color.gray_integral));
			}
			// Inflating against ll_down with attachToRoot false gives the divider ll_down's layout
			// params without adding it.
			View line_view = getLayoutInflater().inflate(R.layout.item_line,
					ll_down, false);
			ll_down.addView(parentView);
			ll_down.addView(line_view);

			 // Copied into an effectively final local on each pass so each row's listener stores
			 // and opens its own category.
			 final String id=classify_Child.getId(); 
			parentView.setOnClickListener(new View.OnClickListener() {
				Intent intent = null;

				@Override
				public void onClick(View v) {
					if (childs != null && childs.size() > 0) {// 有子分类时展开子分类（只展开一次）
						// The tag records whether this row is already expanded. Null or false adds
						// the sub-rows; after that it is true, and further taps on this row do
						// nothing.
						Object tag = v.getTag();
						if (tag == null || !((Boolean) v.getTag())) {
							// Sub-rows go inside the tapped row, which is cast to LinearLayout, so
							// the root of item_publishproduct_first has to be one.
							for (int j = 0; j < childs.size(); j++) {
								View parentView = getLayoutInflater().inflate(
										R.layout.item_publishproduct_first,
										ll_down, false);
								View line_view = getLayoutInflater().inflate(
										R.layout.item_line, ll_down, false);
								TextView tv_filter = (TextView) parentView
										.findViewById(R.id.tv_filter);
								tv_filter.setText(childs.get(j).getName());// 遍历设值
								// A sub-row opens its own category, as a row without sub-categories does.
								final String childId = childs.get(j).getId();
								parentView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View sub) {
										// The chosen id is saved before the re-edit screen starts,
										// so that screen and a later visit here see the new
										// category.
										SharedPreTool_ForCurrent_Edit_Product.SetCurrentProductCId("1422767876",PublishProductActivity_levelThree_Edit.this,childId);
										PublishProductActivity_levelThree_Edit.this.startActivityForResult(new Intent(
												PublishProductActivity_levelThree_Edit.this,
												PublishProductDetailActivity_ReEdit.class).putExtra("id", childId), 200);
										// Finishing right after the start means that Back from the
										// re-edit screen does not land on this list.
										PublishProductActivity_levelThree_Edit.this.finish();
									}
								});
								((LinearLayout) v)
										.addView(parentView);
								((LinearLayout) v)
								.addView(line_view);
							}
							// Set only after all sub-rows are added, so a second tap cannot add
							// them again.
							v.setTag(true);
						} 
					}  else{
						// 无子分类时进入产品编辑详情界面
						Intent intent = new Intent(
								PublishProductActivity_levelThree_Edit.this,
								PublishProductDetailActivity_ReEdit.class);
						// 存入id
						SharedPreTool_ForCurrent_Edit_Product.SetCurrentProductCId("1422767876",PublishProductActivity_levelThree_Edit.this,id);
						intent.putExtra("id", id);
						// Request code 200 matches the code onCreate sets as this screen's own
						// result.
						PublishProductActivity_levelThree_Edit.this.startActivityForResult(intent, 200);
						PublishProductActivity_levelThree_Edit.this.finish();
					}
				}
			});

		}

	}

	// 为滑动层面板设置数据
	protected void doFilter() {
		// Hands the whole category list to the sliding panel with the isFromPublish flag, sliding
		// it in from the bottom with no exit animation.
		Intent intent = new Intent(this, SlidingUpPanelActivity.class);
		intent.putExtra("isFromPublish", true);
		intent.putParcelableArrayListExtra("filterdata", childForSlideUp);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_bottom, 0);
	}

	private void initViews() {
		// 静态数据初始区域
	}
	/**
	 * Request and result codes are ignored; any returned result reruns initMDataAndView, which
	 * rereads the stored id and the extras, redraws the header and refetches the categories.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initMDataAndView();//刷新
	}

	private void initVar() {
		TYPE = 1;
		switch (TYPE) {
		case 1:
			title = "产品类型";
			break;

		default:
			break;
		}
	}

	private void initElements() {
		tv_big = (TextView) findViewById(R.id.tv_big);
		// Prompt text built from the name extra; a missing extra shows as the word null.
		tv_big.setText("您想编辑什么" + name + "的产品");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// INVISIBLE hides the search icon but keeps its space, so the title does not shift.
		findViewById(R.id.iv_search).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_title)).setTextSize(18);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.publish, menu);
		// The menu is inflated, but returning false tells Android not to display it.
		return false;
	}

	/**
	 * Groups are top-level categories and children their sub-categories. Each method indexes
	 * childForSlideUp directly, so the list must be loaded first.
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
		public View getChildView(int groupposition, int childposition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			int size = childForSlideUp.get(groupposition)
					.getChildrenClassifies().size();
			View view = null;
			// Alternates layouts: even child positions use the even layout and odd positions the
			// odd one.
			if (childposition % 2 == 1) {
				view = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_child_odd, parent, false);
			} else {
				view = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_child_even, parent, false);
			}
			// Builds a key such as "1@@##0" for group 1, child 0.
			String temp = groupposition + "@@##" + childposition;
			if (temp.equals(mChildSeletIndex)) {
				view.findViewById(R.id.tv_item).setBackgroundColor(
						getResources().getColor(R.color.filter_bg_transparent));
				((TextView) view.findViewById(R.id.tv_item))
						.setTextColor(getResources().getColor(
								android.R.color.white));
			}
			((TextView) view.findViewById(R.id.tv_item))
					.setText(childForSlideUp
							.get(groupposition).getChildrenClassifies().get(
									childposition).getName());

			return view;
		}

		@Override
		public int getChildrenCount(int groupposition) {
			return childForSlideUp.get(groupposition).getChildrenClassifies()
					.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return childForSlideUp.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = null;
			// The first and last groups use the head layout with no text set. For example, with 4
			// groups, positions 0 and 3 are heads and 1 to 2 show names.
			if (position == 0) {
				view = getLayoutInflater().inflate(
						R.layout.item_expandable_filter_head, parent, false);
			} else if (position == getGroupCount() - 1) {
				view = getLayoutInflater().inflate(
						R.layout.item_expandable_filter_head, parent, false);
			} else {
				view = getLayoutInflater().inflate(
						R.layout.item_filter_slideup_parent, parent, false);
				((TextView) view.findViewById(R.id.tv_group_item))
						.setText(childForSlideUp.get(position).getName());
				view.setTag(position + "");

				// A group is highlighted only when it is the selected one and has no
				// sub-categories.
				if (position == mGroupSeletIndex
						&& childForSlideUp.get(position)
								.getChildrenClassifies().size() == 0) {
					view.findViewById(R.id.ll_group).setBackgroundColor(
							getResources().getColor(
									R.color.filter_bg_transparent));
					((TextView) view.findViewById(R.id.tv_group_item))
							.setTextColor(Color.WHITE);
				}
				// Leaf groups hide the arrow but keep its space, since there is nothing to expand.
				if (childForSlideUp.get(position).getChildrenClassifies()
						.size() == 0) {
					view.findViewById(R.id.iv_arrow_right).setVisibility(
							View.INVISIBLE);
				}
			}
			return view;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press finishes the screen, which still returns the 200 set in onCreate.
		// Repeat events from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
