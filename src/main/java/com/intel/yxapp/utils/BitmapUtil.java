package com.intel.yxapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

public class BitmapUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 微信缩略图: the bitmap as PNG bytes, recycled afterwards when asked. */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** The bitmap as JPEG bytes, for a picture file. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Decodes the picture at path with its longer side at most maxSide pixels. Null when the file
	 * can't be decoded.
	 */
	public static Bitmap getScaledBitmap(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			int width = Math.max(1, bitmap.getWidth() * maxSide / longer);
			int height = Math.max(1, bitmap.getHeight() * maxSide / longer);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/** 头像: the centre square of the picture, at most maxSide pixels wide. */
	public static Bitmap getScaledBitmap_Avatar(String path, int maxSide) {
		Bitmap bitmap = getScaledBitmap(path, maxSide);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		if (square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}

	/**
	 * Writes the bitmap as a JPEG named after the source picture ("scaled_" + its name) and
	 * returns that path. The same source always gives the same file. A null bitmap writes
	 * nothing, but the path is still returned.
	 */
	public static String WriteBitmapToDisk(Bitmap bitmap, String srcPath) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.intel.yxapp/imageCache/scaled");
		dir.mkdirs();
		String name = new File(String.valueOf(srcPath)).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		File file = new File(dir, "scaled_" + name + ".jpg");
		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} catch (IOException e) {
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return file.getAbsolutePath();
	}

	/** 圆形头像: the bitmap cut to a circle; null for a null bitmap. */
	public static Bitmap toAvatarBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, -(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f, paint);
		return output;
	}

}
