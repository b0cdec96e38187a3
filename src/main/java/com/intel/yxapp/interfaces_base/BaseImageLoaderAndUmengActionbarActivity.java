/*
 * Gives AppCompat activities the shared image loader, default display options with the chat
 * placeholder, and Umeng session statistics.
 */
package com.intel.yxapp.interfaces_base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * The action bar (AppCompat) counterpart of BaseImageLoaderAndUmengActivity. Requests are not
 * cancelled in onStop: MainActivity puts SplashActivity over itself in onCreate, and its start-up
 * requests must still come back.
 */
public class BaseImageLoaderAndUmengActionbarActivity extends ActionBarActivity {
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before using mImageLoader or options; both are null
		// until then.
		mImageLoader = AirbnbAPP.getmLoader();
		// IN_SAMPLE_POWER_OF_2 decodes images scaled down by powers of two toward the target size,
		// which saves memory at a small loss of sharpness.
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
		// Umeng needs matching onResume and onPause calls to measure each session, so subclasses
		// that override these must call super.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
