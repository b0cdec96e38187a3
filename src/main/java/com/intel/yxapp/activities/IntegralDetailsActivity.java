/*
 * Shows the user's points total and a paged list of points records. onCreate builds the views and
 * calls requestNet, which fetches the summary under a progress dialog, shows the total and
 * pageCount, then calls reqListView for the first page. reqListView fetches page pageNo while it
 * lies in 1..pageCount, appends parsed Records to integrals, advances pageNo and refreshes
 * MyBaseAdapter; past the last page it shows a toast and turns pull-to-load off. Pull-to-refresh
 * resets pageNo and clears the rows, load-more asks for the next page, and each path ends in
 * stopOnLoad.
 */
package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.Record;
import com.intel.yxapp.custom.MyXListView;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralDetailsActivity extends Activity implements MyXListView.IXListViewListener{
	private TextView tv_title;
	private ImageView iv_back;
	private TextView tv_integral;
	private ImageView iv_integral_exchange;//积分兑换
	private MyXListView lv_integral;
	private String integralSum;
	private String actionName;
	private String integralValue;
	private String irInputtime;
	private ImageView iv_click_top;//点击回到顶部的图标
	private Dialog dialog;
	private Handler mHandler;
	private MyBaseAdapter adapter;
	/**
	 * Page total from the summary request; it stays 0 until requestNet succeeds, and with 0
	 * reqListView fetches no page at all.
	 */
	private int pageCount;
	/**
	 * Rows shown by MyBaseAdapter in the order pages arrive; appended by reqListView and emptied
	 * only by onRefresh.
	 */
	List<Record> integrals = new ArrayList<Record>();
	private Record myRecord;
	public Date date;
	private int integralIntValue;
	/**
	 * Moves on by one after each fully parsed page and goes back to 1 on refresh.
	 */
	private int pageNo = 1;//积分明细第一页从1开始
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_details);
		initElements();
		requestNet();
	}

	/**
	 * 网络请求, 第一次进入调用的request 
	 */
	private void requestNet() {
		
		dialog = ShowDialog.getProgressDialog(IntegralDetailsActivity.this);
		dialog.show();
		// The user id kept by SharedPreTool becomes the userId query value, and the URL goes
		// through UrlTool before the request is sent.
		String id = SharedPreTool.getUserId(
				getApplicationContext());
		String url = UrlTool.getGetEncryptionUrl("https://app.example/" + 
				"integralApp/records?userId=" + id + "&");
		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
			private JSONObject responseData;
			private JSONObject object;
			@Override
			public String getResult(String result) {
				try {
					object = new JSONObject(result);
					if(object != null){
						responseData = object.optJSONObject("responseData");
						// optString and optInt give "" and 0 for missing keys; a pageCount of 0
						// sends reqListView straight to its "no more" branch.
						integralSum = responseData.optString("integralSum");
						pageCount = responseData.optInt("pageCount");
						//设置tv_integral
						tv_integral.setText(integralSum);
						
						//初始化listview
						reqListView();
						adapter.notifyDataSetChanged();
					}
					if(dialog != null){
						dialog.dismiss();
					}
				} catch (JSONException e) {
					if(dialog != null){
						dialog.dismiss();
					}
				}
				return super.getResult(result);
			}
			
			@Override
			public Void getError(VolleyError error) {
				if(dialog != null){
					dialog.dismiss();
				}
				return super.getError(error);
			}
			
		}, this);
	}
	

	/**
	 * 再次请求,不需要刷新tv_integral, 也不需要显示dialog
	 */
	protected void reqListView() {
		String id = SharedPreTool.getUserId(
				getApplicationContext());
		// Worked example: with pageCount 3, pages 1, 2 and 3 are fetched, pageNo then reads 4, and
		// the next load-more takes the else branch.
		if(pageNo > 0 && pageNo <= pageCount){
			String url = UrlTool.getGetEncryptionUrl("https://app.example/" + "integralApp/records?userId=" 
					+ id + "&pageNo=" + pageNo + "&");
		
		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
			private JSONObject responseData;
			private JSONObject object;
			private JSONArray records;
			private int pageSize;
			
			@Override
			public String getResult(String result) {
				// Length before this page, taken ahead of parsing so the catch knows where this
				// page's rows begin.
				int size = integrals.size();
				try {
					object = new JSONObject(result);
					if(object != null){
						responseData = object.optJSONObject("responseData");
						records = responseData.optJSONArray("records");
						
						// Pull-to-load is switched back on for each page that arrives, which
						// undoes the "no more" state after a refresh.
						lv_integral.setPullLoadEnable(true);
						
						// Each record must hold actionName, integralValue and irInputtime, or
						// getString throws JSONException and the catch runs; irInputtime is read
						// as epoch milliseconds.
						for(int j = 0; j < records.length(); j++){
							JSONObject jsonObject = records.getJSONObject(j);
							actionName = jsonObject.getString("actionName");
							integralValue = jsonObject.getString("integralValue");
							irInputtime = jsonObject.getString("irInputtime");
							long millis = Long.parseLong(irInputtime);
							
							myRecord = new Record();
							myRecord.setActionName(actionName);
							
							myRecord.setIntegralValue(integralValue);
							//将毫秒数转化为 日期
							myRecord.setIrInputtime(dateToStrLong(new Date((millis))));
							
							integrals.add(myRecord);
						}
						// pageNo advances only after the whole page parsed, so a page that failed
						// is asked for again on the next load.
						pageNo++;
						adapter.notifyDataSetChanged();
						// stopOnLoad ends the list's loading state on success, on a parse failure
						// and on a network error alike.
						stopOnLoad();
					}
				} catch (JSONException e) {
					// The rows of the page that failed to parse are taken back, so asking for the
					// page again adds them only once.
					integrals.subList(size, integrals.size()).clear();
					stopOnLoad();
				}
				
				return super.getResult(result);
			}
				
			@Override
			public Void getError(VolleyError error) {
				stopOnLoad();
				return super.getError(error);
			}
			
		}, this);
		}else{
			// Reached once pageNo has passed pageCount, or while pageCount is still 0.
			Toast.makeText(IntegralDetailsActivity.this, "已加载到最后", Toast.LENGTH_SHORT).show();
			
			// The footer's hint texts are changed only when it exists; a later successful page
			// sets pull-to-load back on but leaves these texts as they are.
			if(lv_integral.mFooterView != null){
				lv_integral.mFooterView.setmHintTextNOrmal("没有更多");
				lv_integral.mFooterView.setmHintTextReady("没有更多");
				lv_integral.setPullLoadEnable(false);
			}
			
			stopOnLoad();
		}
		
	}

	private void initElements() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分详情");
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		iv_integral_exchange = (ImageView) findViewById(R.id.iv_integral_exchange);
		iv_integral_exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralDetailsActivity.this, IntegralShoppingMall.class);
				startActivity(intent);
			}
		});
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_click_top = (ImageView) findViewById(R.id.iv_click_top);
		iv_click_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list ends with stackFromBottom false either way; it is set true first only
				// when it was false.
				if(lv_integral.isStackFromBottom() == false){
					lv_integral.setStackFromBottom(true);
					
					iv_click_top.setVisibility(View.VISIBLE);
				}
				lv_integral.setStackFromBottom(false);
			}
		});
		
		lv_integral = (MyXListView) findViewById(R.id.lv_integral);
		lv_integral.setXListViewListener(this);
		lv_integral.setPullLoadEnable(true);
		adapter = new MyBaseAdapter();
		lv_integral.setAdapter(adapter);
		
		lv_integral.setOnTouchListener(new View.OnTouchListener() {
			// Touch-down position, -1 until the first ACTION_DOWN.
			int y = - 1;
			private int distancy;
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = (int) event.getY();
					iv_click_top.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					// Finger travel since the down event, negative when moving up; worked example:
					// down at 400 and a move to 200 gives -200, which is below -150.
					distancy = (int) (event.getY() - y);
					if(distancy < -150){
						iv_click_top.setVisibility(View.GONE);
					}else if(distancy > 0){
						iv_click_top.setVisibility(View.VISIBLE);
					}
					iv_click_top.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_SCROLL:
					distancy = (int) (event.getY() - y);
					if(distancy < -150){
						iv_click_top.setVisibility(View.GONE);
					}else if(distancy > 0){
						iv_click_top.setVisibility(View.VISIBLE);
					}
					iv_click_top.setVisibility(View.GONE);
					break;
				default:
					iv_click_top.setVisibility(View.VISIBLE);
					break;
				}
				// Returning false leaves the touch to the list itself, so scrolling and pull
				// gestures still work.
				return false;
			}
		});
		
		// Created in onCreate on the main thread, so the posted refresh and load-more work runs on
		// the UI thread.
		mHandler = new Handler();
	}
	
	/** 
	  *  Date转换String  yyyy-MM-dd HH:mm
	  *  @param dateDate 日期
	  *  @return  返回需要的日期格式
	  */  
	@SuppressLint("SimpleDateFormat")
	public static String dateToStrLong(Date dateDate) {
	      // A new formatter each call, in the device's default time zone; the "yyyy-MM-dd HH:mm"
	      // pattern keeps minutes and drops seconds.
	      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	      String dateString = formatter.format(dateDate);
	      return dateString;
	}
	
	
	/**
	 * 停止刷新和加载数据
	 */
	private void stopOnLoad() {
		
		lv_integral.stopRefresh();
		lv_integral.stopLoadMore();
		// The header's refresh-time label is always set to the fixed text "..." rather than a
		// time.
		lv_integral.setRefreshTime("...");
		
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		
		// The reload runs 10 ms later through mHandler, after the pull callback has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				// Rows are cleared before page 1 is requested, and the adapter is told at once.
				integrals.clear();
				adapter.notifyDataSetChanged();
				// pageCount is kept from the summary request, so the reload checks pages against
				// that earlier count.
				reqListView();
			}
		}, 10);
		
	}
 
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageNo already points one past the last loaded page, so this asks for the next
				// one or reports the end.
				reqListView();
			}
		}, 10);
	}
	/**
	 *  加载listview
	 */
	class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return integrals.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Each call inflates a fresh row and ignores convertView; the ViewHolder only groups
			// the three TextViews for this call.
			View v = View.inflate(getApplicationContext(), R.layout.item_integral_details, null);
			holder.tv_action_name = (TextView) v.findViewById(R.id.tv_action_name);
			holder.tv_action_time = (TextView) v.findViewById(R.id.tv_action_time);
			holder.tv_item_integral = (TextView) v.findViewById(R.id.tv_item_integral);
			// integralValue must be integer text or parseInt throws; negative values such as -20
			// turn gray, and since each row is freshly inflated the gray never carries over to a
			// positive row.
			integralIntValue = Integer.parseInt(integrals.get(position).getIntegralValue());
			if(integralIntValue < 0){
				holder.tv_item_integral.setTextColor(getResources().getColor(R.color.gray_integral));
				
			}
			
			holder.tv_item_integral.setText(integrals.get(position).getIntegralValue());
			holder.tv_action_name.setText(integrals.get(position).getActionName());
			holder.tv_action_time.setText(integrals.get(position).getIrInputtime());
			return v;
		}
		
	}
	
	class ViewHolder{
		TextView tv_action_name;
		TextView tv_action_time;
		TextView tv_item_integral;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyDown = false;
		// Only a first back press finishes here; every other key, and repeats, get the default
		// Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isOnKeyDown = true;
		}
		if (!isOnKeyDown) {
			isOnKeyDown = super.onKeyDown(keyCode, event);
		}
		return isOnKeyDown;
	
	}  
}
