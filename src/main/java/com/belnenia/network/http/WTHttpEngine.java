/*
 * Runs one HTTP request per task on a background thread and reports the outcome to the Inpacket
 * callback object given at construction. doInBackground takes the request from the first OutPacket
 * and executes it on a shared, lazily built DefaultHttpClient. MyResponseHandler records the
 * status code and hands the body to the Inpacket, either as one buffer or chunk by chunk, while
 * publishing percent progress. onPostExecute then picks the success or error callback from the
 * recorded responseCode and tells HttpEngineManager the task has ended; onCancelled does the same
 * through onCancel. The static client is shared by every instance until destoryHC shuts it down,
 * after which the next request builds a new one.
 */
package com.belnenia.network.http;

import com.belnenia.GApp;
import com.belnenia.network.WTNetWork;
import com.belnenia.network.http.core.AsyncTask;
import com.belnenia.network.http.packet.CodeFilter;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 1. 访问网络
 * 2. 取消网络
 * 
 */
public class WTHttpEngine extends AsyncTask<OutPacket, Integer, Object> {
    
	private static final String TAG = "HttpEngine";
	
    /** 添加一个不是503的错误码，用来代表其他的异常 **/
    public static final int NO_NETWORK = -1000;
    public static final int OTHER_ERROR = -999;
    public static final String ENCODING_UTF8 = "UTF-8";

    // static field
    private static DefaultHttpClient httpClient;
    /**
     * Counts engines ever constructed; each constructor increments it and takes the new value as
     * its id, so the first engine gets id 1.
     */
    private static int mInstanceCount = 0;

    // static field end
    protected int mId;
    private int mToken;
    private final Inpacket mInpacket;
    /**
     * Written on the background thread, by the response handler or by the catch blocks, and read
     * in onPostExecute; besides real status codes it can hold 503, 408 or 404 chosen from the
     * exception type, or the negative OTHER_ERROR and NO_NETWORK codes.
     */
    private int responseCode;
    private String errorMsg = null; // if error should this variable

    /**
     * Set from the entity in the handler; used as the divisor for percent progress and forwarded
     * with every progress callback.
     */
    long responseContentLength;
    /**
     * Kept so abortHttpRequest can stop a running request; cleared after an abort and at the end
     * of onPostExecute.
     */
    HttpUriRequest mHttpUriRequest;

    /**
     * Only the Inpacket is checked here; the OutPacket arrives later as the execute argument, and
     * the token is passed back unchanged on every callback.
     */
    protected WTHttpEngine(Inpacket inpacket, int token) {
        if (inpacket == null) {
            throw new RuntimeException("OutPacket and Inpacke must not null");
        }
        mInpacket = inpacket;
        mInstanceCount++;
        mId = mInstanceCount;
        mToken = token;
    }

    public int getId() {
        return mId;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        LogUtil.show(TAG, "onCancelled");
        mInpacket.onCancel(mToken);
        // Ends the task by id, whereas onPostExecute passes the engine itself to removeWhenEnd.
        HttpEngineManager.removeWhenEnd(mId);
    }

    public void abortHttpRequest() {
        LogUtil.show(TAG, "abortHttpRequest");
        // Does nothing when no request is held, such as before doInBackground has set one or after
        // the task has finished.
        if (mHttpUriRequest != null) {
            mHttpUriRequest.abort();
            mHttpUriRequest = null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A cancelled task skips every callback here; cancellation is reported through onCancelled
        // instead.
        if (!isCancelled()) {
            HttpEngineManager.removeWhenEnd(this);
            if (responseCode == 200 || responseCode == 206)
            {
                // The Inpacket is told first; after that, any non-null result is treated as a
                // ResultData, and its code and message are passed to CodeFilter.
                mInpacket.onSuccessful(result, mId, mToken);
                if (result != null) {
                	ResultData data = (ResultData) result;
                    CodeFilter.code(data.code, data.messageDes);
                }
            } else {
                // A null result becomes OTHER_ERROR. Example: a 500 response returns null from the
                // handler, so OTHER_ERROR is reported; a timeout returns Integer 0 from
                // doInBackground, so the 408 set in the catch block is reported. An empty 200
                // returns null with code 204, which the next check restores to 204.
                int errorCode = (result == null) ? OTHER_ERROR : responseCode;
                if (responseCode == HttpStatus.SC_NO_CONTENT) {
                    errorCode = HttpStatus.SC_NO_CONTENT;
                }
                mInpacket.onNetError(errorCode, errorMsg, mId, mToken);
            }

            // Dropped so that a later abortHttpRequest call does nothing.
            mHttpUriRequest = null;
        }
    }

    @Override
    protected Object doInBackground(OutPacket... outPackets) {
        LogUtil.show(TAG, "doInBackground start conntection " );
        try {
            OutPacket mOutPacket = outPackets[0];
            DefaultHttpClient httpclient = getHttpClient();

            mHttpUriRequest =  mOutPacket.getRequest();

            // The client is shared, so a timeout other than the 30000 ms default is written into
            // its global params and stays in effect for later requests from any engine until
            // another non-default value replaces it.
            int time = mOutPacket.getTimeOut();
            if(time != 30 * 1000) {
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time);    
            } 

            // If the task is already cancelled, Integer 0 is returned without sending anything.
            // Otherwise execute hands the response to MyResponseHandler and returns that handler's
            // result.
            return isCancelled() ? 0 : httpclient.execute(mHttpUriRequest, new MyResponseHandler());
        } catch (ClientProtocolException e) {
            LogUtil.show(TAG, e.toString());
            responseCode = 503;
        } catch (SocketTimeoutException e) {
            LogUtil.show(TAG, e.toString());
            responseCode = 408;
        } catch (IOException e) {
            LogUtil.show(TAG, e.toString());
            e.printStackTrace();
            responseCode = 404;
        } catch(Exception e) {
            LogUtil.show(TAG, e.toString());
            responseCode = OTHER_ERROR;
        }
        // 当没有网络的时候返回特殊的错误码
        if (!WTNetWork.isConnected(GApp.instance())) {
            responseCode = NO_NETWORK;
        }

        // Integer 0 rather than null, so onPostExecute reports the code assigned above instead of
        // OTHER_ERROR.
        return 0;
    }


