/*
 * Builds category tabs from data.list, each holding its sub-categories, and gathers sub-categories
 * flagged special_feature into a hot list with no repeated cid.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.CategoryInfo;
import com.belnenia.entity.CategoryTabInfo;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListParser extends JsonParser {
	public ArrayList<CategoryInfo> hotList;
	public ArrayList<CategoryTabInfo> categoryList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json))
			return;
		JSONObject data = json.optJSONObject("data");
		if (data == null)
			return;
		JSONArray parentArray = data.optJSONArray("list");
		if (parentArray != null && parentArray.length() > 0) {
			hotList = new ArrayList<CategoryInfo>();
			categoryList = new ArrayList<CategoryTabInfo>();

			for (int i = 0; i < parentArray.length(); i++) {
				JSONObject parentJson = parentArray.optJSONObject(i);
				CategoryTabInfo tabInfo = new CategoryTabInfo();
				tabInfo.title = parentJson.optString("category");
				// Categories with an empty name are skipped here, and those without a sub array
				// are never added, so every tab in categoryList has a title and at least one
				// entry.
				if(StringUtil.isEmptyString(tabInfo.title)) continue;
				JSONArray subArray = parentJson.optJSONArray("sub");
				if (subArray != null && subArray.length() > 0) {
					ArrayList<CategoryInfo> subList = new ArrayList<CategoryInfo>();
					for (int j = 0; j < subArray.length(); j++) {
						JSONObject subJson = subArray.optJSONObject(j);
						CategoryInfo info = new CategoryInfo();
						info.id = subJson.optLong("cid");
						info.title = subJson.optString("category");
						info.imageUrl = subJson.optString("image");

						if (subJson.optInt("special_feature") == 1) {
							boolean isSame = false;
							// A linear scan drops a cid already taken from any earlier category.
							// The same CategoryInfo object is then shared by hotList and its tab's
							// list.
							for (CategoryInfo hotInfo : hotList) {
								if (hotInfo.id == info.id) {
									isSame = true;
									break;
								}
							}
							if (!isSame) {
								hotList.add(info);
							}
						}
						subList.add(info);
					}
					tabInfo.list = subList;
					categoryList.add(tabInfo);
				}
			}
		}
	}

}
