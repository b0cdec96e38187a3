package com.intel.yxapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.intel.yxapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file from the "url" extra of its start intent and reports progress in a custom
 * notification. onStart posts the notification and starts a worker thread that runs startDownload.
 * The worker sends percentages to the main-thread handler: what=1 with arg1 as the rate, or what=0
 * to cancel. At 100 percent the handler turns the notification into a tap-to-dismiss "下载完成" entry,
 * opens the package installer on the written file and stops the service. Both the worker and the
 * handler build the file path as fileDir followed by fileName. cancelled is shared across threads
 * and is set by onDestroy or by a failed attempt.
 */
public class DownloadService extends Service {

	// 定义连接超时的时间，（毫秒）
	public static final int CONNECT_TIMEOUT = 180000;

	// 定义读取超时的时间，（毫秒）
	public static final int READ_TIMEOUT = 180000;

	private int fileTotalSize = 0;
	private int fileDownloadSize = 0;
	private String fileDir, fileName;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 0;
	private Context mContext = this;
	private boolean cancelled;


	/**
	 * fileDir is the external storage root when it is mounted, otherwise a path under the data
	 * directory; fileName is an absolute path under the download cache directory.
	 */
	public DownloadService() {
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				this.fileDir = Environment.getExternalStorageDirectory()
						.getCanonicalPath();
			} else {
				this.fileDir = Environment.getDataDirectory().toString()
						+ File.separator
						+ "data"
						+ File.separator
						+ "com.intel.yxapp";
			}
			this.fileName = new File(Environment.getDownloadCacheDirectory(),"intelYX.apk").getAbsolutePath();
			System.out.println("下载路径"+fileDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		//设置通知栏
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "开始下载硬享公社";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		// FLAG_ONGOING_EVENT keeps the user from clearing the notification while the download
		// runs.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);
		mNotification.contentView = contentView;
		// The empty intent gives the notification a content intent without opening any particular
		// screen when tapped.
		Intent intnt = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intnt, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
		// 开启一个新的线程下载

		new Thread(){
			@Override
			public void run() {
				startDownload(intent.getStringExtra("url"));
			}
		}.start();

	}

	// 更新下载进度通知，下载完成后安装
	private Handler handler = new Handler() {
		// The worker posts a message on every buffer read whose rate is a multiple of 5, so many
		// messages carry the same value; e.g. with a 1,000,000-byte file, 4096-byte reads add
		// about 0.4% each, so rate stays 5 for about a dozen reads, and only the first of those
		// reaches the notification.
		private int lastRate = -1;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 取消通知
				mNotificationManager.cancel(NOTIFY_ID);
				stopSelf();
				break;
			case 1:
				int rate = msg.arg1;
				// Skipping repeats avoids rebuilding and re-posting the notification for every
				// duplicate message.
				if(rate == lastRate)break;
				if (rate < 100) {
					// 更新状态栏进度
					RemoteViews contentView = mNotification.contentView;
					contentView.setTextViewText(R.id.notificationTitle, "正在下载硬享公社");
					contentView.setTextViewText(R.id.notificationPercent,
							rate + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							rate, false);
				} else {
					// 下载完毕后变换通知形式
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;
					Intent intent = new Intent();
					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext, "下载完成",
							"文件已下载完毕", contentIntent);

					// 安装文件
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(Uri.fromFile(new File(fileDir
									+ fileName)),
							"application/vnd.android.package-archive");
					startActivity(installIntent);
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				if (rate >= 100) {
					// The service stops only after the final notification has been posted and the
					// installer has been launched.
					stopSelf();
				}
				lastRate = rate;
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker reads this flag only between whole attempts, so a read already in progress
		// runs until the stream ends or fails.
		cancelled = true;
	}
	private void startDownload(String url_str) {
		// Reset here so a new start clears a cancellation left by an earlier failed run.
		cancelled = false;
		URL url;
		InputStream is = null; //输入流
		FileOutputStream fos = null;//输出流
		URLConnection conn = null;
		int rate = 0;
		// A full read leaves rate at 100 and ends the loop; if the stream ends early, rate stays
		// below 100 and the whole file is downloaded again from the start.
		while (!cancelled && rate < 100) {
			try {
				url = new URL(url_str);
				conn = url.openConnection();
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				// 连接
				conn.connect();
				is = conn.getInputStream();

				// 获取文件大小
				fileTotalSize = conn.getContentLength();

				// getContentLength gives -1 when the length is unknown; returning here sends no
				// message, so the notification stays as posted, and the finally block still closes
				// the stream.
				if (fileTotalSize <= 0) {
					return;
				}

				if (is == null)
					return;

				// 创建输出文件
				String fileNameReal =fileDir+fileName;
				File file = new File(fileNameReal);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				if (!file.exists())
					file.createNewFile();
				// Opening without append truncates the file, so each retry overwrites the previous
				// partial data.
				fos = new FileOutputStream(file.getAbsolutePath());

				byte[] buf = new byte[4096];
				int numread;
				// Reset per attempt so progress on a retry starts from zero and does not add to
				// the earlier count.
				fileDownloadSize = 0;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					fileDownloadSize += numread;
					// Float division keeps the fraction before truncation, e.g. 1024 of 4096 bytes
					// gives 0.25 * 100 = 25, whereas integer division would give 0 until the end.
					rate = (int) (((float) fileDownloadSize / (float) fileTotalSize) * 100);
					if (rate % 5 == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = rate;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// 出错后停止下载，下次启动时会再提示更新
				e.printStackTrace();
				// Setting the flag ends the retry loop and leads to the what=0 message below,
				// which removes the notification and stops the service.
				cancelled = true;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 取消通知
		if (cancelled) {
			// 调用handler，并通过msg.what传递消息
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);			
		}
	}

}
