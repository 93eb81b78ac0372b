/*
 * Builds an HTTP GET request to the api.example https host, either from a path run through
 * OutPacket.addUrlGetParam or from a ready URL. getRequest copies the extra headers held in the
 * inherited mHeadProperty map onto the request and then empties that map, so those headers reach
 * only the next request built.
 */
package com.belnenia.network.http;

import android.text.TextUtils;

import com.belnenia.util.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetPacket extends OutPacket {

    private URL mURL;

    /**
     * A MalformedURLException is only printed, which leaves mURL null.
     */
    public GetPacket(final String netAddress) {
        try {
            String pathAndQuery = OutPacket.addUrlGetParam(netAddress);
            mURL = new URL("https", "api.example", pathAndQuery);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public GetPacket(final URL url) {
        mURL = url;
    }

    @Override
    public final HttpUriRequest getRequest() {
        HttpUriRequest hr = null;
        LogUtil.show("GetPacket", " url " + mURL.getPath());
        try {
            hr = new HttpGet(mURL.toString());
            // These are set before the custom headers, so a custom entry with the same name
            // replaces them, since setHeader overwrites.
            hr.setHeader("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
            hr.setHeader("Connection", "close");

            HashMap<String, String> properties = mHeadProperty;
            if (properties != null && !properties.isEmpty()) {
                String temp;
                Iterator<String> iter = properties.keySet().iterator();
                while (iter.hasNext()) {
                    temp = iter.next();
                    // Entries whose name is null or empty are skipped rather than sent.
                    if (TextUtils.isEmpty(temp)) {
                        continue;
                    }
                    hr.setHeader(temp, (String) properties.get(temp));
                } // while (iter.hasNext())
                properties.clear();
            }
        } catch (Exception e) {
        }
        return hr;
    }
}
