/*
 * Parses a plain data array of brands for one style into an indexed brand list plus a hot-brand
 * list. Each brand gets a sort key from its slug. A hot brand appears both as a clone under a
 * fixed header string in hotBrandList and as the original in brandList.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.SortBrandInfo;
import com.belnenia.ui.view.indexlistview.SortUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandListByStyleParser extends JsonParser {

    public ArrayList<SortBrandInfo> hotBrandList;
    public ArrayList<SortBrandInfo> brandList;


    public BrandListByStyleParser() {
    }

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONArray array = json.optJSONArray("data");
        // Both lists are created only here, so a response with no brands leaves them null rather
        // than empty.
        if (array != null && array.length() > 0) {
            hotBrandList = new ArrayList<SortBrandInfo>();
            brandList = new ArrayList<SortBrandInfo>();

            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for a non-object element, which aborts the whole parse with
                // the lists partly filled.
                JSONObject obj = array.getJSONObject(i);
                SortBrandInfo info = new SortBrandInfo();
                info.brandId = obj.optLong("brand_id");
                info.brandName = obj.optString("brand_name");
                info.brandDisplayName = obj.optString("display_name");

                info.description = obj.optString("brand_desc");
                info.logo = obj.optString("brand_image");
                info.isFavorite = obj.optInt("favorite") == 1;
                info.slug = obj.optString("slug");
                SortBrandInfo sbi = (SortBrandInfo) SortUtil.setSortStr(info, info.slug);
                if (obj.optInt("is_hot") == 1) {
                    SortBrandInfo hotbrandinfo = sbi.clone();
                    hotbrandinfo.setSortStr("热门");
                    hotBrandList.add(hotbrandinfo);
                }
                brandList.add(sbi);
            }
        }
    }
}
