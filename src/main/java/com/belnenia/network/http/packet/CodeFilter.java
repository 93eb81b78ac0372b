/*
 * Static helpers that log response codes and turn network error codes into toast messages.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;

public class CodeFilter {

	private static final String TAG = "CodeFilter";

	public static final int CODE_JUMP_LOGIN = 80001;

	/**
	 * Logs every code, treats 0 as success, and passes any other code to toast.
	 */
	public static void code(int code, String msg) {
		LogUtil.show(TAG, "code=" + code + ",msg=" + msg);
		switch (code) {
		case 0:
			break;
		default:
			// 未做处理code码，
			toast(code, msg);
			break;
		}
	}

	private static void toast(int code, String msg) {
	}

	/**
	 * Maps -999, -1000, 404 and 408 to their own string resources and any other code to the
	 * not-found text. It shows the text as a long toast and returns whether a non-empty tip was
	 * shown. msg is not used.
	 */
	public static boolean onErrorCode(int errorCode, String msg) {
        String tip ="";
        switch (errorCode) {
            case -999:
                tip = GApp.instance().getString(R.string.wtools_network_other_fail);
                break;
            case -1000:
                tip = GApp.instance().getString(R.string.wtools_network_conn_fail);
                break;
            case 404:
                tip = GApp.instance().getString(R.string.wtools_not_found);
                break;
            case 408:
                tip = GApp.instance().getString(R.string.wtools_time_out_retry);
                break;
            default:
                tip = GApp.instance().getString(R.string.wtools_not_found);
                break;
        }
        boolean flag = !TextUtils.isEmpty(tip);
        if (flag) {
            ToastUtil.showLong(tip);
        }
        return flag;
	}
}
