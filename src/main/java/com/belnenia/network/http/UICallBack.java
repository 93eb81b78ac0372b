/*
 * Callback the UI side implements to get a parsed ResultData on success, or a code and message on
 * network errors.
 */
package com.belnenia.network.http;

import com.belnenia.network.http.packet.ResultData;

public interface UICallBack {
	public void onSuccessful(ResultData result, int taskId, int callbackId);

	/**
	 * 该方法已经不被建议使用
	 */
	@Deprecated
    public void onCacel(final int taskId);
    
    public void onNetError(final int code, final String message, final int taskId, int callbackId);
}
