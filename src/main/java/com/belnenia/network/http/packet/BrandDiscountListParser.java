/*
 * Turns a brand-discount response into an indexed brand list, favourite and hot sublists, and a
 * list of styles ranked by how many brands carry them. The parser walks up to three brand arrays
 * under data and builds one SortBrandInfo per entry, with a sort key taken from its slug.
 * Favourite and hot entries are also cloned under fixed header strings. Style keywords are tallied
 * in a local map during the brand walk and ranked into styleList only after every brand is read.
 * Each call replaces the public lists.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.GvipInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.ui.view.indexlistview.SortUtil;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandDiscountListParser extends JsonParser {
    /**
     * Final order after parsing is favourite clones, then hot clones, then every brand in response
     * order, so a favourite or hot brand appears more than once.
     */
    public ArrayList<SortBrandInfo> brandList;
    public ArrayList<BrandBaseInfo.Style> styleList;
    public ArrayList<SortBrandInfo> hotBrandList;
    /**
     * Also ends up holding the hot clones behind the favourites, because the hot list is merged
     * into it before it is prepended to brandList.
     */
    public ArrayList<SortBrandInfo> favoriteBrandList;

    @Override
    public void parser(JSONObject json) throws Exception {
        // Created before the null check, so brandList is an empty list rather than null when json
        // is null, while the other lists keep their earlier values.
        brandList = new ArrayList<SortBrandInfo>();
        if (json == null || "".equals(json)) {
            return;
        }
        HashMap<String, SortStyle> styleMap = new HashMap<String, SortStyle>();


        hotBrandList = new ArrayList<SortBrandInfo>();
        favoriteBrandList = new ArrayList<SortBrandInfo>();
        JSONObject data = json.optJSONObject("data");
        // Arrays are walked in the fixed order brand, buyershop, brand_buyershop, and missing or
        // empty ones are skipped, so brands keep that order in brandList.
        ArrayList<JSONArray> jsonArrays = new ArrayList<>();
        JSONArray brandArray = data.optJSONArray("brand");
        JSONArray buyershopArray = data.optJSONArray("buyershop");
        JSONArray designerArray = data.optJSONArray("brand_buyershop");
        if(brandArray != null && brandArray.length() > 0){
            jsonArrays.add(brandArray);
        }
        if(buyershopArray != null && buyershopArray.length() > 0){
            jsonArrays.add(buyershopArray);
        }
        if(designerArray != null && designerArray.length() > 0){
            jsonArrays.add(designerArray);
        }


        for(JSONArray array : jsonArrays){
            for (int i = 0; i < array.length(); i++) {
                SortBrandInfo info = new SortBrandInfo();
                JSONObject jsonObject = array.optJSONObject(i);
                info.brandId = jsonObject.optLong("brand_id");
                info.brandName = jsonObject.optString("brand_name");
                info.brandDisplayName = jsonObject.optString("display_name");
                info.logo = jsonObject.optString("brand_image");
                info.shopCount = jsonObject.optInt("shop_cnt");
                String typeStr = jsonObject.optString("brand_type");
                // Any other brand_type leaves brandType at the value SortBrandInfo starts with.
                if("buyershop".equals(typeStr)){
                    info.brandType = 1;
                }else if("normal".equals(typeStr)){
                    info.brandType = 0;
                }else if("designer".equals(typeStr)){
                    info.brandType = 2;
                }
                info.coupontCount = jsonObject.optInt("coupont_count");
                info.rebateCount = jsonObject.optInt("rebate_count");
                info.mallDiscountCount = jsonObject.optInt("mall_promotion");
                info.info = jsonObject.optString("info");
                info.slug = jsonObject.optString("slug");
                // The slug becomes the sort key below, so an empty slug falls back to the display
                // name.
                if(TextUtils.isEmpty(info.slug)){
                    info.slug = info.brandDisplayName;
                }
                GvipInfo gvipInfo = new GvipInfo();
                gvipInfo.gvipCount = jsonObject.optInt("gvip_count");
                info.gvipInfo = gvipInfo;
                info.discountCount = jsonObject.optInt("discount_count");
                info.description = jsonObject.optString("brand_desc");
                JSONArray styleArray = jsonObject.optJSONArray("style");
                if(styleArray != null && styleArray.length() > 0){
                    info.brandStyleMap = new HashMap<String, BrandBaseInfo.Style>();
                    for(int j = 0;j < styleArray.length();j++){
                        JSONObject styleJson = styleArray.optJSONObject(j);
                        BrandBaseInfo.Style style = new BrandBaseInfo().new Style();
                        style.keyword = styleJson.optString("key","");
                        style.displayName = styleJson.optString("name","");
                        // A keyword repeated within one brand overwrites the earlier entry here
                        // but is still tallied twice below.
                        info.brandStyleMap.put(style.keyword,style);
                        // Styles with an empty keyword or name stay on the brand but are kept out
                        // of the shared ranking.
                        if(!StringUtil.isEmptyString(style.keyword) && !StringUtil.isEmptyString(style.displayName)){
                            if(styleMap.containsKey(style.keyword)){
                                SortStyle ss = styleMap.get(style.keyword);
                                ss.count++;
                            }else{
                                SortStyle ss = new SortStyle();
                                ss.style = style;
                                styleMap.put(style.keyword, ss);
                            }
                        }
                    }
                }
                SortBrandInfo bi = (SortBrandInfo) SortUtil.setSortStr(info, info.slug);
                brandList.add(bi);
                // Favourite and hot entries are added as clones that carry a header string as
                // their sort key, alongside the original in brandList.
                if (jsonObject.optInt("favorite") == 1) {
                    SortBrandInfo sbi = bi.clone();
                    sbi.setSortStr("收藏");
                    favoriteBrandList.add(sbi);
                }

                if (jsonObject.optInt("is_hot") == 1) {
                    SortBrandInfo sbi = bi.clone();
                    sbi.setSortStr("热门");
                    hotBrandList.add(sbi);
                }
            }
        }

        if (!hotBrandList.isEmpty()) {
            favoriteBrandList.addAll(hotBrandList);
        }

        if (!favoriteBrandList.isEmpty()) {
            brandList.addAll(0, favoriteBrandList);
        }
        
        styleList = new ArrayList<BrandBaseInfo.Style>();

        // Insertion sort by tally, where each style goes before the first listed style with a
        // lower count, or at the end if there is none. Ties keep HashMap iteration order, which is
        // unspecified. Example with a=3, b=5, c=3: the list is [a], then b beats a at index 0 to
        // give [b,a], then c beats neither and is appended to give [b,a,c].
        Iterator<Map.Entry<String,SortStyle>> iterator = styleMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,SortStyle> entry = iterator.next();
            SortStyle ss1 = entry.getValue();
            int index = styleList.size();
            if(index == 0){
                styleList.add(entry.getValue().style);
                continue;
            }
            for(int i = 0;i < styleList.size();i++){
                SortStyle ss2 = styleMap.get(styleList.get(i).keyword);
                if(ss1.count > ss2.count){
                    index = i;
                    break;
                }
            }

            styleList.add(index,entry.getValue().style);

        }
    }

    private class SortStyle{
        private int count = 1;
        public BrandBaseInfo.Style style;
    }

}
