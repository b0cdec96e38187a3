/*
 * Shows a profile form for a user who is not yet ITP, lets them verify their email and phone with
 * a one-time code, and then submits an ITP application. onCreateView inflates the layout,
 * initElements binds the views and click handlers, and setmData fills the fields from
 * SharedPreTool and swaps in the confirmed or unconfirmed item for each channel. Tapping an
 * unconfirmed item validates the input, sets mConfirmType, makes a code, stores it under "code" in
 * the "Appconfig" preferences, and sends it by email request or SMS. doConfirmCode compares the
 * entered code with that stored value before posting the change, and doItpApply chains a profile
 * update into the apply request. mConfirmType, code and time are shared state between these steps.
 */
package com.intel.yxapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.CourseActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.message.InitCode;
import com.intel.yxapp.message.mdSmsSend_u;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.TextUtilForCheckM;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many of the views and fields used here (options, rl_front's siblings, et_code, tv_seconds,
 * tv_resend, tv_indicator, code, time) are inherited from BaseSendCodeFragment, so this class only
 * assigns them.
 */
public class NotItpViewFragment extends BaseSendCodeFragment {
	private LinearLayout ll_phone_confirm;
	private User_Info user_info;
	private TextView tv_whatsitp;//什么是itp

	/**
	 * Selects which channel the resend and submit buttons act on. doConfirmEmail and
	 * doConfirmTelephone set it, and setmData also sets it. When both channels are confirmed,
	 * setmData's phone branch runs last, so the value ends as email.
	 */
	private int mConfirmType=0;//0为未确定,1为email,2为电话,默认是0
	private final int mConfirmType_Email=1;
	private final int mConfirmType_Telephone=2;

	private RelativeLayout rl_right_email;
	private RelativeLayout rl_right_telephone;

	private TextView tv_showtelephone_or_email;

