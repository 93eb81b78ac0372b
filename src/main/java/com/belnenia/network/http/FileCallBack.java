/*
 * UI callback that also receives transfer progress and cancellation with byte counts.
 */
package com.belnenia.network.http;

public interface FileCallBack extends UICallBack {

    public void onProgressUp(int progress, long totalLength, int taskId);

    public void onCancel(int progress, long loaded, long totalLength, int taskId);

}
