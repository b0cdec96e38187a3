package com.intel.yxapp.utils;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 头像: camera (request code 2, photo at imageUri) or album (request code 6), then a square crop
 * whose result Intent carries the Bitmap in "data".
 */
public class CameraUtilForUserAvatar {

	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_ALBUM = 6;

	/** Where the avatar pictures are kept. */
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Android/data/com.intel.yxapp/avatar");
	/** The camera's output, set by DoCamera. */
	public static Uri imageUri;

	public static void DoCamera(Activity activity) {
		PHOTO_DIR.mkdirs();
		imageUri = Uri.fromFile(new File(PHOTO_DIR, "camera.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void DoAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** Crops the picture to outputX x outputY and returns it as a Bitmap in the extra "data". */
	public static void cropImageUri(Uri uri, int outputX, int outputY, int requestCode,
			Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getPath(Context context, Uri uri) {
		return CameraUtil.getPath(context, uri);
	}

}
