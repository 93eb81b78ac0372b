/*
 * Multipart request body whose writeTo wraps the target stream in a CountingOutputStream, which is
 * given the body's total length and the listener passed to the constructor.
 */
package com.belnenia.network.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class WTCustomMultipartEntity extends MultipartEntity {  
    private CountingOutputStream.FileCountListener fileCountListener=null;  
    public WTCustomMultipartEntity(CountingOutputStream.FileCountListener listener) {  
        super();  
        this.fileCountListener=listener;  
    }  
  
    @Override  
    public void writeTo(OutputStream outstream) throws IOException {  
        // The content length is read before any bytes are written, so the counting stream knows
        // the total from the start; the listener is null when the constructor was given null.
        super.writeTo(new CountingOutputStream(outstream, this.getContentLength(),  
                this.fileCountListener));  
    }  
}
