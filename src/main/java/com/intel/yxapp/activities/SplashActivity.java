/*
 * Shows a splash screen that may be replaced by a subject image fetched from the server. onCreate
 * sends an encrypted init request whose callback fills subjectId, name and splashImage and sets
 * isGetSubPic. Five seconds later that flag decides between finishing at once or displaying the
 * image and wiring swipe, tap, skip and a second five-second timer. Every exit runs through a
 * method guarded by isJumped, so whichever fires first wins and the rest do nothing. The callback
 * and the first timer share these fields, ordered only by the five-second delay.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.intel.yxapp.Lottery_Activity;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.SildingFinishLayout;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private TextView tv_jump;
	private ImageView iv_subject;
	private SildingFinishLayout mSildingFinishLayout;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private String imageurl;
	Boolean isGetSubPic = false;
	Boolean isGetImageText=false;
	/**
	 * Set by the first exit method that runs; later calls from the timers, back key, swipe or taps
	 * then return without finishing or starting an activity a second time.
	 */
	Boolean isJumped = false;
	private Boolean isLogin = false;
	private int subjectId; // 专题id
	private String name;// 专题名称
	private String splashImage; // 专题图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		tv_jump.setVisibility(View.GONE);
		iv_subject = (ImageView) findViewById(R.id.iv_subject);
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.rl_guide);
		imageurl = UrlTool.getGetEncryptionUrl("https://mobile-app.example/init?");
		requestImageNet(imageurl);
		// The request is sent before this delay, so its response has up to five seconds to set
		// isGetSubPic; if it has not arrived by then, this check closes the splash.
		iv_subject.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isGetSubPic) {
					mImageLoader.displayImage(splashImage,
							iv_subject, options);
					
					mSildingFinishLayout
							.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

								@Override
								public void onSildingFinish() {
									goMainActivityFromSplash();

								}
							});
					
					// The swipe listener is registered before the touch view is set, so a swipe on
					// the image can close the splash as soon as it is shown.
					mSildingFinishLayout.setTouchView(iv_subject);
					tv_jump.setVisibility(View.VISIBLE);
					iv_subject.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Subject 402 opens the lottery screen only when a login is reported
							// at tap time; without one the tap just closes the splash. Any other
							// subject opens WebViewActivity with its name and id.
							if(subjectId==402){
								isLogin = checkIsLogin();
								if(isLogin){
									goLottery_Activity();
								}else{
									goMainActivity();
								}
							}else {
								goWebViewActivity();
							}
						}
					});
					
					// Second timer: the image appears about 5 s after onCreate, and this closes
					// the splash at about 10 s unless a swipe, tap, skip or back press came first.
					iv_subject.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							goMainActivity();
						}
					}, 5000);
					tv_jump.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							goMainActivity();
						}
					});
				} else {
					goMainActivity();
				}

			}
		}, 5000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean control;
		// Only the first back press (repeat count 0) is consumed and closes the splash; held-down
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goMainActivity();
			control = true;
		} else {
			control = super.onKeyDown(keyCode, event);
		}
		return control;
	}

	private void goMainActivity() {
		if(!isJumped){
			isJumped = true;
			finish();
			overridePendingTransition(R.anim.keepslience, R.anim.keepslience);
		}
	
	}

	private void goMainActivityFromSplash() {
		if(!isJumped){
			isJumped = true;
			overridePendingTransition(R.anim.keepslience, R.anim.keepslience);
			finish();
		}
	}
	
	private void goWebViewActivity(){
		if(!isJumped){
			isJumped = true;
			Intent intent = new Intent(SplashActivity.this,WebViewActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("id", subjectId);
			intent.putExtra("from", "Splash");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.keepslience);
			finish();
		}
	}
	
	private void goLottery_Activity() {
		if (!isJumped) {
			isJumped = true;
			SharedPreUtilForLottery.geItpStatus_ForLottery(getApplicationContext());
			   Intent intent = new Intent(this, Lottery_Activity.class);
			   intent.putExtra("from", "Splash");
			    startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.keepslience);
				finish();
		}
	}

	public void dofinish(View view) {
		finish();
	}
	
	
	private void requestImageNet(String imageurl){
		VolleyCallBackUtil.DogetStringResult(imageurl, this, new  StringCallBack() {
			// isJsonSucc is cleared only for a null result, and both return paths call
			// super.getResult either way.
			Boolean isJsonSucc = true;
			private int type;
			private int hasSplash;

			// Only type 1 with hasSplash 1 fills the subject fields. Example: responseData {type
			// 1, hasSplash 0} leaves isGetSubPic false, so the splash closes at five seconds; a
			// missing key throws JSONException, which is logged, with the same outcome.
			public String getResult(String result) {
				if (result != null) {
					isGetImageText = false;
					try {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject responseImageData = jsonObj.getJSONObject("responseData");
					type = responseImageData.getInt("type");
					if (type == 1) {
						hasSplash = responseImageData.getInt("hasSplash");
						if (hasSplash == 1) {
							subjectId = responseImageData.getInt("subjectId");
							name = responseImageData.getString("subjectName");
							splashImage = responseImageData.getString("splashImage");
							isGetSubPic = true;
						}
					}
					} catch (JSONException e) {
						Log.e(getClass().getName(), e.toString());
					}
				} else {
					isJsonSucc = false;
				}
				if (!isJsonSucc) {
					return super.getResult(result);
				}
				return super.getResult(result);
			}

			public Void getError(com.android.volley.VolleyError error) {
				return super.getError(error);
			}
		},getApplicationContext());
	}
	
	private Boolean checkIsLogin(){
		return SharedPreTool.isLogin(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		// Returning false means the inflated menu is not displayed.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are paired with this activity's own lifecycle calls.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_left_out);
	}

}
