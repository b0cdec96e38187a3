/*
 * Spinner that is always indeterminate and whose colour can be changed at run time.
 */
package com.intel.yxapp.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinning wheel shown while a picture uploads; the bar colour can be set.
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public void setBarColor(int color) {
		Drawable d = getIndeterminateDrawable();
		if (d != null) {
			// mutate gives this view its own drawable state, so the tint does not spread to other
			// bars sharing the drawable. SRC_IN recolours only the pixels the drawable draws.
			d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		invalidate();
	}
}
