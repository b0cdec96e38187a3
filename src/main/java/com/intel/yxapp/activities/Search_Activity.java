/*
 * Product search screen with two states. ll_main shows the stored search history; running a search
 * hides it and fills lv_search with results. Both the IME search action and a tap on a history
 * entry go through doSearchMessage, which saves the term, posts the request and passes the parsed
 * list to setmSearchData. The on-screen back arrow and the hardware back key both use doBackLogic:
 * from results it returns to the history, otherwise it closes the screen.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.adapters.ProductAdapter;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Activity extends BaseImageLoaderAndUmengActivity {
	private EditText mEdittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_);
		lv_search = (ListView) findViewById(R.id.lv_search);
		mEdittext = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.hideSoftInputFromWindow(
						mEdittext.getWindowToken(), 0);

				if (!isOpen) {
					finish();
					overridePendingTransition(0, 0);
				}

			}
		});

		mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {

				case EditorInfo.IME_ACTION_SEARCH:
					// 获取到输入的内容

					String inputText = mEdittext.getText().toString().trim();
					String innText = TextUtilForINN.INNText(inputText);
					// 开始搜索网络数据

					doSearchMessage(innText);

					break;
				default:
					break;
				}
				// Returns true for every action id, so the editor never passes an action on.
				return true;
			}
		});

		// The back arrow uses the same logic as the hardware back key.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBackLogic();
			}
		});

		// 监听搜索结果是否被点击
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product_bean mProduct_bean = (Product_bean) parent
						.getItemAtPosition(position);
				Intent mIntent = new Intent(Search_Activity.this,
						ProductDetailActivity.class);

				// The detail screen gets the tapped product's id and price.
				mIntent.putExtra("id", mProduct_bean.getId());
				mIntent.putExtra("price", mProduct_bean.getPrice());
				startActivity(mIntent);

			}
		});

		RefreshSearchHistory();

	}

	public void dofinish(View view) {
		finish();
	};

	protected void doSearchMessage(String searchContent) {
		//显示加载进度框
		final Dialog dialog=ShowDialog.getProgressDialog(this);
		dialog.show();
		// The dialog is shown before this check, so the empty case must dismiss it before
		// returning; only non-empty terms are saved to history.
		if (TextUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			return;
		}else{
			SharedPreTool.wriSearchH(this, searchContent);
		}

		String url = UrlTool
				.getGetEncryptionUrl("https://app-backend.example/home/search?");
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public Void getError(VolleyError error) {
				dialog.dismiss();
				return null;
			}

			@Override
			public String getResult(String result) {
				try {
					JSONObject mJSONObject = new JSONObject(result);
					JSONArray mJSONArray = mJSONObject
							.optJSONArray("responseData");
					List<Product_bean> mProduct_beans = JsonUtil
							.getParsedProduct(mJSONArray);
					// On a JSON error the results stay unchanged, but the dialog is still
					// dismissed below.
					setmSearchData(mProduct_beans);
				} catch (JSONException e) {
					
				}
				dialog.dismiss();
				return null;
			}
		}, this, "userId=" + SharedPreTool.getUserId(this)
				+ "&searchContent=" + Uri.encode(searchContent)
				+ "&startIndex=1&searchNum=10");

	}

	private List<Product_bean> mProduct_beans = new ArrayList<Product_bean>();
	private ListView lv_search;

	/**
	 * An empty or null list still shows the toast, replaces the data and hides the history; a new
	 * adapter is built for each search.
	 */
	protected void setmSearchData(List<Product_bean> products) {
		if (products == null || products.size()<1) {
			Toast.makeText(this, "未搜到任何产品，试试其他关键字吧", Toast.LENGTH_SHORT).show();
		}
		mProduct_beans = products;
		findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
		ProductAdapter mProductAdapter = new ProductAdapter(mImageLoader,
				mProduct_beans, this);
		lv_search.setAdapter(mProductAdapter);

	}

	/**
	 * Lists history newest-last-stored first: getItem and getView both read index
	 * length-1-position, so with ["a","b","c"] position 0 is "c". Because both use the same index,
	 * a tap returns the text that was shown.
	 */
	private class SearchHistoryAdapter extends BaseAdapter {
		private String[] mHistroy_array = new String[] {};

		@Override
		public int getCount() {
			return mHistroy_array.length;
		}

		public void bindData(String[] history) {
			mHistroy_array = history;
		}

		@Override
		public Object getItem(int position) {
			return mHistroy_array[mHistroy_array.length - 1 - position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.item_search_history, parent, false);
			TextView tv_seachContent = (TextView) view
					.findViewById(R.id.tv_search_history);
			tv_seachContent
					.setText(mHistroy_array[mHistroy_array.length - 1 - position]);
			return view;
		}

	}

	/**
	 * Splits the stored history on "@#￥" and replaces the contents of ll_main with a new
	 * divider-less list each time. Empty history leaves ll_main untouched.
	 */
	public void RefreshSearchHistory() {
		//getSearchHistory
		String SearchHistory = SharedPreTool.getSearchHistory(this);
		if (!TextUtils.isEmpty(SearchHistory)) {
			String[] history = SearchHistory.split("@#￥");
			ListView listView = new ListView(this);
			listView.setDivider(new BitmapDrawable());
			listView.setDividerHeight(0);
			SearchHistoryAdapter mSearchHistoryAdapter = new SearchHistoryAdapter();
			mSearchHistoryAdapter.bindData(history);
			listView.setAdapter(mSearchHistoryAdapter);

			((ViewGroup) findViewById(R.id.ll_main)).removeAllViews();
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tapped entry is searched as stored, without the INNText step used for
					// typed input.
					doSearchMessage((String) parent.getItemAtPosition(position));

				}
			});
			((ViewGroup) findViewById(R.id.ll_main)).addView(listView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public void onBackPressed() {
		doBackLogic();
	}

	private void doBackLogic() {
		// An INVISIBLE ll_main means results are on screen, so back restores and reloads the
		// history instead of closing.
		if (findViewById(R.id.ll_main).getVisibility() == View.INVISIBLE) {
			findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
			RefreshSearchHistory();
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press uses the same logic as the back arrow; auto-repeats fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			doBackLogic();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
