/*
 * Reads the inviting parent's user id and nickname from the "data" object into two public fields.
 * Without "data", both fields keep their current values.
 */
package com.belnenia.network.http.packet;

import org.json.JSONObject;

public class SetInviteParentParser extends JsonParser {

	public long parentUid;
	public String parentName;
	@Override
	public void parser(JSONObject json) throws Exception {
		
		if(null == json || !json.has("data")) return;
		JSONObject jsonObj = json.getJSONObject("data");
		if(null != jsonObj) {
			parentUid = jsonObj.optLong("parent_uid");
			parentName = jsonObj.optString("parent_nickname");
		}
	}

}
