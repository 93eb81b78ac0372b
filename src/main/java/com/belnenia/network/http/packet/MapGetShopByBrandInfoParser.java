/*
 * Builds shopList from the response's data array. Each element becomes one MapShopInfo holding the
 * shop's location, contact details and flags, plus its brand's name, images and description.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MapShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapGetShopByBrandInfoParser extends JsonParser{
	
	public ArrayList<MapShopInfo> shopList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			// Created only for non-null input, and it stays empty when data is missing or empty.
			shopList = new ArrayList<MapShopInfo>();
			
			JSONArray shopArray = json.optJSONArray("data");
			if (shopArray != null && shopArray.length() > 0) {
				for (int i = 0; i < shopArray.length(); i++) {
					// getJSONObject throws JSONException for an element that is not an object. The
					// exception ends parsing and propagates out of parser.
					JSONObject jsonObj = shopArray.getJSONObject(i);
					
					MapShopInfo shopInfo = new MapShopInfo();
					
					shopInfo.shopId = jsonObj.optLong("shop_id");
					shopInfo.shopName = jsonObj.optString("shop_name");
					shopInfo.shopAddress = jsonObj.optString("shop_address");
					shopInfo.shopTel = jsonObj.optString("shop_tel");
					shopInfo.shopLat = jsonObj.optDouble("shop_lat");
					shopInfo.shopLng = jsonObj.optDouble("shop_lng");
					shopInfo.shopCity = jsonObj.optString("shop_city");
					shopInfo.shopDistance = jsonObj.optLong("shop_distance");
					// These flags are true only for the exact value 1; a missing value or any
					// other number gives false.
					shopInfo.isBuyerShop = jsonObj.optInt("is_buyer_shop") == 1;
					shopInfo.shopIsGvip = jsonObj.optInt("gvip") == 1;
					shopInfo.shopDiscount = jsonObj.optInt("discount");
					
					// Missing rebate counts read as 0.
					shopInfo.shoprebate = jsonObj.optInt("rebate_count");
					
					shopInfo.brandId = jsonObj.optLong("brand_id");
					shopInfo.brandDisplayName = jsonObj
							.optString("brand_display_name");
					shopInfo.brandDesc = jsonObj.optString("brand_desc");
					shopInfo.brandLogo = jsonObj.optString("brand_image");
					shopInfo.brandBgImage = jsonObj.optString("brand_banner");

					shopList.add(shopInfo);
				}
			}
		}
	}

}
