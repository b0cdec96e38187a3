/*
 * Checks the signed-in user's ITP status and shows the matching page. onCreateView swaps in
 * rounded, uncached avatar options and inflates a loading layout. It then either shows the
 * not-logged-in dialog or calls doGetITPStatus, which shows a progress dialog while the request
 * runs. The callback stores itpStatus and adds ItpViewFragment into content_frame for status 3, 5
 * or 6, and NotItpViewFragment otherwise. Every failure path closes the dialog and shows a
 * network-error toast.
 */
package com.intel.yxapp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ITPFragment extends BaseSendCodeFragment {

	private View loadingView;

	private Dialog dialog;
	private Fragment allFragment;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The superclass result is not used; loadingView is what this fragment returns.
		super.onCreateView(inflater, container, savedInstanceState);
		// Replaces the options built in the base onCreate: no memory or disk caching, and corners
		// rounded by 44 dp converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_default_2)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user_default_2)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.user_default_2)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.NONE)
				.displayer(
						new RoundedBitmapDisplayer(BitmapUtil.dip2px(
								getActivity(), 44))).build();
		loadingView = inflater.inflate(R.layout.itp_fragment, null);
		// 已登录时获取itp状态码，状态为 3/5/6 时显示itp页面
		if (!SharedPreTool.isLogin(getActivity())) {
			// 弹出用户未登录对话框
			ShowDialog.doUserNotLogin(getActivity());
		} else {
			doGetITPStatus();
		}
		return loadingView;
	}

	/**
	 * 获得itp的状态
	 */
	private void doGetITPStatus() {
		// Kept in a field so both callbacks can dismiss it.
		dialog = ShowDialog.getProgressDialog(getActivity());
		dialog.show();
		String url = UrlTool
				.getGetEncryptionUrl("https://mobileapp.example/user/show?");
		// userId is appended to the URL after the encryption step has built it.
		url += "&userId=" + SharedPreTool.getUserId(getActivity()); // 用户id
		VolleyCallBackUtil.DogetStringResult(url, getActivity(),
				new StringCallBack() {
					// Holds the status from the latest response; it is also saved through
					// SharedPreTool.
					private int itpStatus;

					@Override
					public Void getError(VolleyError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Log.e(getActivity().getClass().getName(),
								error.toString());
						// TODO 等网络回来重新加载页面
						Toast.makeText(getActivity(), "网络错误,请稍后重试", Toast.LENGTH_SHORT)
								.show();
						return super.getError(error);
					}

					@Override
					public String getResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result)
										.optJSONObject("responseData");
								// A missing responseData, like a null result below, closes the
								// progress dialog and shows the network error toast; opening ITP
								// again asks again.
								if (obj != null) {
									// 记录itpStatus
									itpStatus = obj.optInt("itpStatus");
									SharedPreTool.setItpStatus(getActivity(),
											itpStatus);
									// For example, status 5 adds ItpViewFragment, while status 4
									// or a missing status adds NotItpViewFragment.
									if ((itpStatus == 3) || itpStatus == 5
											|| itpStatus == 6) {
										changeFragment(new ItpViewFragment());
									} else {
										changeFragment(new NotItpViewFragment());
									}
									dialog.dismiss();
								} else {
									dialog.dismiss();
									Toast.makeText(getActivity(), "网络错误,请稍后重试", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								// 解析错误，记录日志
								Log.e(getActivity().getClass().getName(),
										e.toString());
								dialog.dismiss();
								Toast.makeText(getActivity(), "网络错误,请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// 无返回结果，关闭对话框并提示
							dialog.dismiss();
							Toast.makeText(getActivity(), "网络错误,请稍后重试", Toast.LENGTH_SHORT)
									.show();
						}
						return super.getResult(result);
					}

				}, getActivity());

	}

	/**
	 * 切换fragment
	 */
	private void changeFragment(Fragment fragment) {
		// The stored position, as a string, becomes the back-stack entry name; position 2 gives
		// "2".
		int position = SharedPreTool.getITPFragmentPosition(getActivity());
		// 添加itp fragment
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// 添加标签用于退出fragment
		ft.addToBackStack(position + "")
				.add(R.id.content_frame, fragment);
		// TODO 设置转动效果
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
	}
}
