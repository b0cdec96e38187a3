/*
 * Shows the profile of a user who already belongs to the ITP programme. onCreateView inflates the
 * layout and posts a detail request. Its success callback parses responseData into an ItpUser and
 * caches it through SharedPreTool, and only then are the views looked up, given listeners, and
 * filled by initItp from the cached copy. The buttons open the points, rule, certificate and
 * points-detail screens, or confirm a change of first contact and post it. A separate chain checks
 * the application form, posts the modified profile, then posts the apply request, and on success
 * stores status 1 and adds a NotItpViewFragment.
 */
package com.intel.yxapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.ITPIntegralRule;
import com.intel.yxapp.activities.IntegralDetailsActivity;
import com.intel.yxapp.activities.IntegralShoppingMall;
import com.intel.yxapp.activities.MyCertificateActivity;
import com.intel.yxapp.beans.ItpUser;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ITP用户界面:展示已经申请成为ITP的用户信息
 */
@SuppressLint("ValidFragment")
public class ItpViewFragment extends BaseSendCodeFragment {
	private TextView tv_itp_integral;
	private TextView tv_userName;
	private TextView tv_itp_code;
	private TextView tv_itp_grade;
	private TextView tv_itp_first_contact;
	private TextView tv_level_contact;// 第一联系人
	private TextView tv_itpcomany;
	private TextView tv_itp_post_address;
	private ImageView iv_itp_icon;
	private ImageView iv_itp_user_avatar;
	private TextView tv_itp_integral_detail;// 积分详情
	private TextView tv_itp_grade_integral;// 积分规则
	private TextView tv_gift_present;// 我要兑换
	private TextView tv_uploading_sell_proof;// 上传证书
	/**
	 * Copied from SharedPreTool each time the elements are initialised.
	 */
	private int itpStatus;
	/**
	 * Copy read back from SharedPreTool in initItp, as opposed to itpUser, which holds the freshly
	 * parsed response.
	 */
	private ItpUser itp_user_info;
	private View itpView;
	private EditText et_user_realName;
	private EditText et_user_company;
	private EditText et_post_address;
	private EditText et_invite_code;
	private User_Info user_info;
	private Dialog mDialog;
	private ItpUser itpUser;
	private View iv_apply_pen;
	private LinearLayout ll_integral_details;
	private Dialog dialog;
	/**
	 * Along with postBody, kept as fields by doGetItpUserInfo, which rebuilds both on every call.
	 */
	private String url;
	private String postBody;
	private LinearLayout tv_apply_change;
	private LinearLayout ll_phone_confirm;
	private RelativeLayout rl_uploading_sell_proof;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Caching is off on disk and in memory, so the avatar is fetched again on each display;
		// the corner radius is 44dp converted to pixels for the current screen.
		options = new DisplayImageOptions.Builder()
				// 加载图片时的图片
				.showStubImage(R.drawable.user_default_2)
				// 地址为空时的图片
				.showImageForEmptyUri(R.drawable.user_default_2)
				// 加载失败时的图片
				.showImageOnFail(R.drawable.user_default_2)
				// 不使用缓存
				.cacheOnDisc(false).cacheInMemory(false)
				// 圆形头像
				.imageScaleType(ImageScaleType.NONE).displayer(
				new RoundedBitmapDisplayer(BitmapUtil.dip2px(getActivity(),
						44.0F)))
				.build();

		itpView = inflater.inflate(R.layout.item_itp_have, null);
		// The request is started before the view is returned; every view field stays null until
		// its success callback reaches initItpElements.
		doGetItpUserInfo(itpView);
		initListener();

