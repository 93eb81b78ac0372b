/*
 * Turns a complete HTTP response buffer into a ResultData and forwards results and errors to an
 * optional UI callback. The body is decoded, logged and read as a JSON object with "ret", "msg"
 * and "data" keys, and the "data" part is handed to a fresh instance of the given JsonParser
 * class.
 */
package com.belnenia.network.http;

import android.content.Context;

import com.belnenia.network.http.packet.JsonParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInPacket implements Inpacket {

    private static final String KEY_CODE = "ret";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_RESULT = "data";
    final UICallBack mBack;
    final Context mContext;
    final Class<? extends JsonParser> mParserClass;

    public BaseInPacket(Context ctx, String cacheKey, final UICallBack back, final Class<? extends JsonParser> parser) {
        mContext = ctx;
        mBack = back;
        mParserClass = parser;
    }

    public BaseInPacket(final UICallBack back, Context ctx, final Class<? extends JsonParser> parser) {
        this(ctx, null, back, parser);
    }

    public BaseInPacket(final UICallBack back, Context ctx) {
        this(back, ctx, null);
    }

    @Override
    public Object httpResponse(ByteBuffer response, String cacheKey, int taskId) {
        ResultData result = null;
        try {
            byte data[] = response.array();
            String str = null;
            int len = 0;
            // Covers both buffer states: after writing without a flip, position marks the end;
            // after a flip, position is 0 and limit marks it. A 120-byte body gives len 120 either
            // way.
            if (response.position() == 0) {
                len = response.limit();
            } else {
                len = response.position();
            }
            // cacheKey is used as the charset name; an unknown name throws
            // UnsupportedEncodingException, which is caught below and makes the method return
            // null.
            str = new String(data, 0, len, cacheKey);
            LogUtil.show(getClass(), str);
            if (StringUtil.isEmptyString(str)) {
                str = null;
            } else {
                JSONObject jsonObject = new JSONObject(str);
                // optInt gives 0 when "ret" is missing, so a missing code looks the same as a code
                // of 0.
                int code = jsonObject.optInt(KEY_CODE);
                String message = jsonObject.optString(KEY_MESSAGE);
                JsonParser parse = null;
                // The parser runs only when "data" exists, is not JSON null and a parser class was
                // given; otherwise ResultData gets a null parser but still carries the code, the
                // message and the raw text.
                if (jsonObject.has(KEY_RESULT)) {
                    if (!jsonObject.isNull(KEY_RESULT)) {
                        try {
                            if (mParserClass != null) {
                                parse = mParserClass.newInstance();
                                parse.parser(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result = new ResultData(code, message, parse, str);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null for an empty body, invalid JSON or any other exception caught above.
        return result;
    }

    @Override
    public Object httpResponse(byte[] response, int len, boolean append, String cacheKey, int taskId) {
        return null;
    }

    @Override
    public void onCancel(int taskId) {
    }

    @Override
    public boolean useCache() {
        return true;
    }

    @Override
    public void onSuccessful(Object o, int taskId, int callBackId) {
        if (mBack != null)
            mBack.onSuccessful((ResultData) o, taskId, callBackId);
    }

    @Override
    public void onNetError(int code, String message, int taskId, int callbackId) {
        if (mBack != null)
            mBack.onNetError(code, message, taskId, callbackId);
    }

    @Override
    public void onProgressUp(int progress, long secondaryProgress, int callbackId) {
    }
}
