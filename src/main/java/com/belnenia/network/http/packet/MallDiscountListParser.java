/*
 * Reads the data array of a response into mallList, one MallBaseInfo per element, copying names,
 * images, location, contact details, counts and distance.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MallBaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallDiscountListParser extends JsonParser{
	
	public ArrayList<MallBaseInfo> mallList;

	@Override
	public void parser(JSONObject json) throws Exception {
		// Created before the null check, so after any call mallList is non-null, and it is empty
		// when data is absent or empty.
		mallList = new ArrayList<MallBaseInfo>();
		if (json != null && !"".equals(json)) {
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
					mallInfo.mallDiscountCount = jsonObject.optInt("discount_count");
					mallInfo.mallShopDiscountCount = jsonObject.optInt("shop_discount_count");
					
					// Missing counts read as 0 and a missing distance as NaN. The coupon count
					// comes from the coupont_count key.
					mallInfo.coupontCount = jsonObject.optInt("coupont_count");
					mallInfo.gvipCount = jsonObject.optInt("gvip_count");
					
					mallInfo.mallDistance = jsonObject.optDouble("distance");
					
					mallList.add(mallInfo);
				}
			}
		}
	}

}
