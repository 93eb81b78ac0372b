/*
 * Reads the app start-up JSON. From the "data" object it builds the list of inspiration top tabs,
 * decides which main menu tab opens first, and reads three bonus credit amounts into public
 * fields. The tab list is replaced with a new empty list on every call, before the null check, so
 * callers see an empty list when json is null.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.InspirationTopTabInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitParser extends JsonParser{

	public ArrayList<InspirationTopTabInfo> inspirationTopTabList;
	
	public static final int MENU_TAB_SHOPPING = 0;
	public static final int MENU_TAB_INSPIRATION = 1;
	
    public float shareInviteCodeCredit = 0;
    public float scanReceiptParentCredit = 0;
    public float scanReceiptChildCredit = 0;
    
    public int FIRST_MENU_TAB = MENU_TAB_SHOPPING;
    
	@Override
	public void parser(JSONObject json) throws Exception {
		inspirationTopTabList =  new ArrayList<InspirationTopTabInfo>();
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject jsonObject = json.optJSONObject("data");
		JSONArray ideasArray = jsonObject.optJSONArray("ideas_tabs");
		if (ideasArray != null && ideasArray.length() >= 0) {			
			for (int i = 0; i < ideasArray.length(); i++) {
				JSONObject obj = ideasArray.optJSONObject(i);
				InspirationTopTabInfo inspirationTopTabInfo = new InspirationTopTabInfo();
				inspirationTopTabInfo.key = obj.optString("key");
				inspirationTopTabInfo.text = obj.optString("text");
				inspirationTopTabInfo.iconUrl = obj.optString("icon");
				inspirationTopTabList.add(inspirationTopTabInfo);
			}
		}
		
		
		
		JSONArray menuTabArray = jsonObject.optJSONArray("menu_tab");
		if (menuTabArray != null && menuTabArray.length() >= 0) {			
			for (int i = 0; i < menuTabArray.length(); i++) {
				JSONObject obj = menuTabArray.optJSONObject(i);
				// A missing "default" reads as -1. The first tab switches to inspiration only when
				// an entry has key "ideas" with default 1, and no entry switches it back to
				// shopping.
				int isDefault = obj.optInt("default", -1);
				String key = obj.optString("key");
				if (isDefault == 1 && "ideas".equals(key)) {
					FIRST_MENU_TAB = MENU_TAB_INSPIRATION;
				}
			}
		}
		
		// optDouble returns NaN when a key is missing, so an absent bonus becomes Float.NaN rather
		// than 0.
		shareInviteCodeCredit = (float) jsonObject.optDouble("share_binding_bonus");
		scanReceiptParentCredit = (float) jsonObject.optDouble("binding_bonus_parent");
		scanReceiptChildCredit = (float) jsonObject.optDouble("binding_bonus_child");
	}

}
