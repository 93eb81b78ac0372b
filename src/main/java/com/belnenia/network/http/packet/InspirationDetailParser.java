/*
 * Turns the related entries under "data" into InspirationRelationItemInfo objects. list is
 * replaced on each call, so it is never null afterwards.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.InspirationRelationItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspirationDetailParser extends JsonParser{
	
	public ArrayList<InspirationRelationItemInfo> list;

	@Override
	public void parser(JSONObject json) throws Exception {
		list = new ArrayList<InspirationRelationItemInfo>();
		if(json != null && !"".equals(json)){
			JSONArray data = json.optJSONArray("data");
			if(data != null && data.length() >= 0){
				for(int i =0 ; i < data.length() ; i ++){
					JSONObject ideaJson = data.optJSONObject(i);
					InspirationRelationItemInfo info = new InspirationRelationItemInfo();
					String typeStr = ideaJson.optString("type");
					// "item" becomes type 0 and "look" becomes type 1; other values leave type at
					// its default.
					if("item".equals(typeStr)){
						info.type = 0;
					}else if ("look".equals(typeStr)){
						info.type = 1;
					}
					info.id = ideaJson.optLong("id");
					info.imageUrl = ideaJson.optString("image");
					info.title = ideaJson.optString("title");
					// A missing or non-numeric price reads as NaN.
					info.price = ideaJson.optDouble("price");
					info.brand = ideaJson.optString("brand");
					info.shareUrl = ideaJson.optString("share_url");
					list.add(info);
				}
				
			}
		}
	}

	
	
	
	
}
