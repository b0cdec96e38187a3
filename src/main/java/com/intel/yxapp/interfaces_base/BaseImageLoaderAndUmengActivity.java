/*
 * Base activity that gives every subclass the shared image loader from AirbnbAPP, display options,
 * MobclickAgent session reporting and Volley cleanup. The options use one placeholder for loading,
 * empty URIs and failures, cache images on disk and in memory, and downsample by powers of two.
 * onStop cancels queued Volley requests tagged with the subclass's simple class name, so
 * subclasses must tag their requests that way for them to be cancelled.
 */
package com.intel.yxapp.interfaces_base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.intel.yxapp.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class BaseImageLoaderAndUmengActivity extends FragmentActivity{
	protected ImageLoader mImageLoader ;
	protected DisplayImageOptions options;
	protected MyHandler mHandler = new MyHandler();
	/**
	 * Static nested class, so it holds no implicit reference to the activity; messages fall
	 * through to the default Handler behaviour.
	 */
	protected static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = AirbnbAPP.getmLoader();
	  options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.placeholder_chat) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.placeholder_chat) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.placeholder_chat) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		VolleyUtils.getRequestQueue(getApplicationContext()).cancelAll(this.getClass().getSimpleName());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both fields are created again in onCreate, so they are only null between onDestroy and
		// the next creation.
		mImageLoader = null;
		options = null;
	}

}
