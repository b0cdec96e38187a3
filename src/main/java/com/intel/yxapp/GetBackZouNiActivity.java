/*
 * Lets a user reset a password by proving control of an email address or mobile number. doGetCode
 * checks the contact entry, generates a code, and stores only its MD5 hash in the "Appconfig"
 * preferences under "code". It then starts a 60-second resend countdown on the button and sends
 * the plain code by email through a Volley GET, or by SMS on a background task. doEditzouni later
 * hashes the typed code and compares it with that stored hash before posting the MD5 of the new
 * password. A reply code of "100" closes this screen and opens LoginInfoActivity.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.LoginInfoActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.message.InitCode;
import com.intel.yxapp.message.mdSmsSend_u;
import com.intel.yxapp.utils.MD5;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackZouNiActivity extends Activity {
	
	private EditText et_zouni;
	private EditText et_zouni_confirm;
	private EditText et_email_telephone;
	private EditText et_code;
	private Button bt_getCode;
	private String email_telephone_f;
	private String code;
	/**
	 * Send time in milliseconds, set by both send methods; the countdown measures elapsed seconds
	 * from it.
	 */
	private long time;
	
	/**
	 * Repaints the resend countdown once a second and reposts itself until 60 seconds have passed
	 * since time. Example: 23.4 s after sending, elapsed is 23 by integer division, so the button
	 * shows 37 seconds; at 60 s or later it becomes clickable again with resend text. Because it
	 * recomputes from time rather than counting ticks, a late callback still shows the right
	 * value.
	 */
	private Runnable mRunnable = new Runnable(){
        public void run(){
            if (bt_getCode!=null) {
                 long elapsedSeconds = (System.currentTimeMillis() - time)/1000;
                 long secondsLeft =60L- elapsedSeconds;
                 if (secondsLeft <=0) {
                	 bt_getCode.setClickable(true);
                     bt_getCode.setText("重新发送");
                     bt_getCode.setTextColor(getResources().getColor(android.R.color.white));
 				}else{
 	                 bt_getCode.setText(secondsLeft + "秒");
                      bt_getCode.postDelayed(this, 1000);   
 				}
			}
        }
   };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_zou_ni);
		initViews();
		// Restores only the last contact used for sending; the code hash survives in preferences,
		// and the countdown is not restarted.
		if (savedInstanceState!=null) {
			email_telephone_f = savedInstanceState.getString("email_telephone");
		}
	}

	private void initViews() {
		this.et_zouni = (EditText) findViewById(R.id.et_zouni);
		this.et_zouni_confirm = (EditText) findViewById(R.id.et_zouni_confirm);
		this.et_email_telephone = (EditText) findViewById(R.id.et_email);
		this.et_code = (EditText) findViewById(R.id.et_code);
		this.bt_getCode = (Button) findViewById(R.id.bt_getCode);
		this.bt_getCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doGetCode(v);
				
			}
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState==null) {
			outState = new Bundle();
		}
		// The saved contact is what doEditUserZouni later uses to choose between the mobilephone
		// and email fields.
		outState.putString("email_telephone", email_telephone_f);
		super.onSaveInstanceState(outState);
	}
	
	public void doGetCode(View v){
		
		// Kept in a field so the later reset request targets the contact the code was sent to, not
		// whatever is typed afterwards.
		this.email_telephone_f = this.et_email_telephone.getText().toString().trim();
		if (TextUtils.isEmpty(email_telephone_f)) {
			Toast.makeText(this, "请输入邮箱或手机号码", Toast.LENGTH_SHORT).show();
		}else if(RegTool.isValidEmail(email_telephone_f)){//判断如果是邮箱地址，那么发送邮箱验证
			
					doSendMessage_Email();
					
		}else if(RegTool.isMobileNO_Low(email_telephone_f)){//判断如果是手机号，那么发送手机验证
			
					doSendMessage_Phone();
					
		}else{
			Toast.makeText(this, "手机号或邮箱格式不正确", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void doSendMessage_Email() {
		// Recorded before the countdown starts, so the first tick one second later shows 59.
		time = System.currentTimeMillis();
		code = InitCode.getmCode();
		String codeStore =MD5.getMD5(code);
		SharedPreferences sp = getSharedPreferences("Appconfig", MODE_PRIVATE);
		// commit writes synchronously, so the hash is in place before any reset attempt reads it;
		// each new send overwrites the previous code.
		sp.edit().putString("code", codeStore).commit();
		//启动重新发送的倒计时
		doSetElement();
		String getBody="email="+email_telephone_f+"&"+"code="+code+"&";		
    	String Url = UrlTool.getGetEncryptionUrl("http://mobileapp.example/user/sendEmail?"+getBody);
    	VolleyCallBackUtil.DogetStringResult(Url, this,new StringCallBack() {			
    		@Override
    		public String getResult(String response) {
    			Toast.makeText(GetBackZouNiActivity.this, "发送成功", Toast.LENGTH_SHORT).show();   			
    			return  null ;   			
    		}	
    		@Override
    		public Void getError(VolleyError error) {
    			Toast.makeText(GetBackZouNiActivity.this, "发送失败", Toast.LENGTH_SHORT).show();   			
    			return  null ;   			
    		}
		},this);
		// The button is disabled as soon as the request is queued rather than on its reply, so
		// repeated taps cannot send again until the countdown ends.
		bt_getCode.setVisibility(View.VISIBLE);
		bt_getCode.setClickable(false);		
	}

	private void doSendMessage_Phone() {
		time = System.currentTimeMillis();
		code = InitCode.getmCode();
		String codeStore =MD5.getMD5(code);
		SharedPreferences sp = getSharedPreferences("Appconfig", MODE_PRIVATE);
		sp.edit().putString("code", codeStore).commit();
		//启动重新发送的倒计时
		doSetElement();
		final String symble = getResources().getString(R.string.symbol);
		// The SMS send blocks, so it runs off the UI thread, and onPostExecute shows the result
		// toast back on the UI thread.
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// An UnsupportedEncodingException is swallowed and falls through to true, so
					// it is reported as sent.
					if (!mdSmsSend_u.sendCheck(code,email_telephone_f+"",symble)) {
						return false;
					}
				} catch (UnsupportedEncodingException e) {
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {																			
					Toast.makeText(GetBackZouNiActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GetBackZouNiActivity.this, "发送成功",
							Toast.LENGTH_SHORT).show();
				}
			};
		}.executeOnExecutor(Executors.newCachedThreadPool(), "");		
		bt_getCode.setVisibility(View.VISIBLE);
		bt_getCode.setClickable(false);		
	}


	private void doSetElement() {	
		if (bt_getCode!=null) {
			// Only the first tick is delayed here; after that the runnable reposts itself. A
			// second send can only start once the previous countdown has stopped, because the
			// button stays unclickable until then.
			bt_getCode.postDelayed(mRunnable, 1000);
		}
	}
	public void doEditzouni(View v){
		String pw = this.et_zouni.getText().toString().trim();
		String pw_confirm = this.et_zouni_confirm.getText().toString().trim();
		String code = this.et_code.getText().toString().trim();
		String telephone_email = this.et_email_telephone.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("Appconfig", MODE_PRIVATE);
		String code_in = sp.getString("code", "");
		// The request is sent only when every check passes; the contact field is re-enabled in
		// every case.
		if (CheckValid(pw,pw_confirm,code,telephone_email,code_in)) {
			doEditUserZouni(pw,telephone_email);		
		}
		et_email_telephone.setEnabled(true);//重新为设置恢复
		et_email_telephone.setClickable(true);
	}
	private void doEditUserZouni(String pw,String telephone_email) {
		
		final Dialog dialog = ShowDialog.getProgressDialog(GetBackZouNiActivity.this);
		// Only the MD5 hash of the new password goes into the request body.
		String md5_pw = MD5.getMD5(pw);
		dialog.show();
		String url= UrlTool.getGetEncryptionUrl("https://mobileapp.example/user/retrieve?");
		String loginBody="";//mobilephone或者email是唯一id，用来确定用户
		// Uses the saved contact: a value matching the mobile pattern is sent as mobilephone, and
		// anything else as email.
		if (RegTool.isMobileNO_Low(email_telephone_f)) {
			loginBody="mobilephone="+email_telephone_f;
		}else{
			loginBody="email="+email_telephone_f;
		}
		//修改密码
		loginBody+="&upassword="+md5_pw;
		VolleyCallBackUtil.DoPostStringResult(url, this.getClass().getSimpleName(),new StringCallBack() {
			@Override
			public String getResult(String response) {
				Log.i("AAACCC", response);
				// The progress dialog is dismissed on both the success and error paths, so it
				// never stays open after a reply.
				if (dialog!=null) {
					dialog.dismiss();
				}
				// Both values default to empty, so a reply that is not JSON shows an empty toast
				// and leaves the user on this screen.
				String responseCode = "";
				String responseMessage = "";
				try {
					// The body is parsed once per key; optString yields an empty string when a key
					// is missing.
					responseCode = new JSONObject(response).optString("responseCode");
					responseMessage= new JSONObject(response).optString("responseMsg");
				} catch (JSONException e) {
				}
				//修改成功
				if ("100".equals(responseCode)) {	
					Toast.makeText(GetBackZouNiActivity.this, "密码修改成功，请登录", Toast.LENGTH_SHORT).show();
					goToLogin();
				}else{
					Toast.makeText(GetBackZouNiActivity.this, ""+responseMessage, Toast.LENGTH_SHORT).show();
				}
				return super.getResult(response);
			}
			@Override
			public Void getError(VolleyError error) {
				Toast.makeText(GetBackZouNiActivity.this, "修改失败，网络或服务器异常", Toast.LENGTH_SHORT).show();
				if (dialog!=null) {
					dialog.dismiss();
				}
				return super.getError(error);
			}
			
		},this.getApplicationContext(),loginBody);
		
	}

	private void goToLogin() {
		// finish removes this screen before the login screen starts, so pressing back from login
		// does not return here.
		finish();
		Intent intent = new Intent(this, LoginInfoActivity.class);
		intent.putExtra("type", "login");
		intent.putExtra("first", true);	
		startActivity(intent);
	}

	/**
	 * Checks run in order and only the first failure is shown: empty fields, length under 6,
	 * mismatch, contact format, then the code hash. Example: pw "abc123" with confirm "abc124"
	 * passes the length check and stops at the mismatch message.
	 */
	private boolean CheckValid(String pw, String pw_confirm, String code,
			String telephone_email,String code_in) {
		
		boolean flag =false;
		if (TextUtils.isEmpty(pw) ||TextUtils.isEmpty(pw_confirm)||TextUtils.isEmpty(code)
				    ||TextUtils.isEmpty(telephone_email)){					
			Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();

		}else if (pw.length()<6 ||pw_confirm.length()<6) {
			Toast.makeText(this, "密码长度最小为6位", Toast.LENGTH_SHORT).show();
		}else if (!pw.equals(pw_confirm)) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else if (!RegTool.isValidEmail(telephone_email)&& !RegTool.isMobileNO_Low(telephone_email)) {
			Toast.makeText(this, "请输入合法的邮箱或手机号", Toast.LENGTH_SHORT).show();
		}else if (!MD5.getMD5(code).equals(code_in)) {
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}

	public void gotologin(View v){
		finish();
		goToLogin();
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A first back press closes the screen and consumes the event; key repeats from a held
		// button and all other keys go to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {//没有重复的
			finish();			
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
