/*
 * Builds one MyFavoriteGoodsInfo per brand in the "data" array, holding the brand id and name, the
 * reported total and the goods listed under "item". Entries are appended to the public list, which
 * is created with the instance.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.entity.MyFavoriteGoodsInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MyFavoriteGoodsListParser
 * @Description: 获取用户喜欢的商品集合
 */
public class MyFavoriteGoodsListParser extends JsonParser {

	/**
	 * Created at construction and never cleared, so reusing one parser instance appends to earlier
	 * results.
	 */
	public ArrayList<MyFavoriteGoodsInfo> list = new ArrayList<MyFavoriteGoodsInfo>();
	
	@Override
	public void parser(JSONObject json) throws Exception {

		if(null == json || "".equals(json))return;
		
		JSONArray data = json.optJSONArray("data");
		
		for(int i=0; i<data.length(); i++) {
			MyFavoriteGoodsInfo info = new MyFavoriteGoodsInfo();
			JSONObject jsonObject = data.optJSONObject(i);
			// No objects are created here for brandInfo or goodsList, so MyFavoriteGoodsInfo has
			// to provide both.
			info.brandInfo.brandId = jsonObject.optLong("brand_id");
			info.brandInfo.brandName = jsonObject.optString("brand_name");
			// total is taken as sent and can differ from the number of items parsed below.
			info.goodsTotalSize = jsonObject.optInt("total");
			JSONArray itemJsonArray = jsonObject.optJSONArray("item");
			if(null != itemJsonArray && itemJsonArray.length() > 0) {
				for(int j=0; j<itemJsonArray.length(); j++) {
					JSONObject itemjsonObject = itemJsonArray.optJSONObject(j);
					GoodsBaseInfo goodsInfo = new GoodsBaseInfo();
					goodsInfo.id = itemjsonObject.optLong("item_id");
					goodsInfo.name = itemjsonObject.optString("item_name");
					goodsInfo.image = itemjsonObject.optString("item_image");
					info.goodsList.add(goodsInfo);
				}
			}
			list.add(info);
		}
	}

}
