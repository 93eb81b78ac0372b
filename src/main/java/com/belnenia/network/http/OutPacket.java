/*
 * Base for request descriptions: subclasses build the HttpUriRequest, while this class holds the
 * timeout and extra headers and builds the shared query parameters for user, device, city and
 * location.
 */
package com.belnenia.network.http;

import com.belnenia.GApp;
import com.belnenia.entity.MUserInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.util.LogUtil;
import com.belnenia.util.Utils;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 输出消息，不同渠道的输出包继承该类
 */
public abstract class OutPacket {
	protected HashMap<String, String> mHeadProperty;
	protected static final int DEFAULT_TIMEOUT=30*1000;
	protected static final String SECRET_KEY = null;
	private int mTimeOut=0;
	
	public OutPacket(){
		mTimeOut = OutPacket.DEFAULT_TIMEOUT;
	}

	public int getTimeOut() {
		return mTimeOut;
	}

	/**
	 * Zero or negative values are ignored, keeping the 30-second default or the last positive
	 * value.
	 */
	public void setTimeOut(int timeOut) {
		if(timeOut>0){
			this.mTimeOut = timeOut;
		}
	}

	public static String addUrlGetParam(final String netAddress) {
		String getParam = OutPacket.getSimpAuthParam();
        // Joins with "&", so netAddress is expected to already carry a query string. Only the bare
        // address is logged.
        String httpResult = netAddress + "&" + getParam;
        LogUtil.show("tag", "REQUEST:" + netAddress);
        return httpResult;
    }

	/**
	 * 获取公共参数：版本、设备、token、uid、城市和当前经纬度
	 */
	public static String getSimpAuthParam() {
    	String httpparam = null;
    	long uid = 0;
    	String token = "";
		MUserInfo info = GApp.instance().getUserInfo();
		if (info != null) {
			uid = info.userId;
			token = info.getToken();
		}

    	String city = "shenzhen";
    	double lat = 0.0;
    	double lng = 0.0;
    	// Any failure in the location lookup keeps the values set so far; if the city is read but
    	// the position is not, that city is kept and lat and lng stay 0.0.
    	try {
			MyLocationManager mgr = MyLocationManager.getInstance();
			city = mgr.getCurrentCityPinyin();
			lat = mgr.getLastKnowLatLng().latitude;
			lng = mgr.getLastKnowLatLng().longitude;
		} catch (Exception e) {
			e.printStackTrace();
		}

    	// With no user and no location this gives
    	// "v=<version>&device=201&device_id=<id>&token=&uid=0&city=shenzhen&lng=0.0&lat=0.0".
    	httpparam = "v=" + Utils.getVersionName(GApp.instance()) + "&device=201&device_id=" + Utils.getDeviceId() +
            "&token=" + token +"&uid=" + uid
            + "&city="+city+"&lng="+lng+"&lat="+lat
            ;
    	return httpparam;
    }

	/**
	 * 添加HttpRequest的请求头
	 */
	public void addHeadProperty(String key,String value){
		if(mHeadProperty==null){
			mHeadProperty=new HashMap<String,String>(2);
		}
		mHeadProperty.put(key, value);
	}

	public static void setHttpHeader(HttpUriRequest hr){
        hr.setHeader("Accept-Charset", "GB2312,utf-8,UTF-8;q=0.7,*;q=0.7");
        hr.setHeader("Connection", "keep-alive");
        //关闭expect-continue
        hr.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	}

	
	
	abstract HttpUriRequest getRequest();

}
