/*
 * Shows an inbox ListView whose adapter reads the inbox list directly, and opens Chat_Activity
 * when any row is tapped. The list starts empty and no code in this class adds to it, so the
 * adapter reports zero rows. A first back-key press finishes the screen, while the default back
 * action is suppressed.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.intel.yxapp.Chat_Activity;
import com.intel.yxapp.R;

import java.util.ArrayList;
import java.util.List;

/*
 *  1. 点击listview 的item 进入到聊天界面activity
 */
public class InboxListView extends Activity{
	private ListView lv_inbox;
	List<String> inbox = new ArrayList<String>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_receiver);
		lv_inbox = (ListView) findViewById(R.id.lv_inbox);
		
		lv_inbox.setAdapter(new MyAdapter());
		
		lv_inbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent carries no extras, so the chat screen is not told which row or id was
				// tapped.
				Intent intent = new Intent(InboxListView.this, Chat_Activity.class);
				startActivity(intent);
				
			}
		});
	}
	
	public void dofinish(View v){
		this.finish();
	}
	
	/**
	 * Empty on purpose: back is handled by onKeyDown, which finishes only on the first,
	 * non-repeated press.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeat_count = event.getRepeatCount();
		if (keyCode == KeyEvent.KEYCODE_BACK && repeat_count == 0) {
			this.finish();
			return true;
		}
		// Any key other than a first back press returns false, so the event is left unconsumed.
		return false;
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return inbox.size();
		}

		@Override
		public Object getItem(int position) {
			return inbox.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v= null;
			// A new item_inbox row is inflated only when no recycled view is supplied; no row data
			// is bound to it.
			if(convertView == null){
				v = View.inflate(getApplicationContext(), R.layout.item_inbox, null);
			}
			return v;
		}
		
	}
}
