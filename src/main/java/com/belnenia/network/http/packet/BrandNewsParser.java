/*
 * Reads the data array of brand news items into DiscountFeatureInfo objects, storing nid as id and
 * description as info.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.DiscountFeatureInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandNewsParser extends JsonParser {

    /**
     * Remains null when data is absent or an empty array, and each call that finds items replaces
     * it with a fresh list.
     */
    public ArrayList<DiscountFeatureInfo> newFeatureList = null;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || !json.has("data")){
            return;
        }
        JSONArray newArray = json.optJSONArray("data");
        if (newArray != null && newArray.length() > 0) {
            newFeatureList = new ArrayList<DiscountFeatureInfo>();
            for (int i = 0; i < newArray.length(); i++) {
                JSONObject itemJson = newArray.optJSONObject(i);
                DiscountFeatureInfo info = new DiscountFeatureInfo();
                info.id = itemJson.optLong("nid");
                info.info = itemJson.optString("description");
                info.url = itemJson.optString("url");
                info.subject = itemJson.optString("subject");
                info.imageUrl = itemJson.optString("image");
                newFeatureList.add(info);
            }
        }
    }
}
