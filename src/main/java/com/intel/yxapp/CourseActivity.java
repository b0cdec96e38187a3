/*
 * Shows one page in a WebView, chosen by the integer "type" extra: 1 to 4 are bundled asset pages,
 * and 5 is a remote page whose URL first passes through UrlTool. The same switch sets the title
 * that initTitles writes to the header. The back arrow, the back key and dofinish all close the
 * screen.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.intel.yxapp.utils.UrlTool;

public class CourseActivity extends Activity {

	private WebView wv_teach;
	/**
	 * Field defaults apply when there is no intent or extra: type 1, the course asset page and an
	 * empty title.
	 */
	private int type = 1;
	private String title = "";
	private String mUrl = "file:///android_asset/course/course.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// 获取数据
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 1);
		}
		// 根据获取的数据执行．．．．．
		switch (type) {
		case 1:
			title = "教你如何拍摄产品";
			mUrl = "file:///android_asset/course/course.html";
			break;
		case 2:
			title = "什么是IoT Partner";
			mUrl = "file:///android_asset/ITP/itp.html";
			break;
		case 3:
			title = "APP使用条款";
			mUrl = "file:///android_asset/rule/rule.html";
			break;
		case 4:
			title = "积分规则";
			mUrl = "file:///android_asset/scoreRule/jifen.html";
			break;
		case 5:
			title = "中奖名单";
			mUrl = UrlTool.getGetEncryptionUrl("https://app-service.example/luckyRecord.html?");
			break;
		default:
			break;
		}
		initTitles();

		wv_teach = (WebView) findViewById(R.id.wv_teach);
		// onReceivedSslError calls handler.cancel(), so a page whose certificate fails is not
		// loaded.
		wv_teach.setWebViewClient(new WebViewClient(){
			 @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel(); 
			}
        });
		// JavaScript is enabled before loadUrl, so it applies to the first page loaded.
		wv_teach.getSettings().setJavaScriptEnabled(true);
		wv_teach.loadUrl(mUrl);
	}

	/**
	 * Hides and disables the shared header's search icon and makes the back arrow close this
	 * screen.
	 */
	private void initTitles() {
		findViewById(R.id.iv_search).setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		findViewById(R.id.iv_search).setClickable(false);
		findViewById(R.id.iv_back).setClickable(true);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.course, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes and consumes the event; repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Layout click handler that closes the screen.
	 */
	public void dofinish(View v) {
		finish();
	}
}
