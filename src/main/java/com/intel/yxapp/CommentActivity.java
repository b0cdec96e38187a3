/*
 * Collects a text comment and a star rating for the product whose id arrives in the "pid" extra
 * and posts them to the comment-save endpoint. On a "100" response it hands the server's stored
 * content, author and time back to the caller with result code 200. The layout's buttons call
 * dofinish to submit and dobacknotsave to leave without posting. Both paths, and the back key,
 * close the activity.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.IntegralUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	private EditText et_comment;
	private RatingBar ratingbar;
	/**
	 * Product id taken from the launching intent and sent as productId; if the extra is absent,
	 * string concatenation puts the text "null" in the body.
	 */
	private String id;
	@SuppressWarnings("unused")
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		id=getIntent().getStringExtra("pid");
		username=getIntent().getStringExtra("username");
		initElements();
	}
	private void initElements() {
		et_comment=(EditText) findViewById(R.id.et_comment);
		ratingbar=(RatingBar) findViewById(R.id.ratingbar);
	}
	/**
	 * Layout click handler that drops the typed text and closes without sending anything.
	 */
	public void dobacknotsave(View v){
		doFinish_custom();
	}
	private void doFinish_custom() {
		finish();
	}
	/**
	 * Input that is empty after trimming stops here with a toast. Otherwise a progress dialog is
	 * shown, and both callbacks below dismiss it.
	 */
	public void dofinish(View v){
		if(TextUtils.isEmpty(et_comment.getText().toString().trim()))
		{
			Toast.makeText(this, "评价不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			final Dialog dialog =ShowDialog.getProgressDialog(CommentActivity.this);
			dialog.show();
			String destUrl = "https://app-service.example/comment/save?";
			destUrl=UrlTool.getGetEncryptionUrl(destUrl);
			// The form body goes to the URL UrlTool returned. Only the content is passed through
			// Uri.encode, and the rating is cast to int, so 3.5 stars is sent as grade=3.
			VolleyCallBackUtil.DoPostStringResult(destUrl, CommentActivity.this, new StringCallBack() {

				@Override
				public Void getError(VolleyError error) {
					dialog.dismiss();
					Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					return null;
				}

				@Override
				public String getResult(String response) {
					try {
						// 解析Json
						JSONObject Obj = new JSONObject(response);
						String Msg_Code = Obj.optString("responseCode");
						// Code "202" shows the too-many-comments toast. It then reaches the
						// finally block, so the screen still closes with no result set.
						if("202".equals(Msg_Code))
						{
							Toast.makeText(CommentActivity.this, "评价失败,您评价次数过多", Toast.LENGTH_SHORT).show();
						}
						if ("100".equals(Msg_Code)) {
							IntegralUtil.DoComment(CommentActivity.this);
							JSONObject obj_response_Data=Obj.optJSONObject("responseData");

							String commentContent=obj_response_Data.optString("content");
							String commentator=obj_response_Data.optString("userName");
							String comment_time=obj_response_Data.optString("createTime");
							Intent data=new Intent();
							data.putExtra("comment_name", commentator);
							data.putExtra("comment_time", comment_time);
							data.putExtra("comment_content", commentContent);
							// Result code 200 with comment_name, comment_time and comment_content
							// lets the opening screen show the new comment from these extras.
							setResult(200, data);
						}

					}catch (JSONException e) {

					} finally {
						// Runs after success, any other code or a JSON parse failure, so the
						// dialog never stays up and the activity always closes once a response
						// arrives.
						dialog.dismiss();
						finish();
					}
					return null;
				}
			}, CommentActivity.this,"userId="+SharedPreTool.getUserId(CommentActivity.this)+"&productId="+this.id+"&content="+Uri.encode(et_comment.getText().toString().trim())+"&grade="+(int) ratingbar.getRating()+"&userName="+SharedPreTool.getUserName(CommentActivity.this));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) finishes and consumes the event; key repeats go to
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	
	}
	
}
