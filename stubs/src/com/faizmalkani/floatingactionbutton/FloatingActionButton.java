/*
 * Stand-in for the FloatingActionButton library (com.faizmalkani.floatingactionbutton): a button
 * (an ImageButton, usable from a layout; android:src sets its icon) that hide(true) moves below
 * the bottom edge of its parent and hide(false) brings back. Its visibility is left alone, so a
 * caller's setVisibility(GONE) stays.
 */
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hide(boolean hide) {
		float distance = 0;
		if (hide) {
			int parentHeight = getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
			distance = Math.max(parentHeight - getTop(), getHeight());
			if (distance <= 0) {
				// not laid out yet: move it by the screen's height
				distance = getResources().getDisplayMetrics().heightPixels;
			}
		}
		setTranslationY(distance);
	}
}
