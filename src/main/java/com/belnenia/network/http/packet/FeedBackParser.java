/*
 * Parses the user's feedback history into FeedBackInfo entries. Each entry has reply and read
 * flags, its text and times, and optional image URLs.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.FeedBackInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackParser extends JsonParser {
	public ArrayList<FeedBackInfo> fBackInfos;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null && json.has("data")){
			JSONArray jarr = json.optJSONArray("data");
			if(jarr!=null&&jarr.length()>0){
				// fBackInfos is created only for a non-empty "data" array; otherwise it keeps its
				// earlier value, null at first.
				fBackInfos = new ArrayList<FeedBackInfo>();
				for(int i =0;i<jarr.length();i++){
					FeedBackInfo info = new FeedBackInfo();
					// getJSONObject throws JSONException when an element is not an object, ending
					// the whole parse.
					JSONObject obj = jarr.getJSONObject(i);
					info.dateline = obj.optLong("date");
					info.tallId = obj.optString("tally_id");
					info.fid = obj.optLong("subject_id");
					info.type = obj.optString("type");
					info.reply = obj.optInt("is_replied");
					info.read = obj.optInt("is_read");
					info.content = obj.optString("content");
					info.uid = obj.optLong("uid");
					info.reply_datetime_str = obj.optString("time");
					JSONArray picObj = obj.optJSONArray("image");
					// pics is set only when the image array has entries, so a feedback item
					// without images leaves it as FeedBackInfo initialises it.
					if(picObj!=null&&picObj.length()>0){
						ArrayList<String> path = new ArrayList<String>();
						for(int j=0;j<picObj.length();j++){
							path.add(picObj.optString(j));
						}
						info.pics = path;
					}
					fBackInfos.add(info);
				}
			}
		}
	}
	

}
