/*
 * Displays a product description passed in the intent under a fixed title. The header's back,
 * finish and divider views are hidden and made unclickable, so the screen closes through the back
 * key or the public dofinish and dobacknotsave handlers.
 */
package com.intel.yxapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;

public class ShowProductDetailActivity extends BaseImageLoaderAndUmengActivity {

	private String desc;
	private TextView tv_main;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_product_detail);

		// Read before initElements, which puts it into tv_main.
		desc = getIntent().getStringExtra("product_desc");
		initElements();
	}

	private void initElements() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("产品摘要");
		tv_main = (TextView) findViewById(R.id.tv_main);
		
		tv_main.setText(desc);
		findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_finish).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_back).setClickable(false);
		findViewById(R.id.tv_finish).setClickable(false);
		findViewById(R.id.iv_vertical_line).setVisibility(View.INVISIBLE);
	}

	public void dobacknotsave(View view) {
		finish();
	}

	public void dofinish(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen; repeat events fall through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
