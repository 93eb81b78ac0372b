/*
 * Wraps one HTTP result: the numeric code, a message, the raw response text and the parser object
 * that read the body. Each typed getter casts the stored parser through inflater and returns one
 * of its fields. The first five getters also clear mParser, so after one of them runs, every
 * getter on the same instance returns null.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.CouponInfo;
import com.belnenia.entity.DailyLookInfo;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.entity.FavoriteInfo;
import com.belnenia.entity.MUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * HTTP请求结果代理类
 * 
 */
public class ResultData {

	/** http请求成功标识 */
	public static final int SUCCESS = 0;

	/** 错误码 */
	public final int code;

	/** 提示信息 */
	public final String messageDes;

	/**
	 * Holds the JsonParser subclass instance that parsed the body, or null.
	 */
	public Object mParser = null;
	
	/**
	 * Keeps the raw response text next to the parsed form.
	 */
	private final String dataStr;
	
	public ResultData(int code, String des,Object parser,String dataStr) {
		this.code = code;
		this.messageDes = des;
		this.mParser = parser;
		this.dataStr = dataStr;
	}

	public String getDataStr() {
		return dataStr;
	}

	/**
	 * The same test as comparing code with SUCCESS.
	 */
	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return String.format("ret %d, message %s,",
				code, messageDes);
	}

	/**
	 * Null-tolerant form of isSuccess: a null result counts as a failure.
	 */
	public static boolean hasSuccess(ResultData resultData) {
		return resultData == null ? false : resultData.isSuccess();
	}

	public MUserInfo getLoginInfo() {
		UserInfoParser parser = inflater();
		// Cleared after reading, so the parser is handed out only once.
		mParser = null;
		return parser != null ? parser.userinfo : null;
	}

	public ArrayList<DailyLookInfo> getDailyLookList() {
		DailyLookInfoParser parser = inflater();
		mParser = null;
		return parser != null ? parser.dailyLookList : null;
	}

	public ArrayList<DiscoveryInfo> getDiscoveryInfos() {
		DiscoveryParser parser = inflater();
		mParser = null;
		return parser != null ? parser.discoveryList : null;
	}
	
	
	public ArrayList<HashMap<String,Object>> getMyDiscoveryInfos() {
		MyDiscoveryParser parser = inflater();
		mParser = null;
		return parser != null ? parser.infos : null;
	}

	public HashMap<String, Object> getDiscoveryComment() {
		CommentParser parser = inflater();
		mParser = null;
		return parser != null ? parser.mHash : null;
	}

	/**
	 * This getter and the ones after it leave mParser in place. That lets the several
	 * SettingParser maps be read one after another from the same result.
	 */
	public HashMap<String, Object> getAvatarStatus() {
		AvatarParser parser= inflater();
		return parser!=null?parser.avatar: null;
	}

	public HashMap<String, Object> getNotColorMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.notColorMap:null;
	}
	
	public HashMap<String,Object> getFreq_colorMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.freq_colorMap:null;
	}
	
	public HashMap<String,Object> getFreq_itemMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.freq_itemMap:null;
	}
	
	public HashMap<String,Object> getFreq_shoesMap() {
		SettingParser parser = inflater();
		return  parser!=null?parser.freq_shoesMap:null;
	}
	
	public HashMap<String,Object> getPerson_keywordMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.person_keywordMap:null;
	}
	
	public HashMap<String,Object> getPhysiqueMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.physiqueMap:null;
	}
	
	public HashMap<String,Object> getHair_lengthMap() {
		SettingParser parser = inflater();
		return parser!=null?parser.hair_lengthMap:null;
	}

	public HashMap<String, Object> getSaleInfo() {
		KafeiSaleParser parser = inflater();
		return parser!=null?parser.activeMap:null;
	}

	public ArrayList<FavoriteInfo> getMyFavoriteInfos() {
		MyFavoriteParaser parser = inflater();
		return parser!=null?parser.favoriteList:null;
	}
	
	public ArrayList<CouponInfo> getCouponLists() {
		CouponListParser parser = inflater();
		return parser!=null?parser.couponList:null;
	}

	/**
	 * E erases to JsonParser, so this cast checks only for JsonParser. An object of another type
	 * is caught here and gives null. A JsonParser of the wrong subclass fails with
	 * ClassCastException at the caller's assignment instead.
	 */
	@SuppressWarnings("unchecked")
	public <E extends JsonParser> E inflater() {
		try {
			if (mParser != null) {
				 E e = (E) mParser;
				 return e;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
