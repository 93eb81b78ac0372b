/*
 * Parses the exchange mall listing into ExchangeInfo entries. The type string is mapped to a
 * number, and price, credit cost and stock count are copied.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.ExchangeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeMallListParser extends JsonParser{
	public ArrayList<ExchangeInfo> list = null;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null && json.has("data")){
			JSONArray array = json.getJSONArray("data");
			if(array!=null){
				// Any "data" array, even an empty one, replaces list with a new list. getJSONArray
				// and getJSONObject throw JSONException when "data" or an element has the wrong
				// type.
				list = new ArrayList<ExchangeInfo>(); 
				for(int i=0 ;i<array.length();i++){
					JSONObject infoJson = array.getJSONObject(i);
					ExchangeInfo info = new ExchangeInfo();
					info.id = infoJson.optLong("sid");
					info.title = infoJson.optString("subject");
					info.image = infoJson.optString("image");
					info.detailUrl = infoJson.optString("url");
					info.isHot = infoJson.optInt("hot");
					String typeStr = infoJson.optString("type");
					// cashing, coupon, credit_card and goods map to 0 through 3; another string
					// leaves type as ExchangeInfo initialises it.
					if("cashing".equals(typeStr)){
						info.type = 0;
					}else if("coupon".equals(typeStr)){
						info.type = 1;
					}else if("credit_card".equals(typeStr)){
						info.type = 2;
					}else if ("goods".equals(typeStr)) {
						info.type = 3;
					}
					// optDouble gives NaN for a missing or non-numeric price or credit.
					info.price = infoJson.optDouble("price");
					info.reciept = infoJson.optDouble("credit");
					info.subject = infoJson.optString("desc");
					info.onSellNums = infoJson.optInt("on_sell_nums");
					list.add(info);
				}
			}
		}
	}
}
