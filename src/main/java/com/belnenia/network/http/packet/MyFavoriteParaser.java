/*
 * Maps each element of the "data" array into a FavoriteInfo through the JsonParser helpers
 * getString, getLong and getInteger, and collects the results in favoriteList.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.FavoriteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteParaser extends JsonParser {

	/**
	 * Stays null when "data" is absent or empty. ResultData.getMyFavoriteInfos can therefore
	 * return null even after a successful parse.
	 */
	ArrayList<FavoriteInfo> favoriteList = null; 
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(null == json || "".equals(json) || !json.has("data"))return;
		JSONArray array = json.getJSONArray("data");
		if(null == array || array.length() <= 0)return;
		
		favoriteList = new ArrayList<FavoriteInfo>();
		for(int i=0;i<array.length();i++){
			FavoriteInfo info = new FavoriteInfo();
			JSONObject obj = array.getJSONObject(i);
			info.type = getString(obj, "type");
			info.id = getLong(obj, "id");
			info.brand_name = getString(obj, "brand_name");
			info.mall_name = getString(obj, "mall_name");
			info.shop_name = getString(obj, "shop_name");
			info.item_name = getString(obj, "item_name");
			info.image = getString(obj, "image");
			info.info = getString(obj, "info");
			// distance comes through getString and is parsed with Double.valueOf, which throws
			// NumberFormatException for text that is not a number.
			info.distance  = Double.valueOf(getString(obj, "distance"));
			info.address = getString(obj, "address");
			info.gvip = getInteger(obj, "gvip");
			info.discount = getInteger(obj, "discount");
			info.coupon = getInteger(obj, "coupon");
			info.promotion = getInteger(obj, "promotion");
			favoriteList.add(info);
		}
	}

}
