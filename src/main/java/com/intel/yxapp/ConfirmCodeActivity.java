/*
 * Final registration step for the email or phone number passed in "email_telephone": it checks a
 * password and its confirmation, registers the account, then logs straight in with the same
 * credentials. Control runs doPostUserInfo, then doReg_toServer, then on code "100"
 * loginMainActivity. From the login callback it runs gotUserInfo and DoInitRong, and from that
 * callback's finally block gotVersionUpdate. The password text goes through MD5.getMD5 before both
 * requests. Login re-reads it from et_zouni, so that field must still hold it. User id, account
 * type and profile fields written to SharedPreTool are what later screens read. ShowUpdate and
 * setupDownloadThread form a static update prompt that starts DownloadService.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.LoginInfoActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.beans.ItpUser;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.service.DownloadService;
import com.intel.yxapp.utils.CommitSuicideTool;
import com.intel.yxapp.utils.IntegralUtil;
import com.intel.yxapp.utils.MD5;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCodeActivity extends Activity {
	/**
	 * Two entry fields whose trimmed values must be equal; zouni and zouni_confirm cache those
	 * trimmed values on each submit.
	 */
	private EditText et_zouni,et_zouni_confirm;
	/**
	 * inviteCode comes from the intent and is sent unchanged; if the extra is missing,
	 * concatenation writes "null" into the body.
	 */
	private String zouni="",zouni_confirm,email_telephone,inviteCode;
	private String email="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_code);
		et_zouni=(EditText) findViewById(R.id.et_code);
		et_zouni_confirm=(EditText) findViewById(R.id.et_code_confirm);
		email_telephone=getIntent().getStringExtra("email_telephone");
		inviteCode=getIntent().getStringExtra("inviteCode");
	}
	/**
	 * Checks run in order: first field non-empty, confirm non-empty, first field between 6 and 18
	 * characters inclusive, then equality. For example, "abc12" fails on length before any match
	 * test. A valid 8-character value with a different confirm gets the mismatch toast. Length is
	 * checked only on the first field because equality then fixes the confirm's length.
	 */
	public void doPostUserInfo(View v){

		zouni=et_zouni.getText().toString().trim();
		zouni_confirm=et_zouni_confirm.getText().toString().trim();
		if (TextUtils.isEmpty(zouni))
		{
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(zouni_confirm)){
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (zouni.length() < 6) {
			Toast.makeText(this, "密码长度至少为6位数", Toast.LENGTH_SHORT).show();
		}
		else if(zouni.length()>18){
			Toast.makeText(this, "密码最长为十八位", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.equals(zouni,zouni_confirm))
		{
			doReg_toServer(zouni,email_telephone,inviteCode);
		}
		else {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void doReg_toServer(String zouni,String email_telephone,String inviteCode) {
		// The arguments are re-checked here. An empty identifier, for example when the intent had
		// no "email_telephone", closes the screen instead of sending.
		if (TextUtils.isEmpty(zouni) || TextUtils.isEmpty(email_telephone))
		{
			Toast.makeText(this, "unKnowErr,pleare try again", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String destination_url = "https://app-service.example/user/saveUser?";
		zouni = MD5.getMD5(zouni);

		String post_body_main="";
		// A value accepted by RegTool.isMobileNO_Low is sent under mobilephone, anything else
		// under email. Both bodies carry upassword, inviteCode and confirm=true.
		if (RegTool.isMobileNO_Low(email_telephone))
		{
			post_body_main = "&mobilephone="+ email_telephone+"&upassword="+zouni+"&inviteCode="+inviteCode+"&confirm="+"true";
		}
		else {
			post_body_main="&email="+email_telephone+"&upassword="+zouni+"&inviteCode="+inviteCode+"&confirm="+"true";
		}
		final Dialog dialog =ShowDialog.getProgressDialog(ConfirmCodeActivity.this);
		dialog.show();
		destination_url=UrlTool.getGetEncryptionUrl(destination_url);
		VolleyCallBackUtil.DoPostStringResult(destination_url,ConfirmCodeActivity.this ,
				new StringCallBack() {
					@Override
					public Void getError(VolleyError error) {
						Toast.makeText(ConfirmCodeActivity.this, "注册失败,服务器或网络异常", Toast.LENGTH_SHORT).show();
						if (dialog !=null)
						{
							dialog.dismiss();
						}
						return null;
					}

					@Override
					public String getResult(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String Msg_Code = obj.optString("responseCode");
							// 成功
							if ("100".equals(Msg_Code)) {
								// On success responseData is read as a plain string, not an
								// object, and stored as the user id before login so later requests
								// can use it.
								String userId = new JSONObject(response).optString("responseData");	
								String alertViewContent = new JSONObject(response).optString("alertViewContent");	
								SharedPreTool.setUserId(ConfirmCodeActivity.this, userId);								
								IntegralUtil.DoReg(ConfirmCodeActivity.this);
								Toast.makeText(ConfirmCodeActivity.this,alertViewContent, Toast.LENGTH_SHORT).show();
								loginMainActivity();
							}else {
								Toast.makeText(ConfirmCodeActivity.this, "用户已存在,请登录", Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(ConfirmCodeActivity.this, LoginInfoActivity.class);
								intent.putExtra("type", "login");
								startActivity(intent);
								finish();
							}
						}catch (JSONException e) {

						} finally {
							// Dismissal sits in finally, so the dialog closes even when the
							// response is not valid JSON.
							if (dialog != null)
								dialog.dismiss();
						}
						return null;
					}
				},ConfirmCodeActivity.this ,post_body_main);

	}

	/**
	 * Signs in with the identifier just registered. The body key, email or mobilephone, depends on
	 * RegTool.isValidEmail applied to the INNText form of the identifier.
	 */
	protected void loginMainActivity() {

		final Dialog dialog =ShowDialog.getProgressDialog(ConfirmCodeActivity.this);
		dialog.show();


		String post_body_main="";
		// 判断输入的是什么. 邮箱？还是手机号？
		if(RegTool.isValidEmail(TextUtilForINN.INNText(email_telephone)))
		{
			post_body_main = "email="+email_telephone;
		}
		else {
			post_body_main="mobilephone="+email_telephone;
		}

		//设置账号类型. 邮箱为1，手机号为2
		if(post_body_main!=null)
		{
			if(RegTool.isValidEmail(email_telephone))
				SharedPreTool.setAccountType(1, ConfirmCodeActivity.this);
			else
				SharedPreTool.setAccountType(2, ConfirmCodeActivity.this);
		}


		String destination_url = "https://app-service.example/user/login?";
		destination_url=UrlTool.getGetEncryptionUrl(destination_url);

		et_zouni.getText().toString().trim();
		// The password is re-read from the field and passed through MD5.getMD5, matching what
		// registration sent. It is appended as "&password=" after the email or mobilephone pair.
		String pzouni=MD5.getMD5(et_zouni.getText().toString().trim());
		VolleyCallBackUtil.DoPostStringResult(destination_url,ConfirmCodeActivity.this ,
				new StringCallBack() {
					@Override
					public Void getError(VolleyError error) {
						if (dialog !=null)
						{
							dialog.dismiss();
						}
						Toast.makeText(ConfirmCodeActivity.this, "登录失败,网络错误或服务器异常", Toast.LENGTH_SHORT).show();
						return null;
					}

					@Override
					public String getResult(String response) {

						try {
							// 解析Json
							JSONObject obj = new JSONObject(response);
							String Msg_Code = obj.optString("responseCode");
							// 成功
							if ("100".equals(Msg_Code)) {

								// 赋值AccoutName
								SharedPreTool.setUserAName(email_telephone, ConfirmCodeActivity.this);

								// The full responseData object is handed to SharedPreTool.SetLogin
								// before the first-login check and the profile fetch.
								JSONObject object = new JSONObject(response)
								.optJSONObject("responseData");
								//储存返回的JSONObject
								SharedPreTool.SetLogin(object, ConfirmCodeActivity.this);

								//判断是否第一次登陆
								if(SharedPreTool.isFirsLogin(ConfirmCodeActivity.this))
								{
									// 需要完善信息
									Intent intent = new Intent(ConfirmCodeActivity.this,
											EditUserInfo_FirstLoginActivity.class);
									// First-time users go to EditUserInfo_FirstLoginActivity;
									// everyone else goes to MainActivity with extend=true.
									SharedPreTool.setisFirstLogin(ConfirmCodeActivity.this);
									startActivity(intent);
								}
								else {
									// 不需要完善信息
									Intent intent = new Intent(ConfirmCodeActivity.this,
											MainActivity.class);
									intent.putExtra("extend", true);
									startActivity(intent);
								}
								// Both calls start before finish(). The profile request uses the
								// application context, so its callback does not depend on this
								// activity staying open.
								gotUserInfo();
								DoInitRong();
								finish();
							} else {
								// On a non-100 code the server's responseMsg is shown and the
								// screen stays open.
								Toast.makeText(ConfirmCodeActivity.this, new JSONObject(response).optString("responseMsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

						} finally {
							// Because this is in finally, the version check follows every login
							// response that reaches getResult, whether it succeeded or not. It
							// does not run after a network error, which goes to getError.
							if(dialog !=null)
							{
								dialog.dismiss();
								//检查版本更新
								gotVersionUpdate();
							}
						}
						return null;
					}
				} ,ConfirmCodeActivity.this ,post_body_main+"&password="+pzouni);
	}

	/**
	 * Checks the latest version using the stored user id. If alertViewContent is present and not
	 * the text "null", it is shown. getString throws when that key is missing, and the catch then
	 * skips the rest. Version "1.0" returns early. Otherwise, on code "100", the version is parsed
	 * as an int and compared with the installed versionCode. For example, online "12" against
	 * installed 11 opens ShowDialog.ShowUpdate with downloadUrl and isForceUpdate. A value like
	 * "1.1" throws NumberFormatException, which is caught and printed.
	 */
	protected void gotVersionUpdate() {
		String destUrl="https://app-service.example/lastVersion?";
		destUrl=UrlTool.getGetEncryptionUrl(destUrl);
		String params="userid="+SharedPreTool.getUserId(ConfirmCodeActivity.this);

		VolleyCallBackUtil.DoPostStringResult(destUrl, this.getClass().getSimpleName(), new StringCallBack() {

			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}

			@Override
			public String getResult(String reponse) {
				try {
					// 解析JSON
					String responseCode=new JSONObject(reponse).optString("responseCode");
					String alertViewContent=new JSONObject(reponse).getString("alertViewContent");
					if(alertViewContent!=null&&!"null".equals(alertViewContent))
					{
						Toast.makeText(getApplicationContext(), alertViewContent, Toast.LENGTH_LONG).show();
					}
					String version = new JSONObject(reponse).optJSONObject("responseData").optString("version");
					if("1.0".equals(version))
					{
						return "";
					}
					String url = new JSONObject(reponse).optJSONObject(
							"responseData").optString("downloadUrl");
					boolean isForceUpdate=new JSONObject(reponse).optJSONObject(
							"responseData").optBoolean("isForceUpdate");
					if ("100".equals(responseCode)) {
						int Version_online=Integer.parseInt(version);
						int VersionNative = ConfirmCodeActivity.this
								.getPackageManager().getPackageInfo(
										"com.intel.yxapp", 0).versionCode;
						if (Version_online > VersionNative) {
							// 需要更新
							ShowDialog.ShowUpdate(ConfirmCodeActivity.this, url,isForceUpdate);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return super.getResult(reponse);
			}
		}, this, params);
	}	

	/**
	 * Calls doRongLogic only when AirbnbAPP.getInstance() returns a non-null instance.
	 */
	protected void DoInitRong() {
		if (AirbnbAPP.getInstance() != null) {
			AirbnbAPP.getInstance().doRongLogic();
		}
	}

	/**
	 * Returns true only when SharedPreTool reports a stored login and the profile request has been
	 * sent. The response arrives later and only writes to SharedPreTool. The anonymous callback's
	 * fields hold that one response's parse state.
	 */
	protected boolean gotUserInfo() {

		if (SharedPreTool.isLogin(ConfirmCodeActivity.this)) {
			String baseUrl="https://app-service.example/user/show?";
			baseUrl=UrlTool.getGetEncryptionUrl(baseUrl);
			String destUrl = baseUrl+ "&userId="
					+ SharedPreTool.getUserId(getApplicationContext());
			VolleyCallBackUtil.DogetStringResult(destUrl, getApplicationContext(),
					new StringCallBack() {
						private JSONObject object;
						private JSONObject response_data;
						private ItpUser iu;
						private User_Info user;

						@Override
						public Void getError(VolleyError error) {
							return null;
						}

						@Override
						public String getResult(String response) {
							try {
								object = new JSONObject(response);
								iu = new ItpUser();
								user = new User_Info();

								if (object != null) {
									// getJSONObject throws if responseData is missing, and the
									// outer catch then skips everything below. setUserInfo runs
									// first, so the raw object is stored even when a required key
									// later fails.
									response_data = object.getJSONObject("responseData");

									SharedPreTool.setUserInfo(getApplicationContext(), response_data);
									// 图片
									try{
										String imagelist=response_data.getJSONArray("imageList").getString(0);
										iu.setImageList(imagelist);
									}
									catch(Exception e)
									{
										iu.setImageList("");
										e.printStackTrace();
									}
									// Keys read with getInt, getString or getBoolean are required.
									// Any one missing throws to the outer catch, and the
									// itpStatus, itpGrade and image stores at the end are then
									// skipped.
									iu.setUserId(response_data.getInt("userId"));

									iu.setUserName(response_data
											.getString("userName"));
									iu.setFirstOrNot(response_data
											.getBoolean("firstOrNot"));
									iu.setItpChangeOrNot(response_data
											.getBoolean("itpChangeOrNot"));
									iu.setIntegralCount(response_data
											.getInt("integralCount"));
									iu.setGid(response_data.getString("gid"));
									iu.setItpGrade(response_data
											.getString("itpGrade"));
									iu.setAddress(response_data
											.getString("address"));
									user.setRealName(response_data
											.getString("userName"));
									user.setAddress(response_data
											.getString("address"));
									SharedPreTool.setRealName(
											getApplicationContext(),
											response_data.getString("userName"));

									// company and firstUserName are optional; a missing key is
									// caught locally so parsing continues.
									try {
										iu.setCompany(response_data
												.getString("company"));
									} catch (Exception e) {
										iu.setCompany(user.getCompany());
									}

									try {
										iu.setFirstUserName(response_data
												.getString("firstUserName"));

									} catch (Exception e) {
										iu.setFirstUserName(iu
												.getFirstUserName());
									}

									iu.setRuleUrl(response_data.getString("ruleUrl"));
									
									int itpStatus = response_data.optInt("itpStatus");
									String itpGrade = response_data.optString("itpGrade");
									// This getJSONArray is outside any inner try, so a missing
									// imageList aborts before the last three stores. An empty
									// array only leaves image as "".
									JSONArray jsonArray = response_data.getJSONArray("imageList");
									String image = "";
									try {
										image = jsonArray.getString(0);
									}
									catch (Exception ex) {										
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
					}, getApplicationContext());
			return true;
		} else {
			return false;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes and consumes the event; repeats go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	
	}
	public void dofinish(View v){
		finish();
	}
	/**
	 * Builds an update prompt whose positive button starts the download and whose negative button
	 * dismisses it. If the update is forced, the negative button then calls
	 * CommitSuicideTool.DoCommitSuicide. setCancelable(!isForceUpdate) means a forced prompt
	 * cannot be closed with back or an outside touch, leaving only the two buttons.
	 */
	public static Dialog ShowUpdate(final Activity context, final String url,final boolean isForceUpdate) {
		DialogInterface.OnClickListener update_click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					setupDownloadThread(url,context);
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					//要强更自杀
					if(isForceUpdate)
					{
						CommitSuicideTool.DoCommitSuicide(context);
					}
					break;

				default:
					break;
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light)).create();
		dialog.setTitle("更新提示");
		dialog.setMessage("目前有新的版本，您是否需要更新？");
		dialog.setButton("是", update_click);
		dialog.setButton2("否", update_click);
		dialog.setCancelable(!isForceUpdate);
		dialog.show();
		return dialog;
	}
	/**
	 * The URL is passed to DownloadService under the "url" extra, and the download runs in that
	 * service.
	 */
	private static void setupDownloadThread(String url,Context context) {
		final Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", url);
		System.out.println("url=="+url);
		context.startService(intent);
	}	
}
