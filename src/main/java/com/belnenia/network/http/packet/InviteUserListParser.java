/*
 * Reads "children_list" inside the "data" object into InviteUserInfo entries. userList is created
 * with the parser, so repeated calls append to it.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.InviteUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteUserListParser extends JsonParser{
	
	public ArrayList<InviteUserInfo> userList = new ArrayList<InviteUserInfo>();

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null&&json.has("data")){
			// getJSONObject throws JSONException when "data" is present but is not an object.
			JSONObject dataJson=json.getJSONObject("data");
			JSONArray array = dataJson.optJSONArray("children_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemJson=array.optJSONObject(i);
				InviteUserInfo info=new InviteUserInfo();
				info.uid=itemJson.optLong("uid");
				info.name=itemJson.optString("nickname");
				info.crediteNum=itemJson.optDouble("bonus_sum");
				userList.add(info);
				
			}
		}
		
	}

}
