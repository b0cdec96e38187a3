/*
 * Lets the user invite friends through a WeChat chat or by picking contacts for a text message.
 * The launching intent must carry "from", or the screen closes at once. From "Lottery" the message
 * row is hidden and WeChat gets a titled web-page card linking to shareUrl. From any other source
 * WeChat gets shareUrl as plain text, and shareUrl is read from the intent only for "Lottery" and
 * "Main", so any other source leaves it null.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.yxapp.activities.SelectContactActivity;
import com.intel.yxapp.utils.BitmapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONObject;

public class InviteFriendActivity extends Activity {

	// IWXAPI 是第三方app和微信通信的openapi接口
	protected IWXAPI api;
	private String fromWhere;
	private String shareUrl;
	private String inviteCode;
	private JSONObject json;
	private LinearLayout ll_message;
	private ImageView iv_line_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		// Returning right after finish keeps the rest of onCreate from running with a null source.
		fromWhere = getIntent().getStringExtra("from");
		if (fromWhere == null) {
			finish();
			return;
		}
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		iv_line_message = (ImageView) findViewById(R.id.iv_line_message);
		// Only the lottery source hides the message row and its divider line, leaving WeChat as
		// the sole channel.
		if(fromWhere.equals("Lottery")){
			ll_message.setVisibility(View.GONE);
			iv_line_message.setVisibility(View.GONE);
			shareUrl = getIntent().getStringExtra("shareUrl");
		}else if(fromWhere.equals("Main")){
			shareUrl = getIntent().getStringExtra("shareUrl");
		}
		
		((TextView) findViewById(R.id.tv_title)).setText("邀请朋友");
	}

	public void dofinish(View view) {
		finish();
	}

	/**
	 * 微信好友分享
	 */
	public void doshareWeiXinFriend(View v) {
		doweixinFriendShare();
	}

	public void doshareMessage(View v) {
		// Passes shareUrl to the contact picker as "invitewords" and closes this screen behind it.
		Intent intent = new Intent(this, SelectContactActivity.class);
		intent.putExtra("invitewords", shareUrl);
		startActivity(intent);
		finish();
	}

	/**
	 * 微信好友分享
	 */
	protected void doweixinFriendShare() {
		// Each share unregisters any earlier API object and sends through a newly created one.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this,
					"WEIXIN_APP_ID_PLACEHOLDER", false);
		}
		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this,
				"WEIXIN_APP_ID_PLACEHOLDER", false);
		// The lottery source sends a web-page card; every other source sends plain text.
		if(fromWhere.equals("Lottery")){
			doweixinFriendShare_Body_ForLottery(api);
		}else{
			doweixinFriendShare_Body(api);
		}
	}
	
	

	/**
	 * 微信好友分享
	 */
	protected void doweixinFriendShare_Body(IWXAPI api) {
		// Any exception while building or sending the text message is logged instead of thrown, so
		// the screen stays open.
		try {
			WXTextObject textObje = new WXTextObject();
			textObje.text = shareUrl;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObje;
			// The description repeats the same text as the text object.
			msg.description = shareUrl;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
	}
	
	/**
	 * 微信好友分享
	 */
	private void doweixinFriendShare_Body_ForLottery(IWXAPI api) {
		// Title, description and app icon are fixed; only the link changes, taken from the
		// intent's shareUrl.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例  社区公测送大奖";
		msg.description = "示例社区APP公测送大奖，众多即开奖品等你拿！";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 由类型和当前时间生成请求标识
	 * */
	protected String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
