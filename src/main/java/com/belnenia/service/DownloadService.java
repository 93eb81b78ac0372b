/*
 * Started with a "url" extra, the service derives a local path from the url, shows an ongoing
 * notification with a custom progress layout, and hands the download to the app's HTTP manager
 * with itself as FileCallBack. Progress callbacks update the notification. Success stores the path
 * in preferences and turns the notification into a tap-to-install entry; a network error removes
 * the notification and the partial file. A static flag lets only one download run at a time.
 */
package com.belnenia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.network.http.FileCallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.HandlerOutsideIntentActivity;

import java.io.File;

/**
 * 下载新版本安装包：通知栏显示进度，下载完成后点击通知安装（HandlerOutsideIntentActivity）。
 */
public class DownloadService extends Service implements FileCallBack {

	private static final String CHANNEL_ID = "download";
	/**
	 * Static so other screens can check it through isServiceRunning. It is set when a download
	 * starts and cleared by stop() on the success, error and both cancel paths.
	 */
	private static boolean isRunning = false;

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mRemoteViews;
	private String mLocalPath;
	/**
	 * Starts at -1 so that the first showProgress(0) is not skipped as a repeat.
	 */
	private int mLastProgress = -1;

	public static boolean isServiceRunning() {
		return isRunning;
	}

	/** 安装包在本地的保存路径：APP_DIR/apk/ 下，文件名取自下载地址 */
	public static String getLocalPathByUrl(String url) {
		// Takes the segment after the last slash and drops any query, so a last segment of
		// app.apk?v=2 gives app.apk. A url ending in a slash, or a null url, gives update.apk.
		String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		if (name.length() == 0) {
			name = "update.apk";
		}
		return Global.APP_DIR + "/apk/" + name;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download is running, or a start without a url, is ignored instead
		// of replacing the current download.
		if (isRunning || intent == null || intent.getStringExtra("url") == null) {
			return START_NOT_STICKY;
		}
		isRunning = true;
		String url = intent.getStringExtra("url");
		mLocalPath = getLocalPathByUrl(url);
		File file = new File(mLocalPath);
		file.getParentFile().mkdirs();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel, so a low-importance channel is created
		// before building; older builders take no channel.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_download_app_layout);
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setContent(mRemoteViews);
		showProgress(0);

		GApp.instance().getWtHttpManager().downloadFile(this, url, file, 0);
		return START_NOT_STICKY;
	}

	private void showProgress(int progress) {
		// Skips the notify when the percentage has not changed, so frequent progress callbacks
		// cause at most one update per percent. Every notify uses the same id, so each one
		// replaces the last.
		if (progress == mLastProgress) {
			return;
		}
		mLastProgress = progress;
		mRemoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
		mRemoteViews.setTextViewText(R.id.progressTextView, progress + "%");
		mNotificationManager.notify(R.string.dummy_button, mBuilder.build());
	}

	@Override
	public void onProgressUp(int progress, long totalLength, int taskId) {
		showProgress(progress);
	}

	@Override
	public void onSuccessful(ResultData result, int taskId, int callbackId) {
		if (result == null) {
			// 下载未完整结束（长度未知或中断），当作失败
			onNetError(0, null, taskId, callbackId);
			return;
		}
		PrefManager.setPrefString("pref.new.ver.app.finish.local.path", mLocalPath);
		Intent install = new Intent(this, HandlerOutsideIntentActivity.class);
		install.putExtra(HandlerOutsideIntentActivity.KEY_INSTALL_APP_FROM_NOTIFY, mLocalPath);
		mRemoteViews.setTextViewText(R.id.progressTextView, "100%");
		// The finished notification is no longer ongoing and clears itself when tapped;
		// FLAG_IMMUTABLE is required for pending intents from Android 12 on.
		mBuilder.setOngoing(false).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		mNotificationManager.notify(R.string.dummy_button, mBuilder.build());
		stop();
	}

	@Override
	public void onNetError(int code, String message, int taskId, int callbackId) {
		mNotificationManager.cancel(R.string.dummy_button);
		new File(mLocalPath).delete();
		stop();
	}

	@Override
	public void onCacel(int taskId) {
		stop();
	}

	@Override
	public void onCancel(int progress, long loaded, long totalLength, int taskId) {
		stop();
	}

	private void stop() {
		isRunning = false;
		stopSelf();
	}
}
