/*
 * Lets the user pick a first contact from a drop-down list. initView fills msgList with 30
 * generated names, builds a ListView over them and sets its click handler. Tapping the arrow opens
 * a PopupWindow that holds that ListView under the input field. Choosing a row copies its text
 * into the field and closes the popup.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.intel.yxapp.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeFirstContactActivity extends Activity implements
		View.OnClickListener{

	private TextView tv_title;
	private View iv_back;
	private ImageView downArrow;
	private List<String> msgList;
	private PopupWindow popWindow;
	private TextView etInput;
	private int width;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_first_contact);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("变更第一联系人");
		
		downArrow = (ImageView) findViewById(R.id.down_arrow);
		etInput = (TextView) findViewById(R.id.et_input);
		downArrow.setOnClickListener(this);
		msgList  = new ArrayList<String>();
		// Each entry is the same fixed text followed by a number from 0 to 29.
		for(int i=0;i<30;i++){
			msgList.add("刘德华"+i);
		}
		// The list is built in code rather than taken from the layout, so it can serve as the
		// popup's content view.
		listView = new ListView(this);
		listView.setBackgroundResource(R.drawable.listview_background);
		//去除滚动条
		listView.setVerticalScrollBarEnabled(false);
		//给listView设置适配器
		listView.setAdapter(new MyListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				etInput.setText(msgList.get(position));
				// popWindow is already set here, because the list is only visible inside the popup
				// that onClick creates.
				popWindow.dismiss();
			}
		});
	}

	
	/**
	 * 模拟数据的适配器
	 * 
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click handler reads msgList directly, so it never needs the item or id from
			// the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 复用convertView
			ViewHolder holder;
			// A view is inflated only when none is recycled; the tagged holder then saves the
			// findViewById lookups on reuse.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.list_item, null);
				holder = new ViewHolder();
				holder.msg = (TextView) convertView.findViewById(R.id.tv_msg_item);
				holder.ll_lv = (LinearLayout) convertView.findViewById(R.id.ll_lv);
				width = convertView.getWidth();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.msg.setText(msgList.get(position));
			return convertView;
		}

	}

	static class ViewHolder {
		TextView msg;
		LinearLayout ll_lv;
	}
	@Override
	public void onClick(View v) {
		// The popup is created once, on the first tap, and reused after that; its width comes from
		// the input field at that moment.
		if(popWindow == null){
			popWindow = new PopupWindow(this);
			popWindow.setWidth(etInput.getWidth());
			// Height is a fixed 300 pixels, so the 30 rows scroll inside the popup.
			popWindow.setHeight(300);
			
			popWindow.setContentView(listView);
			popWindow.setOutsideTouchable(true);
			popWindow.setFocusable(true);
		}
		// The popup is anchored directly below the input field with no offset.
		popWindow.showAsDropDown(etInput, 0,0);  
	}
}
