/*
 * Contract for response handlers. One method takes a whole body buffer and the other takes
 * download chunks; the rest report success, cancel, progress and errors, and say whether responses
 * may be cached.
 */
package com.belnenia.network.http;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Inpacket {
	public Object httpResponse(ByteBuffer response,String cacheKey,final int taskId);
	/**
	 * 仅用于下载的时候使用，输出文件
	 * @param response 缓存下来的数据
	 * @param len 数据长度
	 * @param append 如果为真，说明数据已经接受完毕
	 * @throws IOException
	 */
	public Object httpResponse(byte[] response,int len,boolean append,String cacheKey,final int taskId) throws IOException;
	public void onSuccessful(Object o,int taskId, int callBackId);
	public void onCancel(int taskId);
	public boolean useCache();
	public void onProgressUp(int progress,long totalLength,int taskId);
	public void onNetError(final int code, final String message,int taskId, int callBackId);
}
