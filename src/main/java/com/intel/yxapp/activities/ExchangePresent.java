/*
 * Shows one gift's details and lets a signed-in user redeem it for points. Images, name, points
 * price, description and gift ID arrive as Intent extras; onCreate builds one pager page per image
 * and fills the text views. Tapping exchange gets the stored user ID, or prompts login, then
 * exchangePresent fetches the user's address into mAddress. applyPresent then posts an order with
 * confirm=false and shows the server's message. Choosing OK there calls confirmExchange, which
 * posts again with confirm=true using the same mAddress, so the address lookup must finish before
 * confirmation.
 */
package com.intel.yxapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品兑换详情页
 */
public class ExchangePresent extends BaseImageLoaderAndUmengActivity {
	private ViewPager iv_present_vp;
	private ImageView iv_back;
	private String name;
	private TextView tv_productname;
	private TextView tv_title;

	private TextView tv_exchange;
	private TextView iv_collect;
	private String[] picList;
	private ImageView iv_present_item_bg;
	private String description;
	private TextView tv_present_description;
	private int price;
	private int giftid;
	private String mAddress;
	/**
	 * Holds one inflated page per picList entry in the same order; the adapter finds pages by
	 * index, so viewList.get(i) must belong to picList[i].
	 */
	private List<View> viewList = new ArrayList<View>();
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the same placeholder while loading, for an empty URI and on failure, and does not
		// cache decoded images in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.place_holder_last)
				.showImageForEmptyUri(R.drawable.place_holder_last)
				.showImageOnFail(R.drawable.place_holder_last)
				.cacheInMemory(false).imageScaleType(ImageScaleType.NONE)
				.build();
		setContentView(R.layout.exchange_present_details);

		Intent intent = getIntent();
		picList = intent.getStringArrayExtra("picList");
		if (picList != null) {
			LayoutInflater lf = LayoutInflater.from(this);
			// Each page gets a counter label; with 3 images the labels read "1/3", "2/3" and
			// "3/3".
			for (int i = 0; i < picList.length; i++) {
				View view = lf.inflate(R.layout.exchange_present_details_item,
						null);
				// The field is reassigned on every pass, so after the loop it refers to the last
				// page's image view.
				iv_present_item_bg = (ImageView) view
						.findViewById(R.id.iv_present_item_bg);
				mImageLoader.displayImage(picList[i],
						iv_present_item_bg, options);
				TextView tv_present_count = (TextView) view
						.findViewById(R.id.tv_present_count);
				tv_present_count.setText(i + 1 + "/" + picList.length);
				viewList.add(view);
			}
		}

		name = intent.getStringExtra("name");
		// Without a "price" extra this is -1, and the label then reads "换购积分：-1".
		price = intent.getIntExtra("price", -1);
		description = intent.getStringExtra("description");
		// Defaults to -1 when absent; this value is what goes into the order body's giftid field.
		giftid = intent.getIntExtra("giftId", -1);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_productname = (TextView) findViewById(R.id.tv_productname);
		tv_title.setText(name);
		iv_present_vp = (ViewPager) findViewById(R.id.iv_present_vp);

		MyViewPagerAdapter adapter = new MyViewPagerAdapter();

		iv_present_vp.setAdapter(adapter);

