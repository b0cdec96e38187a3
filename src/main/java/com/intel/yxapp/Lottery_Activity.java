/*
 * Runs a shake-to-draw lottery screen. Users who are not logged in only get a login prompt;
 * otherwise setup sizes the views, loads the animated header, fetches the profile to show
 * remaining draws, and loads the user's own award records and the public winner list. Each shake
 * plays a sound and posts a draw request, and the response code and bingo flag pick one of several
 * result dialogs held in dialog_Result. Sharing first fetches a share URL and then sends a WeChat
 * message or opens the invite screen. The RefreshTimes flag, set before leaving to share or
 * invite, makes onResume re-query the draw count.
 */
package com.intel.yxapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.beans.AwardBean;
import com.intel.yxapp.beans.ShareBean;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.ShakeDetector;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.SoundPlayTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoView;

public class Lottery_Activity extends BaseImageLoaderAndUmengActivity {
	private User_Info userinfo = new User_Info();
	private String shareUrl = "";
	private List<AwardBean> mAwardBeans = new ArrayList<AwardBean>();
	private boolean isDestroy = true;
	private String awardImageUrl;
	private String big_awardImageUrl;
	private int awardType;
	/**
	 * Last remaining-draw count passed to refreshData. It is empty after the profile refresh, and
	 * the no-points branch of doLuckdraw only rewrites the text when it is non-empty.
	 */
	private String useableActionNum;
	private List<View> prizePages;
	/**
	 * Set before leaving to share or invite, and cleared by onResume after it re-queries the draw
	 * count. It is written to the saved state bundle under the key "RefreshTimes".
	 */
	private boolean RefreshTimes = false;

