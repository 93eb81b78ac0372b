package com.belnenia.network.http;

import java.net.URL;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GET of a whole file at an absolute URL, for downloads; headers may add, for example, a Range.
 */
public class FileGetPacket extends OutPacket {

	private final URL mURL;

	/**
	 * Headers may be null; each entry is kept through addHeadProperty and later set on the
	 * request.
	 */
	public FileGetPacket(final URL url, Map<String, String> headers) {
		mURL = url;
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				addHeadProperty(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	final HttpUriRequest getRequest() {
		HttpGet hr = new HttpGet(mURL.toString());
		setHttpHeader(hr);
		// Set after setHttpHeader, so these replace any default header of the same name.
		if (mHeadProperty != null) {
			for (Map.Entry<String, String> e : mHeadProperty.entrySet()) {
				hr.setHeader(e.getKey(), e.getValue());
			}
		}
		return hr;
	}
}
