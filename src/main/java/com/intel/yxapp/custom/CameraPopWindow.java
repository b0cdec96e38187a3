/*
 * Builds a full-width bottom sheet from R.layout.camera_popwindow. The camera and album buttons go
 * to the caller's listener, and the cancel button dismisses the popup; the caller positions and
 * shows it.
 */
package com.intel.yxapp.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.intel.yxapp.R;

/**
 * Bottom popup offering 拍照 (R.id.btn_camera), 相册 (R.id.btn_album) and 取消. The camera and
 * album buttons go to the caller's listener; cancel and a touch outside dismiss it.
 */
public class CameraPopWindow extends PopupWindow {

	public CameraPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.camera_popwindow, null);
		view.findViewById(R.id.btn_camera).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_album).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the back key close the popup. Together with outside-touchable and a
		// non-null background drawable, a tap outside the popup also dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
