/*
 * Runs the prize-claim screen for a lottery win. On creation it reads the stored prize status: a
 * claim under review, passed or rejected closes this screen and opens the result screen with a
 * Type code. Otherwise the user fills in name, phone, address and postcode, and goGetThePrize
 * checks them and posts them to the award endpoint. A "please share" reply sends the user back to
 * the share dialog. Each share button first fetches a share URL in getShareData, and only that
 * request's success callback stores shareUrl and builds the WeChat web-page message.
 */
package com.intel.yxapp;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GotThePrize_Activity2 extends BaseImageLoaderAndUmengActivity {

	/**
	 * Share-channel dialog, kept so hideShare can dismiss it and null it, which lets doShare build
	 * a fresh one next time.
	 */
	private Dialog dialog_Share;
	/**
	 * WeChat API handle, created again before each share and unregistered in onDestroy.
	 */
	protected IWXAPI api;
	private ImageView iv_prize;
	private EditText et_name;
	private EditText et_telephone;
	private EditText et_address;
	private EditText et_postcode;
	/**
	 * Starts at 100, the same fallback used when the launching intent carries no award_id extra.
	 */
	private int award_id = 100;
	/**
	 * Progress dialog reused by both network requests; each callback dismisses whichever dialog is
	 * stored here when it runs.
	 */
	private Dialog dialog;
	/**
	 * Set from the stored prize type in initViews; an unknown type leaves it empty, so share
	 * titles then name no prize.
	 */
	private String prizeName = "";
	/**
	 * Set from responseMsg of a successful showHonor request before either share body reads it.
	 */
	private String shareUrl = "";
	/**
	 * "Please share first" dialog, shown when the claim request answers 1005.
	 */
	private Dialog dialog_pleaseShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status 0 with a stored name means the claim was submitted and is under review, and 0
		// without one means the form may be filled. Status 1 means passed, 2 means rejected, and
		// any other value falls through to the form.
		int status = SharedPreUtilForLottery.getPrizeStatus(this);
		String lucyName = SharedPreUtilForLottery.getLuckyName(this);
		switch (status) {
		case 0:
			// The literal string "null" counts as no name, the same as empty, so a name stored
			// that way still opens the form.
			if (!TextUtils.isEmpty(lucyName) && !"null".equals(lucyName)) {
				// 审核中
				Toast.makeText(this, "审核中", Toast.LENGTH_SHORT).show();
				doCheckIngPrize();
			} else {
				// 可以填写领奖信息
				Toast.makeText(this, "可以领奖", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			Toast.makeText(this, "审核通过", Toast.LENGTH_SHORT).show();
			doCheckPass();
			break;
		case 2:
			Toast.makeText(this, "审核未通过", Toast.LENGTH_SHORT).show();
			doCheckNotPass();
			break;
		default:
			break;
		}
		award_id = getIntent().getIntExtra("award_id", 100);
		setContentView(R.layout.activity_got_the_prize_2);
		initViews();
	}

	/**
	 * Type 3 tells the result screen the claim passed. doCheckNotPass sends 2 and doCheckIngPrize
	 * sends 1, and goGetThePrize also sends 1 after a successful submit.
	 */
	private void doCheckPass() {
		finish();
		Intent intent = new Intent(this, LotterResultActivity.class);
		intent.putExtra("Type", 3);
		startActivity(intent);
	}

	private void doCheckNotPass() {
		finish();
		Intent intent = new Intent(this, LotterResultActivity.class);
		intent.putExtra("Type", 2);
		startActivity(intent);
	}

	private void doCheckIngPrize() {
		finish();
		Intent intent = new Intent(this, LotterResultActivity.class);
		intent.putExtra("Type", 1);
		startActivity(intent);
	}

	/**
	 * 初始化页面元素
	 */
	private void initViews() {

		((TextView) findViewById(R.id.tv_title)).setText("公测送大奖,奖品等你拿");

		iv_prize = (ImageView) findViewById(R.id.iv_prize);
		// Types 1 to 4 each pick an image and a prize label; any other value keeps the layout's
		// own image and an empty prizeName.
		int PrizeType = SharedPreUtilForLottery.getPrizeType(this);
		switch (PrizeType) {
		case 1:
			iv_prize.setImageResource(R.drawable.prize_name2);
			prizeName = "Beats耳机";
			break;
		case 2:
			iv_prize.setImageResource(R.drawable.prize_name3);
			prizeName = "台电X89平板电脑";
			break;
		case 3:
			iv_prize.setImageResource(R.drawable.prize_name4);
			prizeName = "小米手环";
			break;
		case 4:
			iv_prize.setImageResource(R.drawable.prize_name1);
			prizeName = "iPhone6 plus";
			break;
		default:
			break;
		}

		et_name = (EditText) findViewById(R.id.et_name);
		et_telephone = (EditText) findViewById(R.id.et_telephone_number);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);

		// The title bar's search icon slot is reused as the share button.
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

	}

	/**
	 * 分享
	 */
	protected void doShare() {
		// Sharing needs a name because every share title is built from it; the null check covers a
		// call made before initViews has run.
		if (et_name != null && TextUtils.isEmpty(et_name.getText())) {
			Toast.makeText(this, "请先输入姓名", Toast.LENGTH_SHORT).show();
		} else {
			dialog_Share = ShowDialog.getShareDialog_for_lottery(this);
			View viewDialog_Share = dialog_Share.getWindow()
					.getDecorView();
			View ll_hide = viewDialog_Share
					.findViewById(R.id.ll_hide);
			ll_hide.setVisibility(View.GONE);
			dialog_Share.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.got_the_prize_, menu);
		return true;
	}

	public void dofinish(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// api is created only once a share starts, so it can still be null here.
		if (api != null) {
			api.unregisterApp();
		}
	}

	// 微信好友圈分享
	public void doshareFriendCircle(View v) {
		hideShare();
		getShareData(1);
	}

	// 微信好友分享
	public void doshareWeiXinFriend(View v) {
		hideShare();
		getShareData(0);
	}

	// 隐藏分享界面
	private void hideShare() {
		// Nulling the field lets the next doShare build a new dialog, and a second hideShare call
		// then does nothing.
		if (dialog_Share != null) {
			dialog_Share.dismiss();
			dialog_Share = null;
		}
	}

	/**
	 * 微信好友分享
	 */
	protected void doweixinFriendShare_Body(IWXAPI api) {
		// The page link is the shareUrl from the latest successful showHonor response.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		String userName = et_name.getText().toString().trim();
		// An empty name falls back to the word for "I", so the title still reads as a sentence.
		if (TextUtils.isEmpty(userName)) {
			userName = "我";
		}
		msg.title = userName + "在示例APP公测送大奖活动中抽中了" + prizeName + "！";
		msg.description = "大家快来参加吧！";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current millisecond time.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends to a single chat; the timeline version differs in its scene and in
		// a title that also carries the invitation.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 微信朋友圈分享
	 */
	protected void doWeixinFriendCircleShare_Body(IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String userName = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			userName = "我";
		}
		// Unlike the chat share, the title also repeats the invitation sentence that description
		// holds.
		msg.title = userName + "在示例APP公测送大奖活动中抽中了"+ prizeName +"！" +"大家快来参加吧！";
		msg.description = "大家快来参加吧！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * 微信朋友圈分享
	 */
	protected void doweixinFriendCircleShare() {
		// The null check, unregister and re-create mean each share runs on a newly created API
		// object. On the first share, object A is created, then unregistered, then B is created
		// and used to send.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this,
					"WEIXIN_APP_ID_PLACEHOLDER", false);
		}
		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this,
				"WEIXIN_APP_ID_PLACEHOLDER", false);
		doWeixinFriendCircleShare_Body(api);
	}

	/**
	 * 微信好友分享
	 */
	protected void doweixinFriendShare() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this,
					"WEIXIN_APP_ID_PLACEHOLDER", false);
		}
		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this,
				"WEIXIN_APP_ID_PLACEHOLDER", false);
		doweixinFriendShare_Body(api);
	}

	/**
	 * A null type gives the bare millisecond time; any other type is put in front of it.
	 */
	protected String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void getShareData(final int Type) {
		// The progress dialog stays up until the success or the error callback dismisses it.
		dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String postUrl = "https://api.example/q2/award/showHonor?";
		String url = UrlTool.getGetEncryptionUrl(postUrl);

		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(),
				new StringCallBack() {
					@Override
					public String getResult(String t) {
						if (dialog != null) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(t);
							String responseCode = jsonObject
									.optString("responseCode");
							// Only code "100" leads to a share. Any other code, or a body that is
							// not valid JSON, just closes the progress dialog.
							if ("100".equals(responseCode)) {
								// shareUrl is stored before dispatch because both share bodies
								// read the field rather than a parameter.
								shareUrl = new JSONObject(t)
										.optString("responseMsg");
								// Type 0 shares to a chat and 1 to the timeline; any other value
								// only stores the URL.
								if (Type == 0) {
									doweixinFriendShare();
								}
								if (Type == 1) {
									doweixinFriendCircleShare();
								}
							}
						} catch (JSONException e) {
						}
						return super.getResult(t);
					}

					@Override
					public Void getError(VolleyError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
						return super.getError(error);
					}

				}, getApplicationContext(),
				"id="+SharedPreUtilForLottery.getPrizeId(this)+"&u_id=" + SharedPreTool.getUserId(this));
	}

	/**
	 * All four fields are trimmed, and checkEditTextInfo stops at the first bad one with a toast,
	 * so no request is sent on bad input.
	 */
	public void goGetThePrize(View view) {
		final String userName = et_name.getText().toString().trim();
		String telephone = et_telephone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String postCode = et_postcode.getText().toString().trim();
		if (!checkEditTextInfo(userName, telephone, address, postCode)) {
			return;
		}
		dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		// Name and address go through Uri.encode because they may hold spaces or non-ASCII text,
		// so "Li Lei" becomes "Li%20Lei". Phone and postcode are sent as typed.
		String postBody = "id=" + SharedPreUtilForLottery.getPrizeId(this) + "&u_id=" + SharedPreTool.getUserId(this) + "&luckyName=" + Uri.encode(userName) + "&userPhone=" + telephone
				+ "&address=" + Uri.encode(address) + "&postCode=" + postCode;
		String postUrl = "https://api.example/q2/award/getAward?";
		String url = UrlTool.getGetEncryptionUrl(postUrl);
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(),
				new StringCallBack() {
					@Override
					public String getResult(String t) {
						if (dialog != null) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(t);
							String responseCode = jsonObject
									.optString("responseCode");
							// Code 1005 asks for a share first; any earlier please-share dialog is
							// dismissed before a new one is shown, so only one is ever open.
							if ("1005".equals(responseCode)) {
								if (dialog_pleaseShare != null) {
									dialog_pleaseShare.dismiss();
									dialog_pleaseShare = null;
								}
								Toast.makeText(GotThePrize_Activity2.this,"未分享",Toast.LENGTH_SHORT).show();
								dialog_pleaseShare = ShowDialog.pleaseShare(GotThePrize_Activity2.this);
								dialog_pleaseShare.show();
								// Returning "" here and in the 100 branch skips super.getResult;
								// only the other codes and JSON failures reach it.
								return "";
							} else if ("100".equals(responseCode)) {
								// Saving status 0 and the name sends the next onCreate into the
								// under-review branch; the result screen opens with Type 1.
								SharedPreUtilForLottery.setPrizeStatus(GotThePrize_Activity2.this, 0);
								SharedPreUtilForLottery.setLuckyName(GotThePrize_Activity2.this, userName);
								Intent intent = new Intent(GotThePrize_Activity2.this,LotterResultActivity.class);
								intent.putExtra("Type", 1);
								startActivity(intent);
								finish();
								return "";
							} else {
								Toast.makeText(GotThePrize_Activity2.this,"提交资料失败",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
						return super.getResult(t);
					}

					@Override
					public Void getError(VolleyError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(GotThePrize_Activity2.this, "服务器或网络异常",
								Toast.LENGTH_SHORT).show();
						return super.getError(error);
					}
				}, getApplicationContext(), postBody);
	}

	/**
	 * 关闭请分享对话框
	 */
	public void doCloselotteryDialog(View view) {
		// Dismisses without clearing the field; the next 1005 reply dismisses and replaces it.
		if (dialog_pleaseShare != null) {
			dialog_pleaseShare.dismiss();

		}
	}

	/**
	 * Closes the please-share dialog, then reopens the share dialog, which still requires a name.
	 */
	public void goRightNow(View view) {
		Toast.makeText(this,"我这就去", Toast.LENGTH_SHORT).show();
		doCloselotteryDialog(null);
		doShare();
	}

	/**
	 * Checks run in order: name, phone present, phone format via RegTool, address, postcode. Only
	 * the first failure is shown, so an empty name and an empty phone give just the name toast.
	 */
	private boolean checkEditTextInfo(String userName, String telephone,
			String address, String postcode) {
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(telephone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!RegTool.isMobileNO_Low(telephone)) {
			Toast.makeText(this,
					"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, "邮寄地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(postcode)) {
			Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
