/*
 * Shows the gifts that can be exchanged and opens the detail screen for the one the user taps. On
 * creation it sets up the title bar and a button that opens MyPresent, then requests the gift
 * list. The callback parses each gift into a PresentManager in the shared list field. Only after
 * that does it build one inflated row per gift into viewList. ExchangePresentAdapter hands back
 * those prebuilt rows by position, so list and viewList must both be filled in the same order.
 * Tapping a row's image or its exchange area opens ExchangePresent with that gift's fields as
 * extras.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.PresentManager;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralShoppingMall extends BaseImageLoaderAndUmengActivity{

	private ListView lv_exchange_present;
	private View view;
	private List<View> viewList = new ArrayList<View>();
	private ImageView iv_back;
	public JSONArray responseData;
	/*-----itp-data------*/
	private JSONArray giftLists;
	private JSONObject present;
	private String[] presentImage;
	protected ArrayList<PresentManager> list;
	protected int dataCount;
	private PresentManager presentManger;
	private JSONObject presentResponse;
	/*-------------------*/
	private Dialog mDialog;
	private ImageView iv_search;
	private TextView tv_title;
	private String responseCode;
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_integral_shopping_mall);
		// The placeholder image is used while loading, for an empty URI and on failure; memory
		// caching is off and images are not scaled.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.place_holder_last) 
				.showImageForEmptyUri(R.drawable.place_holder_last) 
				.showImageOnFail(R.drawable.place_holder_last)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.NONE)
				.build();
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("兑换礼品");
		iv_search = (ImageView)findViewById(R.id.iv_search);
		iv_search.setImageResource(R.drawable.my_present);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralShoppingMall.this,MyPresent.class);
				startActivity(intent);
			}
		});
		iv_search.setVisibility(View.VISIBLE);
		// Passes no refresh but asks for the progress dialog; the list view and its adapter are
		// set up only once the response arrives.
		initData(false,true);
	}

	public void dofinish(View view) {
		finish();
	}
	
	/**
	 * 初始化界面元素和数据
	 * @param view
	 */
	private void initItpElements(View view){

		// Called from the network callback after list is filled; the view parameter is not read.
		lv_exchange_present = (ListView)findViewById(R.id.lv_exchange_present);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// getCount reads list.size() and getView reads viewList; the loop below gives viewList one
		// row per entry of list.
		ExchangePresentAdapter myAdapter = new ExchangePresentAdapter();
		lv_exchange_present.setAdapter(myAdapter);
		// Rows are built eagerly here, not in getView, so index i of viewList always matches index
		// i of list.
		for(int i = 0;i<list.size();i++){
			ViewHolder holder = new ViewHolder();
			View itemView = View.inflate(getApplicationContext(), R.layout.item_exchange_present, null);
			holder.iv_bg = (ImageView)itemView.findViewById(R.id.iv_present_listitem_bg);
			holder.tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
			holder.tv_exchange_integral = (TextView)itemView.findViewById(R.id.tv_exchange_integral);
			holder.ll_to_exchange = (LinearLayout)itemView.findViewById(R.id.ll_to_exchange);
			// picList is null when the server sent an empty or unreadable array (see initData);
			// only the first picture is shown.
			String[] picList = list.get(i).getPicList();
			if(picList!=null){
				mImageLoader.displayImage(picList[0], holder.iv_bg, options);
			}else{
				holder.iv_bg.setImageResource(R.drawable.place_holder_last);
			}
			holder.tv_product_name.setText(list.get(i).getName());
			// Copied into a final local so each row's listeners capture their own index.
			final int mPos = i;
			holder.ll_to_exchange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goExchangePresent(mPos);
				}
			});
			holder.iv_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goExchangePresent(mPos);
				}
			});
			// Price is an int; appending an empty string makes setText take text rather than a
			// resource ID.
			holder.tv_exchange_integral.setText(list.get(i).getPrice()+"");
			viewList.add(itemView);
		}
	}

	/**
	 * 路由到兑换详情
	 * @param mPos
	 */
	private void goExchangePresent(int mPos) {
		// Passes every field of the gift so the detail screen has the data up front; picList may
		// be null.
		Intent intent = new Intent(this,ExchangePresent.class);
		intent.putExtra("picList", list.get(mPos).getPicList());
		intent.putExtra("name", list.get(mPos).getName());
		intent.putExtra("price", list.get(mPos).getPrice());
		intent.putExtra("description", list.get(mPos).getDescription());
		intent.putExtra("giftId", list.get(mPos).getGiftId());
		startActivity(intent);
	}
	
	/**
	 * 初始化数据
	 * @param
	 */
	private void initData(boolean needRefresh,boolean needDialog){
		// mDialog stays null when needDialog is false, which is why both callbacks check it before
		// dismissing.
		if(needDialog){
			mDialog = ShowDialog.getProgressDialog(IntegralShoppingMall.this);
			mDialog.show();
		}
		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/gift/list?");
		VolleyCallBackUtil.DogetStringResult(
				url,
				IntegralShoppingMall.this,
				new StringCallBack() {
					JSONObject response_data;
					@Override
					public String getResult(String json) {
						try {
							presentResponse = new JSONObject(json);
							responseCode = presentResponse.getString("responseCode");
							// Only responseCode "100" builds the list; any other code leaves the
							// screen empty, and the dialog is still dismissed below.
							if("100".equals(responseCode)){
								response_data = presentResponse.getJSONObject("responseData");
								giftLists = response_data.getJSONArray("giftList");
								dataCount = response_data.getInt("dataCount");
								list = new ArrayList<PresentManager>();	
								for (int i = 0; i < giftLists.length(); i++) {
									present = giftLists.getJSONObject(i);
									// Picture parsing has its own try, so a missing or malformed
									// picList gives that gift null instead of aborting the whole
									// list; for example an empty picList [] also gives null.
									try {
										JSONArray picList = present.getJSONArray("picList");
										if (picList.length() != 0) {
											presentImage = new String[picList.length()];
											for (int j = 0; j < picList.length(); j++) {
												presentImage[j] = picList.get(j).toString();
											}
										} else {
											presentImage = null;
										}
									} catch (Exception e) {
										presentImage = null;
									}

									// The other fields use getString and getInt, so a gift missing
									// name, price, description or id throws JSONException, stops
									// the loop and skips initItpElements.
									presentManger =new PresentManager();
									presentManger.setName(present.getString("name"));
									presentManger.setPrice(present.getInt("price"));
									presentManger.setPicList(presentImage);
									presentManger.setDescription(present.getString("description"));
									presentManger.setGiftId(present.getInt("id"));
									list.add(presentManger);
								}
								initItpElements(view);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whether parsing succeeded or failed.
						if(mDialog!=null){
							mDialog.dismiss();
						}
						return super.getResult(json);
					}
					@Override
					public Void getError(VolleyError error) {
						if(mDialog!=null){
							mDialog.dismiss();
						}
						return super.getError(error);
					}
				}, IntegralShoppingMall.this);
			}

	/**
	 * Serves the prebuilt rows; getItem and getItemId return constants because clicks are wired on
	 * each row's own child views.
	 */
	class ExchangePresentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; each position always gets its prebuilt view from viewList.
			return viewList.get(position);
		}
		
	}
	
	/**
	 * Holds one row's child views while that row is built in initItpElements; only iv_bg,
	 * tv_product_name, tv_exchange_integral and ll_to_exchange are assigned.
	 */
	class ViewHolder{
		ImageView iv_bg;
		TextView tv_product_name;
		ImageView iv_back;
		ImageView iv_search;
		TextView tv_title;
		TextView tv_exchange_integral;
		LinearLayout ll_to_exchange;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the screen; repeats from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
