/*
 * Installs a single instance as the process-wide default uncaught exception handler. On a crash it
 * first writes the thread name and stack trace to a timestamped file under Global.LOG_DIR, then
 * passes the exception on to whatever handler was installed before init(). init() must run before
 * any crash, because the log line reads the package name from the context it stores.
 */
package com.belnenia.util;

import android.content.Context;

import com.belnenia.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获：把崩溃堆栈写到 Global.LOG_DIR 下的文件，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次 init 时不把自己当成原来的处理器，免得循环调用
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// File names have second resolution, so two crashes in the same second write to one file,
		// and FileWriter replaces its earlier contents.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File dir = new File(Global.LOG_DIR);
		dir.mkdirs();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
			pw.println(time + " " + mContext.getPackageName() + " thread:" + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
