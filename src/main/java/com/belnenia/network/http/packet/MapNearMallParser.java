/*
 * Turns the data array of a nearby-mall response into mallList, one MallBaseInfo per element.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MallBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapNearMallParser extends JsonParser{
	
	public ArrayList<MallBaseInfo> mallList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			// Created only for non-null input, and left empty when data is missing or empty.
			mallList = new ArrayList<MallBaseInfo>();
			JSONArray array = json.optJSONArray("data");
			if(array != null && array.length() > 0){
				for(int i=0; i< array.length(); i++){
					MallBaseInfo mallInfo = new MallBaseInfo();
					// Each element is used directly, so every element must be a JSON object.
					JSONObject jsonObject = array.optJSONObject(i);
					mallInfo.mallId = jsonObject.optLong("mall_id");
					mallInfo.mallName = jsonObject.optString("mall_name");
					mallInfo.mallDescription = jsonObject.optString("mall_description");
					mallInfo.mallLogo = jsonObject.optString("mall_image");
					mallInfo.mallbgImage = jsonObject.optString("mall_banner");
					mallInfo.mallCity = jsonObject.optString("mall_city");
					mallInfo.mallAddress = jsonObject.optString("mall_address");
					mallInfo.mallTel = jsonObject.optString("mall_tel");
					mallInfo.mallLng = jsonObject.optDouble("mall_lng");
					mallInfo.mallLat = jsonObject.optDouble("mall_lat");
					// The discount count and distance come from the mall_discount_count and
					// mall_distance keys, unlike the discount_count and distance keys used for the
					// discount list. Missing values read as 0 and NaN.
					mallInfo.mallDiscountCount = jsonObject.optInt("mall_discount_count");
					mallInfo.mallShopDiscountCount = jsonObject.optInt("shop_discount_count");
					mallInfo.mallDistance = jsonObject.optDouble("mall_distance");
					mallList.add(mallInfo);
				}
			}
		}
	}

}
