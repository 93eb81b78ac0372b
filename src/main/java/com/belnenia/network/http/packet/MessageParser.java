/*
 * Reads the "data" array of a message-list response into MessageInfo objects and exposes them as
 * msgList. parser hands the per-element work to getMessageList, which maps the textual status and
 * sub_type values to integer codes.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MessageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends JsonParser {

	/**
	 * Null only until parser runs with a non-null response; after that it holds a list, which may
	 * be empty.
	 */
	public ArrayList<MessageInfo> msgList;
	
	@Override
	public void parser(JSONObject json) throws Exception {

		if(null == json || "".equals(json))return;
		
		JSONArray dataArray = json.optJSONArray("data");
		msgList = getMessageList(dataArray);
	}
	
	/**
	 * Builds a new list even when the array is null or empty, so it never returns null.
	 */
	private ArrayList<MessageInfo> getMessageList(JSONArray array) throws JSONException {
		
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		if (null != array && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject msgJson = array.getJSONObject(i);
				MessageInfo info = new MessageInfo();
				info.msgId = msgJson.optLong("mid");
				info.msgTitle = msgJson.optString("title");
				info.msgContent = msgJson.optString("content");
				info.postImageUrl = msgJson.optString("post_image");
				info.url = msgJson.optString("url");
				// "new" maps to 0 and "read" to 1. Any other value leaves msgStatus at
				// MessageInfo's initial value.
				String status = msgJson.optString("status");
				if ("new".equals(status)) {
					info.msgStatus = 0;
				}else if ("read".equals(status)) {
					info.msgStatus = 1;
				}
				info.updateTime = msgJson.optString("update_time");
				info.topic = msgJson.optString("topic");
				info.pid = msgJson.optLong("pid");
				info.iconUrl = msgJson.optString("avatar");
				info.quote = msgJson.optString("quote");
				info.type = msgJson.optInt("type");
				// The codes do not follow text order: normal is 0, score 1, like 2 and system 3.
				// Unknown values keep MessageInfo's initial subType and are dropped only if that
				// value is 1.
				String subType = msgJson.optString("sub_type");
				if ("normal".equals(subType)) {
					info.subType = 0;
				}else if ("like".equals(subType)) {
					info.subType = 2;
				}else if ("score".equals(subType)) {
					info.subType = 1;
				}else if ("system".equals(subType)) {
					info.subType = 3;
				}
				// score messages are left out of the list
				if (info.subType != 1) {
					list.add(info);
				}
			}
		}
		return list;
	}
}
