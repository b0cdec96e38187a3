/*
 * Shows a modal prompt asking whether to verify contact information. Confirming runs the caller's
 * callback, and cancelling finishes the given activity.
 */
package com.intel.yxapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.intel.yxapp.interfaces_base.DoCallBack;

/**
 * 对话框
 */
public class AlertDialogTool {
	public static void ShowAlertDailog(final DoCallBack callback,
			final Activity activity) {
		// One listener serves both buttons and tells them apart by the which code the dialog
		// passes in.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					callback.doCallBack();
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					activity.finish();
					break;
				default:
					break;
				}
			}
		};

		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("有联系信息尚未验证，是否验证");
		// Back presses and outside taps cannot dismiss it, so the user must pick one of the two
		// buttons.
		alertDialog.setCancelable(false);
		// setButton registers the positive button and setButton2 the negative one, matching the
		// two switch cases above.
		alertDialog.setButton("确定", listener);
		alertDialog.setButton2("取消", listener);
		alertDialog.show();
	}
}
