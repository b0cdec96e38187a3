/*
 * Shows a server subject page in a WebView, titled with the name from the intent, and closes with
 * a slide-out animation on the back icon or back key. The page URL is the signed subject URL plus
 * the intent's id. A progress dialog stays up until the page finishes loading.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.yxapp.R;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;

public class WebViewActivity extends Activity {

	private WebView wv_teach;
	private Intent intent;


	private TextView tv_title;
	private ImageView iv_back,iv_search;

	private String name;
	private int id;
	private String from;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		wv_teach = (WebView) findViewById(R.id.subject_wv);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnIntent();

			}
		});

		initData(false, true);

	}

	
	/**
	 * Only isPB has an effect here: when true, the dialog is shown now and dismissed in
	 * onPageFinished.
	 */
	private void initData(boolean isPTR, boolean isPB) {
		// 请求数据
		if (isPB) {
			mDialog = ShowDialog.getProgressDialog(this);
			mDialog.show();
		}

		intent = getIntent();
		
		if (intent != null) 
		{
			name = intent.getStringExtra("name");
			id = intent.getIntExtra("id", 0);
			from = intent.getStringExtra("from");
			tv_title.setText(name);
			iv_search.setVisibility(View.GONE);
			
			
			// Example: id 12 appends "&sjId=12" to the signed URL; a missing id sends 0.
			String serverurl = UrlTool.getGetEncryptionUrl("https://api.example/subject/show?") + "&sjId="+ id;
			
			wv_teach.loadUrl(serverurl);
			wv_teach.getSettings().setJavaScriptEnabled(true);

			wv_teach.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel(); // 证书无效时拒绝加载
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			});
		}

	}

	public void dofinish(View view) {
		finish();
	}

	/**
	 * Default back handling is disabled; the back key is handled in onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getRepeatCount();
		boolean result = false;
		// Only the first back press closes the page. Other keys return false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			result = true;
			returnIntent();
		}
		return result;
	}

	private void returnIntent() {
		Boolean isStartMain = false;
		if (from.equals("Splash")) {
			isStartMain = true;
		}
		finish();
		// The closing animation keeps the page below still while this one slides out to the right.
		overridePendingTransition(R.anim.keepslience
				, R.anim.out_to_right);
	}
}