		return itpView;
	}

	/* 手机已验证时不可再点击 */
	private void initListener() {

		// The null check keeps this from failing when the phone row has not been bound.
		if (SharedPreTool.isPhoneConfirm(getActivity()) && ll_phone_confirm != null) {
			ll_phone_confirm.setClickable(false);
		}
	}

	/**
	 * 初始化ITP用户界面
	 * 
	 * @param view
	 */
	private void initItpElements(View view) {
		if (view != null) {
			itpStatus = SharedPreTool.getItpStatus(getActivity());
			iv_itp_user_avatar = (ImageView) view
					.findViewById(R.id.iv_itp_user_avatar);
			tv_userName = (TextView) view.findViewById(R.id.tv_usename);
			tv_itp_code = (TextView) view.findViewById(R.id.tv_itp_code);
			tv_itp_grade = (TextView) view.findViewById(R.id.tv_itp_grade);
			iv_itp_icon = (ImageView) view.findViewById(R.id.iv_itp_icon);
			tv_itpcomany = (TextView) view.findViewById(R.id.tv_itpcomany);
			tv_itp_integral = (TextView) view
					.findViewById(R.id.tv_itp_integral);
			tv_level_contact = (TextView) view
					.findViewById(R.id.tv_level_contact);
			tv_itp_first_contact = (TextView) view
					.findViewById(R.id.tv_itp_first_contact);
			tv_itp_post_address = (TextView) view
					.findViewById(R.id.tv_itp_post_address);

			tv_gift_present = (TextView) view.findViewById(R.id.tv_gift_present);
			rl_uploading_sell_proof = (RelativeLayout) view.findViewById(R.id.rl_uploading_sell_proof);
			iv_apply_pen = view
					.findViewById(R.id.iv_apply_pen);
			tv_apply_change = (LinearLayout) view.findViewById(R.id.tv_apply_change);
			// Listeners are attached here rather than in onCreateView because the views are only
			// looked up once the profile has been received.
			tv_apply_change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmChange();
				}
			});

			tv_gift_present.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),IntegralShoppingMall.class);
					startActivity(intent);
				}
			});

			tv_uploading_sell_proof = (TextView) view
					.findViewById(R.id.tv_uploading_sell_proof);
			tv_uploading_sell_proof.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),MyCertificateActivity.class);
					startActivity(intent);
				}
			});
			tv_itp_grade_integral = (TextView) view
					.findViewById(R.id.tv_itp_grade_integral);
			tv_itp_grade_integral.setClickable(true);
			tv_itp_grade_integral
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// initItpElements is only reached after itpUser has been filled in the
							// success callback, so itpUser is set whenever this listener exists.
							String ruleUrl = itpUser.getRuleUrl();
							Intent intent = new Intent(getActivity(),
									ITPIntegralRule.class);
							intent.putExtra("ruleUrl", ruleUrl);
							intent.putExtra("from", "ITPFragment");
							startActivity(intent);
						}
					});
			tv_itp_integral_detail = (TextView) view
					.findViewById(R.id.tv_itp_integral_detail);
			tv_itp_integral_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),IntegralDetailsActivity.class);
					startActivity(intent);
				}
			});

			// Called last so that every view it writes to has already been found.
			initItp(view);

		}
	}

	/**
	 * Only the "确定" button, and only with a stored user id other than null or "-1", sends the
	 * change request; "取消" just lets the dialog close.
	 */
	protected void confirmChange() {

		String alertViewContent = "是否确定变更第一联系人？确定后您将会收到邮件，请根据邮件流程完成变更申请。";

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// BUTTON1 is the button registered with setButton, BUTTON2 the one registered
					// with setButton2.
					case DialogInterface.BUTTON1:// "确定"按钮提交变更
						dialog.dismiss();
						String userId = SharedPreTool.getUserId(getActivity());
						if (userId != null && !userId.equals("-1")) {
							exchangeFirstContact(userId);
						}
						break;
					case DialogInterface.BUTTON2:// "取消"按钮
						break;

					default:
						break;
				}
			}
		};

		// Wrapping the activity in the AppCompat light theme gives the dialog that theme
		// regardless of the activity's own.
		AlertDialog alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.Theme_AppCompat_Light))
				.create();
		// 设置标题
		alertDialog.setTitle("提示");
		// 设置对话框消息
		alertDialog.setMessage(alertViewContent);
		// 添加选择按钮并注册监听
		alertDialog.setButton("确定", listener);
		alertDialog.setButton2("取消", listener);

		alertDialog.show();

	}

	/**
	 * The request body takes the user id from SharedPreTool again. When responseMsg equals
	 * "success", the server's alertViewContent is shown in a one-button dialog; no other message
	 * opens a dialog.
	 */
	protected void exchangeFirstContact(String userId) {
		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/firstChange?");
		String postBody = "userId=" + SharedPreTool.getUserId(this.getActivity());

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			private JSONObject responseJson;
			private String msg;
			private String alertViewContent;

			@Override
			public String getResult(String response) {
				try {
					responseJson = new JSONObject(response);
					msg = responseJson.optString("responseMsg");
					alertViewContent = responseJson.optString("alertViewContent");
					// optString gives "" for a missing key and the text "null" for a JSON null, so
					// both cases are kept from being treated as a message.
					if (msg != null && !msg.equals("null") ) {

						if (msg.equals("success")) {

							// 给用户提示
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON1:// "确定"按钮关闭对话框
											dialog.dismiss();
											break;

										default:
											break;
									}
								}
							};

							AlertDialog alertDialog = new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(),
											R.style.Theme_AppCompat_Light))
									.create();
							// 设置标题
							alertDialog.setTitle("提示");
							// 设置对话框消息
							alertDialog.setMessage(alertViewContent);
							// 添加选择按钮并注册监听
							alertDialog.setButton("确定", listener);
							alertDialog.show();
						}
					} else {
						msg = "无法变更第一联系人";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return super.getResult(response);
			}

			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}
		}, this.getActivity(), postBody);
	}


	/**
	 * 获取ITP用户的具体信息
	 * 
	 * @param view
	 */
	private void doGetItpUserInfo(final View view) {
		url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/itpDetail?");
		int type = 2;
		// With a stored user id of 7, for example, the body becomes "userId=7&type=2".
		postBody = "userId="
				+ SharedPreTool.getUserId(getActivity()) + "&type=" + type;
		SharedPreTool.getITPUserInfo(getActivity());
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			private User_Info user;
			private JSONObject response_data;

			@Override
			public String getResult(String response) {
				String data = null;
				try {
					JSONObject responseJson = new JSONObject(response);
					// getString throws if responseCode is absent; the catch below only logs it, so
					// no profile is shown.
					String response_code = responseJson.getString("responseCode");
					if (responseJson != null) {
						// Only code "100" builds the profile; any other code leaves the screen
						// with its inflated defaults.
						if ("100".equals(response_code)) {
							response_data = responseJson.getJSONObject("responseData");
							itpUser = new ItpUser();
							user = new User_Info();



							// These getString/getInt/getBoolean calls throw on a missing key,
							// which abandons the whole parse before anything is cached.
							itpUser.setRuleUrl(response_data.getString("ruleUrl"));
							try {
								// Only the first imageList entry is used; a missing or empty array
								// throws and falls back to "", which initItp treats as "no avatar
								// to load".
								String imageList = response_data
										.getJSONArray("imageList").getString(0);
								itpUser.setImageList(imageList);
							} catch (Exception e) {
								itpUser.setImageList("");
								e.printStackTrace();
							}
							itpUser.setUserId(response_data.getInt("userId"));
							itpUser.setUserName(response_data.getString("userName"));
							itpUser.setFirstOrNot(response_data.getBoolean("firstOrNot"));
							itpUser.setItpChangeOrNot(response_data.getBoolean("itpChangeOrNot"));

							itpUser.setIntegralCount(response_data.getInt("integralCount"));

							itpUser.setGid(response_data.getString("gid"));

							itpUser.setItpGrade(response_data.getString("itpGrade"));
							itpUser.setAddress(response_data.getString("address"));

							user.setRealName(response_data.getString("userName"));
							user.setAddress(response_data.getString("address"));


							// The server's userName is also stored locally as the real name.
							SharedPreTool.setRealName(getActivity(),response_data.getString("userName"));


							// 公司和第一联系人可能不存在
							try {
								itpUser.setCompany(response_data.getString("company"));
							} catch (Exception e) {

							}
							try {
								itpUser.setFirstUserName(response_data.getString("firstUserName"));
							} catch (Exception e) {

							}

							itpUser.setRuleUrl(response_data.getString("ruleUrl"));

							// The UI is built only when caching succeeds, because initItp reads
							// the user back from SharedPreTool, not from itpUser.
							if (SharedPreTool.setITPUserInfo(getActivity(), itpUser)) {
								initItpElements(itpView);
							}

						}
					} else {
						doGetItpUserInfo(itpView);
					}
				} catch (JSONException e) {
					Log.e(getActivity().getClass().getName(), e.toString());
				}
				return data;
			}

			@Override
			public Void getError(VolleyError error) {
				// Logs the error and shows a short "network error" toast; the profile views stay
				// unbound.
				Log.e(getActivity().getClass().getName(), error.toString());
				Toast.makeText(getActivity(), "网络错误,请稍后重试",
						Toast.LENGTH_SHORT).show();
				return super.getError(error);
			}
		}, getActivity(), postBody);
	}

	/**
	 * Reads the profile cached by doGetItpUserInfo. firstOrNot decides whether the first-contact
	 * label, the change button and the certificate-upload row are shown. The text views are then
	 * filled and a badge is picked from the grade.
	 */
	protected void initItp(View view) {
		itp_user_info = SharedPreTool.getITPUserInfo(getActivity());

		int integralCount = itp_user_info.getIntegralCount();
		String user_name = itp_user_info.getUserName();

		String gid = itp_user_info.getGid();
		String itpGrade = itp_user_info.getItpGrade();
		String company = itp_user_info.getCompany();
		boolean firstOrNot = itp_user_info.isFirstOrNot();
		if (!firstOrNot) {
			tv_level_contact.setVisibility(View.GONE);
			tv_apply_change.setVisibility(View.GONE);
			rl_uploading_sell_proof.setVisibility(View.GONE);
		}else {
			tv_level_contact.setVisibility(View.VISIBLE);
			tv_apply_change.setVisibility(View.VISIBLE);
			rl_uploading_sell_proof.setVisibility(View.VISIBLE);
		}
		String firstUserName = itp_user_info.getFirstUserName();
		String address = itp_user_info.getAddress();
		String imageList = itp_user_info.getImageList();
		// An empty imageList keeps the stub image from the display options rather than starting a
		// load.
		if (!imageList.equals("")) {
			mImageLoader.displayImage(imageList, iv_itp_user_avatar, options);
		}
		try {
			tv_itp_integral.setText(String.valueOf(integralCount));
			tv_userName.setText(user_name);
			tv_itp_grade.setText(itpGrade);
			tv_itpcomany.setText(company);
			tv_itp_first_contact.setText(firstUserName);
			tv_itp_post_address.setText(address);

			tv_itp_code.setText(gid);

			// The three checks compare against distinct strings, so at most one applies; any other
			// grade leaves the icon from the layout unchanged.
			if ("菁英会员".equals(itpGrade)) {
				iv_itp_icon.setImageResource(R.drawable.itp_normalplus);
			}
			if ("至尊会员".equals(itpGrade)) {
				iv_itp_icon.setImageResource(R.drawable.itp_normal_pplus);
			}
			if ("普通会员".equals(itpGrade)) {
				iv_itp_icon.setImageResource(R.drawable.itp_normal);
			}

		} catch (Exception e) {
			Log.e(getActivity().getClass().getName(), e.toString());
		} finally {
			view.invalidate();
		}

	}

	/**
	 * 正式申请ITP的请求
	 */
	protected void doITPConfirm() {
		// The apply request carries only the stored user id under the key "id".
		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/applyItp?");
		String contentBody = "id=" + SharedPreTool.getUserId(getActivity());
		VolleyCallBackUtil.DoPostStringResult(url, getActivity(),
				new StringCallBack() {
					@Override
					public String getResult(String response) {
						String msg = null;
						try {
							JSONObject jsonObject = new JSONObject(response);
							String responseCode = jsonObject
									.optString("responseCode");
							// On code "100" the status is stored as 1 and a NotItpViewFragment is
							// put on top of this one.
							if ("100".equals(responseCode)) {
								msg = "申请成功,请等待审核";
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
								SharedPreTool.setITPStatus(getActivity(), 1);
								changeFragment(new NotItpViewFragment());
							}
						} catch (Exception e) {
						} finally {
							doItpApply(false);
						}
						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						return null;
					}
				}, getActivity(), contentBody);
	}

	/**
	 * The new fragment is added over content_frame, not swapped in, and the back-stack entry is
	 * named after the stored position (position 3 gives "3"). Going back therefore pops it and
	 * shows this fragment again.
	 */
	private void changeFragment(Fragment newFragment) {
		int position = SharedPreTool.getITPFragmentPosition(getActivity());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.addToBackStack(String.valueOf(position))
				.add(R.id.content_frame, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
	}

	/**
	 * 提交ITP信息
	 */
	protected void doItpApply(boolean hasCode) {
		// The checks run in order (name, company, phone verified, email verified, address), and
		// the first failure shows its own toast and returns without any request.
		String nameTrim = et_user_realName.getText().toString().trim();
		String companyTrim = et_user_company.getText().toString().trim();
		String addressTrim = et_post_address.getText().toString().trim();

		if (TextUtils.isEmpty(nameTrim)) {
			Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(companyTrim)) {
			Toast.makeText(getActivity(), "请输入公司名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!SharedPreTool.isPhoneConfirm(getActivity())) {
			Toast.makeText(getActivity(), "请先验证手机", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!SharedPreTool.isEmailConfirm(getActivity())) {

			Toast.makeText(getActivity(), "请先验证邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(addressTrim)) {
			Toast.makeText(getActivity(), "请输入邮寄地址", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		doItpConfirm();

	}
	
	private void doItpConfirm() {
		doModifyUserInfo_AndDOITP();
	}

	/**
	 * 修改信息为 ITP 用户信息，正式申请ITP
	 */
	@SuppressLint("ValidFragment")
	private void doModifyUserInfo_AndDOITP() {
		// The form values are saved locally before the request is made, so they remain stored even
		// if the server rejects them. The body is built as
		// id=<userId>&userRealName=<name>&company=<company>&address=<address>&inviteCode=<code>.
		final String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/modify?");
		final String realName = et_user_realName.getText().toString().trim();
		final String company = et_user_company.getText().toString().trim();
		final String address = et_post_address.getText().toString().trim();
		final String inviteCode = et_invite_code.getText().toString().trim();
		
		// 保存到本地
		SharedPreTool.setRealName(getActivity(),realName);
		SharedPreTool.setCompany(getActivity(),company);
		SharedPreTool.setAddress(getActivity(),address);
		SharedPreTool.setInviteCode(getActivity(),inviteCode);


		// The entered real name is also stored as the ITP user's first-contact name, alongside the
		// ITP company and address.
		SharedPreTool.set_ITPUSER_FirstUserName(getActivity(),realName);
		SharedPreTool.set_ITPUSER_Company(getActivity(),company);
		SharedPreTool.set_ITPUSER_Address(getActivity(),address);
		
		
		String contentBody = "id="
				+ SharedPreTool.getUserId(getActivity()) + "&userRealName="
				+ realName + "&company=" + company + "&address=" + address   
				+ "&inviteCode=" + inviteCode ;
		VolleyCallBackUtil.DoPostStringResult(url, getActivity(),
				new StringCallBack() {
					@Override
					public String getResult(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String responseCode = jsonObject
									.optString("responseCode");
							// Only a successful modify goes on to the apply request; any other
							// code or a parse error ends the chain without a message.
							if ("100".equals(responseCode)) {
								doITPConfirm();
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
}
