/*
 * Call init early with a context, because saveCrashInfo needs it for the files dir. From then on
 * this object stays the process-wide handler and chains to whatever was installed before.
 */
package com.intel.yxapp.exceptionandutil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 崩溃记录: an uncaught exception is logged (Log.e and a file crash-<time>.log in the app's files
 * dir), then handed on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The context is kept as given; a crash before init never reaches this handler.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// The file is written before delegating, because the default Android handler ends the
		// process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// What the VM does when no handler is set.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// The name only goes down to the second, so two crashes within one second write the same
		// file and the later one replaces the earlier.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		File file = new File(mContext.getFilesDir(), "crash-" + time + ".log");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println("time: " + time);
			writer.println("thread: " + thread.getName());
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "can't write the crash log", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

}
