/*
 * Wraps edit screens so that leaving them, by the system back key or a view bound to
 * dobacknotsave, opens a save-or-discard dialog. Choosing "是" runs the doAddFinish hook, which is
 * empty here and meant for subclasses, and then closes the dialog without finishing the activity.
 * Choosing "否" closes the dialog and finishes the activity.
 */
package com.intel.yxapp.interfaces_base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.intel.yxapp.R;

public class BaseEdit_PublishProduct_Activity extends BaseImageLoaderAndUmengActivity{

	public void dobacknotsave(View v){
		doBackNotSaveLogic();
	}
	@Override
	public void onBackPressed(){
		doBackNotSaveLogic();
	};
	public void doBackNotSaveLogic(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE://保存
						doAddFinish();
						if(dialog!=null)
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE://不保存，直接退出
						if(dialog!=null)
							dialog.dismiss();
						finish();
						break;
				}
			}

		};
		// The ContextThemeWrapper gives the dialog the AppCompat light theme even when the
		// activity has a different theme.
		AlertDialog dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						R.style.Theme_AppCompat_Light)).create();
		dialog.setTitle("是否保存");
		dialog.setMessage("是否保存当前编辑信息");
		// setButton and setButton2 register the positive and negative buttons, which is why the
		// listener switches on BUTTON_POSITIVE and BUTTON_NEGATIVE.
		dialog.setButton("是", listener);
		dialog.setButton2("否",listener);

		dialog.show();

	}
	protected void doAddFinish(){
	}
}