    private void synCookies() {
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mInpacket != null) {
            // values[0] is the percent computed in the handler.
            mInpacket.onProgressUp(values[0], responseContentLength, mToken);
        }
    }

    /**
     * Inner class, so it writes the engine's responseCode and responseContentLength fields and
     * checks the task's cancellation directly.
     */
    private  final class MyResponseHandler implements ResponseHandler<Object> {
        public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            synCookies();

            Object result = null;
            responseCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();

            if (responseCode == 200 || responseCode == 206)
            {
                responseContentLength = entity.getContentLength();
                // An empty 200 or 206 body is rewritten to 204 with no result, and onPostExecute
                // then reports it as error 204.
                if(responseContentLength == 0) {
                    responseCode = 204;
                    return null;
                }
                byte[] data = new byte[4096];
                InputStream instream = entity.getContent();
                int readTotalLen = 0;  
                int len;
                // useCache selects between buffering the whole body and streaming it to the
                // Inpacket chunk by chunk.
                boolean isCache = mInpacket.useCache();
                String contentCharSet = WTHttpEngine.ENCODING_UTF8;
                try {
                    // Reads the charset parameter of Content-Type; when it is absent or the call
                    // throws, UTF-8 is used.
                    contentCharSet = EntityUtils.getContentCharSet(entity);
                }catch(Exception e) {
                }

                if(contentCharSet == null) {
                    contentCharSet = WTHttpEngine.ENCODING_UTF8;
                }
                if (isCache) {
                    // The capacity is the declared length or 1048576 bytes, whichever is larger;
                    // for example, a 300 KB body gets a 1 MiB buffer.
                    ByteBuffer byteBufer = ByteBuffer.allocate(Math.max((int) responseContentLength, 1048576));
                    while(!isCancelled() && (len = instream.read(data)) != -1) {
                        readTotalLen += len;
                        byteBufer.put(data, 0, len);

                        // publish loading progress
                        int progress = (int) (readTotalLen * 100 / responseContentLength);
                        publishProgress(progress);
                    }
                    // flip sets the limit to the number of bytes written and moves the position
                    // back to 0, so the Inpacket reads only the body.
                    byteBufer.flip();
                    // A read that was cut short by cancellation leaves result null.
                    if (!isCancelled()) {
                        result = mInpacket.httpResponse(byteBufer, contentCharSet, mToken);
                    }
                } else {
                    while (!isCancelled() && (len = instream.read(data)) != -1) {
                        readTotalLen += len;
                        // The same 4096-byte array is reused for every read, so the Inpacket must
                        // take the bytes before the next read. The flag becomes true once the
                        // running total equals the declared length, and only the result of the
                        // last call is returned.
                        result = mInpacket.httpResponse(data, len, readTotalLen ==  responseContentLength ? true : false,
                                contentCharSet, mToken);

                        // publish loading progress
                        int progress = (int) (readTotalLen * 100 / responseContentLength);
                        publishProgress(progress);

                    }
                }
            } else {
                // For any status other than 200 or 206, the body is only logged and consumed, and
                // the handler returns null.
                LogUtil.show(TAG , "" + EntityUtils.toString(entity));
                if (entity != null) {
                    entity.consumeContent();
                }
            }

            return result;
        }
    }


    /**
     * Synchronized and static, so concurrent first requests still build a single client.
     */
    private static synchronized DefaultHttpClient getHttpClient() {

        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            // Each connection waits at most 30 s for a pooled connection, to connect and to read;
            // this matches the 30 * 1000 default that doInBackground compares against.
            ConnManagerParams.setTimeout(params, 30000L);
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            // Five connections per route and five in total, so at most five requests are in flight
            // across every engine, and the rest wait for the pool timeout.
            final int MAX_CONNECTIONS_PER_HOST = 5;
            final int MAX_TOTAL_CONNECTIONS = 5;
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_CONNECTIONS_PER_HOST);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // Register standard protocols.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            // Redirects are not followed, so a 3xx status reaches the handler and is treated as a
            // failure.
            HttpClientParams.setRedirecting(params, false);

            HttpConnectionParams.setTcpNoDelay(params, true);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https",   SSLSocketFactory
                    .getSocketFactory(), 443));

            ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
                    schemeRegistry);

            httpClient = new DefaultHttpClient(manager, params);
        }

        return httpClient;
    }

    /**
     * Returns the current client without creating one, so it is null before the first request and
     * after destoryHC.
     */
    public static DefaultHttpClient getDefaultHttpClient() {
        return httpClient;
    }

    /**
     * Shuts down the pooled connections and clears the field so the next getHttpClient builds a
     * new client; any exception from the shutdown is ignored.
     */
    static synchronized void destoryHC() {
        try {
            if ((httpClient) != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception e) {
        }
    }


}
