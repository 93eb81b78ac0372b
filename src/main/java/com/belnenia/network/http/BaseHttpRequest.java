/*
 * Sends request packets through the HTTP engine manager and keeps the shared HTTP client alive
 * only while requests keep coming. Each send restarts a one-minute handler timer whose message
 * destroys the client; with no network the response handler is told at once and no engine is made.
 */
package com.belnenia.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belnenia.GApp;
import com.belnenia.network.WTNetWork;

public class BaseHttpRequest {

	protected GApp mContext;

	public BaseHttpRequest(Context ctx) {
		mContext = (GApp) ctx;
		// Handler(Callback) binds to the Looper of the constructing thread, so this object must be
		// built on a thread that has one.
		mHandler = new Handler(mCallback);
	}

	protected String mKey;

	protected static final int RELEASE_HC = 1;

	protected Handler mHandler;

	private final Handler.Callback mCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			releaseHttpClient();
			return true;
		}
	};

	public void releaseHttpClient() {
		try {
			WTHttpEngine.destoryHC();
		} catch (Exception e) {
		}
	}

	public int sendPacket(Inpacket inPacket, OutPacket outPacket, int taskId) {
		int id = -1; // 无效ID的标准
		if (!WTNetWork.isConnected(GApp.instance())) {
			try {
				inPacket.onNetError(-1000, "没有网络！",
						-1, taskId);
			} catch (Exception npe) {
				npe.printStackTrace();
			}
		} else {
			if (mHandler.hasMessages(RELEASE_HC)) {
				mHandler.removeMessages(RELEASE_HC);
			}
			mHandler.sendEmptyMessageDelayed(RELEASE_HC, 60 * 1000);
			id = HttpEngineManager.createHttpEngine(outPacket, inPacket, taskId);
		}
		return id;
	}

}
