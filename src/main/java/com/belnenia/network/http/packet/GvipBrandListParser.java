/*
 * Splits the brands under "data" by their "type" value. "gvip" brands go to showCardbrandList,
 * "credit" brands go to creditBrandList, and brands of any other type are dropped. Both lists are
 * created with the parser, so calling parser again appends to them.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.ui.view.indexlistview.SortUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GvipBrandListParser extends JsonParser {

    //用于存放 type 为 gvip 的品牌列表
    public ArrayList<SortBrandInfo> showCardbrandList = new ArrayList<SortBrandInfo>();

    //用于存放可返现品牌列表
    public ArrayList<SortBrandInfo> creditBrandList = new ArrayList<SortBrandInfo>();
    public GvipBrandListParser() {

    }

    public void parser(JSONObject json) throws Exception {

        if (json != null && !"".equals(json)) {

            JSONArray array = json.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                SortBrandInfo info = new SortBrandInfo();
                JSONObject jsonObject = array.optJSONObject(i);
                info.brandId = jsonObject.optLong("brand_id");
                info.brandName = jsonObject.optString("brand_name");
                info.brandDisplayName = jsonObject.optString("display_name");
                info.logo = jsonObject.optString("brand_image");
                info.info = jsonObject.optString("info");
                int is_buyershop = jsonObject.optInt("is_buyershop");
                // brandType becomes 1 only when is_buyershop is exactly 1; otherwise it keeps its
                // default.
                if(is_buyershop == 1) {
                    info.brandType = 1;
                }
                info.slug = jsonObject.optString("slug","");

                info.gvipInfo = new GvipInfo();

                String type = jsonObject.optString("type");
                if("gvip".equals(type)){
                    // Every gvip brand gets the same fixed sort string, so they all share one sort
                    // key.
                    info.setSortStr("折");
                    info.gvipInfo.gvipType = 0;
                    showCardbrandList.add(info);
                }else if("credit".equals(type)){
                    // The object returned by SortUtil.setSortStr, computed from the slug, replaces
                    // info and is the one stored.
                    info = (SortBrandInfo) SortUtil.setSortStr(info, info.slug);
                    info.gvipInfo.gvipType = 1;
                    creditBrandList.add(info);
                }

            }

        }
    }
}
