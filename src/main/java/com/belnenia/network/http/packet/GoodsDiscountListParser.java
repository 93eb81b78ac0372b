/*
 * Turns each element of "data" into a MapGoodsInfo that pairs the item's own fields with a
 * MapShopInfo built from that element's nested "shop" object. goodsList is recreated on every call
 * with a non-null argument, and callers read it afterwards.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDiscountListParser extends JsonParser {
	public ArrayList<MapGoodsInfo> goodsList;

	public GoodsDiscountListParser() {
	}
 
	public void parser(JSONObject json) throws Exception {

		if (json != null && !"".equals(json)) {
			goodsList = new ArrayList<MapGoodsInfo>();

			JSONArray shopArray = json.optJSONArray("data");
			if(shopArray != null && shopArray.length() > 0) {
				for (int i = 0; i < shopArray.length(); i++) {
					// getJSONObject throws JSONException when an element is not an object, which
					// ends the parse; the entries added before it stay in goodsList.
					JSONObject itemJson = shopArray.getJSONObject(i); 
					JSONObject shopJson = itemJson.optJSONObject("shop"); 
					MapShopInfo mapInfo = new MapShopInfo();
					mapInfo.shopId = shopJson.optLong("shop_id");
                    mapInfo.shopName = shopJson.optString("shop_name");
                    mapInfo.shopAddress = shopJson.optString("shop_address");
                    mapInfo.shopTel = shopJson.optString("shop_tel");
                    mapInfo.shopLat = shopJson.optDouble("shop_lat");
                    mapInfo.shopLng = shopJson.optDouble("shop_lng");
                    mapInfo.shopCity = shopJson.optString("shop_city");
                    // optLong drops any fraction, so a distance of 12.7 is stored as 12.
                    mapInfo.shopDistance = shopJson.optLong("shop_distance");
                    // Only the exact value 1 marks a buyer shop; any other number, or a missing
                    // key read as 0, gives false.
                    mapInfo.isBuyerShop = shopJson.optInt("is_buyer_shop") == 1 ? true : false;
                    // Any positive gvip_cnt, such as 3, gives true; 0 or a missing key gives
                    // false.
                    mapInfo.shopIsGvip = shopJson.optInt("gvip_cnt") > 0 ? true : false;
                    mapInfo.shopDiscount = shopJson.optInt("discount_cnt");
                    mapInfo.brandId = shopJson.optLong("brand_id");
                    mapInfo.brandDisplayName = shopJson.optString("brand_display_name");
                    mapInfo.brandDesc = shopJson.optString("brand_desc");
                    mapInfo.brandLogo = shopJson.optString("brand_image");
                    mapInfo.brandBgImage = shopJson.optString("brand_banner");
					
					MapGoodsInfo goodsInfo = new MapGoodsInfo();
					goodsInfo.goodsId = itemJson.optLong("item_id");
					goodsInfo.goodsName = itemJson.optString("item_name");
					goodsInfo.goodsPrice = (float) itemJson.optDouble("item_price");
					goodsInfo.brandId = itemJson.optLong("brand_id");
					goodsInfo.brandName = itemJson.optString("brand_name");
					goodsInfo.goodsLogo = itemJson.optString("item_image");
					goodsInfo.shopInfo = mapInfo;
					goodsList.add(goodsInfo);
					
				}
			}

		}
	}
 

}
