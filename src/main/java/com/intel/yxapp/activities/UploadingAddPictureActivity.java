/*
 * Lets the user gather up to ten product pictures from the gallery or the camera, uploads each one
 * as soon as it is added, and hands the uploaded URLs back to the caller. Photo paths arrive in
 * onActivityResult and go to ReFreshGridView_New, which creates one AddPictureItem_bean per photo
 * and starts DoPostImage for it. That task scales and rewrites the image, posts it as multipart
 * data and reports progress back on the UI thread. mGridViewBeans is the shared list that the grid
 * adapter, the upload tasks, the delete buttons and doAddFinish all read and change. The bean list
 * and progress map are also stored through SharedPreToolForPublish under the timestamp from the
 * starting intent.
 */
package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.R;
import com.intel.yxapp.beans.AddPictureItem_bean;
import com.intel.yxapp.custom.CustomDisplayer_rectangle;
import com.intel.yxapp.custom.CustomMultipartEntity;
import com.intel.yxapp.custom.PinProgressButton;
import com.intel.yxapp.custom.ProgressWheel;
import com.intel.yxapp.interfaces_base.BaseEdit_PublishProduct_Activity;
import com.intel.yxapp.utils.AlbumAndCameraUtil;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.UrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photo.choosephotos.photo.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadingAddPictureActivity extends BaseEdit_PublishProduct_Activity {

	private ImageView iv_main, iv_back_left;
	private TextView tv_add, tv_bg;
	private GridView gv_down;

	private ConfirmPopWindow popwindow = null;
	private GridViewAdapter adapter;
	/**
	 * Saved to and restored from the instance-state bundle; nothing else in this class reads it.
	 */
	private String CurrentPic = "";// 当前被选中的图片
	/**
	 * Target file handed to the camera. Its path is kept across recreation so the camera result
	 * can still be read from it.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String pic_show;
	private String picurl;

	/**
	 * Key under which SharedPreToolForPublish stores the beans and progress map of this draft.
	 */
	private String isCurrent_timeStamp;// 当前新商品编辑发布时间戳

	/**
	 * Camera photos are written here, under the app's folder on external storage.
	 */
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/com.intel.yxapp/imageCache");

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// options and mImageLoader come from the base class; the grid uses these options to show
		// finished uploads.
		options = new DisplayImageOptions.Builder()
				// 设置图片缓存在磁盘和内存中
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CustomDisplayer_rectangle(0)).build();

		setContentView(R.layout.activity_add_picture);

		initElements();

		isCurrent_timeStamp = getIntent()
				.getStringExtra("isCurrent_timeStamp");
		// After recreation, the timestamp, selection, bean list and camera file come from the
		// bundle instead of the intent.
		if (savedInstanceState != null) {

			isCurrent_timeStamp = savedInstanceState
					.getString("isCurrent_timeStamp");
			CurrentPic = savedInstanceState.getString("CurrentPic",
					CurrentPic);
			mGridViewBeans = savedInstanceState
					.getParcelableArrayList("beans");
			String photoFilePath = savedInstanceState.getString("mCurrentPhotoFile");
			if (photoFilePath != null)
				mCurrentPhotoFile = new File(photoFilePath);
		}

		// A stored progress map replaces the empty default only when it has entries.
		Map<Integer, Integer> mMap_progress = SharedPreToolForPublish
				.GetmProgress_map(isCurrent_timeStamp, this);
		if (mMap_progress != null && mMap_progress.size() > 0) {
			mProgress__upload = mMap_progress;
		}

		// The bean list stored for this timestamp replaces whatever the bundle restored. The call
		// with null then only redraws and starts no uploads.
		mGridViewBeans = SharedPreToolForPublish.getmbeans(isCurrent_timeStamp,
				this);
		ReFreshGridView_New(null);
	}

	private void initElements() {

		tv_bg = (TextView) findViewById(R.id.tv_big);
		adapter = new GridViewAdapter();
		gv_down = (GridView) findViewById(R.id.gv_down);
		gv_down.setAdapter(adapter);

		iv_main = (ImageView) findViewById(R.id.iv_main);
		tv_add = (TextView) findViewById(R.id.tv_add);
		iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
		iv_back_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pictures the page just closes; otherwise the base class's back handling
				// decides.
				if(mGridViewBeans.size() == 0)
				{
					finish();
				}
				else{
					doBackNotSaveLogic();
				}
				
			}
		});

	}

	public void clickaddbutton(View view) {
		// Caps the grid at ten. ReFreshGridView_New checks again per photo, because a single
		// gallery pick can bring several.
		if (mGridViewBeans != null && mGridViewBeans.size() >= 10) {
			Toast.makeText(this, "最多上传十张产品图片", Toast.LENGTH_SHORT).show();
		} else {
			showSelectOptions();
		}
	}

	
	/**
	 * Confirm in the popup opens the gallery; its title button takes a photo instead.
	 */
	private void showSelectOptions() {
		// 实例化ConfirmPopWindow
		popwindow = new ConfirmPopWindow(UploadingAddPictureActivity.this,
				new View.OnClickListener() {
					public void onClick(View view) {

						if (view.getId() == R.id.btn_confirm) {
							choosePhoto();
							if (popwindow != null) {
								popwindow.dismiss();
								popwindow = null;
							}

						}
					}
				}, " 拍照");

		popwindow.showAtLocation(
				(View) UploadingAddPictureActivity.this
						.findViewById(R.id.tv_add),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void choosePhoto() {
		AlbumAndCameraUtil.doPickPhotoFromGallery(this);
	}

	private void takePhoto() {
		// The camera needs mounted external storage, because PHOTO_DIR lives there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(UploadingAddPictureActivity.this, "没有SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	protected void doTakePhoto() {
		try {
			// A failing mkdirs is ignored, and the camera is launched anyway.
			if (!PHOTO_DIR.exists())
				try {
					PHOTO_DIR.mkdirs();
				} catch (Exception e) {
				}

			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 用随机UUID给取得的图片命名
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// CAMERA_WITH_DATA must match the camera case in onActivityResult.
			startActivityForResult(intent, AlbumAndCameraUtil.CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(UploadingAddPictureActivity.this, "找不到相机", Toast.LENGTH_LONG).show();
		}

	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full image to f, so the photo is read from that
		// file rather than from the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photoList is replaced on every result, so only this result's photos are passed on.
		// Earlier ones already live in mGridViewBeans.
		photoList = new ArrayList<Item>();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case AlbumAndCameraUtil.PHOTO_PICKED_WITH_DATA://相册选择返回
				ArrayList<Item> tempFiles = new ArrayList<Item>();
				if (data != null) {
					// The picker returns its selection under "fileNames" as Item objects.
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					if (tempFiles != null) {
						for (int i = 0; i < tempFiles.size(); i++) {
							photoList.add(tempFiles.get(i));
						}
						ReFreshGridView_New(photoList);
					}
				}
				break;
			case AlbumAndCameraUtil.CAMERA_WITH_DATA: // 拍照
				
				// The delay is 0 ms normally, and 500 ms when the camera file reference is null.
				Long time = (long) 0;
				if ((mCurrentPhotoFile == null))
					time = (long) 500;

				// The runnable appends the camera photo as an Item, then sends message 1 so the
				// grid is refreshed from the handler.
				handler.postDelayed(new Runnable() {
					public void run() {

						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
					}
				}, time);
				break;
			}

		}
	}

	/**
	 * Message 1 is the only code handled; it feeds photoList to ReFreshGridView_New.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ReFreshGridView_New(photoList);
				break;
			}
		}
	};

	private ArrayList<Item> photoList = new ArrayList<Item>();
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	private ArrayList<String> uploaded_urls = new ArrayList<String>(); 

	@SuppressLint("UseSparseArrays")
	private Map<Integer, PinProgressButton> mProgressBars = new HashMap<Integer, PinProgressButton>();
	private Map<Integer, Integer> mProgress__upload = new HashMap<Integer, Integer>();

	/**
	 * One bean per grid cell, in the order added. The last bean's picture is the one shown in
	 * iv_main.
	 */
	private ArrayList<AddPictureItem_bean> mGridViewBeans = new ArrayList<AddPictureItem_bean>();
	
/**
 * With a list, adds a bean and starts an upload for each photo until ten beans exist, then
 * redraws. With null, it only redraws: empty text and image when no beans, otherwise the latest
 * picture.
 */
private void ReFreshGridView_New(ArrayList<Item> newPhotos) {
		
		if(newPhotos != null)
		{
			for (int i = 0; i < newPhotos.size(); i++) {

				// Example: with 8 beans and 4 picked photos, two are added, the third triggers the
				// toast and the loop stops, and the fourth is dropped.
				if (mGridViewBeans.size() >= 10) {
					Toast.makeText(this, "最多上传十张产品图片", Toast.LENGTH_SHORT).show();
					break;
				}
						// The bean is added before its upload starts, so its cell shows a progress
						// wheel at once.
						AddPictureItem_bean bean = new AddPictureItem_bean();
						mGridViewBeans.add(bean);
						
						DoPostImage(newPhotos.get(i).getPhotoPath(), bean);
	
			}
			
		}

		if ( mGridViewBeans.size() < 1 ) {
			adapter.notifyDataSetChanged();
			tv_bg.setText("添加的图片显示在此");
			iv_main.setImageBitmap(null);
		}
		else {
			tv_bg.setText("");
			
			// A bean whose task has not yet stored its scaled copy has an empty path, so decoding
			// is skipped until the upload reports completion.
			String file = mGridViewBeans.get(mGridViewBeans.size() - 1).getmPhotoList();
			if (!TextUtils.isEmpty(file)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ALPHA_8 is only a preferred config; the decoder may choose another.
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bitmap bitmap = BitmapFactory.decodeFile(file, options);
				iv_main.setImageBitmap(bitmap);
			}
			adapter.notifyDataSetChanged();
		}
		

	}

	/**
	 * Runs one upload per bean on an AsyncTask. Scaling, writing and posting happen off the UI
	 * thread, and progress values in 0..100 and -1 are applied on it.
	 */
	private void DoPostImage(final String pic,
			AddPictureItem_bean pictureBean) {

		new AsyncTask<AddPictureItem_bean, Integer, String>() {

			private ProgressDialog pd;
			private Context context;

			// A placeholder divisor until doInBackground sets the real file length before the post
			// starts.
			private long totalSize = 100;

			private AddPictureItem_bean bean = new AddPictureItem_bean();
			private String filePath;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(AddPictureItem_bean... params) {
				bean = params[0];
				// The image is scaled by BitmapUtil with 480 as its size argument and written back
				// out. The returned path is what gets stored and uploaded, not the original file.
				Bitmap bitmap = BitmapUtil.getScaledBitmap(pic, 480);

				String pic_path = BitmapUtil.WriteBitmapToDisk(bitmap, pic);
				bean.setmPhotoList(pic_path);
				bean.setmProgress(0);

				HttpClient client;
				client = new DefaultHttpClient();
				// The upload endpoint, passed through UrlTool's signing before use.
				String serverurl = UrlTool
						.getGetEncryptionUrl("https://api.example/image/uploadCertificate?");
				HttpPost post = new HttpPost(serverurl);

				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							public void transferred(long num) {
								// Example: 50,000 of 200,000 bytes sent gives (50000 / 200000f) *
								// 100 = 25.
								Integer[] integers = new Integer[] { (int) ((num / (float) totalSize) * 100) };
								publishProgress(integers);
							}
						});

				File file = new File(pic_path);
				// Must be set before execute, so the listener divides by the real size.
				totalSize = file.length();

				// The server reads the file from the multipart field "myfiles".
				entity.addPart("myfiles", new FileBody(file));
				post.setEntity(entity);

				HttpResponse response;
				try {
					response = client.execute(post);
					String response_back = EntityUtils.toString(response
							.getEntity());

					// The reply is expected as a JSON object whose "responseData" array holds the
					// URL first.
					JSONArray responseData = new JSONObject(response_back)
							.getJSONArray("responseData");
					// optString(0) gives "" for an empty array, which counts as a failed upload
					// below.
					String url_return = responseData.optString(0);

					bean.setmUploadUrls(url_return);

					// 100 is published only after the URL is stored. After a caught exception the
					// bean keeps no URL, which counts as a failed upload below.
					publishProgress(100);

				} catch (ClientProtocolException e) {
					
					
				} catch (IOException e) {
					
				} catch (JSONException e) {
					
				}
				// A failed upload (network error, or a reply without the URL) is reported as -1.
				if (TextUtils.isEmpty(bean.getmUploadUrls())) {
					publishProgress(-1);
				}

				return null;
			}

			// Runs on the UI thread, so touching mGridViewBeans and the views here needs no
			// locking.
			@Override
			protected void onProgressUpdate(Integer... progress) {
				// The failed picture leaves the grid, as a deleted one does, so it can be added again.
				if (progress[0] < 0) {
					mGridViewBeans.remove(bean);
					ReFreshGridView_New(null);
					Toast.makeText(UploadingAddPictureActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					return;
				}

				// Stored on the bean so getView can show or hide its progress wheel.
				bean.setmProgress(progress[0]);

				// Only a 100 with a stored URL redraws the grid and shows this picture in iv_main.
				if (progress[0] >= 100
						&& bean.getmUploadUrls() != null
						&& bean.getmUploadUrls().length() > 1) {
					adapter.notifyDataSetChanged();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					Bitmap bitmap = BitmapFactory.decodeFile(bean.getmPhotoList(),options);
					iv_main.setImageBitmap(bitmap);
				}
			}
		}.execute(pictureBean);

	}

	@SuppressLint("InflateParams")
	private class GridViewAdapter extends BaseAdapter 
	{
		/**
		 * Caches a cell's views in its tag, so recycled cells skip findViewById.
		 */
		class ViewHolder {
			ImageView mImageView;
			ProgressWheel mProgressBar;
			ImageView iv_delete;
		}

		@Override
		public int getCount() {
			// The grid has exactly one cell per bean.
			return mGridViewBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read straight from mGridViewBeans by position, so no item object is
			// returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder mViewHolder = null;
			if (convertView != null) {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			} else { 
				mViewHolder = new ViewHolder();
				view = View.inflate(UploadingAddPictureActivity.this,
						R.layout.item_addphotogridview, null);
				mViewHolder.mImageView = (ImageView) view
						.findViewById(R.id.iv_item);
				mViewHolder.mProgressBar = (ProgressWheel) view
						.findViewById(R.id.pb_bar);
				mViewHolder.mProgressBar.setBarColor(0xFFFF0000);
				mViewHolder.iv_delete = (ImageView) view
						.findViewById(R.id.iv_delete);
				view.setTag(mViewHolder);
			}

			// The listener is set on each bind, because a recycled cell can show a different
			// position. A running upload keeps its own bean reference after the bean is removed.
			mViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGridViewBeans.remove(position);
					ReFreshGridView_New(null);
				}
			});
			// A cell counts as done only with progress 100 and a stored URL; otherwise it shows
			// the wheel and no image.
			if (mGridViewBeans.get(position).getmProgress() >= 100 && !TextUtils.isEmpty(mGridViewBeans.get(position).getmUploadUrls())) {
				mViewHolder.mProgressBar.setVisibility(View.INVISIBLE);
				
				final String uri= "file://" + mGridViewBeans.get(position).getmPhotoList();
				
				mImageLoader.displayImage(uri, mViewHolder.mImageView, options);
			} else {
				mViewHolder.mProgressBar.setVisibility(View.VISIBLE);
				mViewHolder.mImageView.setImageBitmap(null);
			}

			return view;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putString("isCurrent_timeStamp", isCurrent_timeStamp);
		outState.putString("CurrentPic", CurrentPic);
		// Progress and beans are also written to SharedPreToolForPublish, which onCreate reads
		// back by the same timestamp.
		SharedPreToolForPublish.SetmProgress_Map(isCurrent_timeStamp, this,
				mProgress__upload);
		outState.putParcelableArrayList("beans", mGridViewBeans);
		if(mCurrentPhotoFile != null)
			outState.putString("mCurrentPhotoFile",mCurrentPhotoFile.getAbsolutePath() );
		
		SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp, this,
				mGridViewBeans);
		super.onSaveInstanceState(outState);
	}

	public void dofinish(View view) {
		doAddFinish();
	}

	/**
	 * Collects every bean's URL in grid order and returns them as "imgs" with result code 23. Any
	 * bean still uploading, or no beans at all, shows a toast and keeps the page open.
	 */
	@Override
	protected void doAddFinish() {
		// A fresh list, so URLs from an earlier cancelled attempt are not carried over.
		uploaded_urls = new ArrayList<String>();
		if (mGridViewBeans.size() != 0) {
			for (int i = 0; i < mGridViewBeans.size(); i++) {
				// A URL shorter than 10 characters, empty included, counts as unfinished and
				// cancels the whole finish.
				if (mGridViewBeans.get(i).getmUploadUrls().length() < 10) {
					Toast.makeText(this, "还有图片未上传完成,请等待", Toast.LENGTH_SHORT).show();
					return;
				} else {
					uploaded_urls.add(mGridViewBeans.get(i).getmUploadUrls());
				}
			}
		} else {
			Toast.makeText(this, "您没有上传任何凭证", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imgs", uploaded_urls);
		SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp,
				UploadingAddPictureActivity.this, mGridViewBeans);
		setResult(23, intent);
		finish();
	}
	

	/**
	 * Bottom popup with three buttons. Its title button dismisses and takes a photo, cancel
	 * dismisses, and confirm runs the listener passed in.
	 */
	public class ConfirmPopWindow extends PopupWindow {
		private Button bt_takephoto, btn_confirm, btn_cancel;
		private View mMenuView;

		@SuppressLint("InflateParams")
		public ConfirmPopWindow(final Activity context,View.OnClickListener itemsOnClick,String title) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.confirm_popwindow, null);
			bt_takephoto = (Button) mMenuView.findViewById(R.id.popwindow_tile);
			bt_takephoto.setText(title);
			
			btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
			btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			
			bt_takephoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					takePhoto();
				}
			});

			
			// 设置按钮监听
			btn_confirm.setOnClickListener(itemsOnClick);

			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(Color.argb(0x30, 0x00, 0x00, 0x00));
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.PopupAnimation);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				public boolean onTouch(View v, MotionEvent event) {

					// A touch above the top of pop_layout falls outside the options and closes the
					// popup.
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (y < height) {
							 dismiss();
						}
					}
					// Every touch on the popup view is consumed.
					return true;
				}
			});

		}

	}

	/**
	 * The first back press acts like the back icon; repeats and other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			result = true;
			if (mGridViewBeans.size() == 0) {
				finish();
			} 
			else 
			{
				doBackNotSaveLogic();
			}
		} 
		else 
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
