/*
 * Lets a user build and publish a sales certificate in two steps, adding pictures and typing a
 * title, each done in a child activity started for a result. onActivityResult records the returned
 * title or picture list and marks steps[0] (pictures) or steps[1] (title), then refreshStep
 * repaints the progress bars and refreshText the preview. Only when both steps are marked does the
 * indicator get a click listener, and requestUploadNet then posts the user id, title and
 * comma-joined picture list. A success response, like the back key and back arrow, opens
 * MyCertificateActivity and finishes this one.
 */
package com.intel.yxapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadingSellProof extends BaseImageLoaderAndUmengActivity {

	private ImageView iv_checkbox_title_upload;// 标题完成后的勾
	private ImageView iv_big_upload;// 添加照片后的大图
	private ImageView iv_addpicture_upload;// 照片变成小图标
	private ImageView iv2_upload;
	private ImageView iv_step1, iv_step2;// 完成步骤对应的进度条
	private ImageView iv_back;// 返回键
	private LinearLayout ll_write_upload;// 写文件布局
	boolean step = false;
	private RelativeLayout rl_big_upload;
	private String title;// 文件名称
	private ImageView[] ivs;
	/**
	 * Replaced as a whole on each result code 23; the upload listener is attached only while the
	 * latest list was non-empty.
	 */
	protected ArrayList<String> publish_urls = new ArrayList<String>();

	private String pic_show; // 浏览时候用的图片地址
	/**
	 * Set once per activity instance and passed on every visit to the picture screen, so repeated
	 * visits share one draft timestamp.
	 */
	private String isCurrent_timeStamp = System.currentTimeMillis() + ""; // 凭证图片草稿的时间戳
	private String picurl; // 拼接之后传输到后台去的图片地址
	private TextView tv_title_down_upload;
	private TextView tv_title_sub_upload;
	/**
	 * Index 0 is the picture step and index 1 the title step; allocated in initElements.
	 */
	private boolean[] steps;
	private String final_SHowText="上传凭证";

	/**
	 * Bars fill from the left by the number of finished steps, not by which step finished.
	 * Example: only the title done, steps {false, true}: the loop colors ivs[0], count ends at 1,
	 * and the else branch clears ivs[1].
	 */
	private void refreshStep() {
		int count = 0;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i]) {
				ivs[count].setImageResource(R.color.blue_bar_top_choose);
				count++;
				switch (i) {
				case 0:
					iv_addpicture_upload.setVisibility(View.VISIBLE);
					break;
				case 1:
					iv_checkbox_title_upload.setVisibility(View.VISIBLE);
					break;

				}
			}
		}
		// Both steps are needed: the click listener is attached only here and removed, with the
		// bar of the step undone, while one is missing, so the indicator uploads nothing before
		// then. Example: steps {true, false} shows "还有1步便可完成发布".
		if(count==2){
			((TextView)findViewById(R.id.tv_indicator_upload)).setText(final_SHowText);
			findViewById(R.id.tv_indicator_upload).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestUploadNet();
				}
			});

		}else{
		findViewById(R.id.tv_indicator_upload).setOnClickListener(null);
		// count is 0 or 1 here, so ivs[count] is the first unfinished bar and stays within the
		// two-element array.
		ivs[count].setImageDrawable(null);
		((TextView)findViewById(R.id.tv_indicator_upload)).setText("还有"+(steps.length-count)+"步便可完成发布");
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loading_sell_proof);
		initElements();
		// refreshStep must run after initElements, which creates the steps and ivs arrays it
		// indexes.
		refreshStep();
	}

	private void initElements() {

		// 全部的框
		tv_title_down_upload = (TextView) findViewById(R.id.tv_title_down_upload);// 显示的文件标题
		tv_title_sub_upload = (TextView) findViewById(R.id.tv_title_sub_upload);// 标题展示之前的暗编辑码
		FrameLayout fl_checkbox1 = (FrameLayout) findViewById(R.id.fl_checkbox1);
		FrameLayout fl_checkbox2 = (FrameLayout) findViewById(R.id.fl_checkbox2);
		// 图片显示控件
		iv_big_upload = (ImageView) findViewById(R.id.iv_big_upload);// 摄影照片的大背景图层
		iv2_upload = (ImageView) findViewById(R.id.iv2_upload);

		// 布局
		rl_big_upload = (RelativeLayout) findViewById(R.id.rl_big_upload);// 摄影照片的大背景
		ll_write_upload = (LinearLayout) findViewById(R.id.ll_write_upload);// 书写文件名称的背景

		// 文件名大小显示框，带勾背景
		iv_checkbox_title_upload = (ImageView) findViewById(R.id.iv_checkbox_title_upload);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ALPHA_8 asks the decoder for one byte per pixel for the background bitmap; it is a
		// preference the decoder may not follow.
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		iv_addpicture_upload = (ImageView) findViewById(R.id.iv_addpicture_upload);
		// Allocated only while still null, so marked steps are never reset here.
		if (steps == null) {
			steps = new boolean[2];
		}

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.addpicture_bg_upload, opt);
		rl_big_upload.setBackgroundDrawable(new BitmapDrawable(bm));

		// 点击书写布局--调用输入标题activity
		ll_write_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpLoadingSellProof.this,
						EditUpLoadTextActivity.class);
				// Request code 101 opens title editing; the reply is recognized in
				// onActivityResult by result code 410, not by this request code.
				startActivityForResult(intent, 101);

			}
		});

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpLoadingSellProof.this,
						MyCertificateActivity.class);
				startActivity(intent);
				finish();
			}
		});

		rl_big_upload.setOnClickListener(new View.OnClickListener() {
			int step = 0;

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpLoadingSellProof.this,
						UploadingAddPictureActivity.class);
				for (int i = 0; i < steps.length; i++) {
					if (steps[i]) {
						step += 1;
					}
				}
				intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
				// Request code 102; the picture list comes back under result code 23.
				startActivityForResult(intent, 102);

			}
		});
		// Both checkbox frames open the same title editor as the writing area.
		fl_checkbox1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpLoadingSellProof.this,
						EditUpLoadTextActivity.class);
				startActivityForResult(intent, 101);

			}
		});
		fl_checkbox2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpLoadingSellProof.this,
						EditUpLoadTextActivity.class);
				startActivityForResult(intent, 101);
			}
		});

		iv_step1 = (ImageView) findViewById(R.id.iv_bar_upload_01);
		iv_step2 = (ImageView) findViewById(R.id.iv_bar_upload_02);
		ivs = new ImageView[] { iv_step1, iv_step2 };

	}

	// 获得所增照片、标题输入框的回传值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches read extras from data, so these result codes are expected with an Intent
		// attached.
		if (resultCode == 410) {
			title = data.getStringExtra("title");
			steps[1] = true;
		}
		if (resultCode == 23) {
			publish_urls = data.getStringArrayListExtra("imgs");
			// An empty or missing list unmarks the picture step and hides the small icon;
			// otherwise the last picture becomes the preview. Example: [a, b] previews b.
			if (publish_urls != null && publish_urls.size() > 0) {
				pic_show = publish_urls.get(publish_urls.size() - 1);
				iv_addpicture_upload.setVisibility(View.VISIBLE); // 照片变成小的
				steps[0] = true;
			}else{
				pic_show="";
				iv_addpicture_upload.setVisibility(View.INVISIBLE);
				steps[0] = false;

			}
		}
		refreshStep();
		refreshText();

	}

	// 刷新文字
	private void refreshText() {
		// Each part updates only when its value is non-empty, so an empty title or picture leaves
		// the earlier view as it was.
		if (!TextUtils.isEmpty(title)) {
			tv_title_down_upload.setText(title);
			tv_title_sub_upload.setVisibility(View.GONE);
			iv_checkbox_title_upload.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(pic_show)) {
			mImageLoader.displayImage(pic_show,
					iv_big_upload, options);
			rl_big_upload.setBackgroundColor(getResources().getColor(
					android.R.color.transparent)); // 添加完照片背景透明
			iv_addpicture_upload.setVisibility(View.VISIBLE); // 照片变成小的
		}

	}

	protected void requestUploadNet() {
		// The first picture becomes the preview address here, while onActivityResult picked the
		// last one.
		if(publish_urls.size()>0){
			pic_show = publish_urls.get(0);
		}
		// picurl is rebuilt from empty on each call and joined with commas, with none after the
		// last item. Example: [a, b, c] gives "a,b,c"; a single picture gives "a".
		picurl = "";
		//将ImageList拼成一串传给后台
				for(int i = 0;i<publish_urls.size();i++)
				{
					if(i == publish_urls.size()-1)
					{
						picurl += publish_urls.get(i);
					}
					else
					{
						picurl += publish_urls.get(i)+",";
					}
				}
				
				String url = UrlTool.getGetEncryptionUrl("https://mobile-app.example/certificate/publish?");
				// userId, name and imageList are sent together as one form body; the typed title is
				// URL-encoded.
				String body = "userId=" + SharedPreTool.getUserId(UpLoadingSellProof.this) + "&name=" + PublishProductDetailActivity.encodeParam(title) + "&imageList=" +picurl;
				VolleyCallBackUtil.DoPostStringResult(url, this, new  StringCallBack() {
					private String responseCode;

					public String getResult(String result) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
							responseCode = jsonObject.optString("responseCode");
							// Only the codes 100, 200 and 202 produce a visible reaction; a
							// missing responseCode or any other value shows nothing and the screen
							// stays open.
							if("100".equals(responseCode))
							{
								Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(UpLoadingSellProof.this, MyCertificateActivity.class);
								startActivity(intent);
								// Success returns to the certificate list and closes this screen,
								// the same exit the back arrow and back key take.
								finish();
							}

							if("200".equals(responseCode))
							{
								Toast.makeText(getApplicationContext(), "您没有上传凭证的权限", Toast.LENGTH_LONG).show();
							}
							if("202".equals(responseCode))
							{
								Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						// super.getResult runs for every response, including failure codes and
						// unparsable JSON.
						return super.getResult(result);
					};
					public Void getError(VolleyError error) {
						return super.getError(error);
					}
				}, getApplicationContext(), body);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and replaced by opening MyCertificateActivity; repeats
		// and other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(UpLoadingSellProof.this, MyCertificateActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
