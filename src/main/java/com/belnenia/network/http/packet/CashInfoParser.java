/*
 * Copies one cash-withdrawal record from data into a new CashInfo field by field. It also reads
 * the shipping days from the nested item object and the per-channel account strings.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.CashInfo;

import org.json.JSONObject;

public class CashInfoParser extends JsonParser {
	public CashInfo info = null;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || !json.has("data"))
			return;
		if (json.has("data")) {
			JSONObject obj = json.optJSONObject("data");
			// info is assigned before its fields are read. submit_time, item and ship_day use the
			// throwing get methods, so a response missing any of them raises JSONException and
			// leaves info partly filled.
			info = new CashInfo();
			info.tally_id = obj.optString("tally_id");
			info.uid = obj.optLong("uid");
			info.type = obj.optString("type");
			info.sid = obj.optLong("sid");
			info.credit = obj.optInt("credit");
			info.price = obj.optLong("price");
			info.cash_channel = obj.optString("cash_channel");
			info.name = obj.optString("name");
			info.account = obj.optString("account");
			info.contact = obj.optString("contact");
			info.address = obj.optString("address");
			info.update_time = obj.optLong("update_time");
			info.submit_time = obj.getString("submit_time");
			info.status = obj.optString("status");
			info.url = obj.optString("url");
			info.info = obj.optString("info");
			info.email = obj.optString("email");
			info.card_pwd = obj.optString("card_password");
			info.card_code = obj.optString("card_code");
			info.notice_info = obj.optString("notice_info");
			info.channel_name = obj.optString("channel_name");
			JSONObject item = obj.getJSONObject("item");
			info.ship_day = item.getInt("ship_day");
			//提现渠道信息,有:wechat,alipay,union_pay
			info.webchat = obj.optString("wechat");
			info.alipay = obj.optString("alipay");
			info.union_pay = obj.optString("union_pay");
		}
	}
}
