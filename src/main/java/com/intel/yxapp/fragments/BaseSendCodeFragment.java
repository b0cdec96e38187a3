/*
 * Base fragment for code-sending screens: onCreate sets up the ImageLoader and display options,
 * onResume and onPause report the page to Umeng by class name, and onStop cancels Volley requests
 * tagged with this fragment. The resend countdown starts when doSetElement posts mRunnable, which
 * counts 60 seconds from the time field. So time must be set, and tv_seconds and tv_resend bound,
 * before doSetElement runs.
 */
package com.intel.yxapp.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.yxapp.R;
import com.intel.yxapp.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 各种发送验证码的fragment 基类
 * 
 */
public class BaseSendCodeFragment extends Fragment  {
	// 上一个页面过来的type值（email:1;mobilephone:2）
	protected int mType, mVisableState;
	// 邮箱或者手机号
	protected TextView tv_indicator, tv_title, tv_showtelephone_or_email,
			tv_resend, tv_confirm, tv_seconds;
	protected EditText et_code, et_main;
	protected int TYPE_EMAIL = 1, TYPE_MOBILE_PHONE = 2;
	protected LinearLayout ll_confirm;
	protected boolean mConfirmState = false;
	/**
	 * Start of the countdown in milliseconds, on the System.currentTimeMillis() clock.
	 */
	protected long time;
	protected String code;
	protected DisplayImageOptions options;
	protected ImageLoader mImageLoader;

	/**
	 * 启动倒计时，继承的Fragment 可覆盖此方法
	 */
	protected void doSetElement() {
		if (tv_seconds != null)
			tv_seconds.postDelayed(mRunnable, 1000);
	}

	/**
	 * 计时器
	 */
	protected Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (tv_seconds != null) {
				// Whole seconds left of 60: 15.4 s after time gives 15400 / 1000 = 15, so "45秒" is
				// shown; at 60 s or more the label hides and resend becomes clickable again.
				long l = 60 - (System.currentTimeMillis() - time) / 1000;
				if (l <= 0) {
					tv_seconds.setVisibility(View.INVISIBLE);
					tv_resend.setClickable(true);
					tv_resend.setTextColor(getResources().getColor(
							R.color.blue_bottom));
				} else {
					tv_seconds.setText(l + "秒");
					tv_seconds.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Always returns false, so a caller treats the key as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/**
	 * 复写固有生命周期方法，预处理
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageLoader = null;
		options = null;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this fragment, so their callbacks are not delivered
		// after the fragment stops.
		VolleyUtils.getRequestQueue(getActivity()).cancelAll(this);
	}
}
