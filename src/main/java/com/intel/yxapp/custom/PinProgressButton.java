/*
 * A plain ProgressBar under its own name, adding no behaviour beyond the constructor used for
 * inflation.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress view of an uploading picture (kept on AddPictureItem_bean).
 */
public class PinProgressButton extends ProgressBar {

	public PinProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
