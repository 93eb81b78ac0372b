/*
 * Output stream wrapper that counts the bytes written and reports progress to a listener after
 * more than 100 new bytes, or when the count equals the expected total.
 */
package com.belnenia.network.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {

    private long transferred;
    private long totalLength;
    private FileCountListener fileCountListener = null;
    private long oldTotalLength = 0;

    public CountingOutputStream(final OutputStream out, long totalLength, FileCountListener fileCountListener) {
        super(out);
        this.totalLength = totalLength;
        this.fileCountListener = fileCountListener;
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
        transferred += b.length;
        notifyFileCountChange();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Writes to the wrapped stream directly; FilterOutputStream's version of this method goes
        // through write(int) one byte at a time, which here would count each byte twice.
        out.write(b, off, len);
        transferred += len;
        notifyFileCountChange();
    }

    public void write(int b) throws IOException {
        super.write(b);
        transferred++;
        notifyFileCountChange();
    }

    /**
     * 当写完全部数据，或比上次通知多写出超过100字节的时候通知
     */
    public void notifyFileCountChange() {
        if (totalLength == transferred
                || (transferred - oldTotalLength) > 100) {
            // The listener must not be null. With 64-byte writes and a total of 1000, reports fire
            // at 128, 256, 384 and so on, and again at 1000.
            fileCountListener.onFileCountChange(totalLength, transferred);
            oldTotalLength = transferred;
        }
    }

    public interface FileCountListener {
        public void onFileCountChange(final long totalLength,
                                      final long transferred);
    }
}
