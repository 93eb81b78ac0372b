/*
 * Parses the home recommendation response into separate lists of brands, favourite brands, ads and
 * malls. parser reads three optional sections of "data" and builds each item through getListItem,
 * with getList mapping a whole array. Brand entries are filtered by type and split by their like
 * flag. Lists are not reset between calls, so a section missing from a later response keeps the
 * earlier list, or null if never filled.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.DiscountFeatureInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐返回参数解析
 */
public class DiscountFeatureParser extends JsonParser {
    public ArrayList<DiscountFeatureInfo> brandList;
    public ArrayList<DiscountFeatureInfo> mallList;
    public ArrayList<DiscountFeatureInfo> favoriteBrandList;
    public ArrayList<DiscountFeatureInfo> adList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            return;
        }
        JSONObject brandObject = dataJson.optJSONObject("brand");
        if (brandObject != null) {
            // Both brand lists are created whenever the brand object exists, so they are empty
            // rather than null when "list" is missing.
            favoriteBrandList = new ArrayList<DiscountFeatureInfo>();
            brandList = new ArrayList<DiscountFeatureInfo>();
            JSONArray jsonArray = brandObject.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    DiscountFeatureInfo info = getListItem(itemJson);
                    // Only items whose type string is "brand" reach either list; an entry typed
                    // "ad" or "mall" inside the brand section is dropped.
                    if (info.type == 1) {
                        if (info.isFavorite) {
                            favoriteBrandList.add(info);
                        } else {
                            brandList.add(info);
                        }
                    }
                }
            }
        }
        JSONArray adArray = dataJson.optJSONArray("ad");
        if (adArray != null && adArray.length() > 0) {
            // An empty "ad" array leaves adList untouched, while an empty mall array still
            // produces an empty mallList.
            adList = getList(adArray);

        }
        JSONObject mallObject = dataJson.optJSONObject("mall");
        if (mallObject != null) {
            JSONArray mallArray = mallObject.optJSONArray("list");
            if (mallArray != null) {
                mallList = getList(mallArray);
            }
        }
    }

    public ArrayList<DiscountFeatureInfo> getList(JSONArray jsonArray) {
        ArrayList<DiscountFeatureInfo> list = new ArrayList<DiscountFeatureInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = jsonArray.optJSONObject(i);
            list.add(getListItem(itemJson));
        }
        return list;
    }

    /**
     * Maps one JSON item to a DiscountFeatureInfo. The type strings ad, brand and mall become 0, 1
     * and 2; an unknown type leaves the field as DiscountFeatureInfo initialises it.
     */
    public DiscountFeatureInfo getListItem(JSONObject itemJson) {
        DiscountFeatureInfo info = new DiscountFeatureInfo();
        String type = itemJson.optString("type");
        if ("ad".equals(type)) {
            info.type = 0;
        } else if ("brand".equals(type)) {
            info.type = 1;
        } else if ("mall".equals(type)) {
            info.type = 2;
        }
        info.id = itemJson.optLong("id");
        info.name = itemJson.optString("name");
        info.info = itemJson.optString("info");
        info.imageUrl = itemJson.optString("image");
        info.bannerUrl = itemJson.optString("banner");
        info.distance = itemJson.optDouble("distance", 0.0);
        info.url = itemJson.optString("url");
        info.shareUrl = itemJson.optString("share_url");
        JSONArray reasonJson = itemJson.optJSONArray("reason");
        if (reasonJson != null && reasonJson.length() > 0) {
            info.showReasonStr = new String[reasonJson.length()];
            for (int j = 0; j < reasonJson.length(); j++) {
                info.showReasonStr[j] = reasonJson.optString(j);
            }
        }
        // Only like equal to 1 counts as favourite; a missing key defaults to 0, giving false.
        info.isFavorite = itemJson.optInt("like", 0) == 1;
        // An empty or absent brand_type leaves gvipType unset; "credit" gives 1, "gvip" gives 2,
        // and any other text gives 0.
        String gvipType = itemJson.optString("brand_type");
        if (!TextUtils.isEmpty(gvipType)) {
            if ("credit".equals(gvipType)) {
                info.gvipType = 1;
            } else if ("gvip".equals(gvipType)) {
                info.gvipType = 2;
            } else {
                info.gvipType = 0;
            }

        }
        return info;
    }

}
