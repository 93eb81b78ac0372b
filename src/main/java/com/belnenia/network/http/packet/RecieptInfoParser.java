/*
 * Converts a receipt detail response into one RecieptInfo holding brand data, a rebate deadline
 * label, prices and rebates, image URLs, and a status code mapped from text. A fresh RecieptInfo
 * is assigned before any input check. So recieptInfo is non-null after every call, even for null
 * input or a response without a "data" object.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.RecieptInfo;
import com.belnenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecieptInfoParser extends JsonParser {

	public RecieptInfo recieptInfo;
	@Override
	public void parser(JSONObject json) throws Exception {
		recieptInfo = new RecieptInfo();
		if(null == json || "".equals(json)) return;
		JSONObject jsonObject = json.optJSONObject("data");
		if(jsonObject != null) {
			recieptInfo.id = jsonObject.optString("tally_id");
			recieptInfo.userId = jsonObject.optLong("uid");
			// A BrandBaseInfo is attached even when "brand" is absent, so brandInfo is set
			// whenever "data" exists. In that case its fields keep their initial values.
			BrandBaseInfo brandInfo = new BrandBaseInfo();
			JSONObject brandJson = jsonObject.optJSONObject("brand");
			if(brandJson != null) {
				brandInfo.brandId = brandJson.optLong("brand_id");
				String brandName = brandJson.optString("display_name");
				// display_name wins. brand_name is used only when display_name is missing or
				// empty.
				if(TextUtils.isEmpty(brandName)) {
					brandName = brandJson.optString("brand_name");
				}
				brandInfo.brandDisplayName = brandName;
				brandInfo.logo = brandJson.optString("brand_image");
			}
			recieptInfo.brandInfo = brandInfo;
			JSONObject discountJson = jsonObject.optJSONObject("rebate_detail");
			if(discountJson != null) {
				String endDateStr = discountJson.optString("end_date");
				// How an empty or malformed end_date is handled depends on
				// TimeUtil.parseStringToDate.
				Date endDate = TimeUtil.parseStringToDate(endDateStr);
				Date nowDate = new Date();
				// Converts milliseconds to whole days, truncating toward zero through integer
				// division. Example: an end date 45.5 days away gives 45, and 29.9 days gives 29.
				// A past date gives a negative count, which also falls below 30.
				long remaintTime = (endDate.getTime() - nowDate.getTime())/(1000 * 60 * 60 * 24);
				String timeStr = "长期有效";
				// With fewer than 30 days left, the label becomes a prefix line followed by the
				// end date formatted as yyyy/MM/dd. Otherwise the default label stays.
				if(remaintTime < 30) {
					timeStr ="截止至\n" + TimeUtil.dateFormatToString(endDateStr, "yyyy/MM/dd");
				}
				recieptInfo.discountEndTime = timeStr;
				recieptInfo.discountDesc = discountJson.optString("desc");
			}
			recieptInfo.userPrice = jsonObject.optDouble("user_price");
			recieptInfo.billPrice = jsonObject.optDouble("bill_price");
			recieptInfo.billDate = jsonObject.optString("bill_date");
			recieptInfo.checkPrice = jsonObject.optDouble("check_price");
			// Both rebates are narrowed to float, and a missing key becomes NaN through optDouble.
			recieptInfo.brandRebate = (float) jsonObject.optDouble("brand_rebate");
			recieptInfo.promo = jsonObject.optString("promo");
			recieptInfo.promoRebate = (float) jsonObject.optDouble("promo_rebate");
			recieptInfo.reciept = jsonObject.optDouble("credit");
			recieptInfo.availableReciept = jsonObject.optDouble("available_credit");
			JSONArray array = jsonObject.optJSONArray("image");
			if(array != null) {
				recieptInfo.imageList = new ArrayList<String>();
				for(int i=0; i<array.length(); i++) {
					// getString throws JSONException when an element cannot be read as a string.
					recieptInfo.imageList.add(array.getString(i));
				}
			}
			recieptInfo.noticeStr = jsonObject.optString("notice");
			recieptInfo.submitTime = jsonObject.optString("submit_time");
			// update_time is read as a number, while submit_time is kept as text.
			recieptInfo.updateTime = jsonObject.optLong("update_time");
			// Text statuses map to codes as follows: pending 0, pass 1, reject 2, part_pass 3,
			// draw 4, arrives 5, wait_for_delivery 6, shipped 7, abnormally 8, credit_reduce_error
			// 9, review 10. An unmatched status leaves status at RecieptInfo's initial value.
			String status = jsonObject.optString("status");
			if("pending".equals(status)){
				recieptInfo.status = 0;
			}else if("review".equals(status)){
				recieptInfo.status  = 10;
			}else if("pass".equals(status)){
				recieptInfo.status  = 1;
			}else if("reject".equals(status)){
				recieptInfo.status  = 2;
			}else if("part_pass".equals(status)){
				recieptInfo.status  = 3;
			}else if("draw".equals(status)){
				recieptInfo.status  = 4;
			}else if("arrives".equals(status)){
				recieptInfo.status  = 5;
			}else if("wait_for_delivery".equals(status)){
				recieptInfo.status  = 6;
			}else if("shipped".equals(status)){
				recieptInfo.status  = 7;
			}else if("abnormally".equals(status)){
				recieptInfo.status  = 8;
			}else if("credit_reduce_error".equals(status)){
				recieptInfo.status  = 9;
			}
		}
	}

}
