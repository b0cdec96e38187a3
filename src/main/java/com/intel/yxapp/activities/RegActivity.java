/*
 * Registration entry screen. The typed phone number or email is checked by RegTool and then posted
 * to saveUser. The responseData string decides whether the user sees an "already taken" toast or
 * moves on to CheckCodeActivity with the entered value. Links to the login and course screens are
 * also here. finish is overridden, so every exit plays the same slide-out animation.
 */
package com.intel.yxapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.CheckCodeActivity;
import com.intel.yxapp.CourseActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.TextUtilForCheckM;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseImageLoaderAndUmengActivity {
	private Button bt_getcode;
	private EditText et_emailormobile;

	/**
	 * Set on click and read later by the async callback, so it holds the value that was submitted.
	 */
	protected String emailormobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_reg);
		initElements();
	}

	public void dofinish(View view) {
		finish();
	};

	private void initElements() {
		bt_getcode = (Button) findViewById(R.id.bt_regorlogin);
		et_emailormobile = (EditText) findViewById(R.id.et_emailormobilephone);
		bt_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查电话或者邮箱的格式
				emailormobile = TextUtilForCheckM.ETFull(et_emailormobile);
				// Only input that passes the format check reaches the server.
				if (RegTool.doCheckIsMobilePhoneOrEmail(emailormobile)) {
					// 没有问题的话，发起网络请求
					doReg_toServer();
				} else {
					Toast.makeText(RegActivity.this, "请输入正确的手机号码/电子邮箱", Toast.LENGTH_LONG)
							.show();
				}
			}

		});
	}

	/**
	 * 注册为新用户
	 * */
	protected void doGetCode(String getcode, String emailormobile) {
		// Passes the entered value on and closes this screen, so back from the code screen does
		// not return here.
		Intent mIntent = new Intent(this, CheckCodeActivity.class);
		mIntent.putExtra("emailormobile", emailormobile);
		startActivity(mIntent);
		finish();

	}

	@Override
	public void finish() {
		// Every exit path, including back and dologin, plays the slide-out-bottom animation.
		super.finish();
		overridePendingTransition(0, R.anim.login_slide_out_bottom);
	}

	public void dologin(View view) {
		Intent mIntent = new Intent(this, LoginInfoActivity.class);
		mIntent.putExtra("type", "login");
		startActivity(mIntent);
		finish();

	}

	public void dofinish_(View v) {
		finish();
	}

	public void doLoginCheckInfo(View v) {
		Intent mIntent = new Intent(this, CourseActivity.class);
		mIntent.putExtra("type", 3);
		startActivity(mIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 移动端首先注册
	 * **/
	private void doReg_toServer() {
		String url = null;
		String params;
		// The form field name depends on the value's type: mobilephone for a phone number, email
		// for anything else.
		if (RegTool.isMobileNO_Low(emailormobile)) {
			params = "&mobilephone=" + emailormobile
					+ "&upassword=1234&confirm=false";
		} else {
			params = "&email=" + emailormobile + "&upassword=1234&confirm=false";
		}
		url = UrlTool
				.getGetEncryptionUrl("https://app-backend.example/user/saveUser?");

		// 请求数据
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public Void getError(VolleyError error) {
				// On a request error nothing is shown and the screen stays as it is.
				return null;
			}

			@Override
			public String getResult(String result) {
				try {
					JSONObject mJSONObject = new JSONObject(result);
					String email_exist_info = mJSONObject
							.optString("responseData");
					// Only these two exact strings act; any other responseData, or an unparsable
					// reply, does nothing.
					if ("isExist:true".equals(email_exist_info)) {
						Toast.makeText(RegActivity.this, "此邮箱/手机号已被占用",
								Toast.LENGTH_SHORT).show();
					}
					if ("isExist:false".equals(email_exist_info)) {
						doGetCode("1234", emailormobile);
					}

				} catch (JSONException e) {

				}
				return null;
			}
		}, this, params);
	}

}
