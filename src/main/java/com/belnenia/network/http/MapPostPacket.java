/*
 * Builds a multipart POST body from a key-value map. Keys "files" and "file", in any case, become
 * file parts, and every other pair becomes a UTF-8 text part. When a byte-count listener is set, a
 * WTCustomMultipartEntity is used so that the upload reports progress.
 */
package com.belnenia.network.http;

import com.belnenia.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MapPostPacket extends PostPacket {

    private static final String TAG = "MapPostPacket";
    private CountingOutputStream.FileCountListener mFileUpProgress;

    private Map<String, Object> mParamMap;

    /**
     * The map is stored by reference, so later changes to it show up in the next getEntity call.
     */
    public MapPostPacket(URL url, Map paramMap) {
        super(url);
        mParamMap = paramMap;
    }

    public MapPostPacket(String netAddress, Map paramMap) {
        super(netAddress);
        mParamMap = paramMap;
    }

    @Override
    protected HttpEntity getEntity() throws UnsupportedEncodingException {
        MultipartEntity multipartEntity;
        // setFileUpProgress must be called before getEntity for progress to be counted.
        if (mFileUpProgress != null) {
            multipartEntity = new WTCustomMultipartEntity(mFileUpProgress);
        } else {
            multipartEntity = new MultipartEntity();
        }
        try {
            if (mParamMap != null && mParamMap.size() > 0) {
                Iterator<Map.Entry<String, Object>> entries = mParamMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = entries.next();
                    // Entries with a null key or value are skipped, not sent as empty parts.
                    if (entry == null) {
                        continue;
                    }
                    Object value = entry.getValue();
                    Object k = entry.getKey();
                    if (k == null || value == null) {
                        continue;
                    }
                    String key = k.toString();
                    if ("files".equalsIgnoreCase(key)) {
                        LogUtil.show("msg", "上传文件列表");
                        //upload file list
                        if (value instanceof java.util.ArrayList) {
                            ArrayList list = (ArrayList) value;
                            for (int i = 0; i < list.size(); i++) {
                                Object o = list.get(i);
                                File file = null;
                                // Elements may be File objects or path strings; for any other
                                // type, file stays null.
                                if (o instanceof File) {
                                    file = (File) o;
                                } else if (o instanceof String) {
                                    file = new File(o.toString());
                                }
                                multipartEntity.addPart(key + i, new FileBody(file));
                                LogUtil.show("key-values", " and value:" + value);
                            }
                        }
                    } else if ("file".equalsIgnoreCase(key)) {
                        //upload single file
                        File file = null;
                        if (value instanceof File) {
                            file = (File) value;
                        } else if (value instanceof String) {
                            file = new File(value.toString());
                        }
                        multipartEntity.addPart(key, new FileBody(file));
                        LogUtil.show("msg", "上传文件");
                    } else {
                        LogUtil.show("key-values", "key:" + key + " and value:" + value);
                        // Values go through toString, so a number 42 is sent as the text "42".
                        multipartEntity.addPart(key, new StringBody(value.toString(), Charset
                                .forName("UTF-8")));
                    }


                }
            }
        } catch (Exception e) {
            // An exception anywhere in the loop ends it, and the entity is returned with the parts
            // added before it.
            e.printStackTrace();
        }
        return multipartEntity;
    }


    public void setFileUpProgress(CountingOutputStream.FileCountListener fileUpProgress) {
        mFileUpProgress = fileUpProgress;
    }


}
