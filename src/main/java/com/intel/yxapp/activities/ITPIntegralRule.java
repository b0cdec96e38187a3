/*
 * Shows a rules page in a WebView. onCreate binds the title bar, sets the title, hides the search
 * icon and calls initData, which shows a progress dialog, reads the "from" and "ruleUrl" extras
 * and loads that URL with JavaScript on. The WebView client dismisses the dialog once a page
 * finishes. Leaving always goes through returnIntent, from the back icon or a first back-key
 * press; when "from" is "Splash" it starts MainActivity before finishing with a slide-out
 * animation.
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

public class ITPIntegralRule extends Activity {
	private Intent intent;
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_search;
	private String from;
	private String ruleUrl;
	private WebView wv_teach;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		wv_teach = (WebView) findViewById(R.id.subject_wv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnIntent();
			}
		});
		tv_title.setText("会员级别和积分规则");
		iv_search.setVisibility(View.GONE);
		// The first argument is never read; passing true for the second makes initData create and
		// show the progress dialog.
		initData(false, true);
	}

	private void initData(boolean first, boolean flag) {
		if (flag) {
			mDialog = ShowDialog.getProgressDialog(ITPIntegralRule.this);
			mDialog.show();
		}
		intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
			// ruleUrl comes straight from the extra, so a missing "ruleUrl" extra leaves it null
			// when it is loaded.
			ruleUrl = intent.getStringExtra("ruleUrl");
			
			wv_teach.loadUrl(ruleUrl);
			wv_teach.getSettings().setJavaScriptEnabled(true);// 设置支持javaScript
			wv_teach.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Delegates to the default WebViewClient handling, which cancels the load on a
					// certificate error.
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// mDialog is only created when initData's flag is true, so the null check
					// covers a call made without the dialog.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			});

		}
	}

	public void dofinish(View view) {
		this.finish();
	}

	private void returnIntent() {
		Boolean destroyBack = false;
		// Constant-first equals also handles a null "from" extra, which simply finishes without
		// starting MainActivity.
		if ("Splash".equals(from)) {
			destroyBack = true;
		}
		if (destroyBack) {
			Intent intent = new Intent(ITPIntegralRule.this, MainActivity.class);
			startActivity(intent);
		}
		this.finish();
		overridePendingTransition(R.anim.keepslience, R.anim.out_to_right);

	}

	/**
	 * Left empty so the default back action does not finish the screen; the back key is handled in
	 * onKeyDown, which goes through returnIntent instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		byte ret = 0;
		int repeat = event.getRepeatCount();
		// Only the first press counts; held-key repeats and every other key return false, leaving
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeat == 0) {
			returnIntent();
			ret = 1;
		}
		return ret != 0;
	}
}
