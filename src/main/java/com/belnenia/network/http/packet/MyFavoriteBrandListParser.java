/*
 * Sorts the user's favourite brands from data.favorite_brand into four disjoint lists, by whether
 * each brand's gvip and discount counts are above zero. The lists are created in the constructor
 * and only appended to, so calling parser twice on one instance accumulates entries.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.GvipInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MyFavoriteBrandListParser
 * @Description: 获取用户喜欢的品牌集合，并将其分类
 */
public class MyFavoriteBrandListParser extends JsonParser {

	/**
	 * A brand with both counts above zero goes only here, never also into gvipBrandList or
	 * discountBrandList.
	 */
	public ArrayList<BrandBaseInfo> discountAndGvipBrandList;
	public ArrayList<BrandBaseInfo> gvipBrandList;
	public ArrayList<BrandBaseInfo> discountBrandList;
	public ArrayList<BrandBaseInfo> nodiscountBrandList;
	
	public MyFavoriteBrandListParser(){
		discountAndGvipBrandList = new ArrayList<BrandBaseInfo>();
		gvipBrandList = new ArrayList<BrandBaseInfo>();
		discountBrandList = new ArrayList<BrandBaseInfo>();
		nodiscountBrandList = new ArrayList<BrandBaseInfo>();
	}
	
	@Override
	public void parser(JSONObject json) throws Exception {

		if(null == json || "".equals(json))return;
		
		JSONArray brandArray = json.optJSONObject("data").optJSONArray("favorite_brand");
		for(int i=0; i<brandArray.length(); i++) {
			BrandBaseInfo info = new BrandBaseInfo();
			JSONObject jsonObject = brandArray.optJSONObject(i);
			info.brandId = jsonObject.optLong("id");
			info.brandName = jsonObject.optString("brand_name");
			info.logo = jsonObject.optString("brand_image");
			// The GvipInfo is created here because the gvip count is written into it on the next
			// line.
			info.gvipInfo = new GvipInfo();
			info.gvipInfo.gvipCount = jsonObject.optInt("gvip_count");
			info.discountCount = jsonObject.optInt("discount_count");
			// Example: gvip_count 2 with discount_count 0 fails the first test and lands in
			// gvipBrandList. 0 and 0, which is also what missing keys give, lands in
			// nodiscountBrandList.
			if (info.gvipInfo.gvipCount > 0 && info.discountCount > 0) {
				discountAndGvipBrandList.add(info);
			}else if (info.gvipInfo.gvipCount > 0) {
				gvipBrandList.add(info);
			}else if (info.discountCount > 0) {
				discountBrandList.add(info);
			}else {
				nodiscountBrandList.add(info);
			}
		}
	}

}
