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
	 * height is used as the vertical offset below anView, not as the window height, which stays
	 * WRAP_CONTENT.
	 */
	public static PopupWindow getPopWindow(View v, int width, View anView, OnDismissListener onDismisslistener, int height, int xoff) {
		PopupWindow mPopUpWindow = new PopupWindow(v, width, LayoutParams.WRAP_CONTENT);
		mPopUpWindow.setOutsideTouchable(true);
		// A background drawable is set because without one, older Android versions ignore outside
		// touches and the back key, so the window would not dismiss.
		mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopUpWindow.setFocusable(true);
		mPopUpWindow.showAsDropDown(anView, xoff, height);
		mPopUpWindow.setOnDismissListener(onDismisslistener);
		return mPopUpWindow;
	}

	/**
	 * 在anchorView上方弹出商品目录框
	 */
	public static synchronized PopupWindow showProductCatalogPopwindow(View productCatelogView, Context context, View anchorView) {
		PopupWindow mProductPricePopWindow = new PopupWindow(anchorView, anchorView.getWidth(), BitmapUtil.dip2px(context , 255));
		mProductPricePopWindow.setOutsideTouchable(true);
		mProductPricePopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mProductPricePopWindow.setFocusable(true);
		mProductPricePopWindow.setContentView(productCatelogView);
		// yoff = -(anchor height) - 28 dp puts the popup's top edge 28 dp above the anchor's top.
		// For example, a 120 px anchor with 28 dp = 84 px gives yoff -204.
		mProductPricePopWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - BitmapUtil.dip2px(context , 28));
		return mProductPricePopWindow;

	}

	/**
	 * 在屏幕底部居中弹出分享框
	 */
	public static synchronized PopupWindow showSharePopwindow(View productCatelogView, Context context, View anchorView) {
		PopupWindow mProductPricePopWindow = new PopupWindow(anchorView, anchorView.getWidth(), BitmapUtil.dip2px(context , 255));
		mProductPricePopWindow.setOutsideTouchable(true);
		mProductPricePopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mProductPricePopWindow.setFocusable(true);
		mProductPricePopWindow.setContentView(productCatelogView);
		mProductPricePopWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return mProductPricePopWindow;

	}

}
