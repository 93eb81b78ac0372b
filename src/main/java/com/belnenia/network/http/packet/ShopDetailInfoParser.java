/*
 * Turns the shop answer into one ShopDetailInfo. The shop fields are copied flat, and the brand
 * object and the three offer arrays are gathered into a BrandBaseInfo stored as brandObj. The
 * first gold-card offer is summarised into a GvipInfo that both the shop and the brand point to.
 * getDiscountList serves all three offer arrays, taking the field names as arguments because
 * rebates use different keys.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.Discount;
import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.ShopDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /dailylook/get_shop: "data" is the shop with its "brand" object and the
 * brand's offers at this shop ("gvip", "discount", "rebates" as in the brand detail answer).
 */
public class ShopDetailInfoParser extends JsonParser {

	/**
	 * Stays null when the answer has no "data" object; otherwise it is set even if every field
	 * inside is missing.
	 */
	public ShopDetailInfo shopDetailInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject obj = json.optJSONObject("data");
		if (obj == null)
			return;
		shopDetailInfo = new ShopDetailInfo();
		shopDetailInfo.shopId = obj.optLong("shop_id");
		shopDetailInfo.shopName = obj.optString("shop_name");
		shopDetailInfo.shopAddress = obj.optString("shop_address");
		shopDetailInfo.shopTel = obj.optString("shop_tel");
		// 单位：米
		shopDetailInfo.shopDistance = obj.optDouble("shop_distance", 0);
		shopDetailInfo.shopLat = obj.optDouble("shop_lat", 0);
		shopDetailInfo.shopLng = obj.optDouble("shop_lng", 0);
		shopDetailInfo.indoor = obj.optString("indoor");
		shopDetailInfo.mallId = obj.optLong("mall_id");
		shopDetailInfo.mallName = obj.optString("mall_name");
		shopDetailInfo.favorite = obj.optInt("favorite");
		shopDetailInfo.shareUrl = obj.optString("share_url");

		// Created even without a "brand" object, so brandObj is never null once data exists; its
		// brand fields then keep their defaults while the offer lists are still filled.
		BrandBaseInfo brandInfo = new BrandBaseInfo();
		JSONObject brandJson = obj.optJSONObject("brand");
		if (brandJson != null) {
			brandInfo.brandId = brandJson.optLong("brand_id");
			brandInfo.brandName = brandJson.optString("brand_name");
			String displayName = brandJson.optString("display_name");
			// An empty or missing display_name falls back to brand_name, so brandDisplayName is
			// empty only when both are.
			if (TextUtils.isEmpty(displayName)) {
				displayName = brandInfo.brandName;
			}
			brandInfo.brandDisplayName = displayName;
			brandInfo.logo = brandJson.optString("brand_image");
		}

		JSONArray gvipArray = obj.optJSONArray("gvip");
		if (gvipArray != null && gvipArray.length() > 0) {
			// 卡片信息取第一条金卡优惠
			JSONObject gvipJson = gvipArray.optJSONObject(0);
			GvipInfo gvipInfo = new GvipInfo();
			gvipInfo.gvipDesc = gvipJson.optString("subject");
			gvipInfo.barCodeUrl = gvipJson.optString("bar_code_url");
			gvipInfo.barCodeDesc = gvipJson.optString("bar_code_desc");
			// gvipCount is the full array length, not only the one offer summarised: three gvip
			// entries give a card showing the first with a count of 3.
			gvipInfo.gvipCount = gvipArray.length();
			brandInfo.gvipInfo = gvipInfo;
			shopDetailInfo.gvipInfo = gvipInfo;
		}
		brandInfo.gvipList = getDiscountList(gvipArray, Discount.TYPE_GVIP, "start_time", "end_time", "subject");
		brandInfo.discountList = getDiscountList(obj.optJSONArray("discount"), Discount.TYPE_DISCOUNT, "start_time", "end_time", "subject");
		// 返现用 start_date、end_date，desc 也作标题
		brandInfo.rebateList = getDiscountList(obj.optJSONArray("rebates"), Discount.TYPE_REBATE, "start_date", "end_date", "desc");
		shopDetailInfo.brandObj = brandInfo;
	}

	/**
	 * Returns an empty list, never null, when the array is missing. Each Discount gets the given
	 * type tag and reads its start, end and subject from the named keys, while "desc" is always
	 * read into description, defaulting to an empty string.
	 */
	private ArrayList<Discount> getDiscountList(JSONArray array, int type, String startKey, String endKey, String subjectKey) {
		ArrayList<Discount> list = new ArrayList<Discount>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Discount discount = new Discount();
				discount.type = type;
				discount.startTime = obj.optString(startKey);
				discount.endTime = obj.optString(endKey);
				discount.subject = obj.optString(subjectKey);
				discount.description = obj.optString("desc", "");
				list.add(discount);
			}
		}
		return list;
	}
}