	protected IWXAPI api;
	/**
	 * Progress dialog shared by getShareData and doLuckdraw; each one dismisses any previous
	 * instance before replacing it.
	 */
	Dialog dialog;
	/**
	 * Current result dialog. dohandleLuckDrawState dismisses any earlier one first, so at most one
	 * is showing.
	 */
	Dialog dialog_Result;
	private RelativeLayout rl_prize_info;
	private PhotoView gifImageView;
	private ImageView iv_get_prizeinfo;
	/**
	 * Built only on a winning draw, with status 0, and handed to the prize screen by gogetPrize.
	 */
	private AwardBean mCurrentAwardBean;
	private LinearLayout ll_top;
	private PhotoView photoView;
	private Animation animation;
	private String from;
	/**
	 * Award type from the latest successful draw, even a losing one, passed on to the prize
	 * screen.
	 */
	private int myawardType;
	private ImageView iv_down_01;
	private ImageView iv_down_02;
	private Dialog dialog_share;
	private TextView tv_info_middle;
	private ViewPager vp_prize;
	public ShareBean share_bean = new ShareBean();
	private String mtitle = "IoT Partner招募活动";
	/**
	 * Overwritten by both WeChat share bodies before it is used.
	 */
	private String mdescription = "别忘记输入我的邀请码0018，为我增加积分呦！###";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		from = getIntent().getStringExtra("from");
		// Without a login no layout is set. The dialog below is the only content, and any button
		// press finishes this screen.
		if (!SharedPreTool.isLogin(this)) {
			DialogInterface.OnClickListener listener = null;
			if (listener == null) {
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog1, int which) {
						switch (which) {
						case DialogInterface.BUTTON1:
							dialog1.dismiss();
							Intent intent = new Intent(Lottery_Activity.this, LoginActivity.class);
							startActivity(intent);
							break;
						case DialogInterface.BUTTON2:
							break;
						}
						// Runs for both buttons, so confirming opens the login screen and still
						// closes this one.
						finish();
					}
				};
			}

			// The theme wrapper gives the dialog the AppCompat light look whatever the activity
			// theme is.
			AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light)).create();
			alertDialog.setTitle("登录硬享公社");
			alertDialog.setMessage("请先登录再进行操作。");
			alertDialog.setButton("确定", listener);
			alertDialog.setButton2("取消", listener);
			alertDialog.show();

		} else {
			// Order matters: initViews assigns tv_info_middle, which the getInviteCode callback
			// writes through refreshData.
			setContentView(R.layout.activity_lottery_);
			initViews();
			initGif();
			getInviteCode();
		}
	}

	/**
	 * Fetches the profile. The user id is appended after UrlTool transforms the base path. The
	 * response fills userinfo, whose invite code later goes into share text, and updates the
	 * draw-count line.
	 */
	private void getInviteCode() {
		String userid = SharedPreTool.getUserId(this);
		String path = "https://mobileapp.example/user/show?";
		path = UrlTool.getGetEncryptionUrl(path);
		String body = "&userId=" + userid;
		String url = path + body;
		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					JSONObject root = new JSONObject(result);
					JSONObject responseData = root.optJSONObject("responseData");
					if (responseData != null) {
						userinfo = new User_Info();
						userinfo.setAddress(responseData.optString("address"));
						userinfo.setIntegral(responseData.optString("integral"));
						userinfo.setName(responseData.optString("name"));
						userinfo.setRealName(responseData.optString("userRealName"));
						userinfo.setCreatetime(responseData.optString("createtime"));
						userinfo.setCompany(responseData.optString("company"));
						userinfo.setmPosition(responseData.optString("uPosition"));
						userinfo.setIndustry(responseData.optString("industry"));
						userinfo.setInviteCode(responseData.optString("inviteCode"));
						JSONArray avatarArray = responseData.optJSONArray("imageList");
						// Only the first image in the list is kept as the avatar, and only when
						// the list is non-empty.
						if (avatarArray != null && avatarArray.length() > 0) {
							userinfo.setAvatar(avatarArray.optString(0));
						}
						// An empty count and type -1 make refreshData derive the draw count from
						// the points total.
						refreshData("", -1, userinfo.getIntegral());
					}
				} catch (JSONException e) {

				}

				return null;
			}

			@Override
			public Void getError(VolleyError error) {

				return null;
			}
		}, this);

	}

	/**
	 * Puts the animated GIF resource into the same top view that doAdapt resized. A missing
	 * resource or read failure is only logged.
	 */
	private void initGif() {
		gifImageView = (PhotoView) findViewById(R.id.iv_top);
		try {
			GifDrawable gifFromFile = new GifDrawable(getResources(), R.drawable.itp_vip_activity);
			gifImageView.setImageDrawable(gifFromFile);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type selects what happens once the URL arrives: 0 sends to a WeChat chat, 1 posts to the
	 * WeChat timeline, 3 opens the invite screen. Any other value only stores shareUrl. Only
	 * responseCode "100" is acted on, and the URL is read from responseMsg.
	 */
	private void getShareData(final int Type) {
		// A progress dialog still open for an earlier request is closed before the field is reused.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String url = UrlTool.getGetEncryptionUrl("https://mobileapp.example/q2/award/share?");
		String url1 = url + "&u_id=" + SharedPreTool.getUserId(this);
		VolleyCallBackUtil.DogetStringResult(url1, getClass().getSimpleName(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String responseCode = jsonObject.optString("responseCode");
					if ("100".equals(responseCode)) {
						JSONObject responseData = new JSONObject(result);
						shareUrl = responseData.optString("responseMsg");
						if (Type == 0) {
							doweixinFriendShare();
						}
						if (Type == 1) {
							doweixinFriendCircleShare();
						}
						if (Type == 3) {
							doGoTOInviteActivity(shareUrl);
						}
					}
				} catch (JSONException e) {
				} finally {
					// In finally, so the progress dialog closes on success, on a non-100 code and
					// on a parse error alike.
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				return super.getResult(result);
			}

			@Override
			public Void getError(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return super.getError(error);
			}

		}, this);

	}

	/**
	 * Marks the draw count for a reload, because returning from the invite screen triggers
	 * onResume.
	 */
	protected void doGoTOInviteActivity(String shareUrl2) {
		Intent intent = new Intent(this, InviteFriendActivity.class);
		intent.putExtra("from", "Lottery");
		intent.putExtra("shareUrl", shareUrl2);
		startActivity(intent);
		RefreshTimes = true;
	}

	private void initViews() {
		// Runs first so the image views have their width-based sizes before any content is set.
		doAdapt();
		iv_get_prizeinfo = (ImageView) findViewById(R.id.iv_get_prizeinfo);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mtitle);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					returnIntent();
				} catch (Exception e) {
					returnIntent();
				}

			}
		});
		tv_info_middle = (TextView) findViewById(R.id.tv_info_middle);
		prizePages = new ArrayList<View>();
		// Inflates four page views, one per page that PricePagerAdapter reports.
		for (int i = 0; i < 4; i++) {
			View prize_item = View.inflate(this, R.layout.item_prize_for_viewpager, vp_prize);
			prizePages.add(prize_item);
		}
		rl_prize_info = (RelativeLayout) findViewById(R.id.rl_prize_info);
		// The toolbar search icon is reused as the share button.
		ImageView iv_share = (ImageView) findViewById(R.id.iv_search);
		iv_share.setImageResource(R.drawable.icon_share);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setClickable(true);
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doShare();
			}
		});

		// Each shake plays a sound and starts a draw. Detection only runs between
		// ShakeDetector.start in onResume and stop in onPause.
		ShakeDetector.create(this, new ShakeDetector.OnShakeListener() {

			@Override
			public void OnShake() {
				playShakeSound();
				doLuckdraw();
			}
		});
		getShareData();
		// Both award requests run at once, and both callbacks clear and refill the shared
		// mAwardBeans list.
		getAwardRecord();
		getAwardRecordDownList();

	}

	/**
	 * Heights scale with the screen width. For example, 1080 px wide gives 1029 px for the top
	 * image and its container, 1245 px for the first lower image and 1170 px for the second.
	 */
	private void doAdapt() {
		int screenWidth = getScreenWidth(this);
		int height_top = (int) (screenWidth * 0.9527778f);
		int height_bottom1 = (int) (screenWidth * 1.1527778f);
		int height_bottom2 = (int) (screenWidth * 1.0833334f);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		photoView = (PhotoView) findViewById(R.id.iv_top);
		iv_down_01 = (ImageView) findViewById(R.id.q2_iv_down);
		iv_down_02 = (ImageView) findViewById(R.id.q2_iv_down_02);
		ViewGroup.LayoutParams layoutParams01 = photoView.getLayoutParams();
		layoutParams01.width = screenWidth;
		layoutParams01.height = height_top;
		photoView.setLayoutParams(layoutParams01);
		ViewGroup.LayoutParams layoutParams02 = ll_top.getLayoutParams();
		layoutParams02.width = screenWidth;
		layoutParams02.height = height_top;
		ll_top.setLayoutParams(layoutParams02);
		ViewGroup.LayoutParams layoutParams03 = iv_down_01.getLayoutParams();
		layoutParams03.width = screenWidth;
		layoutParams03.height = height_bottom1;
		iv_down_01.setLayoutParams(layoutParams03);
		ViewGroup.LayoutParams layoutParams04 = iv_down_02.getLayoutParams();
		layoutParams04.width = screenWidth;
		layoutParams04.height = height_bottom2;
		iv_down_02.setLayoutParams(layoutParams04);

	}

	/**
	 * Reads widthPixels from the application resources, so the value follows the current
	 * orientation.
	 */
	public static int getScreenWidth(Context cx) {
		int screenWidth = 0;
		screenWidth = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}

	/**
	 * Only when the screen was opened with from "Splash" is the main screen started before
	 * finishing, so the user does not leave the app. The transition override follows finish so the
	 * exit slides out to the right.
	 */
	private void returnIntent() {
		Boolean isStartMain = false;
		if (from != null && from.equals("Splash")) {
			isStartMain = true;
		}

		if (isStartMain) {
			Intent intent = new Intent(Lottery_Activity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.keepslience, R.anim.out_to_right);
	}

	private void getShareData() {
	}

	/**
	 * Posts the user id. On "100" it stores the win flag (isBingo 1 means true) and the remaining
	 * draw count in the lottery preferences, then updates the prize panel. It does not change the
	 * count text.
	 */
	private void getLotteryTime() {
		String url = UrlTool.getGetEncryptionUrl("https://mobileapp.example/award/startActivity?");
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					String responseCode = new JSONObject(result).optString("responseCode");
					if ("100".equals(responseCode)) {
						JSONObject responseData = new JSONObject(result).optJSONObject("responseData");
						int isBingo = responseData.optInt("isBingo");
						int actionNum = responseData.optInt("useableActionNum");
						SharedPreUtilForLottery.setIsHaveWIN(Lottery_Activity.this, isBingo == 1);
						SharedPreUtilForLottery.setLotteryTime(Lottery_Activity.this, actionNum);
						SetMView();
					}
				} catch (JSONException e) {
				}
				return super.getResult(result);
			}

			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}
		}, this.getApplicationContext(), "&u_id=" + SharedPreTool.getUserId(this));
	}

	/**
	 * Acts only when no win is stored. The prize panel is shown, but it and the middle text are
	 * made non-clickable.
	 */
	protected void SetMView() {
		if (!SharedPreUtilForLottery.isHaveWin(this)) {
			if (rl_prize_info != null) {
				rl_prize_info.setVisibility(View.VISIBLE);
				rl_prize_info.setClickable(false);
				if (tv_info_middle != null) {
					tv_info_middle.setClickable(false);
				}
			}
		}
	}

	/**
	 * Asks for winning records with status 1 and sends no user id. Each entry supplies phone,
	 * award type, action time and winner name for the winner list.
	 */
	private void getAwardRecordDownList() {
		String url = UrlTool.getGetEncryptionUrl("https://mobileapp.example/q2/award/getAwardRecord?");
		String body = "&bingo=1&status=1";
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				if (mAwardBeans == null) {
					mAwardBeans = new ArrayList<AwardBean>();
				}
				mAwardBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray objArray = jsonObject.optJSONArray("responseData");
					if (objArray != null && objArray.length() > 0) {
						for (int i = 0; i < objArray.length(); i++) {
							AwardBean bean = new AwardBean();
							JSONObject award = objArray.optJSONObject(i);
							bean.telePhone = award.optString("userPhone");
							bean.prizeType = award.optInt("awardType");
							bean.time = award.optLong("actionTime");
							bean.userName = award.optString("luckyName");
							mAwardBeans.add(bean);
						}
					}
					if (mAwardBeans != null && mAwardBeans.size() > 0) {
						// Only a non-empty list reaches showStubView, so the stub stays uninflated
						// when nobody has won.
						showStubView(mAwardBeans);
					}
				} catch (JSONException e) {
				}
				return super.getResult(result);
			}

			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}
		}, this.getApplicationContext(), body);

	}

	/**
	 * Loads this user's winning records. A non-empty list reveals the prize-info button and stores
	 * one status. An empty list stores "no win". A non-empty list does not set the win flag to
	 * true.
	 */
	private void getAwardRecord() {
		String url = UrlTool.getGetEncryptionUrl("https://mobileapp.example/q2/award/getAwardRecord?");
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				if (mAwardBeans == null) {
					mAwardBeans = new ArrayList<AwardBean>();
				}
				mAwardBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray objArray = jsonObject.optJSONArray("responseData");
					if (objArray != null && objArray.length() > 0) {
						iv_get_prizeinfo.setVisibility(View.VISIBLE);
						for (int i = 0; i < objArray.length(); i++) {
							AwardBean bean = new AwardBean();
							JSONObject prize_list_obj = objArray.optJSONObject(i);
							int awardId = prize_list_obj.optInt("id");
							int awardType = prize_list_obj.optInt("awardType");
							int status = prize_list_obj.optInt("status");
							bean.prizeType = awardType;
							bean.awardId = awardId;
							bean.status = status;
							mAwardBeans.add(bean);
						}

						Log.i("aaccdd", mAwardBeans.toString());

						// Stores the status of the first entry whose status is 2 or 1, or else
						// that of the last entry. For example, statuses 0, 0, 1, 2 write 0, 0,
						// then 1 and stop, leaving 1.
						for (int i = 0; i < mAwardBeans.size(); i++) {
							int status = mAwardBeans.get(i).status;
							if (status == 2) {
								SharedPreUtilForLottery.setPrizeStatus(Lottery_Activity.this, status);
								break;
							} else if (status == 1) {
								SharedPreUtilForLottery.setPrizeStatus(Lottery_Activity.this, status);
								break;
							} else {
								SharedPreUtilForLottery.setPrizeStatus(Lottery_Activity.this, status);
							}
						}

					} else {
						SharedPreUtilForLottery.setIsHaveWIN(Lottery_Activity.this, false);
					}

				} catch (JSONException e) {

				}
				return super.getResult(result);
			}

			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}
		}, this.getApplicationContext(), "u_id=" + SharedPreTool.getUserId(this) + "&bingo=1");

	}

	/**
	 * The result code picks the outcome. "202" shows a toast and returns early. "2001" shows state
	 * 4 and "2002" shows state 0. "100" updates the counts, then bingo 0 shows state 3 and bingo 1
	 * builds mCurrentAwardBean and shows state 2. Any other code shows no dialog.
	 */
	protected void doLuckdraw() {
		// A progress dialog still open for an earlier request is closed before the field is reused.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String url = UrlTool.getGetEncryptionUrl("https://mobileapp.example/q2/award/lottery?");
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				if (dialog != null) {
					dialog.dismiss();
					// Nulled so later dismiss calls skip a dialog that is already closed.
					dialog = null;
				}
				String responseCode = "";
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					responseCode = jsonObject.optString("responseCode");
					if ("202".equals(responseCode)) {// 请求异常
						Toast.makeText(Lottery_Activity.this, "请求异常", Toast.LENGTH_SHORT).show();
						// Returns before super.getResult, unlike every other path in this
						// callback.
						return "";
					} else {
						if ("2001".equals(responseCode)) {
							dohandleLuckDrawState(4);
						}
						if ("2002".equals(responseCode)) {// ------------------------积分不够---------
							dohandleLuckDrawState(0);
							if (tv_info_middle != null) {
								tv_info_middle.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(useableActionNum)) {
									// The text shows zero chances only if a count was known
									// before; otherwise the text is left as it is.
									tv_info_middle.setText("您还有0次抽奖机会");
								}
							}

						}
						if ("100".equals(responseCode)) {
							// ---------抽奖成功---------

							try {
								myawardType = new JSONObject(result).optJSONObject("responseData").optInt("awardType");
								refreshData(new JSONObject(result).optJSONObject("responseData").optString("useableActionNum"),
										new JSONObject(result).optJSONObject("responseData").optInt("awardType"),
										new JSONObject(result).optJSONObject("responseData").optString("integral"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								// A bingo value other than 0 or 1 shows no result dialog, although
								// the counts were already refreshed.
								int bingo = new JSONObject(result).optJSONObject("responseData").optInt("bingo");
								if (bingo == 0) {// 没中奖
									dohandleLuckDrawState(3);
								}
								if (bingo == 1) {// 有中奖
									int awardType2 = new JSONObject(result).optJSONObject("responseData").optInt("awardType");
									int awardid = new JSONObject(result).optJSONObject("responseData").optInt("id");
									awardImageUrl = new JSONObject(result).optJSONObject("responseData").optString("awardImageUrl");
									big_awardImageUrl = new JSONObject(result).optJSONObject("responseData").optString(
											"big_awardImageUrl");
									mCurrentAwardBean = new AwardBean();
									mCurrentAwardBean.prizeType = awardType2;
									mCurrentAwardBean.awardId = awardid;
									mCurrentAwardBean.status = 0;
									mCurrentAwardBean.awardImageUrl = awardImageUrl;
									mCurrentAwardBean.big_awardImageUrl = big_awardImageUrl;
									// The prize panel is revealed before the win dialog so the
									// user can reach it after closing the dialog.
									rl_prize_info.setVisibility(View.VISIBLE);
									dohandleLuckDrawState(2);
								}

							} catch (JSONException e) {
							}

						}
					}
				} catch (JSONException e) {

				}

				return super.getResult(result);

			}

			@Override
			public Void getError(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(Lottery_Activity.this, "网络错误", Toast.LENGTH_SHORT).show();
				return super.getError(error);
			}

		}, this.getApplicationContext(), "u_id=" + SharedPreTool.getUserId(this));

	}

	/**
	 * integral must parse as an int; an empty or non-numeric string makes Integer.valueOf throw
	 * NumberFormatException. A non-empty count is shown as given. Otherwise the count is integral
	 * / 30 with integer division, so "95" shows 3 chances.
	 */
	protected void refreshData(String useableActionNum, final int awardType, String integral) {
		SharedPreTool.setIntegraL(this, Integer.valueOf(integral));
		this.useableActionNum = useableActionNum;
		tv_info_middle.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(useableActionNum)) {
			tv_info_middle.setText("您还有" + useableActionNum + "次抽奖机会");
		} else {
			tv_info_middle.setText("您还有" + Integer.valueOf(integral) / 30 + "次抽奖机会");
		}
	}

	/**
	 * state must be 0 to 4, since no other value creates a dialog to show. State 2 needs
	 * mCurrentAwardBean to be set already. State 3 lowers the stored draw count by one and then
	 * refreshes the prize panel.
	 */
	private void dohandleLuckDrawState(int state) {
		if (dialog_Result != null) {
			dialog_Result.dismiss();
			dialog_Result = null;
		}
		switch (state) {
		case 0:
			dialog_Result = ShowDialog.getDialog_Lottery_First(this);
			break;
		case 1:
			dialog_Result = ShowDialog.getDialog_Lottery_have_notValid_notFirst(this);
			break;
		case 2:
			dialog_Result = ShowDialog.getDialog_Lottery_win(this, mCurrentAwardBean.prizeType, mCurrentAwardBean.awardImageUrl);
			doWinAnimation();
			break;
		case 3:
			dialog_Result = ShowDialog.getDialog_Lottery_win_not(this);
			SharedPreUtilForLottery.setLotteryTime(this, SharedPreUtilForLottery.getLoteryTime(this) - 1);
			ReSetmView(1);
			break;
		case 4:
			dialog_Result = ShowDialog.getDialog_Lottery_win_wont_try(this);
			break;

		}
		dialog_Result.show();
	}

	/**
	 * The animation targets rl_root inside the dialog layout, so dialog_Result must already be
	 * built. It starts before the dialog is shown, and the win sound plays alongside it.
	 */
	private void doWinAnimation() {
		animation = AnimationUtils.loadAnimation(Lottery_Activity.this, R.anim.myanim);
		View view = dialog_Result.getWindow().getDecorView().findViewById(R.id.rl_root);
		view.startAnimation(animation);
		SoundPlayTool.playSound(R.raw.win, this);
	}

	/**
	 * Mode 0 only reveals the panel, mode 1 reruns SetMView, and any other mode does nothing.
	 */
	private void ReSetmView(int mode) {
		switch (mode) {
		case 0:
			if (rl_prize_info != null) {
				rl_prize_info.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			SetMView();
			break;
		}
	}

	/**
	 * Must run at most once per screen, because ViewStub.inflate replaces the stub and a second
	 * findViewById would not find it. Rows alternate between two layouts by index parity: even
	 * indexes use the light row and odd indexes the plain row.
	 */
	private void showStubView(List<AwardBean> mAwardBeans) {
		ViewStub stub = (ViewStub) (findViewById(R.id.stub_import));
		LinearLayout ll_UserInfo = (LinearLayout) stub.inflate();
		TextView tv_time;
		TextView tv_prize;
		TextView tv_phone;
		TextView tv_name;
		LayoutInflater inflator = getLayoutInflater();
		for (int i = 0; i < mAwardBeans.size(); i++) {
			AwardBean bean = mAwardBeans.get(i);
			View inflatorView = null;
			if (i % 2 == 0) {
				inflatorView = inflator.inflate(R.layout.item_prize_owner_white_light, ll_UserInfo, false);
			}
			if (i % 2 == 1) {
				inflatorView = inflator.inflate(R.layout.item_prize_owner, ll_UserInfo, false);
			}
			tv_name = (TextView) inflatorView.findViewById(R.id.tv_1);
			tv_phone = (TextView) inflatorView.findViewById(R.id.tv_2);
			tv_prize = (TextView) inflatorView.findViewById(R.id.tv_3);
			tv_time = (TextView) inflatorView.findViewById(R.id.tv_4);
			// ---------set text ---------
			tv_name.setText(bean.userName);
			tv_phone.setText(makeTelePhoneHalfCover(bean.telePhone));
			tv_time.setText(DateTimeFormat.TimeStampToTime_Lottery(bean.time));
			String prize_text = "";
			// Award types 1 to 4 map to fixed prize labels; any other type leaves the prize cell
			// empty.
			switch (bean.prizeType) {
			case 1:
				prize_text = "beats魔音耳机";
				break;
			case 2:
				prize_text = "台电X89平板电脑";
				break;
			case 3:
				prize_text = "小米手环";
				break;
			case 4:
				prize_text = "iPhone6Plus";
				break;
			}
			tv_prize.setText(prize_text);
			ll_UserInfo.addView(inflatorView);
		}
	}

	/**
	 * For inputs of 11 or more characters, indexes 3 to 7 become '*', so "12345678901" becomes
	 * "123*****901". Shorter or empty input returns null.
	 */
	private CharSequence makeTelePhoneHalfCover(String telePhone) {
		char[] digits = null;
		if (!(TextUtils.isEmpty(telePhone)) && telePhone.length() >= 11) {
			digits = telePhone.toCharArray();
			digits[3] = '*';
			digits[4] = '*';
			digits[5] = '*';
			digits[6] = '*';
			digits[7] = '*';
		}
		return digits == null ? null : String.valueOf(digits);
	}

	/**
	 * 点击分享
	 */
	protected void doShare() {
		// Opens the share chooser dialog held in dialog_share. hideShare dismisses it and clears
		// the field.
		dialog_share = ShowDialog.getShareDialog_for_lottery(this);
		dialog_share.show();
	}

	private void playShakeSound() {
		SoundPlayTool.playSound(R.raw.shake, getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShakeDetector.start();
		// Consumes the flag, so the draw count is re-queried once per return from sharing or
		// inviting.
		if (RefreshTimes) {
			getLotteryTime();
			RefreshTimes = false;
		}
	}

	@Override
	protected void onPause() {
		// Stops shake detection so shakes while paused cannot start draws.
		ShakeDetector.stop();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (api != null) {
			api.unregisterApp();
		}
	}

	/**
	 * Unlike the chat share, the timeline share flags a draw-count reload for onResume.
	 */
	public void doshareFriendCircle(View view) {
		RefreshTimes = true;
		hideShare();
		getShareData(1);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean("RefreshTimes", RefreshTimes);
		}
		super.onSaveInstanceState(outState);
	}

	public void doshareWeiXinFriend(View view) {
		hideShare();
		getShareData(0);
	}

	/**
	 * Dismisses the share chooser and clears the field.
	 */
	private void hideShare() {
		if (dialog_share != null) {
			dialog_share.dismiss();
			dialog_share = null;
		}
	}

	/**
	 * Builds a webpage message pointing at shareUrl. The description carries the invite code from
	 * userinfo, which still holds the default User_Info until the profile response arrives. The
	 * launcher icon becomes the thumbnail, and the chat scene is targeted.
	 */
	protected void doweixinFriendShare_Body(IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		mdescription = "请输入我的邀请码" + userinfo.getInviteCode() + "，为我增加积分呦！";
		msg.title = "来参加IoT Partner招募活动吧！";
		msg.description = mdescription;
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Same as the chat body except that the timeline scene is targeted and the full invitation
	 * sentence serves as both title and description.
	 */
	protected void doWeixinFriendCircleShare_Body(IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		mdescription = "来参加IoT Partner招募活动吧！请输入我的邀请码" + userinfo.getInviteCode() + "，为我增加积分呦！";
		msg.title = mdescription;
		msg.description = mdescription;
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * The null check guarantees an instance to unregister. A fresh API object is then always
	 * created for this share.
	 */
	protected void doweixinFriendCircleShare() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		doWeixinFriendCircleShare_Body(api);
	}

	protected void doweixinFriendShare() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		doweixinFriendShare_Body(api);
	}

	/**
	 * Appends the current time in milliseconds to the type, giving "webpage" followed by digits; a
	 * null type yields the digits alone.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void go_to_get_the_prize(View view) {
		gogetPrize();
	}

	/**
	 * Closes the result dialog and opens the prize screen with the last draw's type, big image URL
	 * and award bean. putExtra accepts the bean only because AwardBean is Serializable or
	 * Parcelable.
	 */
	private void gogetPrize() {
		if (dialog_Result != null) {
			dialog_Result.dismiss();
		}
		Intent intent = new Intent(this, GotThePrize_Activity.class);
		intent.putExtra("myawardType", myawardType);
		intent.putExtra("from", "Lottery_Activity");
		intent.putExtra("big_awardImageUrl", big_awardImageUrl);
		intent.putExtra("AwardBean", mCurrentAwardBean);
		startActivity(intent);
	}

	public void dismissdialog(View view) {
		// Dismisses the progress dialog but keeps the field set.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void doCloselotteryDialog(View view) {
		if (dialog_Result != null) {
			dialog_Result.dismiss();
			dialog_Result = null;
		}
	}

	public void gogetPrize(View view) {
		gogetPrize();
	}

	public void doDismisDialog(View view) {
		if (dialog_Result != null) {
			dialog_Result.dismiss();
			dialog_Result = null;
		}
	}

	/**
	 * Closes the result dialog, then fetches the share URL with type 3 so the invite screen opens.
	 */
	public void doAskFriendInDialog(View view) {
		if (dialog_Result != null) {
			dialog_Result.dismiss();
			dialog_Result = null;
		}
		getShareData(3);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reports four pages, matching the views in prizePages. destroyItem removes the page at the
	 * given index from the container.
	 */
	class PricePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(prizePages.get(position));
		}
	}

	protected void dofinish(View view) {
		returnIntent();
	}

	/**
	 * Returns true for every key, so no key gets default handling. Back goes through returnIntent,
	 * and other keys do nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			returnIntent();
			break;
		}
		return true;
	}

	/**
	 * Opens the lottery result screen.
	 */
	public void dogetprizeinfo(View view) {
		try {
			Intent intent = new Intent(this, LotterResultActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(this, LotterResultActivity.class);
			startActivity(intent);
		}

	}
}
