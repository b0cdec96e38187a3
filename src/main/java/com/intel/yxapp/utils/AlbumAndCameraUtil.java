/*
 * Opens the photo-album picker screen for a result while a spinner dialog shows for one second.
 * The caller's onActivityResult gets back the request code PHOTO_PICKED_WITH_DATA and must match
 * it there.
 */
package com.intel.yxapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.photo.choosephotos.photo.PhotoAlbumActivity;

public class AlbumAndCameraUtil {

	/*******************************************************************************/
	// 照相机相关
	// 相册相关
	public static final int CAMERA_WITH_DATA = 3023; //摄像机取数据相关
	/**
	 * Request code handed to startActivityForResult below; it must not collide with the activity's
	 * other request codes.
	 */
	public final static int PHOTO_PICKED_WITH_DATA = 3021; //相册取数据相关

	/**
	 * 从相册中取照片
	 */
	public static void doPickPhotoFromGallery(final Activity activity) {
		try {
			final ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("数据加载中...");
			dialog.setIndeterminate(false);
			dialog.show();
			// The dismissal is posted on a Handler bound to the calling thread's Looper, so call
			// this from the UI thread; the dialog closes after 1000 ms whether or not the album
			// has loaded.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();

				}
			}, 1000);

			Intent intent = new Intent(activity, PhotoAlbumActivity.class);

			
			activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		} catch (ActivityNotFoundException e) {
			// Reached only when no activity resolves the intent; the dialog still closes because
			// its dismissal was posted before the launch.
			Toast.makeText(activity, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}
	}
}
