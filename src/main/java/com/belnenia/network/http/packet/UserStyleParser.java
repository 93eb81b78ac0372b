package com.belnenia.network.http.packet;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.BrandBaseInfo.Style;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /user/get_styles: "data" [{"key", "name", "favorite": 1 when the user
 * chose it}], the same style keys as the brand "style" arrays.
 */
public class UserStyleParser extends JsonParser {

	public ArrayList<Style> styleList;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray("data");
		if (array == null)
			return;
		styleList = new ArrayList<Style>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Style is an inner class, so each one needs an outer BrandBaseInfo; a throwaway one
			// serves here.
			Style style = new BrandBaseInfo().new Style();
			style.keyword = obj.optString("key");
			style.displayName = obj.optString("name");
			// Any value other than 1, or a missing field, means not chosen.
			style.isFavorite = obj.optInt("favorite") == 1;
			styleList.add(style);
		}
	}
}
