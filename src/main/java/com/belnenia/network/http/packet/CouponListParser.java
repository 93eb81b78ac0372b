/*
 * Turns a coupon-list response into CouponInfo objects by reading each element of the top-level
 * "data" array. Each element's fields are copied, and its optional nested brand object becomes a
 * BrandBaseInfo. Results collect in couponList, which stays null unless "data" is present and
 * non-empty.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListParser extends JsonParser {
	/**
	 * Null until parser sees a non-empty "data" array. A later call with such data replaces it
	 * with a fresh list, while a call without it leaves the previous list in place.
	 */
	ArrayList<CouponInfo> couponList = null;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && json.has("data")) {
			// getJSONArray throws JSONException when "data" is not an array, and the exception
			// leaves parser through its throws clause.
			JSONArray larray = json.getJSONArray("data");
			if(larray!=null && larray.length()>0){
			    couponList = new ArrayList<CouponInfo>();
				for(int i = 0 ;i<larray.length();i++){
					JSONObject obj = larray.getJSONObject(i);
					CouponInfo cinfo = new CouponInfo();

					cinfo.cop_id = obj.optLong("cop_id");

					cinfo.subject = obj.optString("subject");
					cinfo.desc = obj.optString("desc");
					cinfo.startTime  = obj.optString("start_time");
					cinfo.endTime  = obj.optString("end_time");
					cinfo.info = obj.optString("info");
					cinfo.status = obj.optString("status");
					if("normal".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("unavailable".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("not_start".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("expired".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("send_out".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("got".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("used".equals(cinfo.status)){
						cinfo.statusId = 0;
					}else if("deleted".equals(cinfo.status)){
						cinfo.statusId = 0;
					}
					// brand is optional; when it is missing or not an object, optJSONObject gives
					// null and cinfo.brand is not set.
					JSONObject brand = obj.optJSONObject("brand");
					if(brand!=null){
						BrandBaseInfo brandInfo = new BrandBaseInfo();
						brandInfo.brandId = brand.optLong("brand_id");
						brandInfo.brandName = brand.optString("brand_name");
						brandInfo.brandDisplayName = brand.optString("display_name");
						brandInfo.brandNameCn = brand.optString("cn_name");
						brandInfo.logo = brand.optString("brand_image");
						cinfo.brand = brandInfo;
					}
					couponList.add(cinfo);
				}
			}
		}
	}
}
