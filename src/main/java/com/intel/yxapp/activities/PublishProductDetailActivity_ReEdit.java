/*
 * Lets the user edit an existing product by reusing the parent publish screen's flow. On a fresh
 * launch, onCreate fills a Bundle from the stored current-edit product and hands it to the
 * parent's onCreate as if it were restored state. On submit, doPublishProduct posts the edited
 * fields plus an image diff to the edit endpoint. generatePostContentofImage builds that diff by
 * comparing the stored picture list with publish_urls. The isPublishing flag, shared with both
 * request callbacks, blocks a second submit while a request is in flight.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.SharedPreTool_ForCurrent_Edit_Product;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishProductDetailActivity_ReEdit extends PublishProductDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set when the parent's setup
		// runs.
		final_SHowText = "完成编辑";
		// Set up front so every way this screen closes reports result code 200 to the caller.
		setResult(200);
		// Only a fresh launch is prefilled; a recreated activity keeps its saved Bundle, so edits
		// in progress are not overwritten by the stored product.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
			Product_Detail mProduct_Detail = SharedPreTool_ForCurrent_Edit_Product
					.getCurrentProductDetail(this);

			savedInstanceState.putString("name", mProduct_Detail.getName());
			savedInstanceState.putString("m_ProductId",
					mProduct_Detail.getId());
			savedInstanceState.putString("description",
					mProduct_Detail.getDescription());
			savedInstanceState.putString("manufacturer",
					mProduct_Detail.getManufacturer());
			savedInstanceState.putString("manufactor_desc",
					mProduct_Detail.getManufacturerDesc());
			savedInstanceState.putString("c_id", getIntent().getStringExtra("id"));
			// All six steps start as done because every field is prefilled from the stored
			// product.
			steps = new boolean[] { true, true, true, true, true, true };
			try {
				// pic_show takes the last entry of the stored JSON array, e.g. ["a","b","c"] gives
				// "c"; a malformed string is caught below and pic_show keeps its prior value.
				String pics = SharedPreTool_ForCurrent_Edit_Product.getCurrentProductPIc(PublishProductDetailActivity_ReEdit.this);
				JSONArray mArray = new JSONArray(pics);
				if (mArray != null && mArray.length() > 0) {
					pic_show=mArray.optString(mArray.length()-1);

				}

			} catch (JSONException e) {
			}
			savedInstanceState.putBooleanArray("steps", steps);
			savedInstanceState.putString("price",
					mProduct_Detail.getPrice());
			// The same key is passed here and used for the parameter lookup on the next line, so
			// the parent gets parameters saved under the key it is told about.
			savedInstanceState.putString("isCurrent_timeStamp","1422767876");
			savedInstanceState.putString("parameter", SharedPreToolForPublish.getParams_selected("1422767876", this));
			savedInstanceState.putString("pic_show", pic_show);
			savedInstanceState.putStringArrayList("publish_urls", publish_urls);
		}
		// The parent receives the synthesized Bundle exactly as it would receive restored state.
		super.onCreate(savedInstanceState);

	}

	@Override
	public void dofinish(View view) {
		finish();
	}

	@Override
	public void addPicture(View view) {
		// Opened with request code 199 and the same key, so the picture screen works on this
		// edit's data.
		Intent mIntent = new Intent(this, AddPictureActivity_Edit.class);
		mIntent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		int step = 0;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i]) {
				step++;
			}
		}
		startActivityForResult(mIntent, 199);
	}

	@Override
	protected void initTitles()

	{
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_title)).setText("编辑信息");
		((TextView) findViewById(R.id.tv_title)).setTextSize(18);

	};

	/**
	 * 提交编辑后的产品
	 *
	 */
	@Override
	protected void doPublishProduct() {
		// Cleared again in both callbacks; until then, further taps do nothing.
		if (isPublishing == false) {
			final Dialog dialog = ShowDialog.getProgressDialog(this);
			dialog.show();
			isPublishing = true;
			String url = UrlTool
					.getGetEncryptionUrl("https://app-backend.example/product/editProd?");

			// When any pictures are listed, the first one becomes pic_show, replacing the value
			// chosen in onCreate.
			if (publish_urls.size()>0) {
				pic_show=publish_urls.get(0);
			}
			// Yields either "" or "&images=...&delPicList=...", so it can be appended to the body
			// directly.
			String pic_url = generatePostContentofImage();
			BasicNameValuePair params_more = new BasicNameValuePair(
					"parameter", publish_params);
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(params_more);
			// format produces "parameter=<encoded value>", ready to join the body with "&".
			String paramsvalue = URLEncodedUtils.format(nvps, "utf-8");
			// pic_url starts with "&" or is empty, so it is appended without its own separator.
			// The typed texts are URL-encoded.
			String body = "pName=" + encodeParam(title) + "&pDescription=" + encodeParam(abstract_)
					+ "&pManufacturer=" + encodeParam(manufactor) + "&pManufacturerDesc="
					+ encodeParam(manufactor_desc) + "&pPrice=" + mprice + "&" + paramsvalue+ "&cId="+ id + "&pId="+ m_ProductId
							+ pic_url
					+ "&uId=" + SharedPreTool.getUserId(this);

			// 请求数据
			VolleyCallBackUtil.DoPostStringResult(url, this,
					new StringCallBack() {
						@Override
						public Void getError(VolleyError error) {
							// A network error still resets the flag, dismisses the dialog and
							// closes the screen, as success does.
							Toast.makeText(PublishProductDetailActivity_ReEdit.this, "编辑产品失败", Toast.LENGTH_SHORT)
									.show();
							isPublishing = false;
							dialog.dismiss();
							finish();
							return null;
						}

						@Override
						public String getResult(String result) {
							// Only responseCode 100 is a success; any other reply shows the failure toast.
							String code = "";
							try {
								// A missing field or unparsable body leaves code as "", which
								// counts as failure below.
								code = new JSONObject(result).optString("responseCode");
							} catch (JSONException e) {
							}
							Toast.makeText(PublishProductDetailActivity_ReEdit.this, "100".equals(code) ? "编辑产品成功" : "编辑产品失败",
									Toast.LENGTH_SHORT).show();
							finish();
							isPublishing = false;
							dialog.dismiss();
							return null;
						}
					}, this, body);

		}
	}

	/**
	 * Builds the image part of the edit body. Stored pictures missing from publish_urls go to
	 * delPicList, and entries of publish_urls containing "temp" go to images; trailing commas are
	 * cut. Example: stored ["a","b"] with publish_urls ["a","x_temp"] gives
	 * "&images=x_temp&delPicList=b". A null or empty publish_urls, or unparsable stored JSON,
	 * returns "", so no image fields are sent.
	 */
	private String generatePostContentofImage() {
		String result = "";
		if (publish_urls != null && publish_urls.size() > 0) {
			String currentpics = SharedPreTool_ForCurrent_Edit_Product.getCurrentProductPIc(this);
			try {
				String postCOntent = "&";
				String delete_content = "";
				String add_content = "";
				JSONArray mJsonarray = new JSONArray(currentpics);
				for (int i = 0; i < mJsonarray.length(); i++) {
					String mpic = mJsonarray.getString(i);
					if (!publish_urls.contains(mpic)) {
						delete_content = delete_content + mpic + ",";
					}
				}

				for (int j = 0; j < publish_urls.size(); j++) {
					String mpic_temp = publish_urls.get(j);
					if (mpic_temp != null&&mpic_temp.contains("temp")) {
						
						add_content = add_content +mpic_temp + ",";
					}
				}
				if (!TextUtils.isEmpty(delete_content)) {
					delete_content = delete_content.substring(0,delete_content.length() - 1);
				}
				if(!TextUtils.isEmpty(add_content)){
					add_content = add_content.substring(0,add_content.length() - 1);
				}
				
				return postCOntent + "images=" + add_content
						+ "&delPicList=" + delete_content;
			} catch (JSONException e) {

			}
		}
		return result;
	}

	@Override
	public void doPreView(View view) {
		// The preview gets the same key and category id as this edit, so it shows the product as
		// currently edited.
		Intent mIntent = new Intent(this, ProductDetailActivity.class);
		mIntent.putExtra("type", 200001);
		mIntent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		mIntent.putExtra("Edit_orFirst", 200003);
		mIntent.putExtra("cid", id);
		startActivity(mIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen; auto-repeats from a held key fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