	private View notItpView;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Round avatar options with no disk or memory caching; the corner radius is 44dp converted
		// to pixels for this screen.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_default_2)
				.showImageForEmptyUri(R.drawable.user_default_2)
				.showImageOnFail(R.drawable.user_default_2)
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.NONE)
				.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(getActivity(),44)))
				.build();
		notItpView=inflater.inflate(R.layout.fragment_not_itp, null);
		// The ITP status is read before the views are bound, but it is used only after
		// initElements has assigned rl_front.
		int itp=SharedPreTool.getUserInfo(getActivity()).getItpStatus();
		initElements(notItpView);

		// Status 0 or 4 hides the pending-application block and 1 or 2 shows it; any other value
		// leaves the layout's default visibility.
		if(itp==0||itp==4){//隐藏审核中的申请
			rl_front.setVisibility(View.GONE);
		}else if(itp==1||itp==2){//显示审核中的申请
			rl_front.setVisibility(View.VISIBLE);
		}

		// Must run after initElements, because setmData writes into the views that initElements
		// looks up.
		setmData(notItpView);
		initListener();
		return notItpView;
	}

	private void initListener() {
		// Once the phone is confirmed, the phone row stops taking clicks.
		if(SharedPreTool.isPhoneConfirm(getActivity())){//手机验证了,不可再点击
			if(ll_phone_confirm!=null){
				ll_phone_confirm.setClickable(false);
			}
		}

	}

	//初始化组件
	private void initElements(View view) {
		if(view!=null){
			tv_whatsitp=(TextView) view.findViewById(R.id.tv_whatsitp);
			tv_whatsitp.setClickable(true);
			tv_whatsitp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CourseActivity.class);
					// CourseActivity receives the "type" extra with the value 2 to pick what it
					// shows.
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			});

			rl_front=(RelativeLayout) view.findViewById(R.id.rl_itp_front);
			et_code=(EditText) view.findViewById(R.id.et_code);
			tv_seconds=(TextView) view.findViewById(R.id.tv_seconds);
			tv_resend=(TextView) view.findViewById(R.id.tv_resend);
			// Resend repeats whichever channel was last chosen. While mConfirmType is still 0,
			// neither branch runs and the tap does nothing.
			tv_resend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mConfirmType==mConfirmType_Email){//邮箱验证
						doConfirmEmail();
					}
					if(mConfirmType==mConfirmType_Telephone){//电话验证
						doConfirmTelephone();
					}
				}
			});

			tv_showtelephone_or_email=(TextView) view.findViewById(R.id.tv_showtelephone_or_email);
			tv_indicator=(TextView) view.findViewById(R.id.tv_indicator);
			tv_doconfirm_code=(TextView) view.findViewById(R.id.tv_doconfirm_code);//提交验证码
			tv_doconfirm_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doConfirmCode();
				}
			});
			ll_confirm_code_send=(LinearLayout) view.findViewById(R.id.ll_confirm);

			rl_right_telephone=(RelativeLayout) view.findViewById(R.id.rl_confirm_phone);

			rl_right_email=(RelativeLayout) view.findViewById(R.id.rl_email);

			ll_phone_confirm=(LinearLayout) view.findViewById(R.id.ll_confirm_phone);//电话验证部分

			et_post_address=(EditText) view.findViewById(R.id.et_post_address);
			et_invite_code=(EditText) view.findViewById(R.id.et_invite_code);

			et_email=(EditText) view.findViewById(R.id.et_email);
			et_mobilePhone=(EditText) view.findViewById(R.id.et_mobile);
			
			et_user_realName=(EditText) view.findViewById(R.id.et_user_realname);
			et_user_company=(EditText) view.findViewById(R.id.et_user_company);

			tv_itp_apply=(TextView) view.findViewById(R.id.tv_itp_apply);
			tv_itp_apply.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					doItpApply(false);
				}
			});
		}
	}

	//邮件格式验证
	private void doConfirmEmail() {
		if(et_email!=null){
			String mEtEmail=et_email.getText().toString().trim();
			// Validation runs on the INNText-processed value, but the label and the request use
			// the raw trimmed text.
			String email=TextUtilForINN.INNText(mEtEmail);
			if(!RegTool.isValidEmail(email)){
				Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				mConfirmType=mConfirmType_Email;
				ll_confirm_code_send.setVisibility(View.VISIBLE);
				tv_showtelephone_or_email.setText(mEtEmail);
				HideKeyboard(et_email);
				doSendMessage_Email(mEtEmail);
			}
		}
	}

	//邮件格式正确,发送
	private void doSendMessage_Email(String mText) {
		// time records when the code was sent and code is generated fresh each time. The code is
		// committed synchronously, so doCheckCode can read it back from the preferences.
		time=System.currentTimeMillis();//点击发送验证码时的时间戳
		code= InitCode.getmCode();
		
		this.getActivity().getSharedPreferences("Appconfig", getActivity().MODE_PRIVATE).edit().putString("code",code).commit();
		
		doSetElement();//设置组件状态

		String getBody="email="+mText+"&code="+code+"&";
		String Url="http://api.example/user/sendEmail?"+getBody;
		String postUrl=UrlTool.getGetEncryptionUrl(Url);
		VolleyCallBackUtil.DogetStringResult(postUrl, getActivity(), new StringCallBack() {
			@Override
			public String getResult(String result) {
				Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				return null;
			}	
			@Override
			public Void getError(VolleyError error) {
				Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
				return null;
			}
		}, getActivity());
		// The countdown label appears and resend is disabled right after the request is queued,
		// whatever the outcome of the request.
		tv_seconds.setVisibility(View.VISIBLE);
		tv_resend.setClickable(false);
		tv_resend.setTextColor(0xFF9D9D9D);
	}

	//提交一份代发验证码到服务器,让服务器修改用户信息
	private void doConfirmCode() {//点击验证码
		// Posts to the server only when the entered code matches the stored one; with mConfirmType
		// 0 nothing is posted.
		if(doCheckCode()){
			if(mConfirmType==mConfirmType_Email){//邮箱验证
				doConfirm_TOServer();
			}
			if(mConfirmType==mConfirmType_Telephone){//电话验证
				doConfirm_TOServer();
			}
		}
	}

	private void doConfirm_TOServer() {//修改信息,确认信息
		String url=UrlTool.getGetEncryptionUrl("https://api.example/user/modify?");
		// Reads the address from the label set at send time, not from the edit field, so the value
		// saved is the one the code was sent to.
		final String postContent=tv_showtelephone_or_email.getText().toString().trim();

		String postbody="id="+SharedPreTool.getUserId(getActivity());
		if(mConfirmType==mConfirmType_Email){//邮箱验证
			postbody+="&email="+postContent+"&emailStatus="+1;
		}
		if(mConfirmType==mConfirmType_Telephone){//电话验证
			postbody+="&mobilephone="+postContent+"&mobileStatus="+1;
		}

		VolleyCallBackUtil.DoPostStringResult(url, getActivity(),new StringCallBack() {
			@Override
			public String getResult(String response) {
				try {
					String response_code=new JSONObject(response).optString("responseCode");
					// When responseCode equals "100", the confirmed state and value are stored
					// locally and setmData redraws both channels. Any other code shows the
					// server's responseMsg. A body that is not JSON is ignored without a message.
					if("100".equals(response_code)){
						if(mConfirmType==mConfirmType_Email){//邮箱验证
							SharedPreTool.setUEmailState(getActivity(), SharedPreTool.TYPE_STATUS_CONFIRM);
							SharedPreTool.setmEmail(getActivity(), postContent);
						}
						if(mConfirmType==mConfirmType_Telephone){//电话验证
							SharedPreTool.setuMobilePhoneState(getActivity(), SharedPreTool.TYPE_STATUS_CONFIRM);
							SharedPreTool.setmMobilePhone(getActivity(), postContent);
						}
						setmData(notItpView);
					}else{
						String response_msg=new JSONObject(response).optString("responseMsg");
						Toast.makeText(getActivity(), response_msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
				return null;
			}
			
			@Override
			public Void getError(VolleyError error) {
				Toast.makeText(getActivity(), "验证失败", Toast.LENGTH_SHORT).show();
				return null;
			}
		}, getActivity(), postbody);
		
	}

	//验证验证码
	private boolean doCheckCode() {//输入的验证码
		String code=et_code.getText().toString().trim();
		// The stored code defaults to "" when it is absent. Both sides go through INNText before
		// StringUtils.equals compares them.
		String code_in=getActivity().getSharedPreferences("Appconfig", getActivity().MODE_PRIVATE).getString("code", "");
		String cmode=TextUtilForINN.INNText(code);
		String cmode_in__=TextUtilForINN.INNText(code_in);
		boolean equals = StringUtils.equals(cmode, cmode_in__);
		if(equals){
			return true;
		}else{
			Toast.makeText(getActivity(), "验证码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

		//更新数据
	public void setmData(View mView) {//初始化数据
		// Re-reads the user info from preferences on every call, so it reflects changes just saved
		// by the confirm and apply callbacks.
		User_Info user_info=SharedPreTool.getUserInfo(getActivity());

		et_user_company.setText(user_info.getCompany());
		et_user_realName.setText(user_info.getRealName());

		et_email.setText(user_info.getEmail());
		et_mobilePhone.setText(user_info.getMobilephone());

		et_post_address.setText(user_info.getAddress());

		if(SharedPreTool.isEmailConfirm(getActivity())){//已经验证了邮箱
			et_email.setEnabled(false);//不可写

			// Clearing the container before inflating keeps repeated calls from stacking items.
			rl_right_email.removeAllViews();
			mConfirmType=mConfirmType_Telephone;//改为电话验证

			tv_indicator.setText("我们已经发送验证码到这个手机号码");

			View.inflate(getActivity(), R.layout.item_for_itp_after_confirm, rl_right_email);
		}else{
			rl_right_email.removeAllViews();
			View v_item=View.inflate(getActivity(), R.layout.item_for_itp_before_confirm, rl_right_email);//未认证下的样式
			v_item.setClickable(true);
			v_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doConfirmEmail();
				}
			});
		}

		// This branch runs after the email branch, so when both channels are confirmed, its
		// mConfirmType and indicator text win.
		if(SharedPreTool.isPhoneConfirm(getActivity())){
			et_mobilePhone.setEnabled(false);

			mConfirmType=mConfirmType_Email;//改为邮件验证

			rl_right_telephone.removeAllViews();
			View.inflate(getActivity(), R.layout.item_for_itp_after_confirm, rl_right_telephone);

			tv_indicator.setText("我们已经发送验证码到这个邮箱");
		}else{//未认证
			rl_right_telephone.removeAllViews();
			View v_item=View.inflate(getActivity(), R.layout.item_for_itp_before_confirm, rl_right_telephone);
			v_item.setClickable(true);
			v_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doConfirmTelephone();
				}
			});
		}

		// This check can only show the pending block; it never hides it.
		if(SharedPreTool.isITPWait(getActivity())){
			rl_front.setVisibility(View.VISIBLE);
		}

		mView.invalidate();
	}

	protected void doItpApply(boolean hasCode) {
		String mRealName=et_user_realName.getText().toString().trim();
		String mCompany=et_user_company.getText().toString().trim();
		String mAddress=et_post_address.getText().toString().trim();

		// Checks run in order: name, company, phone confirmed, email confirmed, address. The first
		// failure shows a toast and stops.
		if(TextUtils.isEmpty(mRealName)){
			Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(mCompany)){
			Toast.makeText(getActivity(), "请输入公司名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!SharedPreTool.isPhoneConfirm(getActivity())){
			Toast.makeText(getActivity(), "请先验证手机", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!SharedPreTool.isEmailConfirm(getActivity())){
			Toast.makeText(getActivity(), "请先验证邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(mAddress)){
			Toast.makeText(getActivity(), "请输入邮寄地址", Toast.LENGTH_SHORT).show();
			return;
		}

		//提交申请
		doItpConfirm();
	}

	private void doItpConfirm() { //用户信息更新
		doModifyUserInfo_AndDOITP();//update_user_info
	}

	private void doConfirmTelephone() {
		if(et_mobilePhone!=null){
			// TextUtilForCheckM.ETFull produces the number that is validated, shown and sent.
			String textAll=TextUtilForCheckM.ETFull(et_mobilePhone);
			boolean mobileNO_Low = RegTool.isMobileNO_Low(textAll);
			if(!mobileNO_Low){
				Toast.makeText(getActivity(), "手机号码不合法", Toast.LENGTH_SHORT).show();
			}else{
				mConfirmType=mConfirmType_Telephone;
				ll_confirm_code_send.setVisibility(View.VISIBLE);
				tv_showtelephone_or_email.setText(TextUtilForCheckM.ETFull(et_mobilePhone));
				HideKeyboard(et_mobilePhone);
				doSendMessage_Phone(TextUtilForCheckM.ETFull(et_mobilePhone));
			}
		}
	}

	//电话格式正确发送
	private void doSendMessage_Phone(String mText) {
		time=System.currentTimeMillis();//点击发送验证码时的时间戳
		code= InitCode.getmCode();
		this.getActivity().getSharedPreferences("Appconfig", getActivity().MODE_PRIVATE).edit().putString("code", code).commit();
		// The account symbol comes from a string resource and is passed to sendCheck together with
		// the code and number.
		String symbol=getResources().getString(R.string.symbol);//帐户标识
		doSetElement();//设置组件状态
		// sendCheck runs off the main thread. A false return makes onPostExecute show the failure
		// toast, and otherwise it shows the success toast.
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					if(!mdSmsSend_u.sendCheck(code, mText+"", symbol)){
						return false;
					}
				} catch (UnsupportedEncodingException e) {
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				if(!result){
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(),"");

		tv_seconds.setVisibility(View.VISIBLE);
		tv_resend.setClickable(false);
		tv_resend.setTextColor(0xFF9D9D9D);
	}

	private EditText et_email;
	private EditText et_mobilePhone;
	private EditText et_post_address;
	private EditText et_invite_code;

	private EditText et_user_realName;
	private EditText et_user_company;

	private TextView tv_itp_apply;

	private LinearLayout ll_confirm_code_send;
	private TextView tv_doconfirm_code;
	private Dialog mDialog;

	/**
	 * Hides the soft keyboard using the given view's window token, and only when the input method
	 * manager reports that it is active.
	 */
	public static void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) { 
			imm.hideSoftInputFromWindow(
					v.getApplicationWindowToken(), 0
					); 
		} 
	}

	//更新用户信息,成功后申请itp
	private void doModifyUserInfo_AndDOITP() {
		String url=UrlTool.getGetEncryptionUrl("https://api.example/user/modify?");

		// Each user-entered field is passed through Uri.encode so that characters such as & or
		// spaces cannot split the form body.
		String contentBody="id="+SharedPreTool.getUserId(getActivity())+"&userRealName="+Uri.encode(et_user_realName.getText().toString().trim())+"&company="+Uri.encode(et_user_company.getText().toString().trim())
				+"&address="+Uri.encode(et_post_address.getText().toString().trim())+"&inviteCode="+Uri.encode(et_invite_code.getText().toString().trim());


		VolleyCallBackUtil.DoPostStringResult(url, getActivity(), new StringCallBack() {

			@Override
			public String getResult(String response) {
				try {
					String responseCode=new JSONObject(response).optString("responseCode");
					// Only when responseCode equals "100" are the values saved locally and the
					// apply request sent, so the application always follows a successful profile
					// save. Failures show nothing.
					if("100".equals(responseCode)){
						//更新用户信息
						SharedPreTool.setCompany(getActivity(), et_user_company.getText().toString().trim());
						SharedPreTool.setRealName(getActivity(), et_user_realName.getText().toString().trim());
						SharedPreTool.setAddress(getActivity(), et_post_address.getText().toString().trim());
						SharedPreTool.setInviteCode(getActivity(), et_invite_code.getText().toString().trim());

						doITPConfirm();//申请itp
					}
				} catch (JSONException e) {

				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}
		}, getActivity(), contentBody);
	}

	//提交申请itp,doconfirm
	protected void doITPConfirm() {
		String url=UrlTool.getGetEncryptionUrl("https://api.example/user/applyItp?");
		String contentBody="id="+SharedPreTool.getUserId(getActivity());
		VolleyCallBackUtil.DoPostStringResult(url, getActivity(), new StringCallBack() {
			@Override
			public String getResult(String response) {
				try {
					String responseCode=new JSONObject(response).optString("responseCode");
					if("100".equals(responseCode)){
						Toast.makeText(getActivity(), "申请成功,请等待审核", Toast.LENGTH_SHORT).show();
						// The local ITP status is set to 1, and then setmData redraws the form
						// from the updated preferences.
						SharedPreTool.setITPStatus(getActivity(), 1);//更新itp_status为审核中
						setmData(notItpView);//更新页面
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}
		}, getActivity(), contentBody);	
	}

	private RelativeLayout rl_front;



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first Back press (repeat count 0) so that it does not leave this screen.
		// Other keys and repeated Back events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
