/*
 * Builds and shows the app's dialogs: small notices, confirm prompts that route to login or
 * profile editing, an update prompt that can start a download service, and themed share and
 * lottery-result popups. The share and lottery helpers work in three steps. A public preset picks
 * a style and layout; getDialog_Share, getDialog_Lottery, getDialog_Lottery_CANChange or getDialog
 * inflates that layout into a new Dialog with the given layout params; the preset then enables
 * cancel-on-touch-outside. These builders return null for a null context and leave showing to the
 * caller, while the do… methods and ShowUpdate show their dialog at once.
 */
package com.intel.yxapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.EditUserInfo_FirstLoginActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.service.DownloadService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ShowDialog {

	/**
	 * Read once when the class loads, and used only to load the prize picture in
	 * getDialog_Lottery_CANChange.
	 */
	protected static ImageLoader mImageLoader = AirbnbAPP.getmLoader();
	/**
	 * Every failure state (a stub while loading, an empty URI or a failed load) shows the same
	 * chat placeholder. Images are cached in memory and on disk and downsampled by powers of two.
	 */
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder()

			.showStubImage(R.drawable.placeholder_chat)
			.showImageForEmptyUri(R.drawable.placeholder_chat)
			.showImageOnFail(R.drawable.placeholder_chat).cacheOnDisc(true)
			.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
	public static void doHaveSendMessage(Activity activity){
		// No reference to the dialog is returned, so the caller cannot dismiss it later; it stays
		// until the user cancels it.
		Dialog dialog = new Dialog(activity,R.style.dialog);
		View view = getDialogView(activity);
		dialog.setContentView(view);
		dialog.show();
	}
	
	public static void doITPWait(Activity activity){
		Dialog dialog = new Dialog(activity,R.style.dialog);
		dialog.setCancelable(true);
		View view = View.inflate(activity, R.layout.item_itp_wait, null);
		dialog.setContentView(view);
		dialog.show();
	}
	
	
	private static View getDialogView(Context context){
		View  view = View.inflate(context, R.layout.dialog_hava_send_message, null);
		return view;
	}

	public static void doUserNickNameOrAvatarNotValid(final Activity activity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// setButton registers BUTTON_POSITIVE and setButton2 registers BUTTON_NEGATIVE, so
				// only "确定" opens the profile editor. A cancel press falls to default, and the
				// AlertDialog closes itself after the click.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:// "确定"按钮跳转到完善个人信息页面
					dialog.dismiss();
					Intent i = new Intent(activity,EditUserInfo_FirstLoginActivity.class);
					activity.startActivity(i);
					break;
				default:
					break;
				}
			}
		};
		// ContextThemeWrapper forces the AppCompat light theme on this dialog, whatever the
		// activity's own theme is.
		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.Theme_AppCompat_Light)).create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("在发布产品前,请先完善个人信息（头像、昵称、用户姓名）");
		alertDialog.setButton("确定", listener);
		alertDialog.setButton2("取消", listener);
		alertDialog.show();
	}
	public static void doUserNotLogin(final Activity activity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Same button pattern as above, leading to LoginActivity.
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Intent i = new Intent(activity,LoginActivity.class);
					activity.startActivity(i);
					break;
				default:
					break;
				}
			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.Theme_AppCompat_Light)).create();
		alertDialog.setTitle("登录硬享公社");
		alertDialog.setMessage("请先登录再进行操作。");
		alertDialog.setButton("确定", listener);
		alertDialog.setButton2("取消", listener);
		alertDialog.show();
	}

	/**
	 * 动态创建share
	 * 
	 * @param context
	 * @param theme_res
	 * @param layout_res
	 * @return
	 */
	public static Dialog getDialog_Share(Context context,int theme_res,int layout_res) {
		if (context == null) {
			return null;
		}

		Dialog dialog = new Dialog(context, theme_res);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Gravity docks the share window to the bottom centre of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setAttributes(lp);
		// 设置Content前设定
		View layout = LayoutInflater.from(context).inflate(layout_res, null);
		// MATCH_PARENT lets the layout fill the window the theme defines, unlike getDialog, which
		// wraps its content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setContentView(layout, params);
		return dialog;
	}
	/**
	 * 动态创建dialog_lottery
	 * 
	 * @param context
	 * @param theme_res
	 * @param layout_res
	 * @return
	 */
	public static Dialog getDialog_Lottery(Context context,int theme_res,int layout_res) {
		if (context == null) {
			return null;
		}

		Dialog dialog = new Dialog(context, theme_res);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		// 设置Content前设定
		View layout = LayoutInflater.from(context).inflate(layout_res, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setContentView(layout, params);
		return dialog;
	}
	
	/**
	 * 动态创建dialog_lottery
	 * 
	 * @param context
	 * @param theme_res
	 * @param layout_res
	 * @param prizeType
	 * @param awardImageUrl
	 * @return
	 */
	public static Dialog getDialog_Lottery_CANChange(Context context,int theme_res,int layout_res,int prizeType,String awardImageUrl) {
		if (context == null) {
			return null;
		}

		Dialog dialog = new Dialog(context, theme_res);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		// 设置Content前设定
		View layout = LayoutInflater.from(context).inflate(layout_res, null);
		// layout_res must contain R.id.iv_prize_pic and R.id.tv_bottom; otherwise findViewById
		// returns null and the following lines throw.
		ImageView iv_prize = (ImageView)layout.findViewById(R.id.iv_prize_pic);
		TextView tv_bottom = (TextView)layout.findViewById(R.id.tv_bottom);
		// The image load is asynchronous, so the dialog can be shown before the picture arrives,
		// with the placeholder from options in the meantime.
		mImageLoader.displayImage(awardImageUrl, iv_prize,options);
		// prizeType 1, 2 and 3 set the first, second and third prize text, and 4 sets the special
		// prize text. Any other value leaves tv_bottom as the layout defines it.
		switch (prizeType) {
		case 1://成功抽取了一等奖卡姆速眼镜户外摄像机一副
			tv_bottom.setText("成功抽取一等奖卡姆速眼镜户外摄像机一副");
			break;
		case 2://成功抽取了二等奖Intel 530系列 120G SSD一个
			tv_bottom.setText("成功抽取二等奖Intel 530系列 120G SSD一个");
			break;
		case 3://成功抽取了三等奖博朗电动牙刷一个
			tv_bottom.setText("成功抽取三等奖博朗电动牙刷一个");
			break;
		case 4://成功抽取了特等奖 i Watch Sport一个
			tv_bottom.setText("成功抽取特等奖 i Watch Sport一个");
			break;
		default:
			break;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setContentView(layout, params);
		return dialog;
	}
	
	/**
	 * 动态创建dialog
	 * 
	 * @param context
	 * @param theme_res
	 * @param layout_res
	 * @return
	 */
	public static Dialog getDialog(Context context, int theme_res, int layout_res) {
		if (context == null) {
			return null;
		}
		Dialog dialog =  new Dialog(context, theme_res);
		// 设置Content前设定
		View layout = LayoutInflater.from(context).inflate(layout_res, null);
		// WRAP_CONTENT sizes the root to its own content instead of filling the window.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, params);

		return dialog;
	}

	public static Dialog getProgressDialog(Context context) {
		// getDialog passes null through when context is null, hence the check before
		// setCanceledOnTouchOutside; every preset below repeats this pattern.
		Dialog dialog = getDialog(context, R.style.dialog, R.layout.plun_dialog_layout);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getShareDialog(Context context) {
		Dialog dialog = getDialog_Share(context, R.style.dialog_share, R.layout.poplayout_share);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getDialog_Lottery_First(Context context) {
		Dialog dialog = getDialog_Lottery(context, R.style.dialog_lottery, R.layout.poplayout_lottery_result_first_not_share);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getDialog_Lottery_have_notValid_notFirst(Context context) {
		Dialog dialog = getDialog_Lottery(context, R.style.dialog_lottery, R.layout.poplayout_lottery_result_notfirst_nochance);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getDialog_Lottery_win(Context context,int prizeType,String awardImageUrl) {
		// Uses the win style and the builder that fills in content, so prizeType and awardImageUrl
		// reach the picture and the bottom text.
		Dialog dialog = getDialog_Lottery_CANChange(context, R.style.dialog_lottery_win, R.layout.poplayout_lottery_result_win,prizeType,awardImageUrl);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	
	public static Dialog getDialog_Lottery_win_not(Context context) {
		Dialog dialog = getDialog_Lottery(context, R.style.dialog_lottery, R.layout.poplayout_lottery_result_lost);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getShareDialog_for_lottery(Context context) {
		Dialog dialog = getDialog_Share(context, R.style.dialog_share, R.layout.poplayout_share_lottery);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	public static Dialog getDialog_Lottery_win_wont_try(Context context) {
		// Reuses the win style with a fixed layout; nothing about the prize is filled in.
		Dialog dialog = getDialog_Lottery(context, R.style.dialog_lottery_win, R.layout.poplayout_lottery_havewon_dont_try);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}public static Dialog pleaseShare(Context context) {
		Dialog dialog = getDialog_Lottery(context, R.style.dialog_lottery, R.layout.poplayout_lottery_pleaseshare_ );
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}
	/**
	 * Asks whether to update. Yes starts DownloadService with url through setupDownloadThread. No
	 * dismisses the dialog and, when isForceUpdate is true, calls
	 * CommitSuicideTool.DoCommitSuicide with the activity. The dialog is returned already shown.
	 */
	public static Dialog ShowUpdate(final Activity context,final String url,final boolean isForceUpdate){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					setupDownloadThread(url,context);
					
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// 强制更新时拒绝更新则退出应用
					dialog.dismiss();
					if(isForceUpdate){
						CommitSuicideTool.DoCommitSuicide(context);
					}
					
					break;
				default:
					break;
				}

			}
		};

		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.Theme_AppCompat_Light)).create();
		dialog.setTitle("更新提示");
		dialog.setMessage("目前有新的版本，您是否需要更新？");
		dialog.setButton("是", listener);
		dialog.setButton2("否", listener);
		// With a forced update, neither the back key nor an outside touch can close the dialog, so
		// the user must choose yes or no.
		dialog.setCancelable(!isForceUpdate);
		dialog.show();
		return dialog;
	}
	
	private static void setupDownloadThread(String url,Context context){
		// No thread is created here; the download work goes to DownloadService, which receives url
		// under the "url" extra.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", url);
		// Writes the url to standard output on every start.
		System.out.println("url=="+url);
		context.startService(intent);
	}
}
