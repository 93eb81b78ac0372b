/*
 * Turns a brand detail JSON response into one BrandDetailInfo: the brand's own fields, related
 * brands, goods, and three kinds of offers (gvip, discount and rebate), each with its list of
 * shops. It works top to bottom over the "data" object, and reads each section independently with
 * opt methods, so missing keys fall back to 0, empty strings or NaN. Every list is created even
 * when its array is absent or empty, except rebateList, which stays null in that case. Goods copy
 * the brand's display name, so that name is set before the goods loop.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.BrandDetailInfo;
import com.belnenia.entity.Discount;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.ShopBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandDetailInfoParser extends JsonParser {

	public BrandDetailInfo brandDetailInfo;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		// Created before the null check, so a call with null json still leaves an empty
		// BrandDetailInfo.
		brandDetailInfo = new BrandDetailInfo();

		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject jsonObject = json.optJSONObject("data");
		brandDetailInfo.brandId = jsonObject.optInt("id");
		String displayName = jsonObject.optString("display_name");
		// optString returns an empty string for a missing key, so this falls back to brand_name
		// both when display_name is missing and when it is empty.
		if (TextUtils.isEmpty(displayName)) {
			displayName = jsonObject.optString("brand_name");
		}
		brandDetailInfo.brandDisplayName = displayName;
		brandDetailInfo.rebateCount = jsonObject.optInt("rebate_count");
		
		brandDetailInfo.description = jsonObject.optString("brand_desc");
		brandDetailInfo.logo = jsonObject.optString("brand_image");
		brandDetailInfo.brandBgImage = jsonObject.optString("brand_banner");
		brandDetailInfo.shopCount = jsonObject.optInt("shop_num");
		String brandType = jsonObject.optString("brand_type");
		// "buyershop" maps to 1, "normal" to 0 and "designer" to 2; any other value leaves
		// brandType as it was.
		if ("buyershop".equals(brandType)){
			brandDetailInfo.brandType = 1;
		} else if ("normal".equals(brandType)) {
			brandDetailInfo.brandType = 0;
		}  else if ("designer".equals(brandType)) {
			brandDetailInfo.brandType = 2;
		}
		brandDetailInfo.favorite = jsonObject.optInt("favorite");
		brandDetailInfo.shareUrl = jsonObject.optString("share_url");
		
		JSONArray brandListJsonArray = jsonObject.optJSONArray("brands");
		ArrayList<BrandDetailInfo> brandList = new ArrayList<BrandDetailInfo>();
		if (brandListJsonArray != null && brandListJsonArray.length() > 0) {			
			for (int i = 0; i < brandListJsonArray.length(); i++) {
				JSONObject brandJsonObj = brandListJsonArray.optJSONObject(i);
				BrandDetailInfo brandInfo = new BrandDetailInfo();
				brandInfo.brandId = brandJsonObj.optInt("id");
				String bName = brandJsonObj.optString("display_name");
				if (TextUtils.isEmpty(bName)) {
					bName = brandJsonObj.optString("brand_name");
				}
				brandInfo.brandDisplayName = bName;
				brandInfo.logo = brandJsonObj.optString("brand_image");
				brandInfo.info = brandJsonObj.optString("info");
				brandInfo.discountCount = brandJsonObj.optInt("discount");
				brandInfo.coupontCount = brandJsonObj.optInt("coupon");
				brandInfo.rebateCount = brandJsonObj.optInt("rebate_count");
				brandInfo.gvipCount = brandJsonObj.optInt("gvip");
				
				brandList.add(brandInfo);
			}
		}
		brandDetailInfo.brandList = brandList;

		JSONArray goodsListJsonArray = jsonObject.optJSONArray("items");
		ArrayList<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
		if (goodsListJsonArray != null && goodsListJsonArray.length() > 0) {			
			for (int i = 0; i < goodsListJsonArray.length(); i++) {
				// Unlike the optJSONObject used for brands, getJSONObject throws JSONException for
				// a non-object element, and that exception propagates out of parser.
				JSONObject goodsJsonObj = goodsListJsonArray.getJSONObject(i);
				GoodsBaseInfo goodsBaseInfo = new GoodsBaseInfo();
				goodsBaseInfo.id = goodsJsonObj.optLong("item_id");
				goodsBaseInfo.name = goodsJsonObj.optString("item_name");
				goodsBaseInfo.price = (float) goodsJsonObj.optDouble("item_price");
				goodsBaseInfo.image = goodsJsonObj.optString("item_image");
				goodsBaseInfo.desc = goodsJsonObj.optString("item_desc");
				// Each item takes the brand name resolved above, not a name from the item itself.
				goodsBaseInfo.brandName = brandDetailInfo.brandDisplayName;
				goodsList.add(goodsBaseInfo);
			}
		}
		brandDetailInfo.goodsList = goodsList;
		
		JSONArray gvipListJson = jsonObject.optJSONArray("gvip");
		// The first gvip entry supplies the summary, and the count is the array length; for
		// example, three entries give gvipCount 3, with the subject and bar code taken from entry
		// 0.
		if (gvipListJson != null && gvipListJson.length() > 0) {	
			GvipInfo gvipInfo = new GvipInfo();
			JSONObject gvipJson = gvipListJson.optJSONObject(0);
			gvipInfo.gvipDesc = gvipJson.optString("subject");
			gvipInfo.barCodeUrl = gvipJson.optString("bar_code_url");
			gvipInfo.barCodeDesc = gvipJson.optString("bar_code_desc");
			gvipInfo.gvipCount = gvipListJson.length();
			brandDetailInfo.gvipInfo = gvipInfo;
		}
		ArrayList<Discount> gvipList = new ArrayList<Discount>();
		if (gvipListJson != null && gvipListJson.length() > 0) {
			for (int i = 0; i < gvipListJson.length(); i++) {
				JSONObject gvipJsonObj = gvipListJson.getJSONObject(i);
				Discount discount = new Discount();
				// In this parser, gvip offers are tagged 1, discounts 2 and rebates 4.
				discount.type = 1;
				discount.startTime = gvipJsonObj.optString("start_time");
				discount.endTime = gvipJsonObj.optString("end_time");
				discount.subject = gvipJsonObj.optString("subject");
				// A missing "desc" becomes an empty string here as well, since that is the
				// explicit fallback.
				discount.description = gvipJsonObj.optString("desc", "");
				ArrayList<ShopBaseInfo> shopList = new ArrayList<ShopBaseInfo>();
				
				JSONArray shopListJsonArray = gvipJsonObj.optJSONArray("shops");
				if (shopListJsonArray != null && shopListJsonArray.length() > 0) {			
					for (int j = 0; j < shopListJsonArray.length(); j++) {
						JSONObject shopJsonObj = shopListJsonArray.optJSONObject(j);
						ShopBaseInfo shopInfo = new ShopBaseInfo();
						shopInfo.shopId = shopJsonObj.optInt("id");
						shopInfo.shopName = shopJsonObj.optString("shop_name");
						shopInfo.shopAddress = shopJsonObj.optString("shop_address");
						shopInfo.shopTel = shopJsonObj.optString("shop_tel");
						// A missing "shop_distance" reads as NaN.
						shopInfo.shopDistance = shopJsonObj.optDouble("shop_distance");
						shopInfo.gvip = shopJsonObj.optInt("gvip");
						shopInfo.discount = shopJsonObj.optInt("discount");
						shopInfo.coupon = shopJsonObj.optInt("coupon");
						shopInfo.mallDiscount = shopJsonObj.optInt("promotion");
						shopInfo.rebate_count = shopJsonObj.optInt("rebate_count");
						
						shopList.add(shopInfo);
					}
				}
				discount.shopList = shopList;
				
				gvipList.add(discount);
			}
		}
		
		brandDetailInfo.gvipList = gvipList;
		
		// Parsed the same way as the gvip offers, but tagged 2 and without a summary object.
		JSONArray discountListJsonArray = jsonObject.optJSONArray("discount");
		ArrayList<Discount> discountList = new ArrayList<Discount>();
		if (discountListJsonArray != null && discountListJsonArray.length() > 0) {
			for (int i = 0; i < discountListJsonArray.length(); i++) {
				JSONObject discountJsonObj = discountListJsonArray.getJSONObject(i);
				Discount discount = new Discount();
				discount.type = 2;
				discount.startTime = discountJsonObj.optString("start_time");
				discount.endTime = discountJsonObj.optString("end_time");
				discount.subject = discountJsonObj.optString("subject");
				discount.description = discountJsonObj.optString("desc", "");
				ArrayList<ShopBaseInfo> shopList = new ArrayList<ShopBaseInfo>();
				
				JSONArray shopListJsonArray = discountJsonObj.optJSONArray("shops");
				if (shopListJsonArray != null && shopListJsonArray.length() > 0) {			
					for (int j = 0; j < shopListJsonArray.length(); j++) {
						JSONObject shopJsonObj = shopListJsonArray.optJSONObject(j);
						ShopBaseInfo shopInfo = new ShopBaseInfo();
						shopInfo.shopId = shopJsonObj.optInt("id");
						shopInfo.shopName = shopJsonObj.optString("shop_name");
						shopInfo.shopAddress = shopJsonObj.optString("shop_address");
						shopInfo.shopTel = shopJsonObj.optString("shop_tel");
						shopInfo.shopDistance = shopJsonObj.optDouble("shop_distance");
						shopInfo.gvip = shopJsonObj.optInt("gvip");
						shopInfo.discount = shopJsonObj.optInt("discount");
						shopInfo.coupon = shopJsonObj.optInt("coupon");
						shopInfo.mallDiscount = shopJsonObj.optInt("promotion");
						shopInfo.rebate_count = shopJsonObj.optInt("rebate_count");
						
						shopList.add(shopInfo);
					}
				}
				discount.shopList = shopList;
				
				discountList.add(discount);
			}
		}
		
		brandDetailInfo.discountList = discountList;
		
		JSONArray rebateListJsonArray = jsonObject.optJSONArray("rebates");
		// Stays null unless "rebates" is a non-empty array, unlike the other lists.
		ArrayList<Discount> rebateList = null;
		if (rebateListJsonArray != null && rebateListJsonArray.length() > 0) {
			rebateList = new ArrayList<Discount>();
			for (int i = 0; i < rebateListJsonArray.length(); i++) {
				JSONObject discountJsonObj = rebateListJsonArray.getJSONObject(i);
				Discount discount = new Discount();
				discount.type = 4;
				// Rebates read start_date and end_date instead of start_time and end_time, and use
				// "desc" for both the subject and the description.
				discount.startTime = discountJsonObj.optString("start_date");
				discount.endTime = discountJsonObj.optString("end_date");
				discount.subject = discountJsonObj.optString("desc");
				discount.description = discountJsonObj.optString("desc", "");
				ArrayList<ShopBaseInfo> shopList = new ArrayList<ShopBaseInfo>();
				
				JSONArray shopListJsonArray = discountJsonObj.optJSONArray("shops");
				if (shopListJsonArray != null && shopListJsonArray.length() > 0) {			
					for (int j = 0; j < shopListJsonArray.length(); j++) {
						JSONObject shopJsonObj = shopListJsonArray.optJSONObject(j);
						ShopBaseInfo shopInfo = new ShopBaseInfo();
						// Rebate shops take their id from "shop_id" rather than "id", and no
						// coupon count is read for them.
						shopInfo.shopId = shopJsonObj.optInt("shop_id");
						shopInfo.shopName = shopJsonObj.optString("shop_name");
						shopInfo.shopAddress = shopJsonObj.optString("shop_address");
						shopInfo.shopTel = shopJsonObj.optString("shop_tel");
						shopInfo.shopDistance = shopJsonObj.optDouble("shop_distance");
						shopInfo.gvip = shopJsonObj.optInt("gvip");
						shopInfo.discount = shopJsonObj.optInt("discount");
						shopInfo.rebate_count = shopJsonObj.optInt("rebate_count");
						shopInfo.mallDiscount = shopJsonObj.optInt("promotion");
						shopList.add(shopInfo);
					}
				}
				discount.shopList = shopList;
				
				rebateList.add(discount);
			}
		}
		
		// Null is stored when there are no rebates.
		brandDetailInfo.rebateList = rebateList;
	}

}
