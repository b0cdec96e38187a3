/*
 * Loads image files as bitmaps scaled to a dp-based bound and caches them in one static Hashtable
 * of soft references keyed by path. Both public getters share that cache. Whichever size is loaded
 * first for a path is returned by both getters until the collector clears it.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageUtils {
	private static final String TAG = "ImageUtils";
	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure, and a cleared entry
	 * triggers a reload on the next request.
	 */
	private static Hashtable<String, SoftReference<Bitmap>> mCacheHashTable = new Hashtable<String, SoftReference<Bitmap>>();

    
	public static Bitmap getThumbImageBitmap(Resources res, String imagePath,
			Context context) {
		// A hit needs both a stored entry and a bitmap that has not yet been collected.
		SoftReference<Bitmap> resSoftReference = mCacheHashTable.get(imagePath);
		if (resSoftReference != null) {
			Bitmap bitmap = resSoftReference.get();
			if (bitmap != null) {
				Log.i(TAG, "从内存中取");
				return bitmap;
			}
		}
		Log.i(TAG, "重新加载");
		Bitmap bitmap = getScaledImage(res, imagePath, context);
		// A null result from a missing file is stored too; because its get() returns null, every
		// later call reloads.
		mCacheHashTable.put(imagePath, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	public static Bitmap getImageBitmap(Resources res, String imagePath,
			Context ctx) {
		if (mCacheHashTable == null) {
			mCacheHashTable = new Hashtable<String, SoftReference<Bitmap>>();
		}

		SoftReference<Bitmap> resSoftReference = mCacheHashTable.get(imagePath);
		if (resSoftReference != null) {
			Bitmap bitmap = resSoftReference.get();
			if (bitmap != null) {
				Log.i(TAG, "从内存中取");
				return bitmap;
			}
		}

		Log.i(TAG, "重新加载");
		Bitmap bitmap = getLargeImage(res, imagePath, ctx);

		mCacheHashTable.put(imagePath, new SoftReference<Bitmap>(bitmap));
		return bitmap;

	}

	private static Bitmap getScaledImage(Resources res, String path,
			Context ctx) {
		FileInputStream in = null;
		Bitmap result = null;
		// The stream is never read. It only makes a missing file throw before decoding, BitmapUtil
		// reads the path itself, and the finally block closes the stream.
		try {
			// 文件不存在时抛出异常，不再解码
			in = new FileInputStream(path);
			
			// Thumbnails are scaled to 110dp; getLargeImage uses 240dp.
			result = BitmapUtil.getScaledBitmap(path,
					BitmapUtil.dip2px(ctx, 110));
		} catch (FileNotFoundException e) {
		} finally {

			try {

				if (in != null) {
					in.close();
				}

			} catch (IOException e) {
			}
		}

		return result;
	}

	/**
	 * Uses the same existence check and null fallback as getScaledImage, differing only in the
	 * target bound.
	 */
	private static Bitmap getLargeImage(Resources res, String path,
			Context ctx) {
		FileInputStream in = null;
		Bitmap result = null;
		try {
			in = new FileInputStream(path);
			
			
			result = BitmapUtil.getScaledBitmap(path,
					BitmapUtil.dip2px(ctx, 240));

		} catch (FileNotFoundException e) {
		} finally {

			try {

				if (in != null) {
					in.close();
				}

			} catch (IOException e) {
			}
		}
		// Null when the file could not be opened.
		return result;
	}

}
