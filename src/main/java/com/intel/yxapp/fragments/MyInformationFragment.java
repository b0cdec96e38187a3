/*
 * Shows the logged-in user's name and avatar and lets them replace the avatar with a picture from
 * the album. The cached avatar from SharedPreTool is displayed at once. A user/show request then
 * overwrites it and saves the fresh user data. A new avatar takes this path: button,
 * CameraUtil.DoAlbum, onActivityResult with code 10, then background scaling in AddPicture. Next
 * come a local preview, a multipart upload in UploadImage, and finally doUpload_UserAvatar, which
 * sends the returned link to setPic. The progress dialog is shared through the dialog field:
 * onActivityResult shows it and UploadImage dismisses it.
 */
package com.intel.yxapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.EditUserInfo_Confirm;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.CameraUtil;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationFragment extends BaseUmengFragment {

	private TextView tv_userName;
	private TextView tv_verify;
	private ImageView iv_avatar;
	private Button addpicture;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinformation, null);
		initElements(view);
		return view;
	}

	private void initElements(View view) {
		tv_userName = (TextView) view.findViewById(R.id.tv_username);
		tv_verify = (TextView) view.findViewById(R.id.tv_verify);
		iv_avatar = (ImageView) view.findViewById(R.id.iv_useravatar);
		addpicture = (Button) view.findViewById(R.id.bt_addavatar);
		// Set once when the view is built, so the button's parent does not intercept this button's
		// touch events.
		addpicture.getParent().requestDisallowInterceptTouchEvent(true);
		addpicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dogetAvatar();
			}
		});
		// The user/show reply arrives asynchronously, so the username set just below from
		// SharedPreTool is on screen first.
		getUserInformaton();
		tv_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doVerifyUserInfo();
			}
		});
		setUserData_SharedPre();

	}

	protected void doVerifyUserInfo() {
		Intent intent = new Intent(getActivity(), EditUserInfo_Confirm.class);
		// Passes Type 2 when the email is already confirmed and 1 otherwise.
		intent.putExtra("Type", SharedPreTool.isEmailConfirm(getActivity()) ? 2 : 1);
		startActivity(intent);
	}

	private void setUserData_SharedPre() {
		tv_userName.setText(SharedPreTool.getUserName(getActivity()));
	}

	/**
	 * Runs only for a logged-in user. The cached avatar is shown immediately, then user/show is
	 * requested with userId appended to the encrypted URL. JSON and network errors are dropped
	 * silently, and a null parse result leaves the screen unchanged.
	 */
	private void getUserInformaton() {
		if (SharedPreTool.isLogin(getActivity())) {
			ShowUserInfoOffLine();
			String url = UrlTool
					.getGetEncryptionUrl("https://service.example/user/show?");
			VolleyCallBackUtil.DogetStringResult(url + "&userId="
					+ SharedPreTool.getUserId(getActivity()), this,
					new StringCallBack() {

						@Override
						public String getResult(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONObject data = jsonObject
										.optJSONObject("responseData");
								User_Info userInfo = JsonUtil
										.parseUserInfo(data);
								if (userInfo != null) {
									setUserData(userInfo);
								}
							} catch (JSONException e) {
							}

							return null;
						}

						@Override
						public Void getError(VolleyError error) {
							return null;
						}
					}, getActivity());
		}
	}

	private void ShowUserInfoOffLine() {
		// mImageLoader and options are not declared here and come from BaseUmengFragment.
		mImageLoader.displayImage(SharedPreTool.getUserAvatar(getActivity()), iv_avatar, options);
	}

	protected void setUserData(User_Info userInfo) {
		// The first image in the list becomes the avatar, and it is both stored and displayed. A
		// null or empty list keeps the old avatar, but the rest of the user data is still saved.
		if (userInfo.getImageList() != null
				&& userInfo.getImageList().size() > 0) {
			String useravatar = userInfo.getImageList().get(0);
			SharedPreTool.setUserAvatar(useravatar, getActivity());
			mImageLoader.displayImage(useravatar, iv_avatar, options);
		}
		SharedPreTool.setUserData(userInfo, getActivity());
	}

	protected void dogetAvatar() {
		// The album result comes back through onActivityResult.
		CameraUtil.DoAlbum(null, this);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with request code 10 and non-null data is handled; any other result
		// does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				if (data != null) {
					Toast.makeText(getActivity(), "正在处理图片，请稍后", Toast.LENGTH_SHORT)
							.show();
					// Kept in the field so UploadImage can dismiss it after the upload.
					dialog = ShowDialog.getProgressDialog(getActivity());
					dialog.show();
					// Path lookup and scaling run off the main thread; onPostExecute then runs on
					// the main thread with the scaled file's path.
					new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							String filepath = CameraUtil.getPath(getActivity(),
									data.getData());
							return AddPicture(filepath);
						}

						protected void onPostExecute(String pic_path_final) {
							String filePath = "file://" + pic_path_final;
							mImageLoader.displayImage(filePath, iv_avatar);
							UploadImage(pic_path_final);
						}

					}.execute("");
				}
				break;
			}
		}
	}

	private String AddPicture(String filepath) {
		// Scales to 480 with the avatar-specific method and writes the result. It then rescales
		// that written file with the general method and writes again. Both writes receive the
		// original path, and the path from the second write is returned.
		Bitmap bitmap = BitmapUtil.getScaledBitmap_Avatar(filepath, 480);
		String pic_path = BitmapUtil.WriteBitmapToDisk(bitmap, filepath);
		Bitmap bitmap_ = BitmapUtil.getScaledBitmap(pic_path, 480);
		return BitmapUtil.WriteBitmapToDisk(bitmap_, filepath);
	}

	/**
	 * The progress dialog is dismissed once a response parses and the link is sent on, or on a
	 * network or JSON error (a responseData that is not an array counts as one), which a toast
	 * then reports.
	 */
	private void UploadImage(final String filepath) {

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();

				// The server receives the file under the part name myfiles.
				builder.addBinaryBody("myfiles", new File(filepath));
				HttpEntity entity = builder.build();
				String url = UrlTool
						.getGetEncryptionUrl("https://service.example/image/uploadHeaderImage?");
				HttpPost request_Post = new HttpPost(url);
				HttpClient client = new DefaultHttpClient();
				// On success this holds the response body; onPostExecute reads null as failure.
				String return_value = "";
				request_Post.setEntity(entity);
				try {
					HttpResponse response = client.execute(request_Post);
					return_value = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(return_value);
					JSONArray imgArray = json
							.getJSONArray("responseData");
					// optString returns an empty string for an empty array, and that empty link is
					// still passed on to setPic.
					String pic_link = imgArray.optString(0);
					doUpload_UserAvatar(pic_link);
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (IOException | JSONException e) {
					if (dialog != null) {
						dialog.dismiss();
					}
					return_value = null;
				}
				return return_value;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed upload sends no setPic, so nothing else tells the user.
				if (result == null) {
					Toast.makeText(getActivity(), "修改用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	/**
	 * Posts userId, userName and imgPath as a form body. On success, responseMsg from the reply is
	 * shown as a toast; Volley and JSON errors are ignored.
	 */
	protected void doUpload_UserAvatar(String pic_link) {
		String url = UrlTool
				.getGetEncryptionUrl("https://service.example/user/setPic?");
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String response) {
				try {
					JSONObject jsonob = new JSONObject(response);
					String result = jsonob.optString("responseMsg");
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}
		}, getActivity(), "userId=" + SharedPreTool.getUserId(getActivity())
				+ "&userName=" + SharedPreTool.getUserName(getActivity())
				+ "&imgPath=" + pic_link);

	}
}
