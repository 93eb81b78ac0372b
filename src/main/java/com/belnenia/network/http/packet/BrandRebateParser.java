/*
 * Reads a brand rebate's credit, notice and description, and builds a label from its end date.
 */
package com.belnenia.network.http.packet;

import com.belnenia.util.TimeUtil;

import java.util.Date;

import org.json.JSONObject;

public class BrandRebateParser extends JsonParser {

	public double reciept;
	public String noticeStr;
	public String timeStr;
	public String discountDesc;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || !json.has("data"))
			return;
		JSONObject jsonObj = json.getJSONObject("data");
		if(jsonObj != null){
			reciept = jsonObj.optDouble("credit");
			noticeStr = jsonObj.optString("notice");
			String endDateStr = jsonObj.optString("end_date");
			Date endDate = TimeUtil.parseStringToDate(endDateStr);
			// Counts whole days left by integer division of milliseconds by 86,400,000. An end
			// date 45 days away gives 45 and the long-term label, while 29.5 days gives 29 and
			// past dates give negative values, so both of those show the formatted end date.
			if((endDate.getTime() - (new Date()).getTime()) / (24 * 3600 * 1000) >= 30){
				timeStr = "长期有效";
			}else{
				timeStr = "截止至\n" + TimeUtil.dateFormatToString(endDateStr, "yyyy/MM/dd");
			}
			discountDesc = jsonObj.optString("desc");
		}
	}
}
