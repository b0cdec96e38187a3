/*
 * Shows the about screen. It has a title bar with a back icon and a hidden search icon, plus items
 * whose click handlers open fixed legal and privacy web pages in whatever app handles a VIEW
 * intent. The screen closes through the back icon, the hardware back key or dofinish.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initElements();
	}

	private void initElements() {
		// INVISIBLE keeps the icon's space in the shared title bar, and the icon is also made
		// non-clickable below.
		findViewById(R.id.iv_search).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_back).setClickable(true);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_search).setClickable(false);
		((TextView) findViewById(R.id.tv_title)).setText("关于");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}
	public void doAction(String url){
		// Builds an ACTION_VIEW intent from the URL. startActivity throws
		// ActivityNotFoundException if no installed app can handle it.
		Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));
		startActivity(viewIntent);
	}
	/**
	 * The do_* handlers take a View so that layouts can bind them through android:onClick. Each
	 * one only picks its page URL.
	 */
	public void do_user_item(View view){
		String url="http://www.company.example/content/www/cn/zh/legal/terms-of-use.html";
		doAction(url);
	}
	public void do_commerial_icon(View view){
		String url="http://www.company.example/content/www/cn/zh/legal/trademarks.html";
		doAction(url);
	}
	public void do_private_item(View view){
		String url="http://www.company.example/content/www/cn/zh/privacy/privacy-notice.html";
		doAction(url);
	}
	public void do_cookie_item(View view){
		String url="http://www.company.example/content/www/cn/zh/privacy/cookie-notice.html";
		doAction(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean search = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back key event finishes the screen and is consumed. Auto-repeats from
			// holding the key go to the default handling.
			if (event.getRepeatCount() == 0) {
				finish();
				search = true;
			} else {
				search = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			search = super.onKeyDown(keyCode, event);
			break;
		}
		return search;
	}
	public void dofinish(View view){
		finish();
	
	}
}
