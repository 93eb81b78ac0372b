package com.belnenia.network.http.packet;

import com.belnenia.entity.MyInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of /user/user_setting_attr: "data" holds one attribute per key (physique,
 * hair_length, person_keyword, freq_item, freq_shoes, freq_color, not_color), each
 * {"max": how many may be chosen, "list": [{"key","value","image","code","default"}]}.
 * Each map gets "max" (Integer) and "list" (ArrayList of MyInfo, each marked with the grid it belongs
 * to); a missing attribute leaves null.
 */
public class SettingParser extends JsonParser {

	public HashMap<String, Object> notColorMap;
	public HashMap<String, Object> freq_colorMap;
	public HashMap<String, Object> freq_itemMap;
	public HashMap<String, Object> freq_shoesMap;
	public HashMap<String, Object> person_keywordMap;
	public HashMap<String, Object> physiqueMap;
	public HashMap<String, Object> hair_lengthMap;

	@Override
	public void parser(JSONObject json) throws Exception {
		// Without "data" all seven maps stay null, the same as for any single attribute that is
		// absent.
		JSONObject data = json.optJSONObject("data");
		if (data == null)
			return;
		notColorMap = getAttrMap(data.optJSONObject("not_color"), 0);
		freq_colorMap = getAttrMap(data.optJSONObject("freq_color"), 0);
		freq_itemMap = getAttrMap(data.optJSONObject("freq_item"), MyInfo.FROM_SINGLE);
		freq_shoesMap = getAttrMap(data.optJSONObject("freq_shoes"), MyInfo.FROM_SHOES);
		person_keywordMap = getAttrMap(data.optJSONObject("person_keyword"), MyInfo.FROM_PERSON);
		physiqueMap = getAttrMap(data.optJSONObject("physique"), MyInfo.FROM_BODY);
		hair_lengthMap = getAttrMap(data.optJSONObject("hair_length"), MyInfo.FROM_HAIR);
	}

	private HashMap<String, Object> getAttrMap(JSONObject obj, int from) {
		if (obj == null)
			return null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Stored as an Integer; optInt gives 0 when "max" is missing or not a number.
		map.put("max", obj.optInt("max"));
		ArrayList<MyInfo> list = new ArrayList<MyInfo>();
		// A missing "list" still leaves an empty list under "list", so readers need no null check
		// for it.
		JSONArray array = obj.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				MyInfo info = new MyInfo();
				// optString gives "" for absent fields, so key, value, image, code and default are
				// never null.
				info.key = item.optString("key");
				info.value = item.optString("value");
				info.img = item.optString("image");
				// 颜色值，如 "#ff0000"
				info.code = item.optString("code");
				// "1" 表示默认选中
				info.isDefault = item.optString("default");
				// 哪一格（MyInfo.FROM_*）：SetttingGridAdapter 只把这几格的勾选交给档案页；颜色为 0
				info.from = from;
				list.add(info);
			}
		}
		map.put("list", list);
		return map;
	}
}
