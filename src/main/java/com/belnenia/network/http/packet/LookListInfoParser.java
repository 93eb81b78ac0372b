/*
 * Turns the looks under "data" into LookDetailInfo entries, and lookDetailList is replaced on each
 * call. Each look's "snap" value selects what is read. A snapshot entry gets only a few fields,
 * while a full look also gets its goods list.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.LookDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookListInfoParser extends JsonParser{
	
	public ArrayList<LookDetailInfo> lookDetailList;

	@Override
	public void parser(JSONObject json) throws Exception {
		lookDetailList = new ArrayList<LookDetailInfo>();
		if(json!=null&&!"".equals(json)){
			JSONArray looksArray = json.optJSONArray("data");
			if(looksArray!=null&&looksArray.length()>0){
				for (int j = 0; j < looksArray.length(); j++) {
					JSONObject lookObject = looksArray.optJSONObject(j);
					LookDetailInfo lookDetailInfo = new LookDetailInfo();
					lookDetailInfo.snap = lookObject.optInt("snap");
					// With snap equal to 1, the id comes from "id" and only subject, image and
					// title are read, so goodsList and the other fields stay unset. Any other snap
					// value, including a missing key read as 0, reads "look_id" and the full set
					// of fields.
					if (lookDetailInfo.snap == 1) {
						lookDetailInfo.lookId = lookObject.optInt("id");
						lookDetailInfo.subject = lookObject.optString("subject");
						lookDetailInfo.image = lookObject.optString("image");
						lookDetailInfo.title = lookObject.optString("title");
					} else {
						lookDetailInfo.lookId = lookObject.optInt("look_id");
						lookDetailInfo.title = lookObject.optString("title");
						lookDetailInfo.desc = lookObject.optString("desc");
						lookDetailInfo.subject = lookObject.optString("subject");
						lookDetailInfo.subjectEn = lookObject.optString("subject_en");
						lookDetailInfo.image = lookObject.optString("image");
						lookDetailInfo.createTime = lookObject.optString("create_time");
						lookDetailInfo.favorite = lookObject.optInt("favorite");
						lookDetailInfo.good = lookObject.optInt("good");
						lookDetailInfo.shareUrl = lookObject.optString("share_url");

						// The goods list is assigned even when "items" is missing or empty, so a
						// full look never has a null goodsList.
						ArrayList<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
						JSONArray goodArray = lookObject.optJSONArray("items");
						if (goodArray != null && goodArray.length() > 0) {
							for (int k = 0; k < goodArray.length(); k++) {
								GoodsBaseInfo goodsInfo = new GoodsBaseInfo();
								JSONObject goodObject = goodArray.optJSONObject(k);
								goodsInfo.id = goodObject.optInt("item_id");
								goodsInfo.name = goodObject.optString("item_name");
								goodsInfo.price = (float) goodObject.optDouble("item_price");
								goodsInfo.image = goodObject.optString("item_image");
								goodsInfo.brandName = goodObject.optString("brand_name");
								goodsList.add(goodsInfo);
							}
						}
						lookDetailInfo.goodsList = goodsList;
					}
					lookDetailList.add(lookDetailInfo);
				}
			}
		}
		
		
	}

}
