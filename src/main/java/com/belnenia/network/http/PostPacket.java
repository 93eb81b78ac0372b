/*
 * Builds an HTTP POST request whose body comes from getEntity and whose target is a path on the
 * api.example https host or a caller-supplied URL. The URL and entity can be given in the
 * constructors or set later with setUrl and setHttpEntity. The no-argument constructor leaves the
 * URL unset, so setUrl must be called before getRequest. Headers waiting in the inherited
 * mHeadProperty map are copied onto the request and the map is then cleared, so they apply to one
 * request only.
 */
package com.belnenia.network.http;

import android.text.TextUtils;

import com.belnenia.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 返回HttpPost对象
 */
public class PostPacket extends OutPacket{

	private URL mUrl;
	private HttpEntity mEntity;
	
	public PostPacket() {

	}

	public PostPacket(final URL url) {
		this(url,null);
	}

	public PostPacket(final URL url,HttpEntity entry) {
		mUrl = url;
		mEntity = entry;
	}

	public PostPacket(final String netAddress) {
		this(netAddress,null);
	}
	
	public PostPacket(final String netAddress,HttpEntity entry) {
		try {
			String pathAndQuery= OutPacket.addUrlGetParam(netAddress);
			mUrl = new URL("https", "api.example",pathAndQuery);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		mEntity = entry;
	}

	/**
	 * Any exception, including one thrown by getEntity, is printed, and the request built so far,
	 * or null, is returned.
	 */
	@Override
    final HttpUriRequest getRequest() {
		HttpPost hr=null;
		try {
			hr=new HttpPost(mUrl.toString());
			LogUtil.show("PostPacket", mUrl.getPath());
			setHttpHeader(hr);

			HashMap<String, String> properties = mHeadProperty;
			if(properties != null && !properties.isEmpty()) {
				String temp;
				Iterator<String> iter = properties.keySet().iterator();
				while(iter.hasNext()) {
					temp = iter.next();
					if(TextUtils.isEmpty(temp)) {
						continue;
					}
					hr.setHeader(temp, (String)properties.get(temp));
				} // while (iter.hasNext())
				properties.clear();
			}
			hr.setEntity(getEntity());
		}catch(Exception e){
			e.printStackTrace();
		}
		return hr;
	}
	
	/**
	 * 设置HttpEntity
	 */
	public final void setHttpEntity(HttpEntity entity) {
		mEntity = entity;
	}
	
	/**
	 * 供子类重写以返回自定义的HttpEntity，例如上传文件用的MultipartEntity
	 */
	protected HttpEntity getEntity() throws UnsupportedEncodingException {
		return mEntity;
	}

	/**
	 * Unlike the string constructors, this takes a full URL, so the scheme and host come from the
	 * string itself.
	 */
	public void setUrl(String url){
		try {
			mUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
