package com.intel.yxapp.utils;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 聊天图片: the album answers request code 10, the camera request code 2.
 */
public class CameraUtil {

	private static final int REQUEST_ALBUM = 10;
	private static final int REQUEST_CAMERA = 2;

	/** Opens the album from the fragment when one is given, else from the activity. */
	public static void DoAlbum(Activity activity, Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (fragment != null) {
			fragment.startActivityForResult(intent, REQUEST_ALBUM);
		} else {
			activity.startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	/** Opens the camera; the photo goes to imageCache/name.jpg, whose path is returned. */
	public static String DoCamera(Activity activity, String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.intel.yxapp/imageCache");
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return file.getAbsolutePath();
	}

	/** The file path behind a picked picture's Uri; null when it can't be found. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

}