		tv_exchange = (TextView) findViewById(R.id.tv_exchange);
		tv_exchange.setClickable(true);
		tv_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId = getUserIdOrPromptLogin();
				// Proceeds only when a stored ID exists and is not "-1"; otherwise the tap does
				// nothing beyond any login prompt.
				if (userId != null && !userId.equals("-1")) {
					exchangePresent(userId);
				}

			}
		});
		iv_collect = (TextView) findViewById(R.id.iv_collect);
		iv_collect.setText("换购积分：" + price);
		tv_present_description = (TextView) findViewById(R.id.tv_present_description);
		tv_present_description.setText(description);
		tv_productname.setText(name);
	}

	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			// The page count equals the number of images, and is zero when no picList extra was
			// passed.
			return picList != null ? picList.length : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own View, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				int mpositonReal;
				View view;
				Object obj = null;
				if (picList != null) {
					// The modulo maps a pager position to a page index; because getCount equals
					// picList.length, positions are already in range, e.g. position 2 of 3 gives
					// index 2.
					mpositonReal = position % picList.length;
					((ViewPager) container)
							.addView(viewList.get(mpositonReal));
					view = viewList.get(mpositonReal);
					obj = view;
				}
				// Returns the added view as the page key, or null when there are no images.
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			int mpositonReal;
			if (picList != null) {
				// Uses the same index mapping as instantiateItem so the matching view is removed.
				mpositonReal = position % picList.length;
				((ViewPager) container).removeView(viewList.get(mpositonReal));
			}

		}
	}

	/**
	 * Closes the screen like the back arrow; the View parameter gives it the click-handler
	 * signature.
	 */
	public void dofinish(View view) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void exchangePresent(final String userId) {
		// Builds the query with a trailing "&"; UrlTool turns the full address into its encrypted
		// form before the GET.
		String getBody = "userId=" + userId + "&";
		String url = UrlTool
				.getGetEncryptionUrl("https://mobileshop.example/user/show?"
						+ getBody);
		VolleyCallBackUtil.DogetStringResult(url,
				ExchangePresent.this, new StringCallBack() {
					@Override
					public String getResult(String response) {
						try {
							JSONObject responseJSON = new JSONObject(response);
							String responseCode = responseJSON
									.getString("responseCode");
							// Only code "100" continues the flow; any other code, or a JSON error,
							// ends it silently with no message.
							if ("100".equals(responseCode)) {
								JSONObject responseData = responseJSON
										.getJSONObject("responseData");
								// Kept in a field because the confirming request in
								// confirmExchange needs the same address.
								mAddress = responseData
										.getString("address");
								// First stage: confirm=false, so the server replies with a message
								// for the user to accept before the real order.
								applyPresent(userId, mAddress, false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								"网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
						return null;

					}

				}, ExchangePresent.this);

	}

	private void applyPresent(final String userId, String address,
			final Boolean isReal) {
		String url = UrlTool
				.getGetEncryptionUrl("https://mobileshop.example/order/create?");
		// The POST body carries userid, giftid, giftName, the address run through Uri.encode, and
		// confirm as "true" or "false" from isReal.
		VolleyCallBackUtil.DoPostStringResult(url, this,
				new StringCallBack() {

					// responseCode=100：成功
					@Override
					public String getResult(String response) {
						try {
							try {
								JSONObject responseJSON = new JSONObject(
										response);
								String responseCode = responseJSON
										.getString("responseCode");
								String alertViewContent = responseJSON
										.getString("alertViewContent");
								// A JSON null is returned as the text "null", so both that and a
								// real null fall back to the default failure text.
								if (alertViewContent == null
										|| alertViewContent.equals("null")) {
									alertViewContent = "兑换礼品失败";
								}
								if (responseCode.equals("100")) {
									// After the unconfirmed request, the server's message is
									// shown; only the positive button goes on to confirmExchange,
									// and the negative one just closes the dialog.
									if (!isReal) {
										DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													dialog.dismiss();
													confirmExchange(userId);
													break;
												default:
													break;
												}
											}
										};
										AlertDialog alertDialog = new AlertDialog.Builder(
												new ContextThemeWrapper(
														ExchangePresent.this,
														R.style.Theme_AppCompat_Light))
												.create(); // 创建对话框
										alertDialog.setTitle("提示"); // 设置标题
										alertDialog.setMessage(alertViewContent);
										alertDialog.setButton("确定", listener); // 设置提示框的两个按钮
										alertDialog.setButton2("取消", listener);
										alertDialog.show();
									} else {
										DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													dialog.dismiss();
													break;
												default:
													break;
												}
											}
										};
										AlertDialog alertDialog = new AlertDialog.Builder(
												new ContextThemeWrapper(
														ExchangePresent.this,
														R.style.Theme_AppCompat_Light))
												.create(); // 创建对话框
										alertDialog.setTitle("提示"); // 设置标题
										alertDialog.setMessage("恭喜，兑换成功！");
										alertDialog.setButton("确定", listener);
										alertDialog.show();
									}

								} else {
									// Any code other than "100" at either stage shows the server's
									// message, or the default failure text.
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												dialog.dismiss();
												break;
											default:
												break;
											}
										}
									};
									AlertDialog alertDialog = new AlertDialog.Builder(
											new ContextThemeWrapper(
													ExchangePresent.this,
													R.style.Theme_AppCompat_Light))
											.create(); // 创建对话框
									alertDialog.setTitle("提示"); // 设置标题
									alertDialog.setMessage(alertViewContent);
									alertDialog.setButton("确定", listener);
									alertDialog.show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								"网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
						return null;
					}

				}, ExchangePresent.this, "userid=" + userId + "&giftid="
						+ giftid + "&" + "giftName=" + name + "&address="
						+ Uri.encode(address) + "&confirm=" + (isReal ? "true" : "false"));
	}

	/**
	 * Depends on mAddress having been set by exchangePresent's successful response; it is the
	 * confirm=true pass of applyPresent.
	 */
	private void confirmExchange(String userId) {
		applyPresent(userId, mAddress, true);
	}

	/**
	 * 获取userId
	 */
	private String getUserIdOrPromptLogin() {
		String userId;
		// The login dialog is non-blocking, so the stored ID is read right away whether or not the
		// user logs in; the caller's check decides what happens next.
		if (!SharedPreTool.isLogin(getApplicationContext())) {
			doLogin();
		}
		userId = SharedPreTool.getUserId(getApplicationContext());
		return userId;
	}

	// 引导用户登陆
	private void doLogin() {
		try {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}
					// Runs for either button, so this screen closes whether the user goes to login
					// or cancels.
					finish();
				}
			};
			AlertDialog alertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(ExchangePresent.this,
							R.style.Theme_AppCompat_Light)).create(); // 创建对话框
			alertDialog.setTitle("登录硬享公社"); // 设置标题
			alertDialog.setMessage("请先登录再进行操作。");
			alertDialog.setButton("确定", listener); // 设置提示框的两个按钮
			alertDialog.setButton2("取消", listener);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen and consumes it; repeated events from a
		// held key and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
