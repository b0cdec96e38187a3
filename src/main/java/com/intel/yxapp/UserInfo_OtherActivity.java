/*
 * Shows another user's profile and also holds a flow that uploads a cropped photo as the logged-in
 * user's avatar. onCreate reads the "userid" extra, and initData fetches that profile with Volley.
 * Its callback copies the JSON into fields and userinfo, then calls initElements to bind every
 * view. The avatar flow goes from onActivityResult through crop and a local cache file to
 * updataUserAvatar, a background multipart upload, and then to doUpload_UserAvatar, which
 * registers the link. The progress dialog is shared along that chain, and any step that ends it
 * must dismiss it.
 */
package com.intel.yxapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.CameraUtilForUserAvatar;
import com.intel.yxapp.utils.FileUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo_OtherActivity extends BaseImageLoaderAndUmengActivity implements AdapterView.OnItemClickListener {

	private ListView mProductCatalogListView;

	private TextView tv_u_nickName_top;
	private TextView tv_u_create_time;

	private TextView tv_u_industry;
	private TextView tv_u_company;
	private TextView tv_u_position;

	private User_Info userinfo = new User_Info();
	private User_Info info;
	private Dialog dialog;
	private ImageView iv_send_message;
	private LinearLayout ll_ITP_confirm;
	private LinearLayout ll_ITP;
	private ImageView iv_grade_itp;
	private String itpGrade;
	private TextView tv_u_city;
	private String uLocation;
	private int itpStatus;

	/**
	 * Static, so every instance shares the last string formatted by dateToStrLong.
	 */
	private static String dateString;
	private long time;
	private String regTime;
	private String createtime;
	private ImageView iv_useravatar;

	private String userid;
	private PopupWindow mPopWindow;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Corners are rounded with a 44dp radius, converted to pixels for this screen, and the
		// image is cached neither in memory nor on disk. The same stub drawable stands in while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_info_image).showImageForEmptyUri(R.drawable.user_info_image)
				.showImageOnFail(R.drawable.user_info_image).cacheOnDisc(false).cacheInMemory(false).imageScaleType(ImageScaleType.NONE)
				.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 44))).build();

		setContentView(R.layout.activity_userinfo);
		Intent intent = getIntent();
		// When the extra is absent, userid is null and string concatenation sends "userId=null".
		userid = intent.getStringExtra("userid");
		initData();
	}

	private List<String> mIndustry = new ArrayList<String>();

	private void initData() {
		// The signed base URL comes from UrlTool, and the target user's id is appended after it.
		String url = UrlTool.getGetEncryptionUrl("https://app.example/user/show?") + "&userId=" + userid;
		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject responseData = jsonObject.optJSONObject("responseData");
					// The title and button changes happen only when the body has a responseData
					// object. Otherwise initElements still runs with the defaults: itpStatus 0,
					// null location and an empty userinfo.
					if (responseData != null) {

						((TextView) findViewById(R.id.tv_title)).setText("他的信息");
						iv_useravatar = (ImageView) findViewById(R.id.iv_useravatar);
						findViewById(R.id.tv_finish).setVisibility(View.GONE);
						findViewById(R.id.tv_finish).setClickable(false);
						findViewById(R.id.iv_vertical_line).setVisibility(View.INVISIBLE);
						findViewById(R.id.iv_back).setVisibility(View.GONE);
						findViewById(R.id.iv_back).setClickable(false);

						// optInt returns 0 when the key is missing, which keeps the ITP rows
						// hidden in initElements.
						itpStatus = responseData.optInt("itpStatus");

						itpGrade = responseData.optString("itpGrade");

						uLocation = responseData.optString("uLocation");

						// Unlike the optX calls, getString throws when "createtime" is missing.
						// The catch then skips every field set below it, and the empty userinfo
						// shows.
						createtime = responseData.getString("createtime");

						userinfo = new User_Info();

						userinfo.setAddress(responseData.optString("address"));
						userinfo.setName(responseData.optString("name"));
						userinfo.setCreatetime(responseData.optString("createtime"));
						userinfo.setCompany(responseData.optString("company"));
						userinfo.setmPosition(responseData.optString("uPosition"));
						userinfo.setIndustry(responseData.optString("industry"));
						JSONArray imageArray = responseData.optJSONArray("imageList");
						// Only the first entry of imageList becomes the avatar, and a missing or
						// empty array leaves it unset.
						if (imageArray!=null&&imageArray.length()>0) {
							userinfo.setAvatar(imageArray.optString(0));
						}
					}
				} catch (JSONException e) {
				}
				initElements();
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}
		}, this);

	}

	@SuppressLint("SimpleDateFormat")
	public static String dateToStrLong(Date dateDate) {
		// The pattern keeps only the date part. For example, epoch millis 1,000,000,000,000 format
		// as "2001-09-09" in most zones, and the result depends on the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		dateString = formatter.format(dateDate);
		return dateString;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private User_Info getUserinfo() {
		return userinfo;
	}

	/** 初始化用户信息界面的组件 */
	private void initElements() {
		tv_u_city = (TextView) findViewById(R.id.tv_u_city);
		iv_useravatar = (ImageView) findViewById(R.id.iv_useravatar);

		// optString gives "" for a missing key and the text "null" for a JSON null, so both cases
		// show "未知".
		if (uLocation == null || "".equals(uLocation) || "null".equals(uLocation)) {
			tv_u_city.setText("未知");
		} else {
			tv_u_city.setText(uLocation);
		}

		iv_send_message = (ImageView) findViewById(R.id.iv_send_message);
		iv_send_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in viewer of someone else's profile just closes this screen. Viewing
				// one's own id shows a toast, and a logged-out viewer gets the not-logged-in
				// dialog.
				if (SharedPreTool.isLogin(UserInfo_OtherActivity.this)) {
					String myId = SharedPreTool.getUserId(UserInfo_OtherActivity.this);
					if (myId.equals(userid)) {
						Toast.makeText(UserInfo_OtherActivity.this, "您不能自己给自己发消息", Toast.LENGTH_SHORT).show();
					} else {
						finish();
					}
				} else {
					ShowDialog.doUserNotLogin(UserInfo_OtherActivity.this);
				}
			}
		});
		tv_u_nickName_top = (TextView) findViewById(R.id.tv_username_top);
		tv_u_create_time = (TextView) findViewById(R.id.tv_u_create_time);

		tv_u_industry = (TextView) findViewById(R.id.tv_u_industry);
		tv_u_company = (TextView) findViewById(R.id.tv_u_company);
		tv_u_position = (TextView) findViewById(R.id.tv_u_position);

		ll_ITP_confirm = (LinearLayout) findViewById(R.id.ll_ITP_confirm);
		ll_ITP = (LinearLayout) findViewById(R.id.ll_ITP);
		iv_grade_itp = (ImageView) findViewById(R.id.iv_grade_itp);
		// The ITP rows show only for status values 3, 5 or 6. Within them, an itpGrade matching
		// none of the three labels leaves the image view's existing drawable.
		if (itpStatus == 3 || itpStatus == 5 || itpStatus == 6) {
			ll_ITP.setVisibility(View.VISIBLE);
			ll_ITP_confirm.setVisibility(View.VISIBLE);
			if ("菁英会员".equals(itpGrade)) {
				iv_grade_itp.setImageResource(R.drawable.itp_normalplus);
			}
			if ("至尊会员".equals(itpGrade)) {
				iv_grade_itp.setImageResource(R.drawable.itp_normal_pplus);
			}
			if ("普通会员".equals(itpGrade)) {
				iv_grade_itp.setImageResource(R.drawable.itp_normal);
			}
		} else {
			ll_ITP.setVisibility(View.GONE);
			ll_ITP_confirm.setVisibility(View.GONE);
		}

		// createtime must be epoch milliseconds in decimal digits for Long.parseLong. It stays
		// null when the response had no responseData object.
		if (createtime == null || createtime.toLowerCase().equals("null")) {
			tv_u_create_time.setText("");
		} else {
			time = Long.parseLong(createtime);
			regTime = dateToStrLong(new Date(time));
			tv_u_create_time.setText(regTime);
		}

		mIndustry.add("芯片厂商(IC)");
		mIndustry.add("方案设计公司(IDH)");
		mIndustry.add("独立软件开发商(ISV)");
		mIndustry.add("ODM/OEM厂商");
		mIndustry.add("系统集成商(SI)");
		mIndustry.add("代工厂(EMS)");
		mIndustry.add("创客(Maker)");
		mIndustry.add("互联网(Internet)");
		mIndustry.add("学生");
		mIndustry.add("其他");

		/**
		 * 显示用户头像
		 */
		showUserAvatar();

		/**
		 * 判断邮箱、手机是不是确认过
		 */
		SharedPreTool.isEmailConfirm(this);
		SharedPreTool.isPhoneConfirm(this);

		info = getUserinfo();
		nickName = info.getName();
		// The comparison ignores case, so "NULL" or "Null" also count as no nickname.
		if (nickName == null || TextUtils.isEmpty(nickName) || "null".equals(nickName.toLowerCase())) {
			nickName = "昵称未填写";
		}
		tv_u_nickName_top.setText(nickName);

		tv_u_industry.setText(MakeTextBeauTool.MakeBeNotNull(info.getIndustry()));
		tv_u_company.setText(MakeTextBeauTool.MakeBeNotNull(info.getCompany()));
		tv_u_position.setText(MakeTextBeauTool.MakeBeNotNull(info.getmPosition()));

		mImageLoader.displayImage(info.getAvatar(), iv_useravatar, options);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker and crop results are ignored whatever the request code.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 6:// 需要裁剪 从相册选择的图片
				// The gallery Uri is resolved to a file path and rewrapped as a file Uri. A
				// 240x240 crop is then started, with request code 8, so its result comes back to
				// case 8 below.
				String filepath = CameraUtilForUserAvatar.getPath(this, data.getData());
				File file = new File(filepath);
				Uri uri = Uri.fromFile(file);
				CameraUtilForUserAvatar.cropImageUri(uri, 240, 240, 8, this);
				break;
			case 2:
				// Crops the Uri held in CameraUtilForUserAvatar.imageUri, with the same size and
				// result code as case 6.
				Uri imageUri = CameraUtilForUserAvatar.imageUri;
				CameraUtilForUserAvatar.cropImageUri(imageUri, 240, 240, 8, this);
				break;
			case 8:// 裁剪后的操作
				// The dialog opened here is closed by onPostExecute on upload failure, or by
				// either doUpload_UserAvatar callback.
				dialog = ShowDialog.getProgressDialog(this);
				dialog.show();
				Bitmap bitmapchoose = data.getParcelableExtra("data");
				// iv_useravatar is assigned in initElements, so this depends on the profile
				// response having arrived first.
				iv_useravatar.setImageBitmap(bitmapchoose);
				try {
					/**
					 * 图片保存到本地缓存文件
					 */

					byte[] bytes = BitmapUtil.Bitmap2Bytes(bitmapchoose);
					// Each crop overwrites the same photocache.jpg. A failed write is swallowed,
					// and the upload below still reads whatever file is at that path.
					FileUtil.createFile(CameraUtilForUserAvatar.PHOTO_DIR.getAbsolutePath(), "photocache.jpg", bytes);

				} catch (IOException e) {
				}
				String PhotoName = CameraUtilForUserAvatar.PHOTO_DIR + "/photocache.jpg";
				updataUserAvatar(PhotoName);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The parameter is a file path, not a bitmap.
	 */
	private void updataUserAvatar(final String bitmapchoose) {

		// The blocking HttpClient call runs in doInBackground to stay off the main thread. The
		// single "" passed to execute is not read.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.addBinaryBody("myfiles", new File(bitmapchoose));
				HttpEntity entity = builder.build();

				HttpResponse response = null;
				String url = UrlTool.getGetEncryptionUrl("https://app.example/image/uploadHeaderImage?");
				HttpPost httpPost = new HttpPost(url);
				HttpClient httpClient = new DefaultHttpClient();
				httpPost.setEntity(entity);
				try {
					response = httpClient.execute(httpPost);
					String json = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					// getJSONArray throws when responseData is missing or not an array, which
					// returns null. optString(0) gives "" for an empty array, so that case still
					// counts as success.
					String pic_link = jsonObject.getJSONArray("responseData").optString(0);

					// Called from the background thread. Volley's default delivery posts the
					// setPic callbacks back to the main thread.
					doUpload_UserAvatar(pic_link);
					// Any non-null result counts as success, and from then on the setPic callbacks
					// close the dialog.
					return pic_link;
				} catch (ClientProtocolException e) {

				} catch (IOException e) {
				} catch (JSONException e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed upload sends no setPic, so the dialog closes here.
				if (result == null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(UserInfo_OtherActivity.this, "修改用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");

	}

	protected void doUpload_UserAvatar(String pic_link) {

		// The form body sends the logged-in user's id and name with the uploaded link, not the
		// profile's userid.
		String url = UrlTool.getGetEncryptionUrl("https://app.example/user/setPic?");

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString yields "" when the key is missing. That empty string is then
					// stored as the avatar, and success is still reported.
					String responseData = jsonObject.optString("responseData");

					SharedPreTool.setUserAvatar(responseData, UserInfo_OtherActivity.this);
					// The null check covers a call made before onActivityResult case 8 has created
					// the dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(UserInfo_OtherActivity.this, "修改用户头像成功", Toast.LENGTH_SHORT).show();
					// Reloads from SharedPreTool, so the view shows the newly stored link.
					showUserAvatar();

				} catch (JSONException e) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(UserInfo_OtherActivity.this, "修改用户信息失败", Toast.LENGTH_SHORT).show();
				}

				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(UserInfo_OtherActivity.this, "修改用户信息失败", Toast.LENGTH_SHORT).show();
				return null;
			}
		}, this, "userId=" + SharedPreTool.getUserId(this) + "&userName=" + SharedPreTool.getUserName(this) + "&imgPath=" + pic_link);

	}

	/**
	 * An adapter that shows each string in the product_lib_recommend_tv_item row layout.
	 */
	private class MySpinnerAdapter extends BaseAdapter {
		List<String> data = new ArrayList<String>();

		public MySpinnerAdapter(List<String> mProductCatalog) {
			super();
			// Keeps the caller's list itself, so later changes to that list show up in the
			// adapter.
			this.data = mProductCatalog;
		}

		private void BindData(List<String> mProductCatalog) {
			this.data = mProductCatalog;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled convertView is ignored.
			convertView = getLayoutInflater().inflate(R.layout.product_lib_recommend_tv_item, parent, false);
			TextView tv_category = (TextView) convertView.findViewById(R.id.tv_productlib_reomment_tvitem);
			tv_category.setText(data.get(position));
			return convertView;
		}
	}

	private void showUserAvatar() {
		if (mImageLoader != null) {
			// Shows the logged-in user's stored avatar, not the one from the viewed profile. It
			// does nothing until the base class has set mImageLoader.
			mImageLoader.displayImage(SharedPreTool.getUserAvatar(this), iv_useravatar, options);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void dobacknotsave(View v) {

		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press finishes the screen. Repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void dofinish(View v) {
		finish();
	}

}
