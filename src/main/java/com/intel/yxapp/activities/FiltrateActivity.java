/*
 * Shows a paged, sortable product list for one category or subject, loaded from the shop API.
 * onCreate reads the launch extras, builds the views, then getNetData picks the endpoint and calls
 * doLoadmore, which advances startIndex and posts through doVolleyPost; the parsed products land
 * in mProduct_beans and are bound to the ProductAdapter. startIndex, count, mCurrentType and mCode
 * are shared state: the sort popup and the sub-category screen reset paging and replace the list,
 * while scrolling to the end appends the next page. In category mode a successful product load
 * also fetches the sub-category tree that the filter screen needs.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.SlidingUpPanelActivity;
import com.intel.yxapp.adapters.ProductAdapter;
import com.intel.yxapp.beans.Classify_Child;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.ResultSuccessCallBack;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.FilterUrlTool;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.PopWindowUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltrateActivity extends BaseImageLoaderAndUmengActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
	private String mClassfyIdOrSubjectId = "-1";
	/**
	 * Only the value "classify" selects category mode; any other value, including a missing extra
	 * (null), is handled as subject mode by getNetData and initElements.
	 */
	private String mType = "none";
	final Semaphore sp = new Semaphore(1);
	/**
	 * Replaced by the "title" extra in initTitles before it is shown.
	 */
	private String mTitle = "智能硬件";
	private XListView mXlistView;
	private String mCode;
	private String mUrlBase = ""; 
	private SearchView mSearchView;
	private DisplayImageOptions options_userAvatar;
	private DisplayImageOptions options_productImage;
	private List<Product_bean> mProduct_beans = new ArrayList<Product_bean>();
	private ProductAdapter xlistviewadapter;
	private String mCurrentUrl = ""; 
	private String mPostBody = ""; 
	/**
	 * Sort type passed to FilterUrlTool; kept so that later pages from doLoadmore use the same
	 * order as the page that started the list.
	 */
	private int mCurrentType = 0;
	/**
	 * Total product count from the last response; 0 means no total is known yet, which switches
	 * off the end-of-list check in doVolleyPost.
	 */
	private int count = 0;
	/**
	 * Page index of the most recent request; doLoadmore advances it before posting and the error
	 * handler steps it back.
	 */
	private int startIndex = 0;
	private TextView tv_filtercondition;
	private ArrayList<Classify_Child> childsforSlidingUpPanel;
	private LinearLayout ll_sort;
	private RelativeLayout rl_sort;
	private TextView topTextView;
	private ImageView iv_top;
	private PopupWindow mPopUpWindow;
	private TextView tv_title;
	private Dialog mProgressDialog;
	private boolean hasGet;// 表明已经请求过 请求到 childsforslidingup
	private int subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filtrate);
		// initTitles must run first, because initElements and getNetData read mType, mCode and the
		// id it copies from the intent.
		initTitles();
		initElements();
		getNetData();
	}

	public void dofinish(View v) {
		finish();
	}

	private void getNetData() {
		// "classify".equals(mType) is false for a null type, so a missing extra takes the subject
		// branch.
		if ("classify".equals(mType)) {// 分类进入
			subjectId = -1;
			mUrlBase = UrlTool.getGetEncryptionUrl("https://shop-api.example/product/getByClassify?");
			// This body is built with startIndex still 0 and is only stored; the first request
			// actually sent uses the body doLoadmore builds for page 1.
			mPostBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, FilterUrlTool.TYPE_COMPREHENSIVE, this, subjectId);
		} else {// 专题进入
			// The id extra must parse as an int here; a null or non-numeric id makes
			// Integer.valueOf throw NumberFormatException.
			subjectId = Integer.valueOf(mClassfyIdOrSubjectId);
			mUrlBase = UrlTool.getGetEncryptionUrl("https://shop-api.example/product/getBySubject?");
			mPostBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, FilterUrlTool.TYPE_COMPREHENSIVE, this, subjectId);
		}
		doLoadmore();

	}

	/**
	 * 请求产品列表
	 * 
	 * @param cleanData
	 *            是否先清空已有数据
	 * @param url
	 *            mUrlBase
	 * @param postbody
	 *            请求体
	 * @param isFromSlidingup
	 * @param loadmore
	 *            是否为加载更多
	 * @param successcallback
	 */
	private void doVolleyPost(final boolean cleanData, String url, String postbody, boolean isFromSlidingup, final boolean loadmore, final ResultSuccessCallBack successcallback) {
		// Posts one product request and merges the answer into the list: with loadmore the page is
		// appended, otherwise it replaces the list, and cleanData empties the old list first.
		if (!loadmore) {// 点击过滤条件重新请求网络
			mXlistView.mFooterView.setmHintTextNOrmal("查看更多");
			mXlistView.mFooterView.setmHintTextReady("松开载入更多");
		}
		// startIndex has already been advanced for the page being asked for. With count 12,
		// startIndex 4 gives (4-1)*5 = 15 > 12, so the request is refused; startIndex 3 gives 10
		// and is sent.
		if ((startIndex - 1) * 5 > count && count != 0) {
			Toast.makeText(this, "已加载到最后", Toast.LENGTH_SHORT).show();
			if (mXlistView.mFooterView != null) {
				mXlistView.mFooterView.setmHintTextNOrmal("没有更多");
				mXlistView.mFooterView.setmHintTextReady("没有更多");
			}
			mXlistView.stopLoadMore();
		} else {
			mProgressDialog = ShowDialog.getProgressDialog(this);
			mProgressDialog.show();

			VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

				@Override
				public String getResult(String result) {
					// jsonobject-&"responseData"->products->JsonArray
					try {
						// optInt yields 0 when "productCount" is absent, which takes the
						// empty-category branch below.
						count = new JSONObject(result).getJSONObject("responseData").optInt("productCount");

						if (count == 0) {
							Toast.makeText(FiltrateActivity.this, "该分类下没有产品", Toast.LENGTH_SHORT).show();
							if (mXlistView.mFooterView != null) {
								mXlistView.mFooterView.setmHintTextNOrmal("没有更多");
								mXlistView.mFooterView.setmHintTextReady("没有更多");
								mXlistView.setPullLoadEnable(false);
							}
						} else {
							mXlistView.setPullLoadEnable(true);
						}

						JSONArray jsonArray = new JSONObject(result).getJSONObject("responseData").getJSONArray("products");

						List<Product_bean> products = JsonUtil.getFilterProducts(jsonArray);
						if (cleanData) {
							mProduct_beans.clear();
						}
						if (loadmore) {
							mProduct_beans.addAll(products);
						} else {
							if (successcallback != null) {
								successcallback.getResult(true);
							}
							// The list reference is replaced rather than refilled, which is why
							// the adapter is rebound below; later pages are appended to this new
							// list.
							mProduct_beans = products;
						}
						// The list view starts INVISIBLE and is only shown once a response carries
						// at least one product.
						if (mProduct_beans != null && mProduct_beans.size() > 0) {
							mXlistView.setVisibility(View.VISIBLE);
						}
						xlistviewadapter.bindData(mProduct_beans);
						xlistviewadapter.notifyDataSetChanged();
						mXlistView.stopLoadMore();

						// hasGet is set only after the tree parses, so a failed tree fetch is
						// tried again after the next successful product load.
						if ("classify".equals(mType) && !hasGet) {// &&!hasGet 表示需要从一级分类进来之后请求一次二级分类的数据
							doGetFilterData();
						}
					} catch (JSONException e) {
					}
					// The empty catch lets a JSON parse failure fall through to here, so the
					// dialog is closed on both success and bad data.
					mProgressDialog.dismiss();
					return null;
				}

				@Override
				public Void getError(VolleyError error) {
					mProgressDialog.dismiss();
					// The page that failed is asked for again by the next load-more.
					if (loadmore) {
						startIndex--;
					}
					mXlistView.stopLoadMore();
					return null;
				}

			}, this, postbody);

		}
	}

	/**
	 * Fetches the sub-category tree for the current classify id; it needs no progress dialog and
	 * ignores errors, leaving childsforSlidingUpPanel null.
	 */
	protected void doGetFilterData() {
		final String url = UrlTool.getGetEncryptionUrl("https://shop-api.example/classify/getAllClassfies?");
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String result) {
				try {
					// A non-null childsforSlidingUpPanel is what unblocks the filter button and
					// the id lookup in getCodeById.
					childsforSlidingUpPanel = JsonUtil.getChildForSlideUp(new JSONObject(result).getJSONArray("responseData"));
					hasGet = true;
				} catch (JSONException e) {
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}
		}, this, "classifyId=" + mClassfyIdOrSubjectId);
	}

	private void initElements() {
		iv_top = (ImageView) findViewById(R.id.iv_top);
		topTextView = (TextView) findViewById(R.id.tv_top);

		rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
		ll_sort = (LinearLayout) findViewById(R.id.ll_sort);

		rl_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectNumberDialog();
			}
		});

		tv_filtercondition = (TextView) findViewById(R.id.tv_filtercondition);
		// The sub-category tree is only loaded in category mode, so the filter button is hidden in
		// subject mode.
		if ("subject".equals(mType)) {
			tv_filtercondition.setVisibility(View.GONE);
		}
		tv_filtercondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Still null until doGetFilterData has parsed the tree.
				if (childsforSlidingUpPanel == null) {
					Toast.makeText(FiltrateActivity.this, "筛选参数尚未加载完毕，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(FiltrateActivity.this, SlidingUpPanelActivity.class);
					i.putParcelableArrayListExtra("filterdata", childsforSlidingUpPanel);
					// Request code 199; the choice comes back through onActivityResult with result
					// code 200.
					startActivityForResult(i, 199);
					overridePendingTransition(R.anim.in_from_bottom, 0);
				}
			}
		});

		mXlistView = (XListView) findViewById(R.id.lv_main);
		mXlistView.setVisibility(View.INVISIBLE);
		xlistviewadapter = new ProductAdapter(mImageLoader, mProduct_beans, FiltrateActivity.this);

		mXlistView.setAdapter(xlistviewadapter);
		// Only paging is used; onRefresh below is empty.
		mXlistView.setPullRefreshEnable(false);
		mXlistView.setPullLoadEnable(true);
		mXlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				doLoadmore();
			}
		});

		mXlistView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Product_bean bean = (Product_bean) parent.getItemAtPosition(position);
				Intent intent = new Intent(FiltrateActivity.this, ProductDetailActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("price", bean.getPrice());
				startActivity(intent);
			}
		});

	
	}

	private void showSelectNumberDialog() {

		// The arrow points up while the sort popup is open and is reset by the dismiss listener.
		iv_top.setImageResource(R.drawable.icon_filter_arrow_up_white);
		ListView mListView = initListView();

		mPopUpWindow = PopWindowUtil.getPopWindow(mListView, rl_sort.getWidth(), rl_sort, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_top.setImageResource(R.drawable.icon_filter_arrow_down_white);
			}
		}, 0, 3);
	}

	// 当前选中的排序方式
	private String top_now = "0";
	private NumberAdapter adapter_filter_top;

	/**
	 * Builds a fresh list for each popup opening; initNumberList restores the six sort codes in
	 * order, so the only hidden row is the one equal to top_now.
	 */
	private ListView initListView() {
		ListView mListView = new ListView(this);
		// White with alpha 0xBB, so the page shows faintly behind the popup.
		mListView.setBackgroundColor(0xBBFFFFFF);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.color.filter_bg_transparent);
		initNumberList(0);
		adapter_filter_top = new NumberAdapter();
		mListView.setAdapter(adapter_filter_top);
		return mListView;
	}

	private ArrayList<String> numberList;

	/**
	 * Draws the sort options in the popup; codes "0" to "5" map to the same labels used in
	 * onItemClick.
	 */
	class NumberAdapter extends BaseAdapter {

		/**
		 * Counts rows actually drawn since the last getCount, used to stripe every second visible
		 * row.
		 */
		public int position_ = 0;

		@Override
		public int getCount() {
			// Reset here so the striping restarts on each layout pass.
			position_ = 0;// getCount被调用了多次
			return numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// The current sort choice is drawn as a zero-height view, so it takes no space in the
			// popup.
			if (numberList.get(position).equals(top_now)) {
				// 当前选中项不显示
				TextView tv = new TextView(FiltrateActivity.this);
				view = tv;
				tv.setHeight(0);
			} else {
				view = View.inflate(FiltrateActivity.this, R.layout.listview_item, null);
				// Because the counter only advances for drawn rows, the hidden row does not break
				// the alternation.
				if (position_ % 2 == 1) {
					view.setBackgroundColor(0xffECECEC);
				}
				position_++;
				TextView tv_sortkind = (TextView) view.findViewById(R.id.tv_listview_item_number);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_right);
				if ("0".equals(numberList.get(position))) {
					tv_sortkind.setText("综合排序");
				}
				if ("1".equals(numberList.get(position))) {
					tv_sortkind.setText("价格由低到高");
					imageView.setImageResource(R.drawable.icon_up_black);
				}
				if ("2".equals(numberList.get(position))) {
					tv_sortkind.setText("价格由高到低");
					imageView.setImageResource(R.drawable.icon_down_black);
				}
				if ("3".equals(numberList.get(position))) {
					tv_sortkind.setText("评论数量");
				}
				if ("4".equals(numberList.get(position))) {
					tv_sortkind.setText("评价最好");
				}
				if ("5".equals(numberList.get(position))) {
					tv_sortkind.setText("关注度");
				}
			}

			return view;
		}
	}

	/**
	 * Codes are strings so they can be compared with top_now and mapped to labels by equals.
	 */
	private void initNumberList(int currentSelectNumber) {
		numberList = new ArrayList<String>();
		numberList.add("0");
		numberList.add("1");
		numberList.add("2");
		numberList.add("3");
		numberList.add("4");
		numberList.add("5");
	}

	/**
	 * Copies code, id, type and title from the launching intent into fields before anything reads
	 * them.
	 */
	private void initTitles() {
		mCode = getIntent().getStringExtra("code");
		mClassfyIdOrSubjectId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		mTitle = getIntent().getStringExtra("title");
		findViewById(R.id.line).setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setClickable(true);
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FiltrateActivity.this, Search_Activity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.filtrate, menu);
		MenuItem item = menu.findItem(R.id.search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(item);
		// Starts collapsed to its icon; both query listener methods below return false, leaving
		// the SearchView's default handling in place.
		mSearchView.setIconifiedByDefault(true);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// clearData runs first, so the do* method below builds its body for startIndex 1 and
		// doVolleyPost skips the end-of-list check.
		clearData();
		String selected = numberList.get(position);
		// remove(Object) removes the first equal string.
		numberList.remove(selected);
		numberList.add(top_now);

		// top_now is updated before notifyDataSetChanged, so getView hides the newly chosen row.
		top_now = selected;
		if ("0".equals(selected)) {
			topTextView.setText("综合排序");
			doComprehensive();
		}
		if ("1".equals(selected)) {
			topTextView.setText("价格由低到高");
			doPriceLowToHigh();
		}
		if ("2".equals(selected)) {
			topTextView.setText("价格由高到低");
			doPriceHighToLow();
		}
		if ("3".equals(selected)) {
			topTextView.setText("评论数量");
			doCommentNumber();
		}
		if ("4".equals(selected)) {
			topTextView.setText("评价最好");
			doEvaluateBest();
		}
		if ("5".equals(selected)) {
			topTextView.setText("关注度");
			doConcernBest();
		}
		adapter_filter_top.notifyDataSetChanged();
		if (mPopUpWindow != null) {
			mPopUpWindow.dismiss();
		}
	}

	/**
	 * Each do* sort method follows the same pattern: store the sort type for later pages, build a
	 * page-1 body, and post with cleanData true and loadmore false so the result replaces the
	 * list.
	 */
	private void doConcernBest() {
		mCurrentType = FilterUrlTool.TYPE_CONCERN;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		mPostBody = postBody;
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});

	}

	private void doCommentNumber() {
		mCurrentType = FilterUrlTool.TYPE_COMMENT_NUBMER;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});
	}

	private void doEvaluateBest() {
		mCurrentType = FilterUrlTool.TYPE_COMMENT_BEST;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		mPostBody = postBody;
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});
	}

	private void doPriceHighToLow() {
		mCurrentType = FilterUrlTool.TYPE_FROM_HIGH_TO_LOW;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		mPostBody = postBody;
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});
	}

	private void doPriceLowToHigh() {
		mCurrentType = FilterUrlTool.TYPE_FROM_LOW_TO_HIGH;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		mPostBody = postBody;
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});
	}

	private void doComprehensive() {
		mCurrentType = FilterUrlTool.TYPE_COMPREHENSIVE;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		mPostBody = postBody;
		doVolleyPost(true, mUrlBase, postBody, false, false, new ResultSuccessCallBack() {

			@Override
			public void getResult(boolean b) {
			}
		});
	}

	/**
	 * Page 1 is the first page, matching the 0 to 1 step getNetData gets from doLoadmore; count 0
	 * turns off the end-of-list check until the next response.
	 */
	private void clearData() {
		startIndex = 1;
		count = 0;
	}

	// 处理二级分类选择返回后的请求
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 with data is handled; the request code is not checked.
		if (data != null) {
			if (resultCode == 200) {
				String id = data.getStringExtra("id");
				mClassfyIdOrSubjectId = id;
				// Needs the tree from doGetFilterData; without a match the code falls back to "1".
				mCode = getCodeById(id);
				clearData();
				// Keeps the current sort type and subjectId, so only the category changes.
				String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
				doVolleyPost(true, mUrlBase, postBody, true, false, null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从二级筛选得到的code
	 */
	private String getCodeById(String id) {
		// Searches the top-level entries, then each entry's direct children, two levels deep; the
		// first id match wins. A null id, no tree or no match returns "1".
		if (childsforSlidingUpPanel != null) {
			for (int i = 0; i < childsforSlidingUpPanel.size(); i++) {
				Classify_Child child = childsforSlidingUpPanel.get(i);
				if (id != null && id.equals(child.getId())) {
					return child.getCode();
				} else {
					if (child.getChildrenClassifies() != null && child.getChildrenClassifies().size() > 0) {
						for (int j = 0; j < child.getChildrenClassifies().size(); j++) {
							Classify_Child mChild = child.getChildrenClassifies().get(j);
							if (id != null && id.equals(mChild.getId())) {
								return mChild.getCode();
							}
						}
					}
				}
			}
		}
		return "1";
	}

	/**
	 * Toggles the favourite flag at once and redraws, then posts save or cancel according to the
	 * new state; on error the flag is toggled back so the row matches the server again.
	 */
	protected void doPostCollect(final int position) {
		final String id = mProduct_beans.get(position).getId();
		mProduct_beans.get(position).setFavor(!mProduct_beans.get(position).isFavor());
		if (xlistviewadapter != null) {
			xlistviewadapter.bindData(mProduct_beans);
			xlistviewadapter.notifyDataSetChanged();
		}
		String url;
		String postbody;

		// The flag was already flipped above, so true here means the user is adding a favourite.
		if (mProduct_beans.get(position).isFavor()) {
			url = UrlTool.getGetEncryptionUrl("https://shop-api.example/store/save?");
			postbody = "userId=" + SharedPreTool.getUserId(this) + "&productId=" + id;
		} else {
			url = UrlTool.getGetEncryptionUrl("https://shop-api.example/store/cancel?");
			postbody = "userId=" + SharedPreTool.getUserId(this) + "&productId=" + id;
		}

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String result) {
				// Reads the flag as toggled above to pick which success message to show.
				if (mProduct_beans.get(position).isFavor()) {
					Toast.makeText(FiltrateActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FiltrateActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
				if (xlistviewadapter != null) {
					xlistviewadapter.bindData(mProduct_beans);
					xlistviewadapter.notifyDataSetChanged();
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				if (mProduct_beans.get(position).isFavor()) {
					Toast.makeText(FiltrateActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FiltrateActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
				// Undoes the toggle made before the request.
				mProduct_beans.get(position).setFavor(!mProduct_beans.get(position).isFavor());
				if (xlistviewadapter != null) {
					xlistviewadapter.bindData(mProduct_beans);
					xlistviewadapter.notifyDataSetChanged();
				}
				return null;
			}
		}, this, postbody);
	}

	/**
	 * Advances before posting; the error handler in doVolleyPost steps back so the same page is
	 * asked for again.
	 */
	private void doLoadmore() {
		startIndex = startIndex + 1;
		String postBody = FilterUrlTool.getComprehenSivePostBody(startIndex, mCode, mCurrentType, this, subjectId);
		doVolleyPost(false, mUrlBase, postBody, false, true, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press finishes; repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
