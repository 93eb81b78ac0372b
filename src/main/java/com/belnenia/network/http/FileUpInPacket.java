/*
 * Upload response handler that reuses BaseInPacket's JSON handling and adds progress and
 * cancellation reports for callbacks that are FileCallBack. Its byte-count listener turns
 * transferred bytes into a percentage. The last percentage, byte count and total are kept so that
 * a cancel can report where the upload stopped.
 */
package com.belnenia.network.http;

import android.content.Context;

import com.belnenia.network.http.packet.JsonParser;

import java.nio.ByteBuffer;

public class FileUpInPacket extends BaseInPacket {

    private int mToken;
    private int progress = 0;
    private long current = 0;
    private long total = 0;

    //上传进度回调，进度按总长度的两倍计算
    CountingOutputStream.FileCountListener fileUpProgress = new CountingOutputStream.FileCountListener() {
        @Override
        public void onFileCountChange(long totalLength, long transferred) {
            // Divides by twice the total, so a finished upload shows 50 percent; for example, 500
            // of 1000 bytes gives 500/2000*100 = 25. This local shadows the field, which
            // onProgressUp sets instead.
            int progress = (int) (((float) transferred / (float) (totalLength * 2)) * 100);

            current = transferred;
            onProgressUp(progress, totalLength, mToken);
        }
    };

    public FileUpInPacket(final UICallBack back, Context ctx, int token) {
        super(back, ctx);
        mToken = token;
    }

    public FileUpInPacket(final UICallBack back, Context ctx,
                          final Class<? extends JsonParser> parser, int token) {
        super(back, ctx, parser);
        mToken = token;
    }

    @Override
    public Object httpResponse(ByteBuffer response, String cacheKey, int taskId) {
        return super.httpResponse(response, cacheKey, taskId);
    }

    @Override
    public Object httpResponse(byte[] response, int len, boolean append, String cacheKey, int taskId) {
        return super.httpResponse(response, len, append, cacheKey, taskId);
    }

    @Override
    public void onCancel(int taskId) {
        // Reports the saved progress, bytes sent and total before running the base cancel, which
        // does nothing.
        onCancel(progress, current, total, taskId);
        super.onCancel(taskId);
    }

    @Override
    public void onSuccessful(Object o, int taskId, int callBackId) {
        super.onSuccessful(o, taskId, callBackId);
    }

    @Override
    public void onNetError(int code, String message, int taskId, int callbackId) {
        super.onNetError(code, message, taskId, callbackId);
    }

    @Override
    public void onProgressUp(int aprogress, long totalLength, int taskId) {
        // Callbacks that are not FileCallBack get no progress, and the saved progress and total
        // then stay 0.
        if (mBack != null && mBack instanceof FileCallBack) {
            FileCallBack uiCallback = (FileCallBack) mBack;
            progress = aprogress;
            total = totalLength;
            uiCallback.onProgressUp(aprogress, totalLength, taskId);
        }
    }

    public void onCancel(int progress, long loaded, long totalLength, int taskId) {
        if (mBack != null && mBack instanceof FileCallBack) {
            FileCallBack uiCallback = (FileCallBack) mBack;
            uiCallback.onCancel(progress, loaded, totalLength, taskId);
        }
    }

    @Override
    public boolean useCache() {
        return super.useCache();
    }

    public CountingOutputStream.FileCountListener getFileUpProgress() {
        return fileUpProgress;
    }
}
