/*
 * Tracks the device's connection kind in one static field that all callers share. On each
 * connectivity broadcast, onReceive re-reads the active network through ConnectivityManager and
 * stores NONE, WIFI or MOBILE. It then passes that value to the app's notifyNetWork. When no
 * usable network is found and the app instance exists, the HTTP manager is told to release its
 * client. getNetType and isNetConnected only read the cached value, so they reflect the last
 * check.
 */
package com.belnenia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnenia.GApp;
import com.belnenia.util.LogUtil;

/***
 * 网络数据监控监听
 */
public class WTNetWork extends BroadcastReceiver {
	private static final String TAG = "wtnetwork";
	
	public static enum NET_TYPE {
		NONE, WIFI, MOBILE;
	}

	private static NET_TYPE mNetType = NET_TYPE.NONE;

	/**
	 * 检测网络类型
	 * @param context
	 */
	public static void checkNetWork(Context context) {
		LogUtil.show(TAG, "checkNetWork");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; the outer else branch then records NONE.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		GApp app = GApp.instance();
		if (activeNetInfo != null) {
			if (!activeNetInfo.isAvailable()) {
				mNetType = NET_TYPE.NONE;
				if (app != null) {
					WTHttpManager httpManager = app.getWtHttpManager();
					httpManager.releaseHttpClient();
				}
			} else {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					mNetType = NET_TYPE.WIFI;
				} else {
					// Any available network that is not Wi-Fi counts as MOBILE.
					mNetType = NET_TYPE.MOBILE;
				}
			}
		} else {
			mNetType = NET_TYPE.NONE;
			if (app != null) {
				WTHttpManager httpManager = app.getWtHttpManager();
				httpManager.releaseHttpClient();
			} 
		}
	}

	/**
	 * 获取当前网络类型
	 */
	public static NET_TYPE getNetType() {
		return mNetType;
	}
	
	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetConnected() {
		return mNetType != NET_TYPE.NONE;
	}

	//网络提醒的接口
	public static interface OnNetWorkNotifiy {
		void onNetNotify(NET_TYPE type);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		checkNetWork(context);
		GApp.instance().notifyNetWork(mNetType);
	}

	/**
	 * 判断网络连接是否在使用
	 * @param context
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Unlike isNetConnected, this asks the system directly instead of reading the cached type.
		return (info != null && info.isConnected());
	}
}
