/*
 * Parses the brand-enable response into an announcement string, a regular brand list, a separate
 * hot list and optional ad banners. Each brand entry becomes a ScanBrandInfo with a sort key from
 * its slug. Hot brands are cloned under a fixed header string and kept only in hotBrandList, not
 * in brandList as BrandListByStyleParser does. The ad array is mapped item by item through getList
 * and getListItem.
 */
package com.belnenia.network.http.packet;

import android.text.TextUtils;

import com.belnenia.entity.DiscountFeatureInfo;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.ui.view.indexlistview.SortUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandEnableParser extends JsonParser {

    public String infoStr;
    /**
     * Created once per parser object and only appended to, so a second call on the same instance
     * adds its brands behind the first call's brands.
     */
    public ArrayList<ScanBrandInfo> brandList = new ArrayList<ScanBrandInfo>();
    public ArrayList<ScanBrandInfo> hotBrandList = new ArrayList<ScanBrandInfo>();
    /**
     * Stays null unless the response has a non-empty ad array.
     */
    public ArrayList<DiscountFeatureInfo> adList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || !json.has("data"))
            return;
        JSONObject object = json.optJSONObject("data");
        infoStr = object.optString("announcement");
        JSONArray jarray = object.optJSONArray("brands");
        if (jarray != null && jarray.length() > 0) {
            for (int i = 0; i < jarray.length(); i++) {
                ScanBrandInfo info = new ScanBrandInfo();
                JSONObject obj = jarray.optJSONObject(i);
                info.brandId = obj.optLong("brand_id");
                String brandName = obj.optString("display_name");
                // display_name is preferred, and brand_name is used only when display_name is
                // missing or empty.
                if (TextUtils.isEmpty(brandName)) {
                    brandName = obj.optString("brand_name");
                }
                info.brandDisplayName = brandName;
                info.logo = obj.optString("brand_image");
                info.info = obj.optString("rebate_desc");
                info.isNew = obj.optInt("new");
                info.isLock = obj.optInt("lock_status");
                info.shopCount = obj.optInt("shop_count");
                info.slug = obj.optString("slug");
                info.availableDayBeforeToday = obj.optInt("retroactive_date");
                JSONArray markIconJson = obj.optJSONArray("brand_tag");
                // A missing brand_tag leaves markIcons unset, while an empty array gives a
                // zero-length array.
                if(markIconJson != null){
                    String[] markIcons = new String[markIconJson.length()];
                    for(int j = 0;j < markIconJson.length();j++){
                        markIcons[j] = markIconJson.optString(j);
                    }
                    info.markIcons = markIcons;
                }

                ScanBrandInfo sortInfo = (ScanBrandInfo) SortUtil.setSortStr(info, info.slug);
                if (obj.optInt("hot") == 1) {
                    ScanBrandInfo sbi = sortInfo.clone();
                    sbi.setSortStr("热门");
                    hotBrandList.add(sbi);
                } else {
                    brandList.add(sortInfo);
                }
            }
        }
        JSONArray adArray = object.optJSONArray("ad");
        if(adArray != null && adArray.length() > 0){
            adList = getList(adArray);
        }
    }
    
    public ArrayList<DiscountFeatureInfo> getList(JSONArray jsonArray){
        ArrayList<DiscountFeatureInfo> list = new ArrayList<DiscountFeatureInfo>();
        for(int i = 0;i < jsonArray.length();i++){
            JSONObject itemJson = jsonArray.optJSONObject(i);
            list.add(getListItem(itemJson));
        }
        return list;
    }
    
    /**
     * Maps one ad object into a DiscountFeatureInfo with type fixed at 0, and absent keys become
     * empty strings through optString.
     */
    public DiscountFeatureInfo getListItem(JSONObject itemJson){
        DiscountFeatureInfo info = new DiscountFeatureInfo();
        info.type = 0;
        info.imageUrl = itemJson.optString("image");
        info.bannerUrl = itemJson.optString("banner");
        info.url = itemJson.optString("url");
        info.shareUrl = itemJson.optString("share_url");
        return info;
    }
}
