/*
 * Shows the award records stored for the current user as a list and sends the user on to claim a
 * prize that has not been claimed. getAwardRecord posts the user id to the award-record service.
 * Its callback fills mAwardBeans from the JSON, then initView hands a fresh PrizeAdapter to the
 * list, whose rows read that shared list. Each row's claim button carries its position as a tag,
 * which onClick turns back into an index for doGotoGetLotteryPage. doBitMap, getMinPic and the two
 * memory-cache methods form a separate image path: doBitMap sets bitmap, getMinPic needs it to
 * build mMemoryCache, and the cache methods need that cache.
 */
package com.intel.yxapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.AwardBean;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotterResultActivity extends BaseImageLoaderAndUmengActivity
		implements View.OnClickListener {
	private ListView lv_main;
	private Dialog mDialog;
	private PrizeAdapter mPrizeAdapter;
	private LruCache mMemoryCache;
	private Bitmap bitmap;
	private WindowManager wm;
	private int screenwidth;
	private int picwidth;
	private int screenheight;
	private int picheight;
	private int heightRatio;
	private int widthRatio;
	/**
	 * Read from the launching intent's "Type" extra on each load; 0 when the extra is absent.
	 */
	private int Type = 0;
	/**
	 * awardId through status hold the values of the most recently parsed response entry. Each bean
	 * gets its own copy, so the rows read only the list.
	 */
	private int awardId;
	private int awardType;
	private String awardImageUrl;
	private String getAwardTime;
	private int status;
	/**
	 * Filled by the response callback and read by PrizeAdapter and doGotoGetLotteryPage; an index
	 * in this list is the row position.
	 */
	private List<AwardBean> mAwardBeans = new ArrayList<AwardBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Images for the rows are cached in memory only and downsampled by powers of two. ARGB_8888
		// keeps their colours.
		options = new DisplayImageOptions.Builder().cacheOnDisc(false)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		setContentView(R.layout.activity_lotter_result);

		getAwardRecord();
	}

	/**
	 * Stores bitmap under key only when no entry exists yet, so a second put with the same key
	 * keeps the first bitmap. Needs mMemoryCache from getMinPic.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return (Bitmap) mMemoryCache.get(key);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the list is requested again each time the screen
		// comes back to the front, for example after returning from the claim screen.
		getAwardRecord();
	}

	/**
	 * Sends the request through Volley and returns at once; the list is rebuilt later in the
	 * callback. The post body carries u_id from SharedPreTool and bingo=1, and the URL goes
	 * through UrlTool.getGetEncryptionUrl first.
	 */
	private void getAwardRecord() {
		TextView tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setText("IoT Partner招募活动");
		Type = getIntent().getIntExtra("Type", 0);
		String url = UrlTool.getGetEncryptionUrl("https://app.example/q2/award/getAwardRecord?");
		String body = "u_id=" + SharedPreTool.getUserId(this) + "&bingo=1";
		VolleyCallBackUtil.DoPostStringResult(url, this.getClass()
				.getSimpleName(), new StringCallBack() {
			private String lucyName;

			public String getResult(final String result) {
				if (mAwardBeans == null) {
					mAwardBeans = new ArrayList<AwardBean>();
				}
				// Clearing first keeps a reload from appending the same awards twice.
				mAwardBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray objArray = jsonObject
							.optJSONArray("responseData");
					// A missing or empty responseData array adds no rows and shows a toast; the
					// list is still rebuilt, as empty.
					if ((objArray != null) && (objArray.length() > 0)) {
						for (int i = 0; i < objArray.length(); i++) {
							AwardBean bean = new AwardBean();
							JSONObject prize_list_obj = objArray
									.optJSONObject(i);
							awardId = prize_list_obj.optInt("id");
							awardType = prize_list_obj.optInt("awardType");
							status = prize_list_obj.optInt("status");
							awardImageUrl = prize_list_obj
									.optString("awardImageUrl");
							lucyName = prize_list_obj.optString("luckyName");
							getAwardTime = prize_list_obj
									.optString("getAwardTime");
							bean.awardImageUrl = awardImageUrl;
							bean.prizeType = awardType;
							bean.awardId = awardId;
							bean.status = status;
							bean.luckyName = lucyName;
							// hasSubmit is true only when getAwardTime holds real text: an empty
							// string or the literal text "null" both count as not yet claimed. For
							// example "" gives false, so the row shows the claim button.
							if (!(TextUtils.isEmpty(getAwardTime) || "null"
									.equals(getAwardTime))) {
								bean.hasSubmit = true;
							} else {
								bean.hasSubmit = false;
							}
							mAwardBeans.add(bean);
						}
					} else {
						Toast.makeText(LotterResultActivity.this, "未查到任何中奖信息",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A malformed response is not requested again here; the next onResume asks
					// again. The finally block still shows the rows parsed before the error.
				} finally {
					// Runs on success and on a JSON error alike, so the adapter is replaced
					// whenever a response arrives.
					initView(Type);
				}

				return super.getResult(result);
			}

			@Override
			public Void getError(VolleyError error) {
				// A network error is not requested again here; the next onResume asks again.
				return super.getError(error);
			}

		}, getApplicationContext(), body);
	}

	/**
	 * Builds a new PrizeAdapter over mAwardBeans on every call; type is not read. The progress
	 * dialog is dismissed in the same call, right after the adapter is set.
	 */
	private void initView(int type) {

		mDialog = ShowDialog.getProgressDialog(LotterResultActivity.this);
		mDialog.show();

		lv_main = (ListView) findViewById(R.id.lv_main);
		mPrizeAdapter = new PrizeAdapter();
		lv_main.setAdapter(mPrizeAdapter);
		mDialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lotter_result, menu);
		// Returning true lets the inflated menu show.
		return true;
	}

	@SuppressLint("NewApi")
	public void getMinPic() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		final int count = bitmap.getByteCount() / 1024;
		mMemoryCache = new LruCache(cacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				return count;
			}
		};
	}

	/**
	 * Downloads the image at awardImageUrl on the calling thread with HttpURLConnection, decodes
	 * it into bitmap, then compares its size with the screen. When either side is larger than the
	 * screen, each ratio is the rounded quotient: a 1000x3000 image on a 1080x1920 screen gives
	 * heightRatio round(1.5625)=2 and widthRatio round(0.93)=1.
	 */
	public void doBitMap(String awardImageUrl) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(awardImageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		picwidth = bitmap.getWidth();
		picheight = bitmap.getHeight();
		wm = (WindowManager) this.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		screenwidth = wm.getDefaultDisplay().getWidth();
		screenheight = wm.getDefaultDisplay().getHeight();

		if (picheight > screenheight || picwidth > screenwidth) {
			heightRatio = Math.round((float) picheight / (float) screenheight);
			widthRatio = Math.round((float) picwidth / (float) screenwidth);

			if (heightRatio < widthRatio) {
				int targetHeight = heightRatio;
			} else {
				int targetWidth = widthRatio;
			}
		}
	}

	/**
	 * Each row inflates a new view and reads mAwardBeans at its position. getItem and getItemId
	 * return no data, so rows are reached by position only.
	 */
	class PrizeAdapter extends BaseAdapter {
		private AwardBean awardBean;

		@Override
		public int getCount() {
			return mAwardBeans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			awardBean = mAwardBeans.get(position);
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(
					R.layout.item_lotteryresult, parent, false);
			holder.rl_bottom = (RelativeLayout) view
					.findViewById(R.id.rl_bottom);
			holder.iv_top = (ImageView) view.findViewById(R.id.iv_top);
			holder.bt_gogetprize = (Button) view
					.findViewById(R.id.bt_gogetprize);
			holder.tv_postmansay = (TextView) view
					.findViewById(R.id.postman_say);
			mImageLoader.displayImage(awardBean.awardImageUrl, holder.iv_top,
					options);

			if (!awardBean.hasSubmit) {
				holder.rl_bottom.setVisibility(View.GONE);
				holder.bt_gogetprize.setVisibility(View.VISIBLE);
				// The position is stored as text and parsed back in onClick to find the bean.
				holder.bt_gogetprize.setTag(position + "");
				holder.bt_gogetprize.setOnClickListener(LotterResultActivity.this);
			} else {
				holder.rl_bottom.setVisibility(View.VISIBLE);
				holder.bt_gogetprize.setVisibility(View.GONE);
			}
			view.setTag(holder);
			holder = (ViewHolder) view.getTag();
			String mTextTop = "";
			// Status 0, 1 and 2 each pick a message; any other value leaves the text empty.
			switch (awardBean.status) {
			case 0:
				mTextTop = "获奖信息处理中，24小时内更新至获奖名单。";
				break;
			case 1:
				mTextTop = "我们会在活动结束后开始递送奖品，请耐心等待！";
				break;
			case 2:
				mTextTop = "获奖信息未通过审核，我们的工作人员会与您联系。";
				break;
			}
			holder.tv_postmansay.setText(mTextTop);
			return view;
		}

		class ViewHolder {
			RelativeLayout rl_bottom;
			ImageView iv_top;
			Button bt_gogetprize;
			TextView tv_postmansay;
		}
	}

	public void dofinish(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_gogetprize:
			// The tag was set to the row position in getView, so this is an index into
			// mAwardBeans.
			int postion = Integer.valueOf(v.getTag().toString());
			doGotoGetLotteryPage(postion);
			break;

		default:
			break;
		}
	}

	/**
	 * Passes the whole bean under "AwardBean", plus its image URL and a "from" marker naming this
	 * screen, to GotThePrize_Activity.
	 */
	private void doGotoGetLotteryPage(int postion) {
		AwardBean awardBean = mAwardBeans.get(postion);
		Intent intent = new Intent(LotterResultActivity.this,
				GotThePrize_Activity.class);
		intent.putExtra("from", "LotterResultActivity");
		intent.putExtra("awardImageUrl", awardBean.awardImageUrl);
		intent.putExtra("AwardBean", awardBean);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
}
