/*
 * Lets the user collect up to ten product pictures, uploads each one as soon as it is added, and
 * hands the upload URLs back to the caller. Photos picked from the gallery, or shot with the
 * camera, arrive in onActivityResult and go to ReFreshGridView_New. That method adds one bean per
 * photo to mGridViewBeans and starts DoPostImage for it; the upload task fills in the bean's file
 * path, progress and URL. mGridViewBeans is the state that the grid adapter, the finish check and
 * the save path all share. It is stored per isCurrent_timeStamp through SharedPreToolForPublish
 * and reloaded in onCreate. Finishing, by button or back key, only returns when every bean holds
 * an upload URL.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

/**
 * This activity offer all functions for publish proudct's picture like Add, Delete.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class AddPictureActivity extends BaseEdit_PublishProduct_Activity {

  private TextView tv_bg;
  private GridViewAdapter adapter;
  private GridView gv_down;
  private ImageView iv_main;
  private TextView tv_add;
  @SuppressLint("UseSparseArrays") private Map<Integer, PinProgressButton> mProgressBars = new HashMap<Integer, PinProgressButton>();
  private ConfirmPopWindow popwindow = null;
  private File mCurrentPhotoFile;
  private String CurrentPic = "";
  /**
   * Camera shots are written here under random file names; doTakePhoto creates the directory if it
   * is missing.
   */
  private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.intel.yxapp/imageCache");
  private String isCurrent_timeStamp;

  /**
   * Message 1 is sent once a camera shot has been added to photoList, so the grid refresh and its
   * upload start on the main thread.
   */
  Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 1:
          ReFreshGridView_New(photoList);
          break;
        default:
          break;
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    options = new DisplayImageOptions.Builder().cacheOnDisc(true)
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .displayer(new CustomDisplayer_rectangle(0))
        .build();
    setContentView(R.layout.activity_add_picture);
    initElements();

    // The extra is the key for all state kept in SharedPreToolForPublish; a saved bundle overrides
    // it just below.
    isCurrent_timeStamp = getIntent().getStringExtra("isCurrent_timeStamp");

    if (savedInstanceState != null) {
      isCurrent_timeStamp = savedInstanceState.getString("isCurrent_timeStamp");
      CurrentPic = savedInstanceState.getString("CurrentPic", CurrentPic);
      mGridViewBeans = savedInstanceState.getParcelableArrayList("beans");
      String savedPhotoFile = savedInstanceState.getString("mCurrentPhotoFile");
      if (savedPhotoFile != null) {
        mCurrentPhotoFile = new File(savedPhotoFile);
      }
    }

    // The stored progress map replaces the field only when it has entries, so a missing or empty
    // map keeps the empty HashMap.
    Map<Integer, Integer> mMap_progress = SharedPreToolForPublish.GetmProgress_map(isCurrent_timeStamp, this);
    if (mMap_progress != null && mMap_progress.size() > 0) {
      mProgress__upload = mMap_progress;
    }
    // This runs after the bundle restore at the "beans" key, so the stored copy of the beans is
    // the one used.
    mGridViewBeans = SharedPreToolForPublish.getmbeans(isCurrent_timeStamp, this);
    // Passing null only redraws the grid and main image from the restored beans; it adds nothing
    // and starts no uploads.
    ReFreshGridView_New(null);
  }

  private void initElements() {
    tv_bg = (TextView) findViewById(R.id.tv_big);
    adapter = new GridViewAdapter();
    gv_down = (GridView) findViewById(R.id.gv_down);
    gv_down.setAdapter(adapter);
    iv_main = (ImageView) findViewById(R.id.iv_main);
    tv_add = (TextView) findViewById(R.id.tv_add);
  }

  /**
   * Blocks the chooser once ten beans exist; ReFreshGridView_New checks the same limit per photo,
   * because one multi-pick can go past it.
   */
  public void clickaddbutton(View view) {
    if (mGridViewBeans != null && mGridViewBeans.size() >= 10) {
      Toast.makeText(AddPictureActivity.this, "\u6700\u591a\u4e0a\u4f20\u5341\u5f20\u4ea7\u54c1\u56fe\u7247", Toast.LENGTH_SHORT).show();
    } else {
      showSelectOptions();
    }
  }

  private void showSelectOptions() {
    // The confirm button opens the gallery and then drops the popup reference. The title button,
    // wired inside ConfirmPopWindow, starts the camera.
    popwindow = new ConfirmPopWindow(AddPictureActivity.this, new OnClickListener() {
      @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
          choosePhoto();
          if (popwindow != null) {
            popwindow.dismiss();
            popwindow = null;
          }
        }
      }
    }, " \u62cd\u7167");
    popwindow.showAtLocation((View) findViewById(R.id.tv_add), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  private void choosePhoto() {
    AlbumAndCameraUtil.doPickPhotoFromGallery(this);
  }

  @SuppressWarnings("unused") private void takePhoto() {
    // Camera shots go to PHOTO_DIR on external storage, so the camera is only started when that
    // storage is mounted.
    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
      doTakePhoto();
    } else {
      Toast.makeText(AddPictureActivity.this, "\u6ca1\u6709SD\u5361", Toast.LENGTH_LONG).show();
    }
  }

  protected void doTakePhoto() {
    try {
      if (!PHOTO_DIR.exists()) {
        try {
          PHOTO_DIR.mkdirs();
        } catch (Exception e) {
        }
      }
      // The target file is kept in a field, and saved in onSaveInstanceState, because
      // onActivityResult reads the shot from this path rather than from the returned intent.
      mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
      Intent intent = getTakePickIntent(mCurrentPhotoFile);
      startActivityForResult(intent, AlbumAndCameraUtil.CAMERA_WITH_DATA);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(AddPictureActivity.this, "\u627e\u4e0d\u5230\u76f8\u673a", Toast.LENGTH_LONG).show();
    }
  }

  public static Intent getTakePickIntent(File f) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
    // EXTRA_OUTPUT asks the camera app to write the full image to this file URI.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
    return intent;
  }

  public String getPhotoFileName() {
    // A random UUID name means repeated shots in PHOTO_DIR do not overwrite one another.
    UUID uuid = UUID.randomUUID();
    return uuid + (".jpg");
  }

  private ArrayList<Item> photoList = new ArrayList<Item>();
  private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
  private ArrayList<String> uploaded_urls = new ArrayList<String>();
  /**
   * Only written in onCreate and saved in onSaveInstanceState, stored per isCurrent_timeStamp.
   */
  private Map<Integer, Integer> mProgress__upload = new HashMap<Integer, Integer>();
  /**
   * One bean per picture, in display order; adapter positions index straight into this list.
   */
  private ArrayList<AddPictureItem_bean> mGridViewBeans = new ArrayList<AddPictureItem_bean>();

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reset on every result so that only the photos from this result get new beans and uploads.
    photoList = new ArrayList<Item>();

    switch (resultCode) {
      case RESULT_OK:

        switch (requestCode) {
          case AlbumAndCameraUtil.PHOTO_PICKED_WITH_DATA:
            ArrayList<String> photos = new ArrayList<String>();
            if (data != null) {
              // The gallery picker returns its selection as Item parcelables under "fileNames"; if
              // the list is missing, the grid stays unchanged.
              ArrayList<Item> tempFiles = data.getParcelableArrayListExtra("fileNames");
              if (tempFiles != null) {
                for (int i = 0; i < tempFiles.size(); i++) {
                  photoList.add(tempFiles.get(i));
                }
                ReFreshGridView_New(photoList);
              }
            }
            break;
          case AlbumAndCameraUtil.CAMERA_WITH_DATA:

            Long delayMillis = 0L;
            if (mCurrentPhotoFile == null) delayMillis = 500L;

            // Adding the camera item and refreshing goes through the handler's message 1, which
            // calls ReFreshGridView_New(photoList).
            handler.postDelayed(new Runnable() {
              @SuppressLint("NewApi") @Override public void run() {
                Item item = new Item();
                item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
                photoList.add(item);
                Message msg = handler.obtainMessage(1);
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
   * Beans are added before their uploads finish, so the grid at first shows placeholders with
   * progress wheels. Example: with 8 beans and 4 new photos, two beans are added and uploading;
   * the third hits the limit of ten, a toast shows, and the rest are dropped.
   */
  private void ReFreshGridView_New(ArrayList<Item> photos) {

    if (photos != null) {
      AddPictureItem_bean bean;
      for (int i = 0; i < photos.size(); i++) {
        if (mGridViewBeans.size() >= 10) {
          Toast.makeText(AddPictureActivity.this, "\u6700\u591a\u4e0a\u4f20\u5341\u5f20\u4ea7\u54c1\u56fe\u7247", Toast.LENGTH_SHORT).show();
          break;
        }
        bean = new AddPictureItem_bean();
        mGridViewBeans.add(bean);
        DoPostImage(photos.get(i).getPhotoPath(), bean);
      }
    }

    if (mGridViewBeans.size() < 1) {
      adapter.notifyDataSetChanged();
      iv_main.setImageBitmap(null);
      tv_bg.setText("\u6dfb\u52a0\u7684\u56fe\u7247\u663e\u793a\u5728\u6b64");
    } else {
      tv_bg.setText("");
      // The main image shows the last bean. A bean that was just added has no path yet, because
      // doInBackground sets it, so the empty check skips decoding.
      String file = mGridViewBeans.get(mGridViewBeans.size() - 1).getmPhotoList();
      if (!TextUtils.isEmpty(file)) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        iv_main.setImageBitmap(bitmap);
      }
      adapter.notifyDataSetChanged();
    }
  }

  private void DoPostImage(final String pic, final AddPictureItem_bean item) {

    // Each photo gets its own task, which writes to the bean it was given. Because the grid holds
    // that same bean object, progress and the URL show up there.
    new AsyncTask<AddPictureItem_bean, Integer, String>() {

      private long totalSize;
      private String filePath;
      private Context context;
      private AddPictureItem_bean bean = new AddPictureItem_bean();
      private ProgressDialog pd;

      @Override protected String doInBackground(final AddPictureItem_bean... params) {
        // A placeholder divisor until the file length is known at the line that sets totalSize
        // from file.length(), which happens before any bytes are sent.
        totalSize = 100;
        bean = item;

        // The copy scaled with 480 and written by BitmapUtil is what gets uploaded and later
        // shown, not the picked original.
        Bitmap bitmap = BitmapUtil.getScaledBitmap(pic, 480);
        String pic_path = BitmapUtil.WriteBitmapToDisk(bitmap, pic);

        bean.setmPhotoList(pic_path);
        bean.setmProgress(0);

        HttpClient client = new DefaultHttpClient();
        String url = UrlTool.getGetEncryptionUrl("https://upload.example/image/uploadProductImage?");
        final HttpPost post = new HttpPost(url);

        CustomMultipartEntity reqEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

          @Override public void transferred(long num) {
            // Percent equals count transferred over file length; for example, 50,000 of 200,000
            // gives 25.
            publishProgress((int) ((num / (float) totalSize) * 100));
          }
        });
        File file = new File(pic_path);
        totalSize = file.length();

        FileBody image = new FileBody(file);
        // The scaled file is sent as the multipart part named "myfiles".
        reqEntity.addPart("myfiles", image);
        post.setEntity(reqEntity);

        HttpResponse response;
        // On a network or JSON failure the bean keeps no upload URL; optString returns an empty
        // string for an empty array. Either way the picture is taken off the grid below.
        try {
          response = client.execute(post);
          String result = EntityUtils.toString(response.getEntity());
          JSONObject object = new JSONObject(result);
          // The reply is read as a JSON object whose "responseData" array carries the picture URL
          // as its first element.
          JSONArray array = object.getJSONArray("responseData");
          String url_return = array.optString(0);
          bean.setmUploadUrls(url_return);
          // Sent only after the URL is stored, so onProgressUpdate sees both 100 and the URL and
          // redraws.
          publishProgress(100);
        } catch (ClientProtocolException e1) {

        } catch (IOException e) {

        } catch (JSONException e) {

        }
        // A failed upload (network error, or a reply without the URL) is reported as -1.
        if (TextUtils.isEmpty(bean.getmUploadUrls())) {
          publishProgress(-1);
        }
        // The result is not used; all output travels through the bean and progress updates.
        return null;
      }

      // Runs on the main thread, so it may change mGridViewBeans and the views.
      protected void onProgressUpdate(Integer... progress) {
        // The failed picture leaves the grid, as a deleted one does, so it can be added again.
        if (progress[0] < 0) {
          mGridViewBeans.remove(bean);
          ReFreshGridView_New(null);
          Toast.makeText(AddPictureActivity.this, "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
          return;
        }
        // Intermediate percentages are only stored on the bean; the grid is redrawn only on
        // completion, below.
        bean.setmProgress(progress[0]);
        // The grid redraws, and the main image switches to this picture, only when the upload has
        // finished and the URL is longer than one character.
        if (progress[0] >= 100 && bean.getmUploadUrls() != null && bean.getmUploadUrls().length() > 1) {
          adapter.notifyDataSetChanged();
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ALPHA_8;
          Bitmap bitmap = BitmapFactory.decodeFile(bean.getmPhotoList(), options);
          iv_main.setImageBitmap(bitmap);
        }
      }

      @Override protected void onPreExecute() {
      }
    }.execute(item);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Beans go both into the bundle and into SharedPreToolForPublish. onCreate reads the stored
    // copy last, so that is the one that counts.
    if (outState == null) {
      outState = new Bundle();
    }
    outState.putString("isCurrent_timeStamp", isCurrent_timeStamp);
    outState.putString("CurrentPic", CurrentPic);
    SharedPreToolForPublish.SetmProgress_Map(isCurrent_timeStamp, this, mProgress__upload);
    outState.putParcelableArrayList("beans", mGridViewBeans);
    // Keeping the photo path lets a camera result that arrives after the activity is recreated
    // still find its file.
    if (mCurrentPhotoFile != null) outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getAbsolutePath());
    SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp, this, mGridViewBeans);
    super.onSaveInstanceState(outState);
  }

  /**
   * A bottom sheet with three buttons: cancel dismisses it, the title button dismisses it and
   * starts the camera, and confirm runs the caller's listener.
   */
  public class ConfirmPopWindow extends PopupWindow {
    private Button btn_confirm, btn_cancel, bt_takephoto;
    private View mMenuView;

    public ConfirmPopWindow(Activity context, OnClickListener itemsOnClick, String title) {
      super(context);
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mMenuView = inflater.inflate(R.layout.confirm_popwindow, null);

      bt_takephoto = (Button) mMenuView.findViewById(R.id.popwindow_tile);
      bt_takephoto.setText(title);
      btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
      btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

      btn_cancel.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          ConfirmPopWindow.this.dismiss();
        }
      });
      bt_takephoto.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          ConfirmPopWindow.this.dismiss();
          takePhoto();
        }
      });

      btn_confirm.setOnClickListener(itemsOnClick);

      this.setContentView(mMenuView);
      this.setWidth(LayoutParams.MATCH_PARENT);
      this.setHeight(LayoutParams.WRAP_CONTENT);
      this.setFocusable(true);
      // A partly transparent black background; a PopupWindow needs a background drawable so it can
      // be dismissed by touches outside it.
      ColorDrawable dw = new ColorDrawable(Color.argb(48, 0, 0, 0));
      this.setBackgroundDrawable(dw);
      this.setAnimationStyle(R.style.PopupAnimation);
      // A press above the top of pop_layout, on the dimmed area, dismisses the sheet; returning
      // true consumes every touch on the menu view.
      mMenuView.setOnTouchListener(new OnTouchListener() {

        @Override public boolean onTouch(View v, MotionEvent event) {

          int height = mMenuView.findViewById(R.id.pop_layout).getTop();
          int y = (int) event.getY();
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (y < height) {
              ConfirmPopWindow.this.dismiss();
            }
          }
          return true;
        }
      });
    }
  }

  private class GridViewAdapter extends BaseAdapter {

    @Override public int getCount() {
      return mGridViewBeans.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    /**
     * Reuses the row view and its ViewHolder when one is recycled, and inflates a new row
     * otherwise.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder mViewHolder;
      View view;
      if (convertView != null) {
        view = convertView;
        mViewHolder = (ViewHolder) convertView.getTag();
      } else {
        mViewHolder = new ViewHolder();
        view = View.inflate(AddPictureActivity.this, R.layout.item_addphotogridview, null);
        mViewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_item);
        mViewHolder.mProgressBar = (ProgressWheel) view.findViewById(R.id.pb_bar);
        mViewHolder.mProgressBar.setBarColor(Color.RED);
        mViewHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        view.setTag(mViewHolder);
      }

      // The listener is set again on every bind so that it removes the row's current position, not
      // the one from a recycled view.
      mViewHolder.iv_delete.setOnClickListener(new OnClickListener() {

        @Override public void onClick(View v) {
          mGridViewBeans.remove(position);
          ReFreshGridView_New(null);
        }
      });
      // The picture is shown only once the upload has finished with a URL. Otherwise the wheel
      // shows and the image is cleared, so a recycled row never shows another bean's picture.
      if (mGridViewBeans.get(position).getmProgress() >= 100 && !TextUtils.isEmpty(mGridViewBeans.get(position).getmUploadUrls())) {
        mViewHolder.mProgressBar.setVisibility(View.INVISIBLE);
        String uri = "file://" + mGridViewBeans.get(position).getmPhotoList();
        mImageLoader.displayImage(uri, mViewHolder.mImageView, options);
      } else {
        mViewHolder.mProgressBar.setVisibility(View.VISIBLE);
        mViewHolder.mImageView.setImageBitmap(null);
      }
      return view;
    }

    /**
     * ViewHolder for Add product Picture's gridview item.
     *
     */
    class ViewHolder {
      ImageView mImageView;
      ProgressWheel mProgressBar;
      ImageView iv_delete;
    }
  }

  public void dofinish(View view) {
    doAddFinish();
  }

  /**
   * Example: with beans whose URLs are a full URL and "", the second fails the length check, a
   * toast shows, and the activity stays open.
   */
  @Override protected void doAddFinish() {
    uploaded_urls = new ArrayList<String>();
    for (int i = 0; i < mGridViewBeans.size(); i++) {
      if (mGridViewBeans.get(i).getmUploadUrls().length() < 10) {//做简单处理
        Toast.makeText(AddPictureActivity.this, "\u8fd8\u6709\u56fe\u7247\u672a\u4e0a\u4f20\u5b8c\u6210,\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
        return;
      }
      // URLs are collected in grid order, so the caller receives them in the order the pictures
      // are shown.
      uploaded_urls.add(mGridViewBeans.get(i).getmUploadUrls());
    }
    Intent intent = new Intent();
    intent.putStringArrayListExtra("imgs", uploaded_urls);
    // Stores the beans so the picture list can be restored later under the same timestamp key.
    SharedPreToolForPublish.setmPictureBeans(isCurrent_timeStamp, this, mGridViewBeans);
    // The caller receives result code 304, with the URL list under "imgs".
    this.setResult(304, intent);
    this.finish();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through the same completion check, so the activity cannot be left while uploads
    // are pending; repeat count 0 ignores auto-repeated key events.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      doAddFinish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
