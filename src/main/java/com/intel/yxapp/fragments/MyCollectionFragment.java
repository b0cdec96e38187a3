/*
 * Shows the products a user has collected by reusing the list screen of MyPublishFragment.
 * onCreate switches the list key to "productList" before doGetDataFromNet reads it. The request
 * asks for up to 100 items starting at index 1 and replaces mPublishs before setMyPublishData. A
 * progress dialog covers the request, and the hint view appears on a parse or network error. Taps
 * open ProductDetailActivity, and the empty-state texts are replaced with collection wording.
 */
package com.intel.yxapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.beans.MyPublish_bean;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionFragment extends MyPublishFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before data is fetched, since the response array is looked up under this
		// key.
		keyOfList  = "productList";
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
        try {
            // Uses reflection to clear the private child-manager field of the support Fragment
            // after detaching; if the field name does not exist, the fragment fails with a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected Intent getItemIntent() {
		return new Intent(getActivity(),ProductDetailActivity.class);
	}
	
	@Override
	protected void doGetDataFromNet() {
		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/product/getCollectByUserid?");
		// When no user is logged in, the request goes out with an empty body.
		String postBody = "";
		
		if (SharedPreTool.isLogin(getActivity())) {
			// A logged-in user with id 7 sends "userId=7&startIndex=1&searchNum=100".
			postBody += "userId=" + SharedPreTool.getUserId(getActivity()) +"&startIndex="
					+ 1 + "&searchNum=100";
		}
		// The dialog is dismissed once the answer or the error comes.
		dialog = ShowDialog.getProgressDialog(getActivity());
		dialog.show();
		VolleyCallBackUtil.DoPostStringResult(url, this,
				new StringCallBack() {
					@Override
					public String getResult(String response) {
						try {
							JSONObject response_obj = new JSONObject(response)
									.optJSONObject("responseData");
							if (response_obj == null) {
								// Returning from inside try still runs the finally block, so the
								// dialog is dismissed while the list and hint stay unchanged.
								return "";
							}

							List<MyPublish_bean> mPublishs_ = JsonUtil
									.getMyPublish(response_obj
											.optJSONArray(keyOfList));
							// Clearing and refilling keeps the same list instance the base class
							// already holds.
							mPublishs.clear();
							mPublishs.addAll(mPublishs_);
							
							setMyPublishData();
						} catch (JSONException e) {
							// A response that cannot be parsed shows the hint view instead of the
							// list.
							ll_hint.setVisibility(View.VISIBLE);
						} finally {
							dialog.dismiss();
						}
						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						// A network error closes the dialog and reveals the hint view.
						dialog.dismiss();
						ll_hint.setVisibility(View.VISIBLE);
						return null;
					}
				}, getActivity(), postBody);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on the first display.
		hideFb();
	}
	
	@Override
	protected void initIndicator() {
		// Replaces the base class's empty-state texts with collection wording.
		tv_indicator_top.setText("您还没有收藏产品");
		tv_indicator_bottom.setText("如果您收藏过产品,您会在这里看到");
	}
}
