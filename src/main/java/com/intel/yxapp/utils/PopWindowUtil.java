/*
 * Builds and immediately shows popup windows. Each method creates the window, makes it focusable
 * and dismissable by an outside touch, sets a background, shows it, and returns it so the caller
 * can dismiss it later.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

public class PopWindowUtil {

	/**
	 * Shows v below anView. The height parameter is passed to showAsDropDown as the vertical
	 * offset, not used as the window height, which is wrap-content. The dismiss listener is
	 * attached after the window is already showing.
	 */
	public static PopupWindow getPopWindow(View v, int width, View anView, OnDismissListener onDismisslistener, int height, int xoff) {
		PopupWindow popupWindow = new PopupWindow(v, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anView, xoff, height);
		popupWindow.setOnDismissListener(onDismisslistener);
		return popupWindow;
	}

	/**
	 * 在anchorView上方弹出商品目录框
	 */
	public static synchronized PopupWindow showProductCatalogPopwindow(View productCatelogView, Context context, View anchorView) {
		PopupWindow popupWindow = new PopupWindow(anchorView, anchorView.getWidth(), BitmapUtil.dip2px(context , 255));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setFocusable(true);
		popupWindow.setContentView(productCatelogView);
		// The negative y offset lifts the window above the anchor: with an anchor 100px tall at 2x
		// density the offset is -(100 + 56) = -156px. anchorView.getWidth() is 0 until layout, so
		// call this only after the anchor has been measured.
		popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - BitmapUtil.dip2px(context , 28));
		return popupWindow;

	}

	/**
	 * 在屏幕底部居中弹出分享框
	 */
	public static synchronized PopupWindow showSharePopwindow(View shareView, Context context, View anchorView) {
		PopupWindow popupWindow = new PopupWindow(anchorView, anchorView.getWidth(), BitmapUtil.dip2px(context , 255));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setFocusable(true);
		popupWindow.setContentView(shareView);
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popupWindow;

	}

}
