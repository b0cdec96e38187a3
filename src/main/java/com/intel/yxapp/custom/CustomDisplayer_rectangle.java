/*
 * Image loader displayer that puts each loaded bitmap into the target view unchanged; its
 * subclasses only give different screens a type of their own.
 */
package com.intel.yxapp.custom;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap as it is (a plain rectangle) in the image view. The argument is the
 * corner radius, 0 at every caller.
 */
public class CustomDisplayer_rectangle implements BitmapDisplayer {
	protected final int cornerRadius;

	public CustomDisplayer_rectangle(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	/**
	 * The bitmap goes to the ImageAware as decoded, whatever its LoadedFrom source, with no
	 * reshaping or animation.
	 */
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);
	}
}
