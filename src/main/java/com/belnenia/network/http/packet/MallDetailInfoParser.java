/*
 * Turns one mall-detail response into a MallDetailInfo, plus shop and style lists kept on the
 * parser. The mall fields come from the data object first. Then at most one discount is read, and
 * then each shop entry is built with its brand and styles. While the shops are read, a
 * keyword-to-SortStyle map counts style use across the mall. Afterwards, favorite and hot clones
 * are put in front of the full shop list, and the counted styles are sorted by count. Both
 * finished lists are attached to mallDetailInfo only when the shop array is non-empty.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.BrandBaseInfo.Style;
import com.belnenia.entity.Discount;
import com.belnenia.entity.MallDetailInfo;
import com.belnenia.entity.SortShopInfo;
import com.belnenia.ui.view.indexlistview.SortUtil;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallDetailInfoParser extends JsonParser{
	
	/**
	 * Replaced with a new object on each call. Callers read the results from these public fields
	 * after parser returns.
	 */
	public MallDetailInfo mallDetailInfo;
	public ArrayList<SortShopInfo> shopList;
	/**
	 * After parsing, this list also holds the hot clones, appended after the favorite ones.
	 */
	public ArrayList<SortShopInfo> favoriteBrandShopList;
	public ArrayList<SortShopInfo> hotBrandShopList;
	public ArrayList<Style> styleList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		// The response must carry a data object, because its fields are read without a check. With
		// org.json opt methods, missing numbers come back as 0, missing doubles as NaN and missing
		// strings as empty.
		if (json != null && !"".equals(json)) {
			
			mallDetailInfo = new MallDetailInfo();
			
			JSONObject jsonObject = json.optJSONObject("data");
			
			mallDetailInfo.mallId = jsonObject.optLong("mall_id");
			mallDetailInfo.mallName = jsonObject.optString("mall_name");
			mallDetailInfo.mallDescription = jsonObject
					.optString("mall_description");
			mallDetailInfo.mallLogo = jsonObject.optString("mall_image");
			mallDetailInfo.mallbgImage = jsonObject.optString("mall_banner");
			mallDetailInfo.mallCity = jsonObject.optString("mall_city");
			mallDetailInfo.mallAddress = jsonObject.optString("mall_address");
			mallDetailInfo.mallTel = jsonObject.optString("mall_tel");
			mallDetailInfo.mallLng = jsonObject.optDouble("mall_lng");
			mallDetailInfo.mallLat = jsonObject.optDouble("mall_lat");
			mallDetailInfo.mallIndoorMapId = jsonObject
					.optString("mall_indoor_map_id");
			mallDetailInfo.mallDiscountCount = jsonObject
					.optInt("discount_count");
			mallDetailInfo.mallDistance = jsonObject.optDouble("distance");
			mallDetailInfo.shareUrl = jsonObject.optString("share_url");
			
			mallDetailInfo.favorite = jsonObject.optInt("favorite");
			
			mallDetailInfo.mallShopDiscountCount = jsonObject.optInt("shop_discount_count");

			
			JSONArray discountArray = jsonObject.optJSONArray("discount");
			if (discountArray != null && discountArray.length() > 0) {
				JSONObject jsonObj;
				mallDetailInfo.discountList = new ArrayList<Discount>();
				// only the first discount is used
				jsonObj = discountArray.optJSONObject(0);
				Discount discount = new Discount();
				// The type 3 is set here; it is not read from the response.
				discount.type = 3;
				discount.startTime = jsonObj
						.optString("start_time");
				discount.endTime = jsonObj.optString("end_time");
				discount.subject = jsonObj.optString("subject");
				discount.description = jsonObj.optString("description");

				mallDetailInfo.discountList.add(discount);
			}
			
			JSONArray shopArray = jsonObject.optJSONArray("shop");
			if (shopArray != null && shopArray.length() > 0) {
				JSONObject jsonObjOfShop;
				shopList = new ArrayList<SortShopInfo>();
				hotBrandShopList = new ArrayList<SortShopInfo>();
				favoriteBrandShopList = new ArrayList<SortShopInfo>();
				
				// Maps each keyword to the count of every style seen in this mall, across all
				// shops.
				HashMap<String, SortStyle> styleMap = new HashMap<String, SortStyle>();
				
				for (int j = 0; j < shopArray.length(); j++) {
					jsonObjOfShop = shopArray.optJSONObject(j);
					SortShopInfo shop = new SortShopInfo();
					shop.shopId = jsonObjOfShop.optInt("id");
					shop.shopName = jsonObjOfShop.optString("shop_name");
					shop.shopTel = jsonObjOfShop.optString("shop_tel");
					shop.shopAddress = jsonObjOfShop.optString("shop_address");
					shop.info = jsonObjOfShop.optString("info");
					shop.discount = jsonObjOfShop.optInt("discount_count");
					shop.gvip = jsonObjOfShop.optInt("gvip_count");
					
					JSONArray couponArray = jsonObjOfShop.optJSONArray("coupon");
					if (couponArray != null) {
						shop.coupon = couponArray.length();
					}
					
					BrandBaseInfo brandInfo = new BrandBaseInfo();
					brandInfo.brandId = jsonObjOfShop.optLong("brand_id");
					brandInfo.brandDisplayName = jsonObjOfShop.optString("brand_display_name");
					brandInfo.logo = jsonObjOfShop.optString("brand_image");
					
					// 解析品牌风格
					JSONArray styleArray = jsonObjOfShop.optJSONArray("style");
					if(styleArray!= null && styleArray.length() > 0){
						// Keyed by keyword, so a keyword repeated within one brand keeps only its
						// last Style.
						brandInfo.brandStyleMap = new HashMap<String, BrandBaseInfo.Style>();
						for(int i = 0; i< styleArray.length(); i++){
							JSONObject styleJson = styleArray.optJSONObject(i);
							// Style is an inner class and needs an enclosing BrandBaseInfo; a
							// throwaway instance fills that role, not brandInfo.
							Style style = new BrandBaseInfo().new Style();
							style.keyword = styleJson.optString("key", "");
							style.displayName = styleJson.optString("name", "");
							
							brandInfo.brandStyleMap.put(style.keyword, style);
							
							// Only styles with both a keyword and a display name enter the
							// mall-wide count.
							if(!StringUtil.isEmptyString(style.keyword)&&!StringUtil.isEmptyString(style.displayName)){
								SortStyle sortStyle;
								// Example: three shops listing keyword sport give one SortStyle
								// with count 3. The first sighting starts at 1 and each later one
								// adds 1.
								if(styleMap.containsKey(style.keyword)){
									 sortStyle = styleMap.get(style.keyword);
									 sortStyle.count++;
								}else{
									sortStyle = new SortStyle();
									sortStyle.style = style;
								}
								styleMap.put(style.keyword, sortStyle);// 商圈内所有品牌的风格
							}
						}
					}
					shop.brandObj = brandInfo;
					
					// The object returned here, not shop, is what every list receives.
					SortShopInfo shop1 = (SortShopInfo) SortUtil.setSortStr(shop, brandInfo.brandDisplayName);
					
					shopList.add(shop1);
					
					// A shop flagged both favorite and hot appears three times: once in shopList
					// and as a clone in each flag list.
					if (jsonObjOfShop.optInt("favorite") == 1) { // 收藏
						SortShopInfo clone = shop1.clone();
						clone.setSortStr("收藏");
						favoriteBrandShopList.add(clone);
					}
					if (jsonObjOfShop.optInt("is_hot") == 1) { // 热门
						SortShopInfo clone = shop1.clone();
						clone.setSortStr("热门");
						hotBrandShopList.add(clone);
					}
				}
				
				// Order matters: hot clones go after the favorite clones, then the combined block
				// is inserted at index 0. Example: shops A favorite, B hot and C give shopList [A
				// clone, B clone, A, B, C].
				if (!hotBrandShopList.isEmpty()) {
					favoriteBrandShopList.addAll(hotBrandShopList);
				}
				
				if (!favoriteBrandShopList.isEmpty()) {
					shopList.addAll(0, favoriteBrandShopList);
				}
				
				styleList = new ArrayList<Style>();
			
				// order styles by how many brands use them, most first
				Iterator<Entry<String, SortStyle>> iterator = styleMap.entrySet().iterator();
				
				while (iterator.hasNext()) {
					Entry<String, SortStyle> next = iterator.next();
					SortStyle currentStyle = next.getValue();
					// Insertion sort by descending count. The slot starts at the end and moves to
					// the first entry with a smaller count. Because the test is strictly greater,
					// equal counts follow HashMap iteration order.
					int index = 0;
					index = styleList.size();
					for (int i = 0; i < styleList.size(); i++) {
						SortStyle ss = styleMap.get(styleList.get(i).keyword);
						if (currentStyle.count > ss.count) {
							index = i;
							break;
						}
					}
					
					// Example: sport 1, casual 3 and formal 2, in that iteration order, give
					// [sport], then [casual, sport], then [casual, formal, sport].
					styleList.add(index, next.getValue().style);
				}
				
				// Only reached with a non-empty shop array. Otherwise the parser's list fields are
				// not reassigned.
				mallDetailInfo.shopList = shopList;
				mallDetailInfo.styleList = styleList;
			}
			
		}
	}
	
	/**
	 * Pairs the first Style seen for a keyword with how often that keyword occurred; count starts
	 * at 1 for that first sighting.
	 */
	private class SortStyle {
		
		private int count = 1;
		
		public Style style;
		
	}

}
