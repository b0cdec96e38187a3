/*
 * Serves as both the login and the registration screen, chosen by the "type" intent extra. Both
 * paths validate the account and password with doCheck, then post to the server with the password
 * MD5-hashed. A successful registration reopens this activity in login mode. A successful login
 * stores the response through SharedPreTool, opens either the first-login editor or MainActivity,
 * fetches the user profile, runs doRongLogic on the application instance and closes. After any
 * login response is handled, a version check runs and may show an update dialog. finish is
 * overridden so every exit plays the slide-out-bottom animation.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.EditUserInfo_FirstLoginActivity;
import com.intel.yxapp.GetBackZouNiActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.ItpUser;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.MD5;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面类
 * 
 * 
 */
public class LoginInfoActivity extends BaseImageLoaderAndUmengActivity {

	private TextView tv_forgetPassword;
	private Button bt_regorlogin;
	private TextView tv_regorlogin;
	private String type;
	private EditText et_email, et_zouni;
	/**
	 * Both start empty and are filled in doReg_toServer, where zouni holds the hashed password,
	 * not the typed one.
	 */
	private String email = "";
	private String zouni = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doFixMiuiBug_();
		initElements();
	}

	private void doFixMiuiBug_() {
		// Only sets the layout; it must run before initElements, whose findViewById calls depend
		// on it.
		setContentView(R.layout.logininfo);
	}

	/**
	 * 初始化元素
	 * 
	 * @param
	 * @return void
	 */
	private void initElements() {
		tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetusername);
		bt_regorlogin = (Button) findViewById(R.id.bt_regorlogin);
		tv_regorlogin = (TextView) findViewById(R.id.tv_regorlogin);
		et_email = (EditText) findViewById(R.id.et_email);
		et_zouni = (EditText) findViewById(R.id.et_password);

		// Any value other than "login" or "reg", null included, keeps the layout's texts and
		// attaches no click listeners.
		type = getIntent().getStringExtra("type");

		if ("login".equals(type)) {// 登录页显示的内容
			type = "login";
			bt_regorlogin.setText("登录");
			tv_regorlogin.setText("注册");
			tv_regorlogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This screen closes before RegActivity starts, so going back from
					// registration does not return here.
					finish();
					Intent intent = new Intent(LoginInfoActivity.this,
							RegActivity.class);
					intent.putExtra("type", "reg");// 类型是注册 条转注册界面
					startActivity(intent);
				}
			});
			bt_regorlogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doLogin();
				}
			});
		}

		if ("reg".equals(type)) {// 注册页面显示的内容
			type = "reg";
			// In registration mode tv_regorlogin gets no listener, so only the main button does
			// anything.
			tv_forgetPassword.setVisibility(View.GONE);
			bt_regorlogin.setText("注册");
			tv_regorlogin.setText("登录");
			bt_regorlogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doReg();
				}
			});
		}

	}

	/**
	 * 关闭auth本身
	 * 
	 * @param view
	 */
	public void dofinish(View view) {
		finish();
	};

	/**
	 * 注册
	 */
	protected void doReg() {
		if (doCheck()) {
			doReg_toServer();
		}
	}

	/**
	 * 提交注册信息到服务器
	 * 
	 * @param
	 * @return void
	 */
	private void doReg_toServer() {
		String url = UrlTool
				.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/saveUser?");
		email = et_email.getText().toString().trim();
		// Only the MD5 digest of the trimmed password is sent.
		zouni = MD5.getMD5(et_zouni.getText().toString().trim());
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					// Only a responseData of exactly "isExist:false" counts as failure; any other
					// value, including a missing key, counts as success. For example
					// {"responseData":"ok"} shows the success toast and opens the login screen.
					if ("isExist:false".equals(new JSONObject(result)
							.optString("responseData"))) {
						Toast.makeText(LoginInfoActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginInfoActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT)
								.show();
						finish(); // 注册成功后 关闭注册页面
						Intent intent = new Intent(LoginInfoActivity.this,
								LoginInfoActivity.class);
						intent.putExtra("type", "login"); // 注册成功后 跳转登入界面
						// Marks the reopened login screen as reached right after registering.
						intent.putExtra("first", true); // 首次登入 true
						startActivity(intent);
					}
				} catch (JSONException e) {
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {

				return null;
			}
		}, this, "email=" + email + "&upassword=" + zouni);
	}

	/**
	 * 检查注册信息的正确性
	 * 
	 * @param
	 * @return boolean
	 */
	private boolean doCheck() {
		// Returns true only when the account matches RegTool's email or mobile-number check and
		// the password is not empty; each failure shows its own toast and returns false.
		boolean flag = false;
		String emailString = et_email.getText().toString().trim();
		// The format checks run on the result of TextUtilForINN.INNText, not on the raw field
		// text.
		String account = TextUtilForINN.INNText(emailString);

		if (RegTool.isValidEmail(account)
				|| RegTool.isMobileNO_Low(account)) {
			String zouniString = "";
			zouniString = new String(et_zouni.getText().toString().trim());
			String str = new String(et_zouni.getText().toString().trim());
			if (zouniString == null || str.length() <= 0) {
				Toast.makeText(LoginInfoActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (et_zouni.equals(zouni)) {
					Toast.makeText(LoginInfoActivity.this, "您输入的密码不正确",
							Toast.LENGTH_LONG).show();
				} else {
					flag = true;
				}
			}
		} else {
			Toast.makeText(LoginInfoActivity.this, "邮箱或手机格式不正确", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	/**
	 * 登录
	 */
	protected void doLogin() {
		if (doCheck()) {
			doLogin_toServer();
		}
	}

	/**
	 * 执行登录
	 * 
	 * @param
	 * @return void
	 */
	private void doLogin_toServer() {

		// Dismissed in the finally block on a response and in getError on failure.
		final Dialog dialog = ShowDialog.getProgressDialog(LoginInfoActivity.this);
		dialog.show();

		final String emailString = et_email.getText().toString().trim();// 获取输入的邮箱内容
		String account = TextUtilForINN.INNText(emailString);

		String userType = null;
		if (RegTool.isValidEmail(account)) {
			userType = "email=" + et_email.getText().toString().trim();
		} else {
			userType = "mobilephone=" + et_email.getText().toString().trim();
		}

		// userType is never null here, so the stored account type depends only on whether the raw
		// trimmed text is a valid email.
		if (userType != null
				&& RegTool.isValidEmail(et_email.getText().toString().trim())) {
			SharedPreTool.setAccountType(SharedPreTool.Type_Email, this);//账号是邮箱
		} else {
			SharedPreTool.setAccountType(SharedPreTool.Type_MobilePhone, this);// 账号是手机
		}

		String url = UrlTool
				.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/login?");
		String pzouni = MD5.getMD5(et_zouni.getText().toString().trim());// md5加密密码
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					// Only responseCode "100" counts as a login; otherwise the server's
					// responseMsg is shown.
					if ("100".equals(new JSONObject(result).optString(
							"responseCode"))) {
						Toast.makeText(LoginInfoActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();

						/**
						 * 保存login接口的返回值，存储用户数据
						 */
						SharedPreTool.setUserAName(emailString,
								LoginInfoActivity.this);// 保存登陆的用户名
						// Stored before gotUserInfo runs, which checks SharedPreTool.isLogin and
						// reads the user id.
						SharedPreTool.SetLogin(new JSONObject(result)
								.optJSONObject("responseData"),
								LoginInfoActivity.this);// 用户信息的JSON对象

						// The first-login flag is updated just before the editor opens, so the
						// editor path is chosen by the state before this login.
						if (SharedPreTool
								.isFirsLogin(LoginInfoActivity.this)) {
							Intent intent = new Intent(LoginInfoActivity.this,
									EditUserInfo_FirstLoginActivity.class);
							SharedPreTool
									.setisFirstLogin(LoginInfoActivity.this);
							startActivity(intent);
						} else {
							Intent intent = new Intent(LoginInfoActivity.this,
									MainActivity.class);
							// MainActivity receives extend=true on a normal login.
							intent.putExtra("extend", true);
							startActivity(intent);
						}
						// 获取用户信息保存同步
						gotUserInfo();
						// 初始化融云
						DoInitRong();
						// The next screen has already been started; the finally block below still
						// runs after this.
						finish();
					} else {
						Toast.makeText(LoginInfoActivity.this,
								new JSONObject(result).optString("responseMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					return null;
				} finally {
					// The finally block also runs when the JSON can't be parsed, so the dialog is
					// dismissed and the version check requested for every response that arrives.
					if (dialog != null) {
						dialog.dismiss();
						gotVersionUpdate();
					}
				}

				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A network or server error only shows a generic toast; no version check runs on
				// this path.
				Toast.makeText(LoginInfoActivity.this,"登录失败,网络错误或服务器异常", Toast.LENGTH_SHORT).show();
				return null;
			}
		}, this, userType + "&password=" + pzouni);
	}

	/**
	 * 检查版本更新 <br>
	 * 参数:URL地址("https://ccemobileapp.intel.com/lastVersion?")+ <br>
	 * 		用户登录的用户ID(SharedPreTool.getUserId(this))<br>
	 * 返回参数：Json对象 <br>
	 * 		alertViewContent 提示内容，不为空时显示 <br>
	 * 		responseCode =100  成功 <br>
	 * 		responseData ：<br>
	 * 				version 最新版本号<br>
	 * 				downloadUrl 更新包的下载地址<br>
	 * 				isForceUpdate 是否强制更新
	 */
	protected void gotVersionUpdate() {
		// Posts the stored user id; the request is tagged with this class's simple name.
		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/lastVersion?");
		String postBody = "userid=" + SharedPreTool.getUserId(this);
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(),
				new StringCallBack() {
					private String alertString;
					@Override
					public String getResult(String json) {
						try {
							String responseCode = new JSONObject(json)
									.optString("responseCode");
							// getString throws if alertViewContent is missing, and the catch below
							// then skips the version check. The literal text "null" is treated
							// like an absent message.
							alertString = new JSONObject(json).getString("alertViewContent");
							if (alertString != null && !"null".equals(alertString)) {
								Toast.makeText(getApplicationContext(),
										alertString, Toast.LENGTH_LONG)
										.show();
							}
							String version = new JSONObject(json)
									.optJSONObject("responseData").optString(
											"version");
							// A server version of "1.0" ends the check without any comparison.
							if ("1.0".equals(version)) {
								return "";
							}

							String url = new JSONObject(json)
									.optJSONObject("responseData").optString(
											"downloadUrl");
							boolean isForceUpdate = new JSONObject(json)
									.optJSONObject("responseData").optBoolean(
											"isForceUpdate");
							// downloadUrl and isForceUpdate are read before the code is checked,
							// but only "100" leads to a comparison.
							if ("100".equals(responseCode)) {
								// The server version is parsed as an integer and compared with the
								// installed versionCode. For example "12" against 11 shows
								// ShowUpdate with the download URL and the force flag. A value
								// such as "1.2" makes parseInt throw, the catch takes it and no
								// dialog appears.
								int Version_online = Integer.parseInt(version);
								int VersionNative = getPackageManager()
										.getPackageInfo("com.intel.yxapp", 0).versionCode;
								if (Version_online > VersionNative) {
									ShowDialog.ShowUpdate(
											LoginInfoActivity.this, url,
											isForceUpdate);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return super.getResult(json);
					}

					@Override
					public Void getError(VolleyError error) {
						return super.getError(error);
					}
				}, this, postBody);
	}

	/**
	 * 进入主界面后跳转初始化融云
	 */
	protected void DoInitRong() {
		// Skipped when the application instance is not available.
		if (AirbnbAPP.getInstance() != null) {
			AirbnbAPP.getInstance().doRongLogic();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void finish() {
		super.finish();
		// No enter animation; the closing screen slides out toward the bottom.
		overridePendingTransition(0,
				R.anim.login_slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 关闭登陆界面
	 * 
	 * @param view
	 */
	public void dofinish_(View view) {
		finish();
	}

	/**
	 * 忘记密码，跳转到找回密码界面
	 * 
	 */
	public void doForgetPassword(View view) {
		// Closes the login screen before password recovery opens.
		finish();
		Intent intent = new Intent(LoginInfoActivity.this,GetBackZouNiActivity.class);
		startActivity(intent);
	};

	/**
	 * 获取用户信息
	 * 
	 * @param
	 * @return Boolean
	 */
	public Boolean gotUserInfo() {
		// Returns false without any request when not logged in; true only means the request was
		// sent.
		if (SharedPreTool.isLogin(this)) {
			String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/show?");
			// userId is appended after the encrypted query string.
			String mUrl = url +"&userId="+SharedPreTool.getUserId(getApplicationContext());
			//调接口将itp信息更新至本地
			VolleyCallBackUtil.DogetStringResult(mUrl, getApplicationContext(),new StringCallBack() {
					private JSONObject responseObject;
					private ItpUser itpUser;
					private JSONObject response_data;
					private User_Info userInfo;
					@Override
					public String getResult(String response) {
						try {
							responseObject = new JSONObject(response);
							itpUser = new ItpUser();
							userInfo = new User_Info();
							if (responseObject != null) {
								response_data = responseObject.getJSONObject("responseData");
								//将用户信息保存到本地
								SharedPreTool.setUserInfo(getApplicationContext(), response_data);
								try {
									// Takes only the first image; an empty or missing imageList
									// falls back to "".
									String imageList = response_data.getJSONArray("imageList").getString(0);
									itpUser.setImageList(imageList);
								} catch (Exception e) {
									itpUser.setImageList("");
									e.printStackTrace();
								}
								// These getX calls throw on a missing key, which ends parsing, so
								// the status, grade and image below are not stored.
								itpUser.setUserId(response_data.getInt("userId"));
								itpUser.setUserName(response_data.getString("userName"));
								itpUser.setFirstOrNot(response_data.getBoolean("firstOrNot"));
								itpUser.setItpChangeOrNot(response_data.getBoolean("itpChangeOrNot"));
								itpUser.setIntegralCount(response_data.getInt("integralCount"));
								itpUser.setGid(response_data.getString("gid"));
								itpUser.setItpGrade(response_data.getString("itpGrade"));
								itpUser.setAddress(response_data.getString("address"));
								userInfo.setRealName(response_data.getString("userName"));
								userInfo.setAddress(response_data.getString("address"));
								SharedPreTool.setRealName(getApplicationContext(),response_data.getString("userName")); // 保存Itp专用的用户名
								try {
									itpUser.setCompany(response_data.getString("company"));
								} catch (Exception e) {
									// The fallback is the company from the freshly created
									// User_Info.
									itpUser.setCompany(userInfo.getCompany());;
								}
								try {
									itpUser.setFirstUserName(response_data.getString("firstUserName"));
								} catch (Exception e) {
									itpUser.setFirstUserName(itpUser.getFirstUserName());
								}
								itpUser.setRuleUrl(response_data.getString("ruleUrl"));

								
								// optInt gives 0 and optString gives "" when the key is absent.
								int itpStatus = response_data.optInt("itpStatus");
								String itpGrade = response_data.optString("itpGrade");
								// Unlike the guarded read above, a missing imageList throws here
								// and skips the three stores below.
								JSONArray jsonArray = response_data.getJSONArray("imageList");// 获取小Icon图标
								String image = "";
								try {
									image = jsonArray.getString(0);
								} catch (Exception e) {
								}
								SharedPreTool.setItpStatus(getApplicationContext(), itpStatus);
								SharedPreTool.setItpGrade(getApplicationContext(), itpGrade);
								SharedPreTool.setImage(getApplicationContext(), image);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					public Void getError(VolleyError error) {
						return null;
					}
				}, getApplicationContext());
			return true;
		} else {
			return false;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the screen with the slide-out animation;
		// repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
