/*
 * Turns a nearby-shops response into MapShopInfo objects, one per element of the "data" array,
 * copying shop, location, distance and brand fields into each. The caller reads the result from
 * the public shopList field once parser has returned.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MapShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MapNearShopParser  
 * @Description: 根据地理位置返回附近店铺信息
 */
public class MapNearShopParser extends JsonParser {

	/**
	 * Stays null until parser gets a non-null response. After that it always holds a list, which
	 * is empty when "data" is missing or empty.
	 */
	public ArrayList<MapShopInfo> shopList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(null == json || "".equals(json))return;
		
		shopList = new ArrayList<MapShopInfo>();
		
		JSONArray shopArray = json.optJSONArray("data");
		if (null != shopArray && shopArray.length() > 0) {
			// The opt getters fill absent keys with defaults: 0 for numbers, an empty string for
			// text, and NaN for shopLat and shopLng.
			for (int i = 0; i < shopArray.length(); i++) {
				JSONObject shopJson = shopArray.getJSONObject(i);
				MapShopInfo mapInfo = new MapShopInfo();
				
				mapInfo.shopId = shopJson.optLong("shop_id");
				mapInfo.shopName = shopJson.optString("shop_name");
				mapInfo.shopAddress = shopJson.optString("shop_address");
				mapInfo.shopTel = shopJson.optString("shop_tel");
				mapInfo.shopLat = shopJson.optDouble("shop_lat");
				mapInfo.shopLng = shopJson.optDouble("shop_lng");
				mapInfo.shopCity = shopJson.optString("shop_city");
				mapInfo.shopDistance = shopJson.optLong("shop_distance");
				// Both flags arrive as integers, and only exactly 1 counts as true. So 0, 2 or a
				// missing key all give false.
				mapInfo.isBuyerShop = shopJson.optInt("is_buyer_shop")==1;
				mapInfo.shopIsGvip = shopJson.optInt("gvip")==1;
				mapInfo.shopDiscount = shopJson.optInt("discount");
				
				mapInfo.brandId = shopJson.optLong("brand_id");
				mapInfo.brandDisplayName = shopJson.optString("brand_display_name");
				mapInfo.brandLogo = shopJson.optString("brand_image");
				mapInfo.brandBgImage = shopJson.optString("brand_function_banner");
				
				shopList.add(mapInfo);
			}
		}
	}

}
