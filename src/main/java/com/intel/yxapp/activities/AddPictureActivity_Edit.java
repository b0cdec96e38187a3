/*
 * Lets the user add up to ten product pictures from the gallery or the camera, shrinks each
 * picture, uploads it in a background task, and shows per-picture progress in a grid with a large
 * preview. State is shared through mGridViewBeans: a bean is added before its upload starts,
 * filled in by the upload task, drawn by GridViewAdapter, and removed on delete or on failure. The
 * list is loaded under the timestamp key from SharedPreToolForPublish in onCreate, and written
 * back in onSaveInstanceState and doAddFinish. Finishing, whether by button or by the back key,
 * returns the upload URLs only once every bean has one.
 */
package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Build;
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
import android.widget.FrameLayout;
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

/**
 * 编辑页面上传产品图片的Activity
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AddPictureActivity_Edit extends BaseEdit_PublishProduct_Activity{

	private ImageView iv_main;
	private GridViewAdapter adapter;//主grideivew的adapter
	private GridView gv_down;//下面还可以追加的GridView
	private TextView tv_add;//增加图片的button
	/**
	 * Key for every SharedPreToolForPublish read and write. It comes from the launching intent and
	 * is replaced by the saved bundle value when the activity is recreated.
	 */
	private String isCurrent_timeStamp;  //鉴别当前对应的是哪个时间戳
	@SuppressLint("UseSparseArrays")
	private Map<Integer,PinProgressButton> mProgressBars = new HashMap<Integer, PinProgressButton>();
	private ConfirmPopWindow popwindow = null;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String CurrentPic = "";
	private TextView tv_bg;

	/**
	 * Camera output files are created here; doTakePhoto makes the directory when it is absent.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.intel.yxapp/imageCache");
	/**
	 * Runs on the main thread. Message 1 is sent once a camera picture has been appended to
	 * photoList, so the refresh and its upload start see the updated list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ReFreshGridView_New(photoList);
				break;
	
			default:
				break;
			}
		};
	};

	/**
	 * Holds only the pictures from the latest picker or camera result, because onActivityResult
	 * replaces it each time; earlier pictures are therefore not uploaded twice.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();//上传 传入的图片列表
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	
	private ArrayList<String> uploaded_urls = new ArrayList<String>();//网络请求得到的url
	/**
	 * Replaced by the stored map only when that map is non-empty, and saved back in
	 * onSaveInstanceState.
	 */
	private Map<Integer,Integer> mProgress__upload = new HashMap<Integer,Integer>();
	/**
	 * One bean per picture, in grid order; its size is what the ten-picture cap is checked
	 * against.
	 */
	private ArrayList<AddPictureItem_bean> mGridViewBeans = new ArrayList<AddPictureItem_bean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用ImageLoader缓存图片到disk和Memory中
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)	 	
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)					
		.displayer(new CustomDisplayer_rectangle(0)).build();
		setContentView(R.layout.activity_add_picture);
		initElements();
		isCurrent_timeStamp = getIntent().getStringExtra("isCurrent_timeStamp");
		// The bundle restores the timestamp key, the pending camera file and CurrentPic after
		// recreation.
		if(savedInstanceState != null){
			isCurrent_timeStamp = savedInstanceState.getString("isCurrent_timeStamp");
			CurrentPic = savedInstanceState.getString("CurrentPic",CurrentPic);
			mGridViewBeans = savedInstanceState.getParcelableArrayList("beans");
			String photoFilePath = savedInstanceState.getString("mCurrentPhotoFile");
			if(photoFilePath != null){
				mCurrentPhotoFile = new File(photoFilePath);
			}
		}
		//当前这一列所有的mProgress_map
		Map<Integer, Integer> mMap_progress= SharedPreToolForPublish.GetmProgress_map(isCurrent_timeStamp, this);
		if(mMap_progress != null && mMap_progress.size() >0){
			mProgress__upload = mMap_progress;
		}
		// The list stored under the timestamp key replaces whatever the bundle held, so the
		// persisted copy is the one shown.
		mGridViewBeans = SharedPreToolForPublish.getmbeans(isCurrent_timeStamp, this);
		// Passing null only redraws the restored beans and starts no uploads.
		ReFreshGridView_New(null);
	}
	
	
	/** 初始化View */
	private void initElements() {
		tv_bg = (TextView) findViewById(R.id.tv_big);
		adapter = new GridViewAdapter();
		gv_down = (GridView) findViewById(R.id.gv_down);
		gv_down.setAdapter(adapter);
		iv_main =(ImageView) findViewById(R.id.iv_main); 
		tv_add =(TextView) findViewById(R.id.tv_add);
	}

	/*
	 * 添加照片或者took照片,进行拍照的popWindow
	 */
	public void clickaddbutton(View view){
		// Checked before the popup opens; ReFreshGridView_New checks the cap again per picture,
		// since a single gallery pick can return several.
		if(mGridViewBeans != null  && mGridViewBeans.size() >= 10 ){
			Toast.makeText(this, "最多上传十张产品图片", Toast.LENGTH_SHORT).show();
			return;
		}
		showSelectOptions();
	}

	/**
	 * 添加图片或者拍照的popwindow
	 */
	private void showSelectOptions() {
		// The confirm button opens the gallery through this listener. The title button, labelled "
		// 拍照", goes to takePhoto through ConfirmPopWindow's own listener.
		popwindow = new ConfirmPopWindow(this,new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()){
				case R.id.btn_confirm://从手机相册选择
					choosePhoto();
					if(popwindow!=null){
						popwindow.dismiss(); 
						popwindow=null;
					}
					break;
				default:
					break;
				}
			}
		}," 拍照");

		popwindow.showAtLocation((View) findViewById(R.id.tv_add),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
	} 

	/** 调用系统程序，从相册选择图片 */
	private void choosePhoto() {
		AlbumAndCameraUtil.doPickPhotoFromGallery(this);
	}

	/** 调用系统相机拍照 */
	private void takePhoto() {
		// The camera writes into PHOTO_DIR on external storage, so without mounted storage there
		// is nowhere to put the file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 拍摄照片
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			if (!PHOTO_DIR.exists()) {
				try {
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
				} catch (Exception e) {
				}
			}
			// Set before the camera starts so onActivityResult knows where the picture was
			// written. onSaveInstanceState also stores its path so it survives recreation.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, AlbumAndCameraUtil.CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 照相的Intent
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// With EXTRA_OUTPUT the camera writes the full image to this file, and the result intent
		// carries no picture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	
	/**
	 * 用随机UUID给取得的图片命名
	 */
	public String getPhotoFileName() {
		// A random UUID keeps file names distinct within the shared cache directory.
		UUID uuid = UUID.randomUUID(); 
		return uuid+".jpg";
	}
	
	/**
	 * 从系统程序图库,相机返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset even when the result is not OK, so a cancelled pick leaves an empty list.
		photoList = new ArrayList<Item>();
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) {
			case AlbumAndCameraUtil.PHOTO_PICKED_WITH_DATA://系统程序图库返回的数据
				ArrayList<Item> tempFiles = new ArrayList<Item>();
				if(data != null){
					 // The picker returns Item objects under "fileNames". Each Item's photo path
					 // is uploaded.
					 tempFiles = data.getParcelableArrayListExtra("fileNames");
					 if(tempFiles != null){
						 for (int i = 0; i < tempFiles.size(); i++) {
							 photoList.add(tempFiles.get(i));
						}
						 ReFreshGridView_New(photoList);
					 }
					 
				} 
				break;
			case AlbumAndCameraUtil.CAMERA_WITH_DATA://拍照返回
				// When the file is null, the runnable waits 500 ms; otherwise it is posted with no
				// delay. The runnable still dereferences mCurrentPhotoFile, so the file must be
				// set by the time it runs.
				Long delayMillis = 0L;
				if(mCurrentPhotoFile == null){
					delayMillis = 500L;
				}
				// The runnable appends the camera file and then sends message 1, so the grid
				// refresh runs after photoList contains the new item.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Message msg = handler.obtainMessage(1);//等待photoList更新好了再进行Gridview的刷新
						msg.sendToTarget();
					}
				}, delayMillis);
				break;
			default:
				break;
			}
		}
	}



	
	/**
	 * For each new photo, adds an empty bean and starts its upload until ten beans exist, then
	 * updates the preview and the grid. Example: with 8 beans and 4 photos picked, photos one and
	 * two are added, the third shows the toast, and the fourth is dropped.
	 */
	private void ReFreshGridView_New(ArrayList<Item> photos) {
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				if (mGridViewBeans.size() >= 10) {
					Toast.makeText(this, "最多上传十张产品图片", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				AddPictureItem_bean bean = new AddPictureItem_bean();
				// Added before the upload so the cell shows its progress wheel at once, and so the
				// task writes into the same object the adapter reads.
				mGridViewBeans.add(bean);
				DoPostImage(photos.get(i).getPhotoPath(), bean);
			}
		}
		// Bean paths are filled in by the background task, so freshly added beans may still be
		// empty; in that case the placeholder text stays and the preview is cleared.
		if (mGridViewBeans.size() >= 1 && !TextUtils.isEmpty(mGridViewBeans.get(0)
				.getmPhotoList())) {
			tv_bg.setText("");// “添加的图片显示在此”消失
			// 大图显示最后一张图片
			String file = mGridViewBeans.get(mGridViewBeans.size() - 1)
					.getmPhotoList();
			if (!TextUtils.isEmpty(file)) {
				// Values containing "http:/" are server URLs and go through the image loader;
				// anything else is decoded as a local file.
				if (file.contains("http:/")) {// 网络url
					mImageLoader.displayImage(file, iv_main);
				} else {
					//直接取图片显示
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;			
					Bitmap bitmap = BitmapFactory.decodeFile(file, options);
					iv_main.setImageBitmap(bitmap);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
			iv_main.setImageBitmap(null);// bitmap置null,显示添加的图片显示在此
			tv_bg.setText("添加的图片显示在此");
		}
	}


	

	/**
	 * Scales the picture to 480 with BitmapUtil, writes the result to disk, and posts it as
	 * multipart part "myfiles". The first element of the reply's "responseData" array is stored as
	 * the bean's upload URL. Progress and failure reach the main thread through publishProgress.
	 */
	private void DoPostImage(final String pic,final AddPictureItem_bean bean_) {
		new AsyncTask<AddPictureItem_bean, Integer, String>() {
			private Context context;
			private ProgressDialog pd;
			private String filePath;
			private AddPictureItem_bean bean = new AddPictureItem_bean();
			// Replaced by the file length before the request runs, so progress equals bytes sent
			// divided by length, times 100. Example: 150000 of 300000 bytes gives 50.
			private long totalSize = 100;// 默认初值设为100
			protected void onPreExecute() {
			}; 

			@Override
			protected String doInBackground(final AddPictureItem_bean... params) {
				// Points at the caller's bean, so onProgressUpdate changes and removes the object
				// that sits in mGridViewBeans.
				bean = bean_;
				//最好在这里缩小图片存储到cache中
				Bitmap bitmap = BitmapUtil.getScaledBitmap(pic, 480);
				String pic_path = BitmapUtil.WriteBitmapToDisk(bitmap, pic);
				// The scaled file's path, not the original, is what the grid and preview display.
				bean.setmPhotoList(pic_path);//存储图片的路径,用以显示这张提交到的服务器上的图片
				bean.setmProgress(0);// 进度初始化为0
			final HttpClient client = new DefaultHttpClient();
			String url =  UrlTool.getGetEncryptionUrl("https://upload.example/image/uploadProductImage?");//获取上传产品图片URL
			final HttpPost post = new HttpPost(url);// 服务器路径 
			
				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// 在主线程中刷新进度
								Integer[] integers = {(int) ((num / (float) totalSize)*100)};
								publishProgress(integers);
							}
						});
				// 添加参数
				File file = new File(pic_path);
				// Set after the listener is created but before execute, so every transferred
				// callback divides by the real size.
				totalSize = file.length();
				entity.addPart("myfiles", new FileBody(file));
				post.setEntity(entity);
				HttpResponse response = null;
				try {
					response = client.execute(post);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject jso = new JSONObject(result);
					// The reply must be a JSON object with a "responseData" array. optString(0)
					// yields an empty string when the array has no first element, which then
					// triggers the -1 report below.
					JSONArray jsa = jso.getJSONArray("responseData");
					String url_return = jsa.optString(0);
					bean.setmUploadUrls(url_return);
					// Sent even when the URL is empty; onProgressUpdate ignores 100 without a URL,
					// and the -1 that follows removes the bean.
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

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// The failed picture leaves the grid, as a deleted one does, so it can be added again.
				if (progress[0] < 0) {
					mGridViewBeans.remove(bean);
					ReFreshGridView_New(null);
					Toast.makeText(AddPictureActivity_Edit.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Intermediate values are only stored on the bean. The grid and preview are
				// redrawn once 100 arrives together with a URL longer than one character.
				bean.setmProgress(progress[0]);
				if (progress[0] >= 100 && bean.getmUploadUrls()!= null && bean.getmUploadUrls().length() >1) {
					// 表示程序执行完毕
					adapter.notifyDataSetChanged();
					//直接显示图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;			
					Bitmap bitmap = BitmapFactory.decodeFile(bean.getmPhotoList(), options);
					iv_main.setImageBitmap(bitmap);
				}
			} 
			

		}.execute(bean_);
	}

	/**
	 * One cell per bean. getItem and getItemId return placeholders that nothing in this class
	 * calls.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGridViewBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view ;
			ViewHolder mViewHolder;
			// A recycled cell keeps its ViewHolder in the tag, which avoids repeated findViewById
			// calls.
			if (convertView != null  ) { 
				view = convertView;
				mViewHolder = (ViewHolder)view.getTag();
			} else {
				mViewHolder = new ViewHolder();
				view = View.inflate(AddPictureActivity_Edit.this, R.layout.item_addphotogridview, null);
				mViewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_item);
				mViewHolder.mProgressBar =  (ProgressWheel)view.findViewById(R.id.pb_bar);
				mViewHolder.mProgressBar.setBarColor(Color.RED);
				mViewHolder.iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
				view.setTag(mViewHolder);
			} 
			//设置删除图片监听事件
			mViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					mGridViewBeans.remove(position);
					ReFreshGridView_New(null);
				}
			});
			// A cell shows its picture only when progress is at least 100 and a URL is set.
			// Otherwise the wheel shows and the image is cleared, so a recycled cell never keeps a
			// previous picture.
			if(mGridViewBeans.get(position).getmProgress() >= 100 && !TextUtils.isEmpty(mGridViewBeans.get(position).getmUploadUrls())){
				mViewHolder.mProgressBar.setVisibility(View.INVISIBLE);
				String uri = mGridViewBeans.get(position).getmPhotoList();
				if(!uri.contains("http:/")){
					// 本地图片加上file://前缀
					uri = "file://"+uri;
				}
				mImageLoader.displayImage(uri, mViewHolder.mImageView,options);
			}else{
				mViewHolder.mProgressBar.setVisibility(View.VISIBLE);
				mViewHolder.mImageView.setImageBitmap(null);
			}

			return view;
		}
		
		
		class ViewHolder{
			ImageView mImageView;
			ProgressWheel mProgressBar;
			ImageView iv_delete;
		}
	}  


	/**
	 * 添加图片或者照相 popWindow
	 *
	 */
	public class ConfirmPopWindow extends PopupWindow { 
		private Button btn_cancel;
		private Button bt_takephoto;
		private View mMenuView;
		private Button btn_confirm;

		/**
		 * The title button dismisses the popup and takes a photo, the cancel button only
		 * dismisses, and the confirm button runs the caller's listener.
		 */
		public ConfirmPopWindow(Activity context,
				View.OnClickListener itemsOnClick,String title) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.confirm_popwindow, null);
			bt_takephoto = (Button) mMenuView.findViewById(R.id.popwindow_tile);
			bt_takephoto.setText(title);
			btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
			btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss(); 
				}
			});

			bt_takephoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss(); 
					takePhoto();
				}
			});

			// 设置弹出窗体的View
			this.setContentView(mMenuView); 
			this.btn_confirm.setOnClickListener(itemsOnClick);
			// 设置弹出窗体的宽
			this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
			this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.PopupAnimation);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0x30000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// A press above the top of pop_layout, on the translucent backdrop, dismisses the
			// popup. Returning true consumes every touch on the menu view.
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (y < height) {
							dismiss(); 
						}
					}
					return true;
				}
			});
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Guards the write calls that follow; a new Bundle here would not reach the framework.
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putString("isCurrent_timeStamp", isCurrent_timeStamp);
		outState.putString("CurrentPic", CurrentPic);
		//第一步,setmProgress_Map
		SharedPreToolForPublish.SetmProgress_Map(isCurrent_timeStamp, this, mProgress__upload);
		outState.putParcelableArrayList("beans", mGridViewBeans);
		if(mCurrentPhotoFile != null){
			outState.putString("mCurrentPhotoFile",mCurrentPhotoFile.getAbsolutePath());
		}
		SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp, this, mGridViewBeans);
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * 完成添加并返回
	 * @param view
	 */
	public void dofinish(View view){
		doAddFinish();
	}
	
	/**
	 * 完成添加产品图片的动作
	 */
	@Override
	protected void doAddFinish() {
		//将已上传图片的url列表传回上一个Activity
		uploaded_urls = new ArrayList<String>();
		// Any bean without a URL of at least 10 characters blocks finishing. With no beans at all,
		// the loop is skipped and an empty list is returned.
		for (int i = 0; i < mGridViewBeans.size(); i++) {
			String uploadUrl = mGridViewBeans.get(i).getmUploadUrls();
			if(uploadUrl == null || uploadUrl.length() < 10){
				Toast.makeText(this, "还有图片未上传完成,请等待", Toast.LENGTH_SHORT).show();
				return;
			}
			uploaded_urls.add(uploadUrl);
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imgs", uploaded_urls); 
		SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp, this, mGridViewBeans);
		// The caller reads the URL list from extra "imgs" when the result code is 304.
		setResult(304, intent);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding the key does not repeat the check. Back never
		// reaches the default finish, so leaving requires every upload to be complete.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 按返回键完成添加
			doAddFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		} 
	}
}
