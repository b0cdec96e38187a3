/*
 * Shows the images of one certificate as swipeable pages. onCreate reads the "id" extra, builds
 * the image display options and requests the details. When responseCode is "100", the callback
 * inflates one page per image URL, each labelled with its position and the total, and collects the
 * pages into viewList. It then calls initElements, which attaches the pager adapter and shows the
 * certificate name as the title. The adapter reads imageList and viewList, so it only shows pages
 * once the callback has filled both.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateDetailsActivity extends BaseImageLoaderAndUmengActivity {
	private TextView tv_title;
	private String id;
	private Dialog dialog;
	private JSONObject responseData;
	private String responseCode;
	/**
	 * Stays null until a "100" response arrives; the adapter reports zero pages while it is null.
	 */
	private JSONArray imageList;
	private ViewPager iv_mycertificate;
	/**
	 * Holds one inflated page per imageList entry, in the same order; the adapter returns and
	 * removes these exact views.
	 */
	private List<View> viewList=new ArrayList<View>();
	protected ImageLoader mImageLoader;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_details);

		//初始化全局参数  
		    mImageLoader=AirbnbAPP.getmLoader();
			// Uses the same placeholder while loading, for an empty URL and on failure, and keeps
			// images out of the memory cache.
			options=new DisplayImageOptions.Builder()
			 .showStubImage(R.drawable.place_holder_last)//默认图片
			 .showImageForEmptyUri(R.drawable.place_holder_last)//url为空时图片
			 .showImageOnFail(R.drawable.place_holder_last)
			 .cacheInMemory(false)//不在内存中缓存图片
			 .imageScaleType(ImageScaleType.NONE)
			 .build();
			// Appended as the "id" query parameter of the detail request.
			id = getIntent().getStringExtra("id");
			initData();
	}

	private void initData() {
		// The progress dialog is shown before the request. On success it is dismissed after the
		// response has been parsed, on a JSON error in the catch, and on error in getError.
		dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String httpUrl = UrlTool.getGetEncryptionUrl("https://app.example/certificate/detail?");
		httpUrl = httpUrl + "&id=" + id;
		VolleyCallBackUtil.DogetStringResult(httpUrl, CertificateDetailsActivity.this, new StringCallBack() {
					private JSONObject responseJson;
					private ImageView iv_certificate_item_bg;
					private TextView tv_centificate_count;

					@Override
					public String getResult(String response) {
						try {
							responseJson = new JSONObject(response);
							responseCode = responseJson.optString("responseCode");
							if ("100".equals(responseCode)) {
								responseData = new JSONObject(response).optJSONObject("responseData");
								// An absent "imageList" counts as an empty one.
								imageList = responseData.optJSONArray("imageList");
								if (imageList == null) {
									imageList = new JSONArray();
								}
								name = responseData.optString("name");
							 // With no images nothing is inflated and the pager gets zero pages;
							 // the lookup only finds the background view in the activity layout.
							 if(imageList.length()==0){
								iv_certificate_item_bg=(ImageView) findViewById(R.id.iv_certificate_item_bg);
							}else
							{
								for (int i = 0; i <imageList.length(); i++) {
									View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.mycertificate_details_item, null);
									iv_certificate_item_bg=(ImageView) view.findViewById(R.id.iv_certificate_item_bg);
									tv_centificate_count=(TextView) view.findViewById(R.id.tv_centificate_count);
									mImageLoader.displayImage(imageList.get(i).toString(), iv_certificate_item_bg,options);
									// With three images the pages read "1/3", "2/3" and "3/3".
									tv_centificate_count.setText((i+1)+"/"+imageList.length());
									 viewList.add(view);
								} 
						    }
							 // Runs only on a "100" response; other codes just dismiss the dialog
							 // and leave the pager without an adapter.
							 initElements();
						   }
						  dialog.dismiss(); 
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						} 
						// Returns null directly instead of passing the response to the superclass.
						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						if(dialog!=null){
							dialog.dismiss();
						}
						return super.getError(error);
					}
		}, getApplicationContext());
	}

	private void initElements() {
		iv_mycertificate=(ViewPager) findViewById(R.id.iv_mycertificate);
		MyViewPagerAdapter adapter=new MyViewPagerAdapter();
		iv_mycertificate.setAdapter(adapter);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	class MyViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return imageList!=null?imageList.length():0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a page to its view.
			return view==object;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			if(imageList!=null){
			 // getCount equals imageList.length(), so the modulo leaves positions unchanged; for
			 // example position 2 of 3 maps to 2.
			 int mpositonReal = position % imageList.length();
			((ViewPager) container).addView(viewList.get(mpositonReal));
			return viewList.get(mpositonReal);
			}
			return null;
		}
		@Override
		public void destroyItem(View container, int position,Object object) {
			if(imageList!=null){
			 // Removes the same stored view that instantiateItem added, so it can be added again
			 // when the user swipes back.
			 int mpositonReal = position % imageList.length();
			 ((ViewPager) container).removeView(viewList.get(mpositonReal));
			 }
		}
	}
}
