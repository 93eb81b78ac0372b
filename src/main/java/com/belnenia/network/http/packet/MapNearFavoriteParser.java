/*
 * Reads the data array of shops, each possibly carrying items, into shopList and a flat goodsList.
 * Every item is linked to its shop and is also collected in that shop's own goodsList. The flat
 * list keeps items in response order, shop by shop, and shares its objects with the per-shop
 * lists.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MapGoodsInfo;
import com.belnenia.entity.MapShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapNearFavoriteParser extends JsonParser{
	
	public ArrayList<MapShopInfo> shopList;
	public ArrayList<MapGoodsInfo> goodsList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			// Both lists are fresh on every call with non-null input, and they are left empty when
			// data is missing or empty.
			shopList = new ArrayList<MapShopInfo>();
			goodsList = new ArrayList<MapGoodsInfo>();
			
			JSONArray shopArray = json.optJSONArray("data");
			if (shopArray != null && shopArray.length() > 0) {
				
				for (int i = 0; i < shopArray.length(); i++) {
					// If an element is not an object, getJSONObject throws and parsing stops
					// there.
					JSONObject jsonObj = shopArray.getJSONObject(i);
					
					MapShopInfo mapShopInfo = new MapShopInfo();
					
					mapShopInfo.shopId = jsonObj.optLong("shop_id");
					mapShopInfo.shopName = jsonObj.optString("shop_name");
					mapShopInfo.shopAddress = jsonObj.optString("shop_address");
					mapShopInfo.shopTel = jsonObj.optString("shop_tel");
					mapShopInfo.shopLat = jsonObj.optDouble("shop_lat");
					mapShopInfo.shopLng = jsonObj.optDouble("shop_lng");
					mapShopInfo.shopCity = jsonObj.optString("shop_city");
					mapShopInfo.shopDistance = jsonObj.optLong("shop_distance");
					mapShopInfo.isBuyerShop = jsonObj.optInt("is_buyer_shop") == 1;
					mapShopInfo.shopIsGvip = jsonObj.optInt("gvip") == 1;
					mapShopInfo.shopDiscount = jsonObj.optInt("discount");
					
					mapShopInfo.brandId = jsonObj.optLong("brand_id");
					mapShopInfo.brandDisplayName = jsonObj
							.optString("brand_display_name");
					mapShopInfo.brandDesc = jsonObj.optString("brand_desc");
					mapShopInfo.brandLogo = jsonObj.optString("brand_image");
					mapShopInfo.brandBgImage = jsonObj.optString("brand_banner");

					// Shops are listed whether or not they have items, because this add comes
					// before the items check.
					shopList.add(mapShopInfo);
					
					JSONArray itemArray = jsonObj.optJSONArray("items");
					if (itemArray != null && itemArray.length() > 0) {
						// 商品
						ArrayList<MapGoodsInfo> itemGoodsList = new ArrayList<MapGoodsInfo>();
						for (int k = 0; k < itemArray.length(); k++) {
							JSONObject jsonItemObj = itemArray.optJSONObject(k);
							MapGoodsInfo goodsInfo = new MapGoodsInfo();
							goodsInfo.goodsId = jsonItemObj.optLong("item_id");
							goodsInfo.goodsName = jsonItemObj
									.optString("item_name");
							goodsInfo.goodsDesc = jsonItemObj.optString("item_desc");
							// optDouble yields NaN for a missing price, and the cast keeps it as
							// float NaN.
							goodsInfo.goodsPrice = (float) jsonItemObj
									.optDouble("item_price");
							goodsInfo.brandId = jsonItemObj.optLong("brand_id");
							goodsInfo.brandName = jsonItemObj
									.optString("brand_name");
							goodsInfo.goodsLogo = jsonItemObj.optString("item_image_small");
							// Links each goods entry back to its shop, so callers of the flat list
							// can find where the item is sold.
							goodsInfo.shopInfo = mapShopInfo;
							
							itemGoodsList.add(goodsInfo);
							// Shared object: the shop's own list and goodsList both hold this
							// entry, so edits to it appear in both.
							goodsList.add(goodsInfo);
							
						}
						mapShopInfo.goodsList = itemGoodsList;
					}
				}
			}
		}
	}

}
