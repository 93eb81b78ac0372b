/*
 * Turns the posts under "data" into InspirationInfo entries. Each entry has text fields, links, a
 * category taken from the nested "category" object and an author taken from the nested "author"
 * object. list is replaced on every call, so it is empty rather than null when there is nothing to
 * parse.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.InspirationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspirationContentListParser extends JsonParser {

	public ArrayList<InspirationInfo> list;
	
	public InspirationContentListParser() {
	  
	}

	@Override
	public void parser(JSONObject json) throws Exception {

		list = new ArrayList<InspirationInfo>();
		if (json != null && !"".equals(json)) {

			JSONArray data = json.optJSONArray("data");
			if (data != null && data.length() >= 0) {

				for(int i=0;i<data.length();i++){
					JSONObject ideaJson = data.optJSONObject(i);
					InspirationInfo info = new InspirationInfo();
					info.id = ideaJson.optLong("ID");
					info.title=ideaJson.optString("post_title");
					info.excerpt= ideaJson.optString("post_excerpt");
					info.content=ideaJson.optString("post_content");
					
					String contentType = ideaJson.optString("content_type");
					// "url" maps to 1 and "text" maps to 0; any other value leaves contentType at
					// its default.
					if("url".equals(contentType)){
						info.contentType=1;
					}else if("text".equals(contentType)){
						info.contentType=0;
					}
					
					info.picUrl=ideaJson.optString("banner");
					info.publicTime= ideaJson.optString("post_date");
					info.url=ideaJson.optString("guid");
					info.shareUrl = ideaJson.optString("share_url");
					
					// optJSONObject returns null when the key is missing, so the reads below need
					// every post to have "category" and "author" objects.
					JSONObject categoryJson = ideaJson.optJSONObject("category");
					info.categoryDisplayName=categoryJson.optString("name");
					info.categoryKeyword = categoryJson.optString("key");
					
					JSONObject userJson = ideaJson.optJSONObject("author");
					info.userId = userJson.optString("user_id");
					info.userHeadUrl = userJson.optString("avatar");
					info.userName=userJson.optString("display_name");
					
					list.add(info);
				}

			
			}

		}
	}

}
