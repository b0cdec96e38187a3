/*
 * Fills mImageLoader and options in onCreate, which runs before onCreateView. Each span from
 * resume to pause counts as one Umeng page view.
 */
package com.intel.yxapp.interfaces_base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the drawer fragments: the image loader and default display options (ready before
 * onCreateView), and Umeng page statistics under the fragment's simple class name.
 */
public class BaseUmengFragment extends Fragment {
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;

	public BaseUmengFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = AirbnbAPP.getmLoader();
		// Each fragment builds its own options, using the chat placeholder while loading and for
		// empty or failed images.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.placeholder_chat)
				.showImageForEmptyUri(R.drawable.placeholder_chat)
				.showImageOnFail(R.drawable.placeholder_chat)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page key is the runtime class's simple name, so each subclass counts separately; an
		// anonymous subclass would report an empty name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
