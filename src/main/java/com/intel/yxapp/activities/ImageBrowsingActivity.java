/*
 * Loads the image URLs from the intent into a ViewPager and keeps the indicator text in step with
 * the selected page. onCreate clamps the start index, attaches the adapter and the page listener,
 * then jumps to the start page. The adapter and the indicator both read urlList, which is not
 * changed after onCreate.
 */
package com.intel.yxapp.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 浏览大图: the pictures of "urlList" full screen, one page each (pinch to zoom), starting at the
 * 1-based "imagePos"; the indicator shows "current/total".
 */
public class ImageBrowsingActivity extends BaseImageLoaderAndUmengActivity {
	/**
	 * Never null after onCreate, because a missing extra becomes an empty list, so getCount and
	 * showIndicator need no null check.
	 */
	private ArrayList<String> urlList;
	private TextView tv_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browsing);
		urlList = getIntent().getStringArrayListExtra("urlList");
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		// imagePos 3 gives index 2. The default of 1 gives 0, and any index outside the list falls
		// back to 0, including every index when the list is empty.
		int pos = getIntent().getIntExtra("imagePos", 1) - 1;
		if (pos < 0 || pos >= urlList.size()) {
			pos = 0;
		}
		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		ViewPager vp_images = (ViewPager) findViewById(R.id.vp_images);
		vp_images.setAdapter(new ImagePagerAdapter());
		vp_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// showIndicator is called right after this, so the text is set for the start page without
		// waiting for the listener.
		vp_images.setCurrentItem(pos);
		showIndicator(pos);
	}

	private void showIndicator(int position) {
		// Position 0 of 4 images shows "1/4". An empty list shows blank text instead of "1/0".
		tv_indicator.setText(urlList.isEmpty() ? "" : (position + 1) + "/" + urlList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is returned as the page key, so isViewFromObject compares by identity
			// and destroyItem removes that same view.
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// mImageLoader and options come from the base activity.
			mImageLoader.displayImage(urlList.get(position), photoView, options);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
