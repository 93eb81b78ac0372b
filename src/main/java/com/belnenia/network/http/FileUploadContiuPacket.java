/*
 * Upload response handler built from a callback, context and token only. On cancel it forwards the
 * progress, loaded bytes and total to the callback when it is a FileCallBack.
 */
package com.belnenia.network.http;

import android.content.Context;

public class FileUploadContiuPacket extends FileUpInPacket {

    public FileUploadContiuPacket(UICallBack back, Context ctx,
                                  int token) {
        super(back, ctx, token);
    }

    @Override
    public void onCancel(int progress, long loaded, long totalLength, int taskId) {
        if (mBack != null && mBack instanceof FileCallBack) {
            FileCallBack uiCallback = (FileCallBack) mBack;
            uiCallback.onCancel(progress, loaded, totalLength, taskId);
        }
    }
}
