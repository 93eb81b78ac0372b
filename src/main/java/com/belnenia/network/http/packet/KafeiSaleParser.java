/*
 * Copies four strings from the "data" object into activeMap through getString, so absent values
 * and "null" values become "". The map stays null until a data object is parsed.
 */
package com.belnenia.network.http.packet;

import java.util.HashMap;

import org.json.JSONObject;

public class KafeiSaleParser extends JsonParser {

	HashMap<String, Object> activeMap=null;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null&&json.has("data")){
			JSONObject obj=json.optJSONObject("data");
			if(obj!=null){
				activeMap=new HashMap<String, Object>();
				activeMap.put("active_id", getString(obj, "active_id"));
				activeMap.put("subject", getString(obj, "subject"));
				activeMap.put("timer", getString(obj, "timer"));
				activeMap.put("condition", getString(obj, "condition"));
			}
		}
		
	}

}
