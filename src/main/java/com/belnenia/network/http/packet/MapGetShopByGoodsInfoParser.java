/*
 * Reads a single shop, together with its brand, from the response's data object into shopInfo.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MapShopInfo;

import org.json.JSONObject;

public class MapGetShopByGoodsInfoParser extends JsonParser{
	
	public MapShopInfo shopInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			
			// A new MapShopInfo is built on each call. The data object must be present, since its
			// fields are read directly.
			shopInfo = new MapShopInfo();
			
			JSONObject shopJsonObj = json.optJSONObject("data");
			
			shopInfo.shopId = shopJsonObj.optLong("shop_id");
			shopInfo.shopName = shopJsonObj.optString("shop_name");
			shopInfo.shopAddress = shopJsonObj.optString("shop_address");
			shopInfo.shopTel = shopJsonObj.optString("shop_tel");
			shopInfo.shopLat = shopJsonObj.optDouble("shop_lat");
			shopInfo.shopLng = shopJsonObj.optDouble("shop_lng");
			shopInfo.shopCity = shopJsonObj.optString("shop_city");
			// Distance is read through optLong, so a fractional value is truncated.
			shopInfo.shopDistance = shopJsonObj.optLong("shop_distance");
			shopInfo.isBuyerShop = shopJsonObj.optInt("is_buyer_shop") == 1;
			// The flags become true only when the value is exactly 1.
			shopInfo.shopIsGvip = shopJsonObj.optInt("gvip") == 1;
			shopInfo.shopDiscount = shopJsonObj.optInt("discount");
			
			shopInfo.brandId = shopJsonObj.optLong("brand_id");
			shopInfo.brandDisplayName = shopJsonObj
					.optString("brand_display_name");
			shopInfo.brandLogo = shopJsonObj.optString("brand_image");
			// The background image comes from brand_function_banner, not the brand_banner key that
			// the list parsers read.
			shopInfo.brandBgImage = shopJsonObj.optString("brand_function_banner");
			shopInfo.brandDesc = shopJsonObj.optString("brand_desc");
		}
	}

}
