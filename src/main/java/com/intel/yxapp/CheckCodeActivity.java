/*
 * Verification screen reached with an email address or phone number. It creates a code on the
 * device, stores it in the Appconfig preferences, sends it by email through a server request or by
 * SMS on a background task, and runs a 60-second countdown before a resend is allowed. On submit,
 * the typed code is compared with the stored one. On a match, an invite-code validation request is
 * posted and the screen closes, opening ConfirmCodeActivity with the address and invite code. The
 * address and zouni survive recreation through the saved state, which also prevents a second send.
 */
package com.intel.yxapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.message.InitCode;
import com.intel.yxapp.message.mdSmsSend_u;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.TextUtilForCheckM;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeActivity extends BaseImageLoaderAndUmengActivity {
     private TextView tv_seconds,tv_resend,tv_phonenumber,tv_indicator;
     private EditText et_code,et_invite_code;
     private String code,zouni="";
     private Button bt_regorlogin;
     private String emailOrMobile;
     private String telephone="";
     private String email_telephone;
     private String emailormobile;
     private String inviteCode;
     /**
      * Set to Type_Phone or Type_Email once onCreate has looked at the address. The resend
      * listener uses it to choose the channel.
      */
     private int Type=-1;
     private final int Type_Phone=1;
     private final int Type_Email=2;
     private JSONObject json;
     private Long time;
     private String email="";
     @Override
     protected void onSaveInstanceState(Bundle outState) {
    	 if(outState==null){
    		 outState=new Bundle();
    	 }outState.putString("zouni", zouni);
    	 outState.putString("emailormobile", emailormobile);
    	 super.onSaveInstanceState(outState);
     }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.logininfo_for_checktelephone);
		 initElements();
		 emailormobile = getIntent().getStringExtra("emailormobile");
		 // After recreation the saved address replaces the intent extra and no new code is sent,
		 // because a send only happens when savedInstanceState is null.
		 if(savedInstanceState!=null){
			 zouni=savedInstanceState.getString("zouni");
			 emailormobile=savedInstanceState.getString("emailormobile");
		 }
		if(!TextUtils.isEmpty(emailormobile)&&RegTool.isValidEmail(emailormobile)){
			Type=Type_Email;
			email=emailormobile;
			tv_phonenumber.setText(emailormobile);
			tv_indicator.setText("已发验证码到这个邮箱");
			if(savedInstanceState==null){
			    doSendMessage_Email();
			}
		}else{
			 Type=Type_Phone;
			 telephone=emailormobile;
			 tv_phonenumber.setText(emailormobile);
			 tv_indicator.setText("已发验证短信到这个手机号码");
			 if(savedInstanceState==null){
			    doSendMessage_Phone();
			 }
		}
	}
	private void doSendMessage_Email(){
			  time = System.currentTimeMillis();
			  // The code is made on the device and written to preferences before sending, because
			  // doCheck compares against that stored copy rather than asking the server.
			  code = InitCode.getmCode();
		      SharedPreferences prefs =getSharedPreferences("Appconfig", android.content.Context.MODE_PRIVATE);
		      prefs.edit().putString("code",code).commit();
		      doSetElement();
		    // The email and code travel in the query string of a GET request. The toast only
		    // reports whether the request itself succeeded.
		    String getBody = "email="+emailormobile+"&"+"code="+code+"&";
		    String Url=UrlTool.getGetEncryptionUrl("http://api.example/user/sendEmail?"+getBody);
		    VolleyCallBackUtil.DogetStringResult(Url, this, new StringCallBack(){
		    	@Override
		    	public String getResult(String response) {
		    		Toast.makeText(CheckCodeActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
		    		return null;
		    	}
		    	@Override
		    	public Void getError(VolleyError error) {
		    		Toast.makeText(CheckCodeActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		    		return null;
		    	}
		     }, this);
		    // Resend stays disabled until the countdown reaches zero and re-enables it.
		    tv_resend.setClickable(false);
	}
	private void doSendMessage_Phone(){
		time = System.currentTimeMillis();
		 code = InitCode.getmCode();
	      SharedPreferences prefs =getSharedPreferences("Appconfig", android.content.Context.MODE_PRIVATE);
	      prefs.edit().putString("code",code).commit();
	      doSetElement();
	    final String symble=getResources().getString(R.string.symbol);
		// The SMS send runs in doInBackground, off the UI thread. onPostExecute then shows the
		// result toast back on the UI thread.
		AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean result=false;
				try {
				    result=mdSmsSend_u.sendCheck(code,emailormobile+"",symble);
					if(result==false){
						return false;
					}
				} catch (UnsupportedEncodingException e) {}
					return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result==false){
					Toast.makeText(CheckCodeActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CheckCodeActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}
			}
		};
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "");
		tv_resend.setClickable(false);
	}
	 
	private void doSetElement() {
		 if(tv_resend!=null){
			 tv_resend.postDelayed(mRunnable, 1000);
		 }
	}
	// 每秒刷新重新发送按钮的倒计时，60秒后可重新发送
	private Runnable mRunnable = new Runnable() {
		
		public void run() {
			if(tv_resend!=null){
			// Integer division gives whole seconds. After 15,400 ms, 60 - 15 = 45 and the label
			// shows 45秒. At 60 seconds or more it shows 重新发送, becomes clickable and stops
			// reposting.
			long secondsLeft=60-(System.currentTimeMillis()-time)/1000;
			if(secondsLeft<=0){
				tv_resend.setText("重新发送");
				tv_resend.setClickable(true);
				tv_resend.setTextColor(getResources().getColor(android.R.color.white));
			}else{
				tv_resend.setText(secondsLeft+"秒");
				tv_resend.postDelayed(this, 1000);
			}
		}
	}
	};
	private void initElements() {
		 et_code=(EditText)findViewById(R.id.et_code);
		 tv_seconds=(TextView)findViewById(R.id.tv_seconds);
		 tv_resend=(TextView)findViewById(R.id.tv_resend);
		 tv_phonenumber=(TextView)findViewById(R.id.tv_phonenumber);
		 tv_indicator=(TextView)findViewById(R.id.tv_indictor);
		 // emailormobile has not been read yet when onCreate calls this method, so onCreate sets
		 // the text again afterwards.
		 tv_phonenumber.setText(emailormobile);
		 et_invite_code=(EditText) findViewById(R.id.et_invite_code);
		 tv_resend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Type==Type_Phone)doSendMessage_Phone();
				if(Type==Type_Email)doSendMessage_Email();
			}          
		 });
		 bt_regorlogin=(Button)findViewById(R.id.bt_regorlogin);
		 bt_regorlogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doReg();
				
			}
		 });
	}
	protected void doReg() {
		if(doCheck()){
			// This screen is finished before ConfirmCodeActivity starts, so going back from the
			// next screen does not return here.
			finish();
			Intent intent=new Intent(CheckCodeActivity.this,ConfirmCodeActivity.class);
			email_telephone=getIntent().getStringExtra("email_telephone");//邮箱.手机号码
			// Passes the address held by this screen, not the email_telephone extra read on the
			// line above.
			intent.putExtra("email_telephone", emailormobile);
			intent.putExtra("inviteCode", inviteCode);
			startActivity(intent);
		}
	}
	/**
	 * Returns true as soon as the typed code matches the stored one. Only then is the invite-code
	 * request posted, and its later response only shows a toast without affecting this result.
	 */
	private boolean doCheck() {
		boolean autostate=false;
		String code_typed=TextUtilForCheckM.ETFull(et_code);
		String code_in=getSharedPreferences("Appconfig", android.content.Context.MODE_PRIVATE).getString("code", "");
		inviteCode=et_invite_code.getText().toString().trim();
		// Both values go through INNText before comparison. StringUtils.equals treats two nulls as
		// equal and null versus text as different.
		String typedText=TextUtilForINN.INNText(code_typed);
		String storedText=TextUtilForINN.INNText(code_in);
		if(!StringUtils.equals(typedText, storedText)){
			Toast.makeText(CheckCodeActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
		}else{
			autostate=true;
			String url=UrlTool.getGetEncryptionUrl("https://api.example/user/validateCode?");
			String postBody="&inviteCode="+inviteCode;
			VolleyCallBackUtil.DoPostStringResult(url, CheckCodeActivity.this, new StringCallBack(){
				private String responseCode;
				private JSONObject responseData;
				private boolean result; 
				@Override
				public String getResult(String response) {
					try {
						json = new JSONObject(response);
						responseCode=json.optString("responseCode");
						// A toast appears only when responseCode is "100" and responseData.result
						// is true. Malformed JSON or a missing result shows the format-error
						// toast.
						if("100".equals(responseCode)){
							responseData=json.optJSONObject("responseData");
							result=responseData.getBoolean("result");
							if(result==true){
								if(result==true){
									Toast.makeText(getApplicationContext(), "邀请码正确", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						Log.e(getApplicationContext().toString(), e.toString());
						Toast.makeText(getApplicationContext(), "网络数据格式错误", Toast.LENGTH_SHORT).show();
					}
					return super.getResult(response);
				}													
				@Override
				public Void getError(VolleyError error) {
					return super.getError(error);
				}
			},getApplicationContext(),postBody);
		}
		return autostate;
	}
	/**
	 * Returns false for null; otherwise the platform EMAIL_ADDRESS pattern must match the whole
	 * input.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	 @Override
	 public void finish() {
		  super.finish();
		  // No enter animation; the closing screen slides out to the bottom.
		  overridePendingTransition(0,R.anim.login_slide_out_bottom);
	}
	@Override
	protected void onStop() {
		 super.onStop();
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean search = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press closes the screen with the slide-out animation and is consumed.
			// Key repeats go to the default handling.
			if (event.getRepeatCount() == 0) {
				finish();
				search = true;
			} else {
				search = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			search = super.onKeyDown(keyCode, event);
			break;
		}
		return search;
	}
	 /**
	  * Public with a single View parameter, the form that android:onClick in a layout requires.
	  */
	 public void dofinish(View view){
			finish();
		
		}
}
