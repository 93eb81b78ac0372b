/*
 * Groups discovery posts by the keys of the "data" object, producing one map per key. Each map
 * holds the key, its "total" count and, when present, a "post" list of DiscoveryInfo with an id
 * and small and large image URLs. The maps are appended to infos in the order the JSON object's
 * keys iterate.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDiscoveryParser extends JsonParser {

	/**
	 * Package-private and read through ResultData.getMyDiscoveryInfos. It stays null when the
	 * response has no "data" object.
	 */
	ArrayList<HashMap<String, Object>> infos = null;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null) {
		JSONObject data = json.optJSONObject("data");
		LogUtil.show(json.toString());
		if(data != null && data.keys() != null){
		infos = new ArrayList<HashMap<String,Object>>();
		Iterator it = data.keys();
		while (it.hasNext()) {
			HashMap<String, Object> infosMap = new HashMap<String, Object>();
			String key = it.next().toString();
			infosMap.put("key", key);
			JSONObject dateObj = data.optJSONObject(key);
			infosMap.put("total", dateObj.optInt("total"));
			JSONArray postArrary = dateObj.optJSONArray("post");
			if (postArrary != null) {
				ArrayList<DiscoveryInfo> dfs = new ArrayList<DiscoveryInfo>();
				for (int i = 0; i < postArrary.length(); i++) {
					JSONObject obj = postArrary.getJSONObject(i);
					DiscoveryInfo df = new DiscoveryInfo();
					// pid is read as text and converted with Integer.valueOf. A missing or
					// non-numeric pid throws NumberFormatException out of parser.
					df.did =  Integer.valueOf(obj.optString("pid"));
					// Unlike the opt calls, getJSONObject throws JSONException when a post has no
					// "images" object.
					JSONObject imgObj = obj.getJSONObject("images");
					df.small_picUrl =imgObj.optString("image_small");
					 df.picUrl = imgObj.optString("image_large");
					 LogUtil.show("tag", df.picUrl);
					dfs.add(df);
				}
				// The "post" key is put only when the array exists, so readers of these maps must
				// allow it to be absent.
				infosMap.put("post", dfs);
			}
			infos.add(infosMap);
		}
		}
	}
	}
}
